/*
 * Runs a stage-numbered pipeline that collects device details, a scheduled IP map and a fetched
 * real-IP result into a ReportBuilder, then submits the built report through the hosting service.
 * init wires a ConnectivityListener and starts a NetworkMonitor. RealIpResultHandler calls
 * handleIpMap and advance under the shared lock as each result arrives. advance moves stage
 * forward one step per call.
 */
package com.xiaomi.netreport;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.ipreport.ConfigManager;
import com.xiaomi.ipreport.IpReportService;
import com.xiaomi.ipreport.device.DeviceIdProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class RealIpManager {

    private static RealIpManager instance;
    private static String baseUrl;

    private NetworkMonitor networkMonitor;
    private ConnectivityListener connectivityListener;

    Object lock = new Object();
    Handler handler = new RealIpResultHandler(this);
    /**
     * Only advance and the result handler's restart message change this, and its values run from 0
     * to 4.
     */
    int stage = 0;
    private Context context;

    ReportBuilder reportBuilder = new ReportBuilder();
    RealIpTask realIpTask;

    public static RealIpManager getInstance() {
        if (instance == null) {
            instance = new RealIpManager();
        }
        return instance;
    }

    void handleIpMap(HashMap<String, String> ipMap) {
        if (ipMap != null) {

            String realIp = DeviceInfoUtils.getRealIp(context);
            if ((reportBuilder != null) && (realIp != null)) {
                reportBuilder.setRealIp(realIp);
                if (ipMap.containsKey(realIp)) {
                    reportBuilder.setRealIpInfo(ipMap.get(realIp));
                }
            }

            // Removal happens after the real-IP lookup, so realIpInfo is still set when the real
            // and self IPs are equal.
            String selfIp = DeviceInfoUtils.getSelfIp(context);
            if ((selfIp != null) && ipMap.containsKey(selfIp)) {
                ipMap.remove(selfIp);
            }

            // Example: map {A: x, B: y} with self IP A gives an IP list of [y]. Had only A been
            // present, the map would be empty, advance would not run and stage would stay at 1.
            if (reportBuilder != null && ipMap.size() > 0) {
                reportBuilder.setIpList((new ArrayList<String>(ipMap.values())));
                advance();
            }
        }
    }

    private void scheduleRealIp() {
        // the result is posted back to the handler with what = 0
        TaskScheduler.schedule(context, handler, 0);
    }

    private void reportDeviceInfo() {
        String deviceId = DeviceInfoUtils.getDeviceId(context);
        String hockerId = DeviceInfoUtils.getIdentifier(context, 2);
        String cityId = DeviceInfoUtils.getIdentifier(context, 1);

        if ((deviceId != null) && (hockerId != null) && (cityId != null) && (reportBuilder != null)) {
            reportBuilder.setModel(Build.MODEL)
                    .setClientId(DeviceIdProvider.getId())
                    .setDeviceId(deviceId)
                    .setHockerId(hockerId)
                    .setCityId(cityId)
                    .setNetworkType(connectivityListener.getNetworkType())
                    .setNetworkSubtype(connectivityListener.getNetworkSubtype());
        }
    }

    private void proceed() {
        advance();
    }

    private void reportRealIp() {
        if (stage == 4 && reportBuilder != null) {
            // Reached only from stage 3 of advance. The context passed to init must be an
            // IpReportService, otherwise this cast throws ClassCastException.
            String xml = reportBuilder.build().getData().toString();
            ((IpReportService) context).submitReport(xml);
        }
    }

    private void fetchRealIp() {
        realIpTask = new RealIpTask(this);
        baseUrl = ConfigManager.getInstance().getBaseUrl();
        StringBuffer urlSb = new StringBuffer(baseUrl);
        urlSb.append("/api/v2/realip");
        // The URL is the configured base URL with /api/v2/realip appended, and the static baseUrl
        // is refreshed on each fetch.
        String url = urlSb.toString();
        realIpTask.execute(url);
    }

    public void init(Context context) {
        this.context = context;
        this.connectivityListener = new ConnectivityListener(this);

        networkMonitor = new NetworkMonitor(context);
        networkMonitor.start();
        networkMonitor.setListener(this.connectivityListener);
    }

    public void release() {
        // Nulling the monitor makes a second release, or a later pause, do nothing.
        if (networkMonitor != null) {
            networkMonitor.stop();
            networkMonitor.unregister();
            networkMonitor = null;
        }
        this.connectivityListener = null;
    }

    // stages: 0 device info, 1 schedule, 2 proceed, 3 fetch real ip, 4 finished
    void advance() {
        // A disabled config leaves stage unchanged, so the pipeline resumes from the same point
        // once advance runs while enabled.
        if (!ConfigManager.getInstance().isEnabled()) {
            return;
        }

        switch (stage) {

            case 0:
                stage = 1;
                reportDeviceInfo();
                if(reportBuilder != null) {
                    scheduleRealIp();
                }
                break;

            case 1:
                stage = 2;
                // proceed calls advance again, which goes straight into case 2 because stage is
                // already 2.
                proceed();
                break;

            case 2:
                stage = 3;
                fetchRealIp();
                break;

            case 3:
                stage = 4;
                // Any later advance at stage 4 falls to default; only the result handler's code 1
                // message resets stage to 0.
                realIpTask.cancel(true);
                realIpTask = null;
                reportRealIp();
                break;

            default:
                break;
        }
    }

    public void pause() {
        if (networkMonitor != null) {
            networkMonitor.pause();
        }
    }
}
