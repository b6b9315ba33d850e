/*
 * Lists device sessions with an online/offline icon and an on/off switch driven by each device's
 * audio mode, and lets the user flip that switch. A switch tap flips the icon at once, records the
 * device and icon in shared fields, and requests the phone-state permission. The grant callback
 * runs toggleDeviceAlarm, while showPermissionDenied restores the icon. toggleDeviceAlarm makes
 * the cloud-message call in the background; on failure it restores the icon and shows the
 * translated error, and in every case it then rebinds the list.
 */
package com.talbemex.hyuvms.ui.control.alarm;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.cloudmessage.CloudMessageManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.PhoneStatePermission;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;

import hik.pm.gaia.error.base.ErrorDispatcher;

import java.util.ArrayList;

public class AlarmSettingListAdapter extends BaseAdapter{

	private Context context;	
	/**
	 * Set by each switch tap and read by toggleDeviceAlarm and showPermissionDenied, so both act
	 * on the latest tap.
	 */
	private ImageView selectedSwitchView;
	private DeviceSession selectedDevice;
	private ArrayList<DeviceSession> devices;
	
	class ViewHolder {
		TextView nameText;								//设备名称
		ImageView deviceIcon;						//设备图标/通道图标		
		ImageView switchImage;						//布防开关按钮
	}
	
	public AlarmSettingListAdapter(Context context, ArrayList<DeviceSession> devices) {
		this.context = context;
		this.devices = devices;
	}
	
	public DeviceSession getDevice(int position) {
		return devices.get(position);
	}

	
	private void setSwitchClickListener(ImageView switchImage, final DeviceSession device) {
		switchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
			   // 选中某个设备，开或者关警
				if(device.getAudioMode() == 0) {
					switchImage.setImageResource(R.mipmap.switch_on_btn);
				} else {
					switchImage.setImageResource(R.mipmap.switch_off_btn);
				}
				selectedDevice = device;
				selectedSwitchView = switchImage;
				// The cast requires this adapter's context to be an AlarmSettingActivity; only a
				// grant reaches toggleDeviceAlarm.
				PhoneStatePermission.checkAndRequestPhoneState((AlarmSettingActivity)context, new PermissionCallback() {
					@Override
					public void onGranted() {
						toggleDeviceAlarm();
					}
				}, 1);
			}			
		});
	}
	
	private void bindViewHolder(ViewHolder holder, DeviceSession device) {		
		holder.nameText.setText(device.getName());
		// Devices with more than one channel get the equipment icon and the rest get the channel
		// icon, each in an online or disabled variant.
		if(device.getChannelCount() > 1) {
			if(device.isOnline()) {
				holder.deviceIcon.setImageResource(R.mipmap.list_equipment);
			} else {
				holder.deviceIcon.setImageResource(R.mipmap.list_equipment_dis);
			}
		} else {
			if(device.isOnline()) {
				holder.deviceIcon.setImageResource(R.mipmap.list_equipment_channel);
			} else {
				holder.deviceIcon.setImageResource(R.mipmap.list_equipment_channel_dis);
			}
		}
		// Audio mode 0 shows the switch off and any other value shows it on; rebinding after a
		// toggle resets the icon from this model value.
		if(device.getAudioMode() == 0) {
			holder.switchImage.setImageResource(R.mipmap.switch_off_btn);
		} else {
			holder.switchImage.setImageResource(R.mipmap.switch_on_btn);
		}
		setSwitchClickListener(holder.switchImage, device);
	}
	
	public void toggleDeviceAlarm() {
		// Does nothing until a switch has been tapped; the fields are then copied into finals so
		// the task keeps its own device and icon.
		if(selectedDevice == null) {
			return;
		}
		final DeviceSession device = selectedDevice;
		final ImageView switchView = selectedSwitchView;
		AsyncTask<Object, Boolean, Boolean> task = new AsyncTask<Object, Boolean, Boolean>() {
			Dialog waitDialog = null;
			hik.pm.gaia.error.base.ErrorPair error = null;

			@Override
			protected void onPreExecute() {
				waitDialog = DialogHelper.createWaitDialog(context, false, false);
			}

			@Override
			protected Boolean doInBackground(Object... arg0) {
				// Mode 0 calls startDownload and any other mode calls isDownloading; a false
				// result from either records the dispatcher's last error for the UI step.
				boolean success = false;
				// The device captured when the task was created is used, so a later tap does not
				// change the target.
				if(device.getAudioMode() == 0) {
					if(CloudMessageManager.getInstance().startDownload(device)) {
						success = true;
					} else {
						// Read on the background thread right after the failed call, before
						// onPostExecute turns it into a message.
						error = ErrorDispatcher.getLastError();
					}
				} else {
					if(CloudMessageManager.getInstance().isDownloading(device)) {
						success = true;
					} else {
						error = ErrorDispatcher.getLastError();
					}
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				// Dismissal errors are swallowed so the result handling below still runs; the
				// field is cleared either way.
				try {
					if(waitDialog != null && waitDialog.isShowing()) {
						waitDialog.dismiss();
					}
				} catch (IllegalArgumentException e1) {

				} catch (Exception e1) {
				} finally {
					waitDialog = null;
				}

				// On failure the icon goes back to what the unchanged audio mode implies, undoing
				// the optimistic flip in the click handler.
				if(!success) {
					String errorDesc = ErrorTranslator.getInstance().getErrorMessage(error);
					if(device.getAudioMode() == 0) {
						if(switchView != null) {
							switchView.setImageResource(R.mipmap.switch_off_btn);
						}
					} else {
						if(switchView != null) {
							switchView.setImageResource(R.mipmap.switch_on_btn);
						}
					}			
					ToastUtil.makeCenteredToast(context, errorDesc, Toast.LENGTH_SHORT).show();
				}
				// Runs on success too, so bindViewHolder redraws every switch from the devices'
				// current audio modes.
				AlarmSettingListAdapter.this.notifyDataSetChanged();
			}
		};	
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Requires a prior switch tap, since selectedDevice is dereferenced without a null check; puts
	 * the icon back to match the current audio mode and reports the refusal.
	 */
	public void showPermissionDenied() {
		if(selectedDevice.getAudioMode() == 0) {
			if(selectedSwitchView != null) {
				selectedSwitchView.setImageResource(R.mipmap.switch_off_btn);
			}
		} else {
			if(selectedSwitchView != null) {
				selectedSwitchView.setImageResource(R.mipmap.switch_on_btn);
			}
		}			
		ToastUtil.makeCenteredToast(context, R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView= LayoutInflater.from(context).inflate(R.layout.alarm_setting_list_item,null);
			holder.nameText=convertView.findViewById(R.id.alarm_setting_device_name_textview);
			holder.deviceIcon=convertView.findViewById(R.id.alarm_setting_device_imageview);
			holder.switchImage=convertView.findViewById(R.id.alarm_setting_imageview);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		bindViewHolder(holder, getDevice(position));
		return convertView;
	}
}
