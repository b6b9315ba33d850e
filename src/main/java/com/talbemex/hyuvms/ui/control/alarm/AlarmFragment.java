/*
 * Shows the alarm message list held by the CloudMessageManagerImpl singleton and lets the user
 * mark alarms read, delete one, clear all, open alarm push settings, pull to reload and page
 * further. onCreateView binds the views, builds the list adapter and attaches listeners in that
 * fixed order, because each later step reads fields the earlier one assigns. Reloads are started
 * on the manager, and their outcome comes back through a MessageObserver that is registered while
 * the view exists and removed in onDestroyView. Marking a cloud alarm read and removing an alarm
 * run on the io scheduler, with results and view updates handled on the main thread.
 */
package com.talbemex.hyuvms.ui.control.alarm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns.CloudMessageBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.AlarmMessage;
import com.talbemex.hyuvms.manager.impl.CloudMessageManagerImpl;
import com.talbemex.hyuvms.manager.api.CloudMessageManager;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.SwipeRefreshView;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.dialog.ThrottledItemClickListener;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;

import java.util.LinkedList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlarmFragment extends BaseFragment {
    private ListView alarmListView;
    private ImageView emptyImageView;
    private LinearLayout noInfoLayout;
    private TextView  settingTextView;
    private SwipeRefreshView refreshView;
    private View rootView;

    /**
     * Wait dialog shared by the mark-read and delete chains; the field is reassigned on each
     * start, so dismiss in onCompleted or onError closes whichever dialog was created last.
     */
    private Dialog loadingDialog;

    /**
     * Created in stopRefresh and registered with the manager; onDestroyView removes this same
     * instance, so replacing it while registered would leave the old observer attached.
     */
    private CloudMessageManager.MessageObserver refreshListener;
    /**
     * Null until startRefresh runs; the click handlers and updateAdapter dereference it, so they
     * depend on onCreateView having built it.
     */
    private AlarmListAdapter adapter = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; used only for the one-second
     * delayed hide of the refresh spinner.
     */
    private Handler handler = new Handler();

    /**
     * Binds every view field and picks which title bar is visible from the portrait flag; it must
     * run first in onCreateView, because startRefresh, stopRefresh and onStart read the fields
     * assigned here.
     */
    private void cancelRefresh() {
        FrameLayout leftLayout = getRootActivity().getPageContainer();
        FrameLayout leftButtonLayout = (FrameLayout) leftLayout.findViewById(R.id.content_left_button);
        RelativeLayout alarmTitleLayout = (RelativeLayout) rootView.findViewById(R.id.alarm_title_layout);
        FrameLayout rightLayout = getRootActivity().getContentFrame();
        // Landscape mode uses the activity's title bar instead of the fragment's own
        if(CustomApplication.getInstance().getNetworkState().isPortrait())
        {
            leftLayout.setVisibility(View.VISIBLE);
            leftButtonLayout.setVisibility(View.VISIBLE);
            alarmTitleLayout.setVisibility(View.GONE);
            ((TextView) leftLayout.findViewById(R.id.content_title)).setText(R.string.kAlarmMessage);
        }
        else
        {
            alarmTitleLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            leftLayout.setVisibility(View.GONE);
        }
        emptyImageView = (ImageView) rootView.findViewById(R.id.alarm_empty_imageview);
        emptyImageView.setBackgroundResource(R.drawable.alarm_empty_selector);
        alarmListView= (ListView) rootView.findViewById(R.id.alarm_list);
        settingTextView = (TextView) rootView.findViewById(R.id.show_alarm_setting_list_textview);
        noInfoLayout = (LinearLayout) rootView.findViewById(R.id.no_info_layout);
        refreshView = (SwipeRefreshView) rootView.findViewById(R.id.alarm_list_swip_refresh);
    }

    /**
     * Builds a fresh adapter over the manager's current message list and applies the same rule as
     * updateAdapter: the no-info layout when there are no messages, the clear-all image otherwise.
     */
    private void startRefresh() {
        LinkedList<AlarmMessage> messages = CloudMessageManagerImpl.getInstance().getMessages();
        if(messages.isEmpty()) {
            noInfoLayout.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.GONE);
        }
        else {
            noInfoLayout.setVisibility(View.GONE);
            emptyImageView.setVisibility(View.VISIBLE);
        }
        adapter = new AlarmListAdapter(getRootActivity(), messages);
        alarmListView.setAdapter(adapter);
    }

    /**
     * Attaches every user and manager listener; it reads the view fields set in cancelRefresh and
     * the adapter set in startRefresh, so it has to run after both.
     */
    private void stopRefresh() {
        emptyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing an empty list would do nothing, so the confirm dialog only appears when
                // the adapter holds alarms.
                if (adapter.getCount() != 0 ) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getRootActivity());
                    builder.setTitle(getResources().getString(R.string.kPrompt));
                    builder.setMessage(getResources().getString(R.string.kClearAlarmInformation));
                    builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                             CloudMessageManagerImpl.getInstance().clearMessages();
                        }
                    });
                    builder.setNegativeButton(R.string.kCancel, null);
                    builder.create();
                    builder.createAndShow();
                }
            }
        });
        settingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getRootActivity(),AlarmSettingActivity.class);
                AlarmFragment.this.startActivity(intent);
            }
        });

        // Taps arrive through onDebouncedItemClick; only unread alarms do anything, and taps on
        // read ones are ignored.
        alarmListView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final AlarmMessage message = adapter.getAlarm(position);
                if(!message.isRead()) {
                    // Local-device alarms need no server call: the flag is set in memory, the
                    // unread count is refreshed and the row is redrawn at once.
                    if(message.getDeviceType() == AlarmMessage.DeviceType.LOCALDEVICE) {
                        message.setRead(true);
                        CloudMessageManagerImpl.getInstance().notifyUnreadCount(false);
                        adapter.notifyDataSetChanged();
                    }
                    else if(message.getDeviceType() == AlarmMessage.DeviceType.EZVIZDEVICE) {
                        // Cloud alarms are marked as read on the server first
                        Observable.just(message)
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                // Because of the subscribeOn below, this runs on the main thread,
                                // so list clicks are disabled and the wait dialog exists before
                                // the io work starts.
                                alarmListView.setClickable(false);
                                loadingDialog = DialogHelper.createSmallWaitDialog(getRootActivity(), false, false);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .map(new Func1<AlarmMessage, hik.pm.gaia.error.base.ErrorPair>() {
                            @Override
                            public hik.pm.gaia.error.base.ErrorPair call(AlarmMessage message) {
                                // Runs on the io thread; success flips the read flag and returns
                                // null as the no-error signal, while failure returns the last
                                // error recorded by ErrorDispatcher for onNext to show.
                                if(CloudMessageBusiness.getInstance().markAlarmRead(message)) {
                                    message.setRead(true);
                                    CloudMessageManagerImpl.getInstance().notifyUnreadCount(true);
                                    return null;
                                }
                                else {
                                    return hik.pm.gaia.error.base.ErrorDispatcher.getLastError();
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<hik.pm.gaia.error.base.ErrorPair>() {
                            @Override
                            public void onError(Throwable e) {
                                // An exception in the chain ends here instead of in onCompleted,
                                // so clicks are re-enabled and the dialog dismissed on both paths.
                                alarmListView.setClickable(true);
                                loadingDialog.dismiss();
                                ToastUtil.showToast(getRootActivity(), R.string.kPleaseCheckNetwork, Toast.LENGTH_SHORT);
                                Logger.error("CustomLog", "RxJava Fail  " + e.getMessage());
                            }

                            @Override
                            public void onCompleted() {
                                alarmListView.setClickable(true);
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onNext(hik.pm.gaia.error.base.ErrorPair error) {
                                // Null means the server accepted the mark and the row is redrawn;
                                // otherwise the error is translated into a user message and the
                                // alarm stays unread.
                                if(error != null) {
                                    ToastUtil.showToast(getRootActivity(), ErrorTranslator.getInstance().getErrorMessage(error), Toast.LENGTH_SHORT);
                                }
                                else{
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }

            }
        });

        alarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                final AlarmMessage longPressedAlarm = adapter.getAlarm(position);
                CustomDialog.Builder builder = new CustomDialog.Builder(getRootActivity());
                builder.setTitle(getResources().getString(R.string.kPrompt));
                builder.setMessage(getResources().getString(R.string.kConformDelete)+"?");
                builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The alarm was taken at the long-pressed position when the dialog
                        // opened.
                        Observable.just(longPressedAlarm)
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                loadingDialog = DialogHelper.createSmallWaitDialog(getRootActivity(), false, false);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .map(new Func1<AlarmMessage, Boolean>() {
                            @Override
                            public Boolean call(AlarmMessage message) {
                                // Runs on the io thread; the Boolean result decides between
                                // rebuilding the list and the network toast.
                                return CloudMessageManagerImpl.getInstance().removeMessage(message);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onError(Throwable e) {
                                loadingDialog.dismiss();
                                Logger.error("CustomLog", "RxJava Fail  " + e.getMessage());
                            }

                            @Override
                            public void onCompleted() {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onNext(Boolean result) {
                                // False from removeMessage is reported as a network problem; true
                                // rebuilds the list from the manager and refreshes the unread
                                // count.
                                if(!result) {
                                    ToastUtil.showToast(getRootActivity(), R.string.kPleaseCheckNetwork, Toast.LENGTH_SHORT);
                                }
                                else{
                                    updateAdapter();
                                    CloudMessageManagerImpl.getInstance().notifyUnreadCount(true);
                                }
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.kCancel, null);
                builder.create();
                builder.createAndShow();
                // Returning true consumes the long press, so the regular item click is not also
                // delivered.
                return true;
            }
        });

        // Manager callbacks: onRefresh rebuilds the list from its messages and onDeviceChanged
        // shows the given text; both stop the pull-down spinner and the footer loading state.
        refreshListener = new CloudMessageManager.MessageObserver()
        {
            @Override
            public void onRefresh()
            {
                updateAdapter();
                refreshView.setRefreshing(false);
                Logger.info("","设置刷新结束");
                refreshView.setLoading(false);
            }

            @Override
            public void onDeviceChanged(String msg)
            {
                refreshView.setRefreshing(false);
                refreshView.setLoading(false);
                // Showing the toast needs a Context, which getContext only supplies while the
                // fragment is attached, so the toast is skipped once it has been removed.
                if(AlarmFragment.this != null && AlarmFragment.this.isAdded())
                {
                    ToastUtil.showToast(getContext(),msg,Toast.LENGTH_SHORT);
                }
            }
        };
        CloudMessageManagerImpl.getInstance().addObserver(refreshListener);

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without an enabled account nothing is loaded, and the spinner that the swipe
                // gesture started is hidden after 1000 ms so it does not stay on.
                if(EzvizAccountBusiness.getInstance().isEnabled()) {
                    refreshView.setRefreshing(true);
                    Logger.info("", "设置刷新开始");
                    // The spinner stays on until the observer's onRefresh or onDeviceChanged turns
                    // it off.
                    CloudMessageManagerImpl.getInstance().loadMessages();
                }
                else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setRefreshing(false);
                         }
                    }, 1000);
                }
            }
        });

        refreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Paging also needs an enabled account; otherwise the load request is ignored and
                // nothing resets the loading state here.
                if(EzvizAccountBusiness.getInstance().isEnabled()) {
                    CloudMessageManagerImpl.getInstance().loadNextPage();
                }
            }
        });
    }

    /**
     * Replaces the adapter's data with the manager's current list and shows the no-info layout
     * only when it is empty, the clear-all image only when it is not.
     */
    private void updateAdapter(){
        // Reuses the adapter built in startRefresh, so this is only valid after onCreateView.
        adapter.setAlarms(CloudMessageManagerImpl.getInstance().getMessages());
        if(adapter.getCount() == 0) {
            noInfoLayout.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.GONE);
        }
        else {
            noInfoLayout.setVisibility(View.GONE);
            emptyImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(CustomApplication.getInstance().getNetworkState().isPortrait()) {
            super.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else {
            super.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setCurrentMenu(MenuType.MENU_ALARM);
        rootView = inflater.inflate(R.layout.alarm_fragment, container, false);
        cancelRefresh();
        startRefresh();
        stopRefresh();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Logger.info("CustomLog", "退出消息列表");
        // setNeedReload(true) in onStart and false here bracket the time this list is shown.
        CloudMessageManagerImpl.getInstance().setNeedReload(false);
        // Removes the instance registered in stopRefresh; without this the manager would keep
        // calling into the views of a destroyed layout.
        CloudMessageManagerImpl.getInstance().removeObserver(refreshListener);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        CloudMessageManagerImpl.getInstance().setNeedReload(true);
        Logger.info("CustomLog", "进入消息列表");
        settingTextView.setEnabled(true);
        if(EzvizAccountBusiness.getInstance().isEnabled()) {
            // Posting defers setRefreshing and the load until the refresh view's queued message
            // runs, after onStart has returned.
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.setRefreshing(true);
                    CloudMessageManagerImpl.getInstance().loadMessages();
                }
            });
        }
    }
}
