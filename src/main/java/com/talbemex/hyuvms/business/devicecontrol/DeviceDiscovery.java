/*
 * Pushes Wi-Fi credentials to nearby devices and then finds them on the local network. init builds
 * a one-step Wi-Fi configuration manager from the phone's network mask, plus a SADP device-find
 * callback. save starts the configuration and the SADP search together, and load stops both. A
 * found device that passes the field, result and address checks goes to the registered
 * ConfigCallback as a ConfigInfo. init must run before save or load, because both use the manager
 * it creates, and the searching flag makes a second save return true without restarting anything
 * until load runs.
 */
package com.talbemex.hyuvms.business.devicecontrol;

import android.content.Context;
import android.text.TextUtils;

import com.talbemex.hyuvms.util.ByteUtils;
import com.talbemex.hyuvms.util.StringUtils2;
import com.talbemex.hyuvms.business.service.ConfigManager;
import com.hikvision.sadp.DeviceFindCallBack;
import com.hikvision.sadp.SADP_DEVICE_INFO;
import com.hikvision.sadp.Sadp;
import com.hikvision.wifi.configuration.BaseUtil;
import com.hikvision.wifi.configuration.OneStepWifiConfigurationManager;

import java.util.regex.Pattern;

public class DeviceDiscovery implements ConfigManager{

    /**
     * Created on the first getInstance call; the class-level synchronization makes the null check
     * and the creation one atomic step.
     */
    private static DeviceDiscovery instance = null;

    private DeviceDiscovery() {

    }

    public static synchronized com.talbemex.hyuvms.business.service.ConfigManager getInstance() {
        if (instance == null){
            instance = new DeviceDiscovery();
        }
        return instance;
    }

    private final Pattern linkLocalPattern = Pattern.compile("^169.254.*");
    private final Pattern unspecifiedPattern = Pattern.compile("0.0.0.0");
    private final Pattern broadcastPattern = Pattern.compile("255.255.255.*");

    // rejects link-local, unspecified and broadcast addresses
    private boolean isValidAddress(String ip){
        return !linkLocalPattern.matcher(ip).matches() && !unspecifiedPattern.matcher(ip).matches()
                && !broadcastPattern.matcher(ip).matches();
    }

    /**
     * A single callback slot: addCallback replaces any earlier callback. Reads and writes go
     * through lock because the device-find callback reads it without holding this object's
     * monitor.
     */
    private com.talbemex.hyuvms.business.service.ConfigManager.ConfigCallback callback;
    private OneStepWifiConfigurationManager wifiConfigManager = null;
    private DeviceFindCallBack deviceFindCallback = null;
    private final Object lock = new Object();
    /**
     * True between a successful save and the next load; save and load read and write it under this
     * object's monitor.
     */
    private boolean searching = false;

    @Override
    public void addCallback(com.talbemex.hyuvms.business.service.ConfigManager.ConfigCallback callback1) {
        synchronized (lock){
            callback = callback1;
        }
    }

    @Override
    public synchronized boolean save(String ssid, String ssidpwd) {
        boolean ok = true;
        // A search that is already running counts as success, and the configuration is not
        // restarted.
        if (searching){
            return true;
        }

        int ret = wifiConfigManager.startConfig(ssid, ssidpwd);
        // Only a return value of 2 from startConfig lets the search start; any other value fails
        // without touching SADP.
        if (ret != 2){
            ok = false;
        } else if(!Sadp.getInstance().SADP_Start_V30(deviceFindCallback)){
            // If SADP cannot start, the Wi-Fi configuration that was already begun is stopped, so
            // neither one is left running alone.
            wifiConfigManager.stopConfig();
            ok = false;
        } else{
            Sadp.getInstance().SADP_SetAutoRequestInterval(10);
            searching = true;
        }

        return ok;
    }

    @Override
    public synchronized void load() {
        // SADP and the configuration are stopped only if save started them, so calling load
        // without a prior save does nothing.
        if (searching){
            Sadp.getInstance().SADP_Stop();
            wifiConfigManager.stopConfig();
            searching = false;
        }
    }

    /**
     * A device serial must be non-empty, alphanumeric and exactly 9 characters long.
     */
    @Override
    public boolean exists(String snv) {
        return !TextUtils.isEmpty(snv) && StringUtils2.isAlphanumeric(snv) && snv.length() == 9;
    }

    @Override
    public void init(Context context) {
        // Calling init again replaces both the configuration manager and the device-find callback;
        // a search already started keeps the callback it was given.
        final String mask = BaseUtil.getMaskIpAddress(context);
        wifiConfigManager = new OneStepWifiConfigurationManager(context, mask);
        deviceFindCallback  = new DeviceFindCallBack(){
            @Override
            public void fDeviceFindCallBack(SADP_DEVICE_INFO device) {
                byte[] serial = ByteUtils.trimNulls(device.szSerialNO);
                byte[] ip = ByteUtils.trimNulls(device.szIPv4Address);
                int port = device.dwPort;
                int active = device.iResult;

                // trimNulls may return null, which drops the device, and a port outside 1 to 65535
                // drops it as well.
                if (serial == null || ip == null || port < 1 || port > 65535){
                    return;
                }

                // only devices reporting one of these results are passed on
                if (!(1 == active || 2 == active || 4 == active)){
                    return;
                }

                // The bytes are decoded with the platform default charset.
                String sn = new String(serial);
                String ipAddr = new String(ip);

                if (!isValidAddress(ipAddr)){
                    return;
                }

                // The IP address goes into the password field and the serial number into the
                // account field, so consumers of ConfigInfo must read them that way.
                com.talbemex.hyuvms.business.service.ConfigManager.ConfigInfo info = new com.talbemex.hyuvms.business.service.ConfigManager.ConfigInfo();
                info.password = ipAddr;
                info.account = sn;
                info.port = port;

                // Delivery happens under lock, so addCallback cannot swap the callback during a
                // call; with no callback registered the device is dropped.
                synchronized (lock){
                    if (callback != null){
                        callback.onConfigLoaded(info);
                    }
                }
            }
        };
    }
}
