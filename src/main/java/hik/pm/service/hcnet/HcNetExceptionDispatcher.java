/*
 * Registers one callback with the HCNetSDK singleton and passes each exception it reports on to
 * registered listeners. Exception type 32769 goes to every device listener, 32784 goes to every
 * channel listener, and any other type is ignored. The callback is installed when getInstance
 * first builds the singleton, so listeners only hear exceptions reported after that. Listeners are
 * kept in copy-on-write lists, and each listener kind has its own lock for add and remove.
 */
package hik.pm.service.hcnet;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;

import java.util.concurrent.CopyOnWriteArrayList;

public class HcNetExceptionDispatcher {

    private volatile static HcNetExceptionDispatcher instance;

    public static HcNetExceptionDispatcher getInstance() {
        if (instance == null) {
            synchronized (HcNetExceptionDispatcher.class) {
                if (instance == null) {
                    instance = new HcNetExceptionDispatcher();
                }
            }
        }

        return instance;
    }

    private HcNetExceptionDispatcher() {
        // Field initializers run before this constructor body, so both lists already exist here
        // and the clear calls act on empty lists.
        channelListeners.clear();
        deviceListeners.clear();

        HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(new ExceptionCallBack() {
            @Override
            public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
                if (iType == 32769) {
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or
                    // removed during dispatch do not disturb the loop. The listener's second
                    // argument receives the SDK's iHandle value.
                    for (DeviceExceptionListener listener : deviceListeners) {
                        listener.onDeviceException(iUserID, iHandle);
                    }
                } else if (iType == 32784) {
                    for (ChannelExceptionListener listener : channelListeners) {
                        listener.onChannelException(iUserID, iHandle);
                    }
                }
            }
        });
    }

    private final CopyOnWriteArrayList<ChannelExceptionListener> channelListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<DeviceExceptionListener> deviceListeners = new CopyOnWriteArrayList<>();

    private final Object listenerLock = new Object();
    private final Object exceptionLock = new Object();

    public void addChannelListener(ChannelExceptionListener listener) {
        synchronized (listenerLock) {
            channelListeners.add(listener);
        }
    }

    public void removeChannelListener(ChannelExceptionListener listener) {
        synchronized (listenerLock) {
            channelListeners.remove(listener);
        }
    }

    public void addDeviceListener(DeviceExceptionListener listener) {
        synchronized (exceptionLock) {
            deviceListeners.add(listener);
        }
    }

    public void removeDeviceListener(DeviceExceptionListener listener) {
        synchronized (exceptionLock) {
            deviceListeners.remove(listener);
        }
    }

    public interface DeviceExceptionListener {
        void onDeviceException(int userID, int type);
    }

    public interface ChannelExceptionListener {
        void onChannelException(int userID, int type);
    }

}
