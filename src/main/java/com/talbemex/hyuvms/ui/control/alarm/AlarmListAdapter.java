/*
 * Feeds a list view with alarm messages, turning each into a one-line description, a formatted
 * time and a read/unread text colour. getView builds or recycles a row and bindViewHolder fills
 * it, composing the text through getAlarmDescription and the two channel-alarm-code lookups and
 * attaching a link-icon listener. Tapping the icon opens a dialog that resolves the alarm's device
 * and channel, hands that single channel to the live-view or playback store, and then navigates
 * there. The same tap marks the alarm read, either locally or through a background cloud request.
 * The adapter keeps the list passed to its constructor, and setAlarms refills that same list in
 * place.
 */
package com.talbemex.hyuvms.ui.control.alarm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.business.ddns.CloudMessageBusiness;
import com.talbemex.hyuvms.manager.impl.CloudMessageManagerImpl;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.AlarmMessage;
import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.entity.PlaybackMemoryChannel;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.device.BaseDevice;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class AlarmListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Backing list handed in by the constructor; setAlarms clears and refills this same object
	 * rather than replacing it, so any other holder of the list sees the change.
	 */
	private LinkedList<AlarmMessage> alarms;

	/**
	 * Both are reused for every row: bindViewHolder sets the shared Date to each message time
	 * before formatting, so binding must not run on several threads at once, since
	 * SimpleDateFormat is not thread-safe.
	 */
	private SimpleDateFormat dateFormat;
	private Date date;
	
	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView alarmDescribeText;		
		TextView alarmTimeText;				
		ImageView linkImage;	
		View linkDivider;
	}
	
	public AlarmListAdapter(Context context, LinkedList<AlarmMessage> alarms) {
		this.context = context;
		this.alarms = alarms;	
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		date = new Date();
	}
	
	public AlarmMessage getAlarm(int position) {
		return alarms.get(position);
	}

	/**
	 * Copies the given messages into the existing list and refreshes the view; an empty argument
	 * leaves the adapter with zero rows.
	 */
	public void setAlarms(LinkedList<AlarmMessage> alarms) {
		this.alarms.clear();
		this.alarms.addAll(alarms);
		AlarmListAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Builds the row text in two steps. First the alarm type code selects a localized label: codes
	 * 0 to 17, a set of five-digit codes (several sharing labels with 0 to 17) and the
	 * channel-alarm codes, with anything else falling to the unknown-message label. Then the
	 * device name, channel and label are joined in one of three shapes. Type 1 shows the channel
	 * number and the alarm input as A plus its number, e.g. device Cam, channel 2, input 1 gives
	 * Cam-2-A1[label].
	 */
	private String getAlarmDescription(AlarmMessage alarm) {
		
		int type = alarm.getAlarmType();
		String descripString = "";
		Resources resources = context.getResources();
		if (type == 0) {
			descripString = resources.getString(R.string.kMotionDetectionAlarm);
		} else if (type == 1) {
			descripString = resources.getString(R.string.kIOAlarm);
		} else if (type == 2) {
			descripString = resources.getString(R.string.kVideoLossAlarm);
		} else if (type == 3) {
			descripString = resources.getString(R.string.kShelterAlarm);
		} else if (type == 4) {
			descripString = resources.getString(R.string.kFaceDetectionAlarm);
		} else if (type == 5) {
			descripString = resources.getString(R.string.kDefocusAlarm);
		} else if (type == 6) {
			descripString = resources.getString(R.string.kAudioExceptionAlarm);
		} else if (type == 7) {
			descripString = resources
					.getString(R.string.kSceneChangeDetectionAlarm);
		} else if (type == 8) {
			descripString = resources.getString(R.string.kFieldDetectionAlarm);
		} else if (type == 9) {
			descripString = resources.getString(R.string.kLineDetectionAlarm);
		} else if (type == 10) {
			descripString = resources.getString(R.string.kPIRAlarm);
		} else if (type == 11) {
			descripString = resources.getString(R.string.kFireDetectionAlarm);
		} else if (type == 12) {
			descripString = resources.getString(R.string.kRegionEnterAlarm);
		} else if (type == 13) {
			descripString = resources.getString(R.string.kRegionExitAlarm);
		} else if (type == 14) {
			descripString = resources.getString(R.string.kShipDetectionAlarm);
		} else if (type == 15) {
			descripString = resources.getString(R.string.kTemperaturePreAlarm);
		} else if (type == 16) {
			descripString = resources.getString(R.string.kTemperatureAlarm);
		} else if (type == 17) {
			descripString = resources
					.getString(R.string.kTemperatureDifferentAlarm);
		} 
		else if(type == 10000){
			descripString = resources.getString(R.string.kPIRAlarm);
		}
		else if(type == 10002){			
			descripString = resources.getString(R.string.kMotionDetectionAlarm);
		}
		else if(type == 10012){			
			descripString = resources.getString(R.string.kVideoLossAlarm);
		}
		else if(type == 12001){
			descripString = resources.getString(R.string.kVideoLossAlarm);
		}
		else if(type == 10013){			
			descripString = resources.getString(R.string.kLineDetectionAlarm);
		}
		else if(type == 10014){	
			descripString = resources.getString(R.string.kFieldDetectionAlarm);
		}
		else if(type == 10011){			
			descripString = resources.getString(R.string.kShelterAlarm);
		}
		else if(type == 10015){		
			descripString = resources.getString(R.string.kFaceDetectionAlarm);
		}
		else if(type == 10021){	
			descripString = resources.getString(R.string.kDefocusAlarm);
		}
		else if(type == 10022){			
			descripString = resources.getString(R.string.kAudioExceptionAlarm);
		}
		else if(type == 10020){
			descripString = resources.getString(R.string.kSceneChangeDetectionAlarm);
		}
		else if(type == 10029){
			descripString = resources.getString(R.string.kRegionEnterAlarm);
		}
		else if(type == 10030){
			descripString = resources.getString(R.string.kRegionExitAlarm);
		}
		else if (isChannelAlarmType(type)) {
			descripString = resources.getString(R.string.kIOAlarm);
		} else {
			descripString = resources.getString(R.string.kEzvizUnknownMessage);
		}

		
		String finalDesc = null;

		if (type == 1) {
			if (alarm.getChannelNo() > 0) {
				Logger.info("AlarmListAdapter", "message.getChannelNo() > 0                   message.getChannelName()" + alarm.getChannelName());
				finalDesc = String.format(Locale.getDefault(), "%s-%s-A%d[%s]",
						alarm.getDeviceName(), alarm.getChannelNo(), alarm.getAlarmInputNo(), descripString);
			} else {
				Logger.info("AlarmListAdapter", "message.getChannelNo() <= 0                 message.getChannelName()" + alarm.getChannelName());
				finalDesc = String.format(Locale.getDefault(), "%s-A%d[%s]",
						alarm.getDeviceName(), alarm.getAlarmInputNo(), descripString);
			}
		} else if (isChannelAlarmType(type)) {
			String tiggerName = null;
			// The index is the code's position in its table, e.g. 10103 gives 3 and the label
			// becomes label-3; 10100 yields 0, the same as an unmatched code, so it gets no
			// suffix.
			int index = indexOfChannelAlarmType(type);
			if (index > 0) {
				tiggerName = descripString + "-" + index;
			}
			if (alarm.getChannelNo() > 0) {
				Logger.info("AlarmListAdapter", "message.getChannelNo() > 0" + "message.getChannelName()" + alarm.getChannelName());
				finalDesc = String.format(Locale.getDefault(), "%s-%s-[%s]",
						alarm.getDeviceName(), alarm.getChannelName(), 
						(tiggerName == null ? descripString : tiggerName));
			} else {
				// Without a positive channel number the channel name is dropped, and the label is
				// set off from the device name by spaces instead of a dash.
				Logger.info("AlarmListAdapter", "message.getChannelNo() <= 0                 message.getChannelName()" + alarm.getChannelName());
				finalDesc = String
						.format(Locale.getDefault(), "%s   [%s]", alarm.getDeviceName(),
								(tiggerName == null ? descripString: tiggerName));
			}
		} else {
			// Other types include the channel name only for positive channel numbers, e.g.
			// Cam-Door[label], otherwise Cam-[label].
			if (alarm.getChannelNo() > 0) {
				finalDesc = String.format("%s-%s[%s]", alarm.getDeviceName(), alarm.getChannelName(),descripString);
			} else {
				finalDesc = String.format("%s-[%s]", alarm.getDeviceName(), descripString);
			}
		}
		return finalDesc;
	}
	
	/**
	 * Installs the link icon's click handler for one alarm; the listener captures that alarm, so
	 * each rebind of a recycled row replaces it with a handler for the row's current message.
	 */
	private void setLinkageClickListener(ImageView linkView, final AlarmMessage alarm) {
		linkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View layout = inflater.inflate(R.layout.alarm_linkage_dialog, null);
				TextView titleText = layout.findViewById(R.id.alarm_linkage_describle_textview);
				// The dialog title uses the alarm's own name, not the type-derived label shown in
				// the row.
				titleText.setText(String.format("%s-%s[%s]", alarm.getDeviceName(),
						alarm.getChannelName(), 
						alarm.getAlarmName()));
				
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setCancelable2(true);
				builder.setCustomViewCompat(layout);
				final Dialog dialog = builder.create();
				
				TextView liveviewText = layout.findViewById(R.id.alarm_linkage_liveview_textview);				
				TextView playbackText = layout.findViewById(R.id.alarm_linkage_playback_textview);	
				TextView cancelText = layout.findViewById(R.id.alarm_linkage_cancel_textview);	
				
				// Resolves device and channel once per tap. Local alarms look the device up by id
				// and cast it to DeviceSession; others look it up by device name and cast it to
				// Device. Either stays null when its lookup fails, which both action buttons
				// report with a toast.
				BaseDevice device = null;
				BaseChannel channel = null;
				if(alarm.getDeviceType() == AlarmMessage.DeviceType.LOCALDEVICE) {
					device = DeviceManager.getInstance().getDevice(alarm.getDeviceId());
					if(device != null) {
						channel = ((DeviceSession)device).findChannelById(alarm.getChannelNo());
					}
				} else {
					device = TaskManager.getInstance().findByName(alarm.getDeviceName()); 
					if(device != null) {
						channel = ((Device)device).findChannelById(alarm.getChannelNo());
					}
				}
				// Final copies so the button listeners below can capture the resolved pair.
				final BaseDevice selectedDevice = device;
				final BaseChannel selectedChannel = channel;
				
				liveviewText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Both device and channel are needed: a missing device gets the
						// device-not-exist toast, and a found device without the channel gets the
						// no-channel toast.
						if(selectedDevice != null && selectedChannel != null) {
							if(selectedDevice instanceof DeviceSession){
								// Live view opens whatever LiveMemoryRepository holds, so a
								// one-element list opens just this channel; local sessions pass 0
								// and no serial, other devices pass 1 and their serial.
								MemoryChannel memoryChannel= new MemoryChannel(
										0, selectedChannel.getChannelId(), null, selectedChannel.getChannelNo(), selectedChannel.getType(), 0);
								ArrayList<MemoryChannel> memoryChannels = new ArrayList<MemoryChannel>();
								memoryChannels.add(memoryChannel);
								LiveMemoryRepository.getInstance().setChannels(memoryChannels);
							} else {
								MemoryChannel memoryChannel= new MemoryChannel(
										1, selectedChannel.getChannelId(), selectedDevice.getSerial(), selectedChannel.getChannelNo(), selectedChannel.getType(), 0);
								ArrayList<MemoryChannel> memoryChannels = new ArrayList<MemoryChannel>();
								memoryChannels.add(memoryChannel);
								LiveMemoryRepository.getInstance().setChannels(memoryChannels);
							}
							((RootActivity)context).getNavigator().showLiveView();
						} else {
							if(selectedDevice == null) {
								ToastUtil.showToast(context, R.string.kDeviceNotExist, Toast.LENGTH_SHORT);
							} else {
								ToastUtil.showToast(context, R.string.kEzvizErrorNoChannel, Toast.LENGTH_SHORT);
							}
						}
					}					
				});
				
				playbackText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(selectedDevice != null && selectedChannel != null) {
							if(selectedDevice instanceof DeviceSession){
								ArrayList<PlaybackMemoryChannel> memoryChannels = new ArrayList<PlaybackMemoryChannel>();
								// The playback window runs from 30000 before the alarm time
								// (60000/2) to 150000 after it ((60000/2)*5), in the same units as
								// getAlarmTime.
								long alarmTime = alarm.getAlarmTime(); 
								PlaybackMemoryChannel memoryChannel = new PlaybackMemoryChannel(
										0, selectedDevice.getDeviceId(), selectedDevice.getSerial(), selectedChannel.getChannelNo(), 
										selectedChannel.getType(), 0,
										alarmTime - (60000/2),
										alarmTime + (60000/2) * 5
										);
								memoryChannels.add(memoryChannel);
								PlaybackChannelManager.getInstance().setChannels(memoryChannels);
							} else {
								ArrayList<PlaybackMemoryChannel> memoryChannels = new ArrayList<PlaybackMemoryChannel>();
								long alarmTime = alarm.getAlarmTime();
								PlaybackMemoryChannel memoryChannel = new PlaybackMemoryChannel(
										1, selectedDevice.getDeviceId(), selectedDevice.getSerial(), selectedChannel.getChannelNo(), 
										selectedChannel.getType(), 0,
										alarmTime - (60000/2),
										alarmTime + (60000/2) * 5
										);
								memoryChannels.add(memoryChannel);
								PlaybackChannelManager.getInstance().setChannels(memoryChannels);
							}
							((RootActivity)context).getNavigator().showMenu(MenuType.MENU_PLAYBACK);
						} else {
							if(selectedDevice == null) {
								ToastUtil.showToast(context, R.string.kDeviceNotExist, Toast.LENGTH_SHORT);
							} else {
								ToastUtil.showToast(context, R.string.kEzvizErrorNoChannel, Toast.LENGTH_SHORT);
							}
						}
					}
				});
				
				cancelText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				// The dialog is shown before the read state changes, so it opens even if the cloud
				// request later fails.
				dialog.show();
				
				// 如果报警信息是是本地设备的，则直接在本地标记为已读，否则需要调用云端接口标记已读
				if(alarm.getDeviceType() == AlarmMessage.DeviceType.LOCALDEVICE) {
					// Local alarms are marked read at once and the unread counter is notified with
					// false; the return skips the cloud request.
					alarm.setRead(true);
					CloudMessageManagerImpl.getInstance().notifyUnreadCount(false);
					AlarmListAdapter.this.notifyDataSetChanged();
					return;
				}

				// 调用云调用接口，修改警告警告已读
				@SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Boolean> alarmTask = new AsyncTask<Void, Void, Boolean>() {
					
					// Runs markAlarmRead off the UI thread; its result reaches onPostExecute back
					// on the UI thread.
					@Override
					protected Boolean doInBackground(Void... arg0) {
						return CloudMessageBusiness.getInstance().markAlarmRead(alarm);
					}					
					
					@Override
					protected void onPostExecute(Boolean success) {
						// Only a successful cloud call marks the alarm read and notifies the
						// counter with true; on failure the row stays unread and nothing is shown.
						if(success) {
							alarm.setRead(true);
							CloudMessageManagerImpl.getInstance().notifyUnreadCount(true);
							AlarmListAdapter.this.notifyDataSetChanged();
						}
					}					
				};
				// The thread-pool executor lets this run alongside other AsyncTasks instead of
				// queuing behind them on the default serial executor.
				alarmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
		});
	}
	
	/**
	 * Colours the description by read state and formats the message time (not the alarm time) with
	 * the shared formatter. The link icon and divider are shown only for alarms that are neither
	 * type 1 nor a channel-alarm code and that have a positive channel number.
	 */
	private void bindViewHolder(ViewHolder holder, AlarmMessage alarm) {
		String desc = getAlarmDescription(alarm);
		holder.alarmDescribeText.setText(desc);
		if(alarm.isRead()) {
			holder.alarmDescribeText.setTextColor(Color.parseColor("#404040"));
		} else {
			holder.alarmDescribeText.setTextColor(Color.parseColor("#CA2C32"));
		}

		date.setTime(alarm.getMessageTime());
		holder.alarmTimeText.setText(dateFormat.format(date));

		if(alarm.getAlarmType() != 1 && !isChannelAlarmType(alarm.getAlarmType()) && alarm.getChannelNo() > 0) {
			holder.linkImage.setVisibility(View.VISIBLE);
			holder.linkDivider.setVisibility(View.VISIBLE);
		} else {
			holder.linkImage.setVisibility(View.GONE);
			holder.linkDivider.setVisibility(View.GONE);
		}
		// The listener is attached even when the icon is hidden; a GONE view receives no taps, so
		// only visible icons open the dialog.
		setLinkageClickListener(holder.linkImage, alarm);		
	}

	/**
	 * Linear scan over the seventeen channel-alarm codes, which run contiguously from 10100 to
	 * 10116.
	 */
	private boolean isChannelAlarmType(int type) {
		boolean isChannelAlarmType = false;
		int[] channelAlarmTypes = { 10100, 10101, 10102, 10103, 10104, 10105, 10106, 10107, 10108, 10109, 10110, 10111, 10112, 10113, 10114, 10115, 10116};
		int length = channelAlarmTypes.length;
		for (int i = 0; i < length; i++) {
			if (type == channelAlarmTypes[i]) {
				isChannelAlarmType = true;
				break;
			}
		}
		return isChannelAlarmType;
	}

	/**
	 * Uses the same table as isChannelAlarmType and returns the matching position, or 0 when the
	 * code is absent.
	 */
	private int indexOfChannelAlarmType(int type) {
		int index = 0;
		int[] channelAlarmTypes = { 10100, 10101, 10102, 10103, 10104, 10105, 10106, 10107, 10108, 10109, 10110, 10111, 10112, 10113, 10114, 10115, 10116};
		int length = channelAlarmTypes.length;
		for (int i = 0; i < length; i++) {
			if (type == channelAlarmTypes[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public int getCount() {
		return alarms.size();
	}

	@Override
	public Object getItem(int position) {
		return getAlarm(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id, so ids shift whenever setAlarms changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row and caches its views only when no recycled view is offered; afterwards
		// the tag carries the ViewHolder for reuse.
		if(convertView==null){
			holder=new ViewHolder();
			convertView= LayoutInflater.from(context).inflate(R.layout.alarm_list_item,null);
			holder.alarmDescribeText=convertView.findViewById(R.id.alarm_describle_textview);
			holder.alarmTimeText=convertView.findViewById(R.id.alarm_time_textview);
			holder.linkImage=convertView.findViewById(R.id.alarm_link_imageview);
			holder.linkDivider = convertView.findViewById(R.id.alarm_link_divider_line);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		bindViewHolder(holder, getAlarm(position));
		return convertView;
	}

}
