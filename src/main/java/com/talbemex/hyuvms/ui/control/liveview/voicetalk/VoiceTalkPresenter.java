/*
 * Drives voice talk for the live view from the VOICE_TALK item on both the portrait and landscape
 * toolbars. A click checks the record-audio permission, then either stops the talk this window
 * holds or starts one through VoiceTalkManager. onPlayerChanged fills the player and device fields
 * that every other method reads, and setCallback must be called before any result is reported. For
 * channel 0 of a session that reports channels, the user first picks NVR or IPC mode in a dialog
 * or in VoiceTalkActivity. The selection state of both toolbars is changed together.
 */
package com.talbemex.hyuvms.ui.control.liveview.voicetalk;

import static com.talbemex.hyuvms.ui.component.Toolbar.ToolbarItemType.VOICE_TALK;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.voicetalk.VoiceTalkManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.Toolbar.ToolbarItem;
import com.talbemex.hyuvms.ui.component.Toolbar.ToolbarItemType;
import com.talbemex.hyuvms.ui.component.Toolbar.ToolbarListener;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.RecordAudioPermission;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewLayout;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;

import java.util.List;

import hik.pm.gaia.error.base.ErrorDispatcher;

/**
 * 对讲的逻辑层
 */
public class VoiceTalkPresenter {
	
	/**
	 * Supplies both toolbars, the context and the fragment that receives the mode screen's result.
	 */
	private LiveViewLayout host;//直播界面

	private Toolbar toolbar;//工具条
	private Toolbar secondaryToolbar;//拓展工具条
	
	private PlayItem player;//播放窗口
	/**
	 * Session of the selected window; null whenever the window is not playing or its stream is a
	 * Device.
	 */
	private DeviceSession device;//播放通道
	
	/**
	 * Channel passed to VoiceTalkManager: 1 in NVR mode, recomputed from the session and player in
	 * IPC mode by setMode.
	 */
	private int channelIndex = 1;
	private int mode = 0; //对讲模式 0: NVR 对讲, 1: IPC 对讲.

	/**
	 * Kept so dismissDialog can close the mode dialog once a choice is made.
	 */
	private CustomDialog dialog;// 对讲模式选择框
	private VoiceTalkCallback callback;//回调
	
	public interface VoiceTalkCallback{
		/**
		 * 开启或停止对讲后调用
		 * @param isSuccess 是否开启或停止对讲成功
		 */
		void onTalkResult(boolean isSuccess);

		/**
		 * 播放窗口更新了
		 * @param newPlayer 新的播放窗口
		 */
		void onPlayerUpdated(PlayItem newPlayer);
	}
	
	public VoiceTalkPresenter(LiveViewLayout host){
		this.host = host;

		this.toolbar = host.getToolbar();
		this.secondaryToolbar = host.getLandscapeToolbar();
		
		// Listeners are attached once here, so both toolbars stay bound to this presenter for its
		// lifetime.
		initToolbarListeners();
	}
	
	/**
	 * 设置对讲模式
	 * @param mode 0: NVR 对讲, 1: IPC 对讲.
	 */
	private void setMode(int mode) {
		// Must run while device and player are set, because mode 1 reads both of them.
		this.mode = mode;
		if (1 == mode) {
			channelIndex = device.getChannelNo() + player.getChannelInfo().getType() - device.getSessionTimeout();
		}
		else {
			channelIndex = 1;
		}
	}

	/**
	 * 开启对讲
	 * @param playerToHold 指定播放窗口
	 * @return 是否对讲开启成功
	 */
	private boolean startTalk(PlayItem playerToHold /* a playing player */){
        //检查对讲
        if (playerToHold == null || PlayItem.PlayState.PLAYING != playerToHold.getState() ||
                device.getDeviceType() != 0 ||
                !LocalDeviceBusiness.getInstance().isMonitored(device)) {
            // Talk starts only for a playing window on a session of device type 0 that
            // LocalDeviceBusiness reports as monitored; otherwise the method returns false with
            // nothing changed.
            return false;
        }

        // The session's getChannelLimit value is passed as the channel type, together with
        // channelIndex and mode.
        int channelType = device.getChannelLimit();

        boolean ret = VoiceTalkManager.getInstance().startTalk(channelType, channelIndex, mode);
        if (!ret) {
        	// If the start fails, the session's channel is removed from LocalDeviceBusiness.
        	LocalDeviceBusiness.getInstance().removeChannel(device);
        }
        // The window is marked as holding only on success; onVoiceTalkClick reads this flag to
        // decide whether a later click stops the talk.
        playerToHold.setHolding(ret);

        return ret;
	}

	/**
	 * 开启对讲
	 * @param talkMode 指定对讲模式 0: NVR 对讲, 1: IPC 对讲.
	 * @return 是否对讲开启成功
	 */
	private boolean startTalkWithMode(int talkMode) {
		// The mode is set first so channelIndex is ready. Any running talk is then stopped, which
		// also deselects both toolbars, before the new start.
		setMode(talkMode);
		stopTalk();
		boolean ret = startTalk(player);
		if (ret) {
			toolbar.setItemSelected(ToolbarItemType.VOICE_TALK, true);
			secondaryToolbar.setItemSelected(ToolbarItemType.VOICE_TALK, true);
		} else {
			// On failure the window shows ErrorDispatcher's last error with the stream name and
			// the channel title.
			ViewUtils.showStatusWithError(player, player.getStreamInfo().getName(), player.getChannelInfo().getTitle(), ErrorDispatcher.getLastError(), true);
		}
		return ret;
	}
	
	/**
	 * 给工具条加上监听
	 */
	private void initToolbarListeners(){
		ToolbarListener listener = new ToolbarListener() {
			
			@Override
			public void onItemClick(ToolbarItem toolbarItem) {
				// Only VOICE_TALK clicks on a playing window are handled. The permission is
				// requested with code 9, and onVoiceTalkClick runs from the onGranted callback.
				if (toolbarItem.getItemData().getType() == VOICE_TALK) {
					if (player != null && PlayItem.PlayState.PLAYING == player.getState()) {
						RecordAudioPermission.checkAndRequestRecordAudio(host.getHostFragment().getActivity(), new PermissionCallback() {
							
							@Override
							public void onGranted() {
								onVoiceTalkClick();
							}
							
						}, 9);
					}
				}
			}
		};
		// The same listener goes on both toolbars, so either one starts the same flow.
		toolbar.addToolbarListener(listener);
		secondaryToolbar.addToolbarListener(listener);
	}
	
	/**
	 * 打开对讲activity
	 */
	private void openVoiceTalkActivity(){
		Intent intent = new Intent();
		intent.setClass(host.getContext(), VoiceTalkActivity.class);
		// The device id travels under "device_db_id". The screen is started from the host fragment
		// with request code 666, so the result is delivered to that fragment.
		intent.putExtra("device_db_id", device.getDeviceId());
		host.getHostFragment().startActivityForResult(intent, 666);
		// The transition is chosen by orientation and matches the exit animation in
		// VoiceTalkActivity.finish.
		if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
			((Activity) host.getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			((Activity) host.getContext()).overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
		}
	}
	
	/**
	 * 提供对讲模式选择框
	 */
	private void showModeDialog(){
		View customView = LayoutInflater.from(host.getContext())
				.inflate(R.layout.voice_talk_dialog, null);
		final TextView nvrView = (TextView) customView.findViewById(R.id.voicetalk_nvr_layout);
		final TextView ipcView = (TextView) customView.findViewById(R.id.voicetalk_ipc_layout);
		String strTitle = String.format("%s%s", "IP", host.getContext().getString(R.string.kCamera));
		ipcView.setText(strTitle);
		CustomDialog.Builder builder = new CustomDialog.Builder(host.getContext());
		builder.setCustomViewCompat(customView);
		// The cancel button's listener has an empty body.
		builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		nvrView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on either text view starts talk directly; onTalkModeSelected closes this
				// dialog through the dialog field.
				onTalkModeSelected(0);
			}
		});

		ipcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTalkModeSelected(1);
            }
        });

		dialog = builder.create();
		// The dialog can be dismissed by touching outside it or by back, which leaves mode and
		// talk state unchanged.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	//点击对讲时调用
	public void onVoiceTalkClick(){
        //关闭对讲
        if (VoiceTalkManager.getInstance().isTalking() && player.isHolding()) {
            // Stops only when a talk is running and this window holds it. A talk held by another
            // window falls to the start branch, where startTalkWithMode stops it first.
            stopTalk();
        } else {
	        //开启对讲
	        if (player.getChannelInfo().getChannelNo() == 0
                    && device.getChannelNo() > 0) {
        		// A mode choice is needed only for channel 0 of a session with a positive
        		// getChannelNo, shown as a dialog when isLandscapeOnly is true and as an activity
        		// otherwise. Example: channel 0 on a session reporting 4 opens the chooser, while
        		// channel 2 goes straight to mode 0.
        		if (CustomApplication.getInstance().getNetworkState().isLandscapeOnly()) {
                    showModeDialog();
        		}
        		else {
        			openVoiceTalkActivity();
        		}
            } else {
				onTalkModeSelected(0);
            }
        }
	}

	/**
	 * 以指定模式开启对讲，并回调结果
	 * @param talkMode 对讲模式 0: NVR 对讲, 1: IPC 对讲.
	 */
	public void onTalkModeSelected(int talkMode) {
		// The dialog is closed before talk starts, and the callback receives the outcome whether
		// it is true or false.
		dismissDialog();
		callback.onTalkResult(startTalkWithMode(talkMode));
	}

	/**
	 * 播放窗口更新时调用
	 * @param newPlayer 新的播放窗口
	 */
	public void onPlayerChanged(final PlayItem newPlayer){
		
		// Both fields are cleared first, so a non-playing window or a Device stream leaves no
		// target, and later clicks stop at the listener's null check.
		player = null;
		device = null;
		
		if (newPlayer == null || newPlayer.getState() != PlayItem.PlayState.PLAYING) {
			//非播放状态下，取消选中
			toolbar.setItemSelected(VOICE_TALK, false);
			secondaryToolbar.setItemSelected(VOICE_TALK, false);
			
			toolbar.setItemVisible(VOICE_TALK, true);
			secondaryToolbar.setItemVisible(VOICE_TALK, true);
			return;
		}
		
		// Device streams hide the talk item; only DeviceSession streams become the target.
		if (newPlayer.getStreamInfo() instanceof Device) {
        	//设备没有对讲按钮，隐藏
			toolbar.setItemVisible(VOICE_TALK, false);
			secondaryToolbar.setItemVisible(VOICE_TALK, false);
        } else {
			player = newPlayer;
        	device = (DeviceSession) newPlayer.getStreamInfo();
        	
        	toolbar.setItemVisible(VOICE_TALK, true);
			// The selection reflects whether the new window holds the talk, so switching windows
			// shows each window's own state.
			toolbar.setItemSelected(VOICE_TALK, newPlayer.isHolding());
        	secondaryToolbar.setItemVisible(VOICE_TALK, true);
			secondaryToolbar.setItemSelected(VOICE_TALK, newPlayer.isHolding());
        }
	}

	/**
	 * 设置回调
	 * @param callback 回调
	 */
	public void setCallback(VoiceTalkCallback callback){
		this.callback = callback;
	}
	
	/**
	 * 停止对讲
	 */
	public void stopTalk() {
		
		// When talking, the first session whose getChannelLimit equals VoiceTalkManager's user id
		// has its channel removed. The manager then stops, and the callback gets the current
		// player, which is null if onPlayerChanged cleared it.
		if (VoiceTalkManager.getInstance().isTalking()) {
			List<DeviceSession> deviceSessions = DeviceManager.getInstance().getDevices();
			// 停止设备的对讲标志
			for (DeviceSession deviceSession : deviceSessions) {
				if (deviceSession.getChannelLimit() ==  VoiceTalkManager.getInstance().getUserId()) {
					LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
					break;
				}
			}
			VoiceTalkManager.getInstance().stopTalk();
			callback.onPlayerUpdated(player);
		}
		
		// Both toolbars are deselected even when no talk was running.
		toolbar.setItemSelected(VOICE_TALK, false);
		secondaryToolbar.setItemSelected(VOICE_TALK, false);
	}
	
	public void dismissDialog() {
		
		// Does nothing until showModeDialog has created a dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
