package com.talbemex.hyuvms.manager.impl;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.cloudmessage.CloudMessageParser;
import com.talbemex.hyuvms.business.ddns.CloudMessageBusiness;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ApiException;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.AlarmMessage;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.manager.api.CloudMessageManager;
import com.talbemex.hyuvms.manager.api.DeviceEvents;
import com.talbemex.hyuvms.scheduler.Command;
import com.talbemex.hyuvms.scheduler.Scheduler;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAlarmInfo;
import hik.pm.gaia.error.base.ErrorDispatcher;
import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.sdk.SdkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CloudMessageManagerImpl implements CloudMessageManager {
    private static CloudMessageManager getInstance = null;
    private volatile LinkedList<AlarmMessage> messages = new LinkedList<>();
    private int pageIndex = 0;
    private final ArrayList<MessageObserver> observers = new ArrayList<>();
    private final ArrayList<UnreadCountListener> unreadListeners = new ArrayList<>();
    private int unreadCount = 0;
    private boolean needReload = false;

    private CloudMessageManagerImpl() {
        DeviceManager.getInstance().addConfigListener(new DeviceEvents.DeviceNameListener() {
            @Override
            public void onDeviceNameChanged(LocalChannel channel) {
                CloudMessageManagerImpl.this.onDeviceNameChanged(channel);
            }
        });

        DeviceManager.getInstance().addObserver(new DeviceEvents.DeviceChangeListener() {
            @Override
            public void onDeviceInfoChanged(DeviceSession session) {
                CloudMessageManagerImpl.this.onDeviceInfoChanged(session);
            }
        });
    }

    public static synchronized CloudMessageManager getInstance() {
        if (getInstance == null) {
            getInstance = new CloudMessageManagerImpl();
        }
        return getInstance;
    }

    private ArrayList<AlarmMessage> convertAlarms(ArrayList<EZAlarmInfo> infos) {
        if (infos == null) {
            return null;
        }

        final ArrayList<AlarmMessage> messages = new ArrayList<>();

        for (EZAlarmInfo alarm : infos) {
            final AlarmMessage message = new AlarmMessage();

            message.setDeviceSerial(alarm.getDeviceSerial());
            message.setName(alarm.getAlarmName());
            message.setCameraNo(alarm.getCameraNo());
            String val = CustomApplication.getInstance().getResources().getString(R.string.kCamera);
            message.setChannelName(String.format(Locale.getDefault(), val + " %02d", alarm.getCameraNo()));
            message.setDeviceType(AlarmMessage.DeviceType.EZVIZDEVICE);
            message.setRead(alarm.getIsRead() == 1);
            message.setAlarmId(alarm.getAlarmId());
            message.setAlarmTime(CloudMessageParser.getInstance().parseTime(alarm.getAlarmStartTime()));
            message.setAlarmStartTime(CloudMessageParser.getInstance().parseTime(alarm.getAlarmStartTime()));
            message.setAlarmType(alarm.getAlarmType());

            CloudMessageParser.getInstance().saveItem(message);

            messages.add(message);
        }

        return messages;
    }

    private synchronized void onDeviceNameChanged(LocalChannel channel) {
        // A local channel's id is the id of its device.
        DeviceSession device = DeviceManager.getInstance().getDevice(channel.getChannelId());
        synchronized (this.messages) {
            for (final AlarmMessage message : this.messages) {
                if ((message.getDeviceType() == AlarmMessage.DeviceType.LOCALDEVICE)
                        && device != null && message.getDeviceSerial().equals(device.getSerial())
                        && (message.getChannelNo() == channel.getChannelNo())) {
                    message.setChannelName(channel.getTitle());
                }
            }
        }
    }

    private synchronized void onDeviceInfoChanged(DeviceSession session) {
        synchronized (this.messages) {
            for (final AlarmMessage message : this.messages) {
                if ((message.getDeviceType() == AlarmMessage.DeviceType.LOCALDEVICE)
                        && message.getDeviceSerial().equals(session.getSerial())) {
                    message.setName(session.getName());
                }
            }
        }
    }

    private void removeEzvizMessages(LinkedList<AlarmMessage> messages) {
        if (messages != null) {
            final Iterator<AlarmMessage> iter = messages.iterator();
            while (iter.hasNext()) {
                final AlarmMessage item = iter.next();
                if (item.getDeviceType() == AlarmMessage.DeviceType.EZVIZDEVICE) {
                    iter.remove();
                }
            }
        }
    }

    private void notifyDeviceChanged(String deviceSerial) {
        if (!this.observers.isEmpty()) {
            ArrayList<MessageObserver> observers = (ArrayList<MessageObserver>) this.observers.clone();
            NotifyObserversTask notifyTask = new NotifyObserversTask(observers, deviceSerial);

            final Command command = new Command(Command.Kind.UPDATE_CLOUD_MSG, true, notifyTask);
            final ArrayList<Command> commands = new ArrayList<>();
            commands.add(command);

            Scheduler.getInstance().submit(commands);
        }
    }

    private void notifyObservers() {
        if (!this.observers.isEmpty()) {
            ArrayList<MessageObserver> observers = (ArrayList<MessageObserver>) this.observers.clone();
            final RefreshObserversTask notifyTask = new RefreshObserversTask(observers);

            final Command command = new Command(Command.Kind.UPDATE_CLOUD_MSG, true, notifyTask);
            final ArrayList<Command> commands = new ArrayList<>();
            commands.add(command);

            Scheduler.getInstance().submit(commands);
        }
    }

    private void trimMessages() {
        if (this.messages.size() > 1000) {
            final int size = this.messages.size() - 1000;
            final ArrayList<AlarmMessage> blacklist = new ArrayList<>();
            for (int i = 0; i < size; ++i) {
                blacklist.add(this.messages.get(i));
            }

            this.messages.removeAll(blacklist);
        }
    }

    private void loadEzvizAlarms() {
        final Observable<ArrayList<EZAlarmInfo>> rx = Observable.defer(new Func0<Observable<ArrayList<EZAlarmInfo>>>() {
            @Override
            public Observable<ArrayList<EZAlarmInfo>> call() {
                final List<EZAlarmInfo> infos = CloudMessageBusiness.getInstance().getAlarmList(0);
                Observable<ArrayList<EZAlarmInfo>> observable = null;

                if (infos == null) {
                    observable = null;
                } else {
                    final ArrayList<EZAlarmInfo> alarms = new ArrayList<>();
                    alarms.addAll(infos);
                    observable = Observable.just(alarms);
                }

                return observable;
            }
        });

        rx.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map(new Func1<ArrayList<EZAlarmInfo>, ArrayList<AlarmMessage>>() {
                    @Override
                    public ArrayList<AlarmMessage> call(ArrayList<EZAlarmInfo> obj) {
                        ArrayList<AlarmMessage> messages = null;

                        if (obj == null) {
                            messages = null;
                        } else {
                            messages = new ArrayList<>();
                            messages.addAll(convertAlarms(obj));
                        }

                        return messages;
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<ArrayList<AlarmMessage>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<AlarmMessage> obj) {
                        boolean result = false;

                        if (obj == null) {
                            result = false;
                        } else {
                            synchronized (messages) {
                                for (final AlarmMessage message : obj) {
                                    if (!messages.contains(message)) {
                                        messages.add(message);
                                    }
                                }
                                Collections.sort(messages);
                                trimMessages();
                            }

                            result = true;
                        }

                        return result;
                    }
                }).observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                notifyObservers();
                Logger.error("CloudMessageManager", "RxJava Fail " + e.getMessage());
            }

            @Override
            public void onNext(Boolean obj) {
                notifyObservers();
            }
        });
    }

    @Override
    public synchronized void addObserver(MessageObserver observer) {
        if (observer != null) {
            this.observers.add(observer);
        }
    }

    @Override
    public synchronized void removeObserver(MessageObserver observer) {
        this.observers.remove(observer);
    }

    @Override
    public synchronized void addUnreadListener(UnreadCountListener listener) {
        if (listener != null) {
            this.unreadListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeMessagesByDevice(String deviceSerial) {
        if (deviceSerial != null) {
            final LinkedList<AlarmMessage> blacklist = new LinkedList<>();

            for (final AlarmMessage message : this.messages) {
                if (deviceSerial.equals(message.getDeviceSerial())) {
                    blacklist.add(message);
                }
            }

            synchronized (messages) {
                if (blacklist.size() > 0) {
                    this.messages.removeAll(blacklist);
                    this.notifyUnreadCount(false);
                    this.notifyObservers();
                }
            }
        }
    }

    @Override
    public synchronized boolean addMessage(AlarmMessage message) {
        boolean succeed = false;

        if (message == null) {
            ErrorTranslator.getInstance().dispatch(5606);
        } else {
            if (message.getDeviceType() == AlarmMessage.DeviceType.EZVIZDEVICE) {
                if (this.needReload) {
                    this.loadEzvizAlarms();
                }

                this.notifyUnreadCount(true);
            } else {
                synchronized (messages) {
                    this.messages.add(message);
                    Collections.sort(messages);
                    this.trimMessages();
                }

                this.notifyObservers();
                this.notifyUnreadCount(false);
            }

            succeed = true;
        }

        return succeed;
    }

    @Override
    public synchronized LinkedList<AlarmMessage> getMessages() {
        final LinkedList<AlarmMessage> messages = new LinkedList<>();

        synchronized (this.messages) {
            messages.addAll(this.messages);
        }

        return messages;
    }

    @Override
    public void notifyUnreadCount(final boolean enableLog) {
        if (!this.unreadListeners.isEmpty()) {
            if (enableLog) {
                Logger.info("CloudMessageManager", "获取未读消息母函数");
            }

            Observable.defer(new Func0<Observable<Integer>>() {
                @Override
                public Observable<Integer> call() {
                    final Integer i = getUnreadCount(enableLog);
                    return Observable.just(i);
                }
            }).subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Integer>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.error("CustomLog", "获取萤石未读消息过程 RxJava Fail " + e.getMessage());
                        }

                        @Override
                        public void onNext(Integer obj) {
                            for (final UnreadCountListener listener : unreadListeners) {
                                listener.onUnreadCountChanged(obj);
                            }
                        }
                    });
        }
    }

    @Override
    public synchronized boolean removeMessage(AlarmMessage message) {
        boolean succeed = false;

        if (message == null) {
            ErrorTranslator.getInstance().dispatch(5606);
        } else if (message.getDeviceType() == AlarmMessage.DeviceType.LOCALDEVICE) {
            synchronized (messages) {
                succeed = this.messages.remove(message);
            }
        } else {
            try {
                List<String> ids = new ArrayList<>();
                ids.add(message.getAlarmId());
                boolean ret = SdkManager.getInstance().deleteAlarms(ids);

                if (!ret) {
                    return succeed;
                }
            } catch (BaseException e) {
                EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
                e.printStackTrace();
                return succeed;
            }

            synchronized (messages) {
                succeed = this.messages.remove(message);
            }
        }

        return succeed;
    }

    @Override
    public synchronized void clearMessages() {
        int count = countUnreadLocalMessages();

        synchronized (this.messages) {
            this.messages.clear();
        }

        this.notifyObservers();

        if (count != 0) {
            this.notifyUnreadCount(false);
        }
    }

    @Override
    public void setNeedReload(boolean flag) {
        this.needReload = flag;
    }

    @Override
    public void clearEzvizMessages() {
        synchronized (this.messages) {
            final Iterator<AlarmMessage> iter = this.messages.iterator();
            while (iter.hasNext()) {
                final AlarmMessage item = iter.next();
                if (item.getDeviceType() == AlarmMessage.DeviceType.EZVIZDEVICE) {
                    iter.remove();
                }
            }
        }

        this.notifyObservers();
        this.notifyUnreadCount(true);
    }

    public int getUnreadCount(boolean cloudCount) {
        if (cloudCount) {
            this.unreadCount = CloudMessageBusiness.getInstance().getUnreadCount();
            return this.countUnreadLocalMessages() + this.unreadCount;
        } else {
            return this.countUnreadLocalMessages() + this.unreadCount;
        }
    }

    public synchronized int countUnreadLocalMessages() {
        synchronized (messages) {
            int count = 0;

            for (final AlarmMessage message : this.messages) {
                if (!message.isRead() && (message.getDeviceType() == AlarmMessage.DeviceType.LOCALDEVICE)) {
                    ++count;
                }
            }

            return count;
        }
    }

    @Override
    public synchronized void loadMessages() {
        final Observable<ArrayList<EZAlarmInfo>> rx = Observable.defer(new Func0<Observable<ArrayList<EZAlarmInfo>>>() {
            @Override
            public Observable<ArrayList<EZAlarmInfo>> call() {
                final List<EZAlarmInfo> infos = CloudMessageBusiness.getInstance().getAlarmList(0);
                Observable<ArrayList<EZAlarmInfo>> observable = null;

                if (infos == null) {
                    final ErrorPair error = ErrorDispatcher.getLastError();
                    observable = Observable.error(new ApiException(error.getErrorCode(), ErrorTranslator.getInstance().getErrorMessage(error)));
                } else {
                    final ArrayList<EZAlarmInfo> alarms = new ArrayList<>();
                    alarms.addAll(infos);
                    observable = Observable.just(alarms);
                }

                return observable;
            }
        });

        rx.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map(new Func1<ArrayList<EZAlarmInfo>, ArrayList<AlarmMessage>>() {
                    @Override
                    public ArrayList<AlarmMessage> call(ArrayList<EZAlarmInfo> obj) {
                        ArrayList<AlarmMessage> messages = null;

                        if (obj == null) {
                            messages = null;
                        } else {
                            messages = new ArrayList<>();
                            messages.addAll(convertAlarms(obj));
                        }

                        return messages;
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<ArrayList<AlarmMessage>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<AlarmMessage> obj) {
                        boolean result = false;

                        if (obj == null) {
                            result = false;
                        } else {
                            synchronized (messages) {
                                removeEzvizMessages(messages);

                                messages.addAll(obj);
                                Collections.sort(messages);
                                trimMessages();
                            }
                            result = true;
                        }

                        return result;
                    }
                }).observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof ApiException) {
                    String errorMessage = ((ApiException) e).getDetail();
                    notifyDeviceChanged(errorMessage);
                } else {
                    notifyObservers();
                }
                Logger.error("CustomLog", "RxJava Fail " + e.getMessage());
            }

            @Override
            public void onNext(Boolean obj) {
                if (obj) {
                    notifyObservers();
                    pageIndex = 0;
                    Logger.info("CloudMessageManager", "获取消息列表，更新未读消息");
                    notifyUnreadCount(true);
                }
            }
        });
    }

    @Override
    public void loadNextPage() {
        final Observable<ArrayList<EZAlarmInfo>> rx = Observable.defer(new Func0<Observable<ArrayList<EZAlarmInfo>>>() {
            @Override
            public Observable<ArrayList<EZAlarmInfo>> call() {
                Observable<ArrayList<EZAlarmInfo>> observable = null;

                final ArrayList<EZAlarmInfo> alarms = new ArrayList<>();
                final List<EZAlarmInfo> items = CloudMessageBusiness.getInstance().getAlarmList(CloudMessageManagerImpl.this.pageIndex + 1);

                if (items == null) {
                    final ErrorPair error = ErrorDispatcher.getLastError();
                    observable = Observable.error(new ApiException(error.getErrorCode(), ErrorTranslator.getInstance().getErrorMessage(error)));
                } else {
                    alarms.addAll(items);
                    observable = Observable.just(alarms);
                }

                return observable;
            }
        });

        rx.subscribeOn(Schedulers.io())
                .map(new Func1<ArrayList<EZAlarmInfo>, ArrayList<AlarmMessage>>() {
                    @Override
                    public ArrayList<AlarmMessage> call(ArrayList<EZAlarmInfo> obj) {
                        ArrayList<AlarmMessage> messages = null;

                        if (obj == null) {
                            messages = null;
                        } else {
                            messages = new ArrayList<>();
                            messages.addAll(convertAlarms(obj));
                        }

                        return messages;
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<ArrayList<AlarmMessage>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<AlarmMessage> obj) {
                        boolean result = false;

                        if (obj == null) {
                            result = false;
                        } else {
                            synchronized (messages) {
                                messages.addAll(obj);
                                Collections.sort(messages);
                                trimMessages();
                            }

                            result = true;
                        }

                        return result;
                    }
                }).observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof ApiException) {
                    String errorMessage = ((ApiException) e).getDetail();
                    notifyDeviceChanged(errorMessage);
                } else {
                    notifyObservers();
                }
            }

            @Override
            public void onNext(Boolean obj) {
                if (obj) {
                    ++pageIndex;
                    notifyObservers();
                }
            }
        });
    }
}
