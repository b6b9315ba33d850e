package com.talbemex.hyuvms.ui.control.liveview.alarmOutput;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.devicecontrol.AlarmOutputBusiness;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.device.BaseDevice;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewLayout;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;

/**
 * Handles the ALARM toolbar item for live view. On tablets it shows the outputs in a dialog, and
 * on other devices it starts AlarmOutputActivity. Both toolbars are kept in the same selected
 * state.
 */
public class AlarmOutputLauncher
{
    private LiveViewLayout liveView;
    private boolean alarmOutputShowing=false;
    private PlayItem player;
    private CustomDialog alarmDialog;
    private Toolbar topToolbar;
    private Toolbar bottomToolbar;

    public AlarmOutputLauncher(LiveViewLayout liveView)
    {
        this.liveView=liveView;
        this.topToolbar=liveView.getToolbar();
        this.bottomToolbar=liveView.getLandscapeToolbar();
        bindToolbarListeners();
    }

    private CustomDialog createDialog(View contentView)
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(liveView.getContext());
        builder.setCustomViewCompat(contentView);
        return builder.create();
    }

    private void bindToolbarListeners()
    {
        Toolbar.ToolbarListener listener= new Toolbar.ToolbarListener()
        {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                // Clicks do nothing unless there is a kept player that is playing and has channel
                // info. onPlayerStateChanged() keeps a player only in that case.
                if (item.getItemData().getType() == Toolbar.ToolbarItemType.ALARM
                        && player != null
                        && player.getState() == PlayItem.PlayState.PLAYING
                        && player.getChannelInfo() != null) {
                    showAlarmOutput();
                }
            }
        };

        topToolbar.addListener(listener);
        bottomToolbar.addListener(listener);


    }



    /**
     * Expects player to be set, since it is read without a null check. Callers outside the toolbar
     * listener must check this first.
     */
    public void showAlarmOutput() {
        BaseDevice device=player.getStreamInfo();
        if (device instanceof DeviceSession) {
            DeviceSession deviceSession=(DeviceSession)device;
            if (AlarmOutputBusiness.getInstance().isReady(deviceSession)) {
                // A device with no alarm outputs gets a status message on the player instead of
                // the list.
                if (deviceSession.getAlarmLevel() > 0) {
                    if(CustomApplication.getInstance().getNetworkState().isTablet())
                    {
                        AlarmOutputView alarmOutputView=new AlarmOutputView(liveView.getContext());
                        alarmOutputView.setDeviceConfigList(deviceSession.getDeviceId());
                        alarmDialog=createDialog(alarmOutputView);
                        alarmDialog.setCanceledOnTouchOutside(true);
                        alarmDialog.setCancelable(true);
                        alarmDialog.show();
                        /*-----------为了同步isAlarmOutputShowing,需要监听取消事件和弹框之外事件--------------*/
                        alarmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                // Cancelling a dialog also dismisses it, so hideAlarmOutput() can
                                // run twice. That does no harm because it only sets the same state
                                // again.
                                hideAlarmOutput();
                            }
                        });
                        alarmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                hideAlarmOutput();
                            }
                        });


                    }else{
                        Intent i = new Intent();
                        i.setClass(liveView.getContext(), AlarmOutputActivity.class);
                        i.putExtra("device_db_id", deviceSession.getDeviceId());
                        // Request code 777 marks this launch for the host fragment's
                        // onActivityResult.
                        liveView.getHostFragment().startActivityForResult(i, 777);

                        // Needs the live view's context to be an Activity. The animation pair
                        // matches the one AlarmOutputActivity uses when it finishes.
                        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
                            ((Activity) liveView.getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            ((Activity) liveView.getContext()).overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
                        }

                    }

                    // Both paths, dialog and activity, mark the item selected and set the showing
                    // flag.
                    topToolbar.setItemSelected(Toolbar.ToolbarItemType.ALARM, true);
                    bottomToolbar.setItemSelected(Toolbar.ToolbarItemType.ALARM, true);
                    setAlarmOutputShowing(true);

                } else {
                    ViewUtils.showStatusWithResource(player, player.getStreamInfo().getName(), player.getChannelInfo().getTitle(), R.string.kZeroAlarmOutput, true);
                }
                deviceSession.getSubDevices();
            } else {
                ViewUtils.showStatusWithError(player, player.getStreamInfo().getName(), player.getChannelInfo().getTitle(), hik.pm.gaia.error.base.ErrorDispatcher.getLastError(), true);
            }
        }
    }


    public void onPlayerStateChanged(PlayItem item)
    {
        // Cleared on every call, so a stale player is never used after its state changes.
        this.player = null;
        if (item != null && item.getState() == PlayItem.PlayState.PLAYING) {
            if (item.getChannelInfo() instanceof DeviceChannel) {
                // While a DeviceChannel plays, the alarm item is disabled and no player is kept.
                topToolbar.setItemEnabled(Toolbar.ToolbarItemType.ALARM, false);
                bottomToolbar.setItemEnabled(Toolbar.ToolbarItemType.ALARM, false);
            } else {
                topToolbar.setItemEnabled(Toolbar.ToolbarItemType.ALARM, true);
                bottomToolbar.setItemEnabled(Toolbar.ToolbarItemType.ALARM, true);
                this.player = item;
            }
        } else {
            // When nothing is playing the item stays enabled, but with player null a click does
            // nothing.
            topToolbar.setItemEnabled(Toolbar.ToolbarItemType.ALARM, true);
            bottomToolbar.setItemEnabled(Toolbar.ToolbarItemType.ALARM, true);
        }
    }





    public void setAlarmOutputShowing(boolean showing) {
        alarmOutputShowing = showing;
    }

    public void hideAlarmOutput() {
        topToolbar.setItemSelected(Toolbar.ToolbarItemType.ALARM, false);
        bottomToolbar.setItemSelected(Toolbar.ToolbarItemType.ALARM, false);
        setAlarmOutputShowing(false);
    }


    public boolean isAlarmOutputShowing() {
        return alarmOutputShowing;
    }


    /**
     * Only the tablet dialog is closed here. An AlarmOutputActivity that is open is not affected.
     */
    public void dismissDialog()
    {
        if(alarmDialog!=null)
        {
            alarmDialog.dismiss();
        }
    }

}
