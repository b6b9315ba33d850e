/*
 * Downloads the account's DDNS records over HTTP page by page, parses each JSON page with Gson,
 * and writes each record into matching TaskManager devices and DeviceManager sessions.
 * refreshDdnsInfo runs the whole page loop on an RxJava io thread and sets status to GETTING. On
 * completion it sets GET_SUCCESS or ERROR and notifies a copy of the registered listeners. The
 * errorCode and fetchSucceeded fields carry results from the request code to the subscriber.
 * errorCode is cleared at the start of each refresh, and fetchSucceeded is decided before any
 * record is emitted.
 */
package com.talbemex.hyuvms.business.ddns;

import com.talbemex.hyuvms.business.service.StateTracker;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.DdnsResponse;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.entity.device.NetworkConfig;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.videogo.exception.BaseException;

import hik.pm.service.ezviz.sdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class DdnsBusinessImpl implements StateTracker {
    /**
     * Lazily created by the synchronized getInstance.
     */
    private static DdnsBusinessImpl instance = null;


    private boolean running = false;
    private String logTag = "EZVIZHikConnectBusiness";

    /**
     * Stays HAVE_NOT until the first refresh calls setStatus.
     */
    private FetchState status = FetchState.HAVE_NOT;
    /**
     * Reset to 0 when a refresh starts and set to 1000002 by requestDdnsPage on an HTTP or
     * transport failure; refreshDdnsInfo reads it to decide whether an empty result is a failure.
     */
    private int errorCode = 0;

    /**
     * Guarded by synchronizing on the list itself; notification iterates a copy taken under that
     * lock.
     */
    private final ArrayList<FetchStateListener> listeners = new ArrayList<>();
    /**
     * Written inside the deferred block before records are emitted and read in onCompleted, which
     * runs after all emissions.
     */
    private boolean fetchSucceeded = false;

    public static synchronized DdnsBusinessImpl getInstance() {
        if (null == instance) {
            instance = new DdnsBusinessImpl();
        }
        return instance;
    }

    //http 请求获取DDNS信息
    private String requestDdnsPage(int pageStart, int pageSize, boolean isMain) {
        OkHttpClient client = new OkHttpClient();
        String url = "ddns/list";

        Response response = null;
        String responseString = null;

        String baseUrl;
        try {
            // The base URL comes from the SDK user's area domain; if getUserInfo2 throws, baseUrl
            // becomes null and the fallback below applies.
            baseUrl = SdkManager.getInstance().getUserInfo2().getAreaDomain();
        } catch (BaseException e) {
            baseUrl = null;
            e.getErrorCode();
        }

        if (baseUrl == null) {
            baseUrl = "http://" + System.getProperty("hyuvms.server", "127.0.0.1:8088");
        }

        // The access token and paging values are sent as form fields, with the numbers converted
        // to strings.
        FormBody body = new FormBody.Builder()
                .add("accessToken", SdkManager.getInstance().getAccessToken().getAccessToken())
                .add("pageSize", String.valueOf(pageSize))
                .add("pageStart", String.valueOf(pageStart))
                .build();

        Request request;

        // isMain picks the path: true gives ddns/list and false gives ddns/share/list.
        // fetchDdnsPage always passes true.
        if (isMain) {
            request = new Request.Builder()
                    .url(baseUrl + "/api/lapp/" + url)
                    .post(body)
                    .build();
        } else {
            url = "ddns/share/list";
            request = new Request.Builder()
                    .url(baseUrl + "/api/lapp/" + url)
                    .post(body)
                    .build();
        }

        try {
            // execute() blocks until the reply arrives; refreshDdnsInfo calls this on an io
            // scheduler thread.
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // The body is read here, before the finally block closes the response.
                responseString = response.body().string();
                Logger.debug(logTag, "responseString = " + responseString);
            } else {
                // A non-2xx reply sets errorCode and returns null, so refreshDdnsInfo counts it
                // as a failure when no records were collected.
                errorCode = 1000002;
                return null;
            }

        } catch (Exception e) {
            Logger.error(logTag, "http获取DDNS信息失败");
            Logger.error(logTag, e.getMessage());
            e.printStackTrace();
            // Transport exceptions and non-2xx replies set 1000002, and this is the only code
            // refreshDdnsInfo reads as a failure.
            errorCode = 1000002;
        } finally {
            // Runs on success, on a non-2xx early return and after an exception, so the connection
            // is released in every case.
            if (response != null) {
                response.close();
            }
        }
        // After an exception responseString is still null, so the caller sees the same null as for
        // a non-2xx reply.
        return responseString;
    }

    private ArrayList<NetworkConfig> fetchDdnsPage(int pageStart, int pageSize) {
        String requestText = requestDdnsPage(pageStart, pageSize, true);
        return parseDdnsList(requestText);
    }


    /**
     * Returns null for null input, an unparsable-to-null result, an API code other than 200, or a
     * missing or empty item list. A malformed JSON string makes Gson throw instead, and that
     * exception reaches the subscriber's onError.
     */
    private ArrayList<NetworkConfig> parseDdnsList(String jsonData) {
        if (jsonData == null) {
            return null;
        }
        DdnsResponse response = new Gson().fromJson(jsonData, new TypeToken<DdnsResponse>() {
        }.getType());

        if (response == null) {
            return null;
        }

        if (response.getCode() != 200) {
            // The API code is offset by 1000000 before dispatch; for example, code 404 becomes
            // 1000404. errorCode is not touched here, so refreshDdnsInfo still reports success
            // when this is the only failure.
            ErrorTranslator.getInstance().dispatch(response.getCode() + 1000000);
            return null;
        }

        if (response.getItems() == null || response.getItems().size() == 0) {
            return null;
        }

        return response.getItems();

    }

    @Override
    public void setStatus(FetchState fetchState) {
        this.status = fetchState;
    }

    @Override
    public void addListener(FetchStateListener listener) {
        // Null listeners and listeners already in the list are ignored, so each listener is
        // notified at most once per state change.
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private ArrayList<FetchStateListener> snapshotListeners() {
        synchronized (listeners) {
            // Callbacks run on this copy, so a listener can add or remove listeners during
            // notification without disturbing the iteration.
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public void refreshDdnsInfo() {
        // defer postpones all page requests until subscription, and subscribeOn moves them onto an
        // io thread.
        Observable.defer(new Func0<Observable<NetworkConfig>>() {
            @Override
            public Observable<NetworkConfig> call() {
                setStatus(FetchState.GETTING);
                // Clears any code left by an earlier refresh, so only this run's failures count.
                errorCode = 0;
                List<NetworkConfig> merge = new ArrayList<>();
                int index = 0;
                // index is passed as pageStart and increases by one per page: 0, 1, 2 and so on.
                List<NetworkConfig> temp = fetchDdnsPage(index, 20);
                if (temp != null) {
                    merge.addAll(temp);
                }

                index++;
                // 每页 20 条，取满一页时继续请求下一页
                while (temp != null && temp.size() == 20) {
                    temp = fetchDdnsPage(index, 20);
                    index++;
                    if (temp != null) {
                        merge.addAll(temp);
                    }

                }

                // The run fails only when nothing was collected and a transport or HTTP error occurred.
                // Partial results count as success.
                if (merge.size() == 0 && errorCode == 1000002) {
                    fetchSucceeded = false;
                } else {
                    fetchSucceeded = true;
                }
                // Each merged record is emitted separately, so onNext runs once per record before
                // onCompleted.
                return Observable.from(merge);
            }

        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                if (fetchSucceeded) {
                    Logger.debug(logTag, "后台更新ddns信息成功");

                    setStatus(FetchState.GET_SUCCESS);
                    for (FetchStateListener listener : snapshotListeners()) {
                        listener.onStateChanged(FetchState.GET_SUCCESS);
                    }
                } else {
                    Logger.error(logTag, "后台更新ddns信息失败");
                    setStatus(FetchState.ERROR);
                    for (FetchStateListener listener : snapshotListeners()) {
                        listener.onStateChanged(FetchState.ERROR);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(logTag, "后台更新ddns信息失败");
                setStatus(FetchState.ERROR);
                for (FetchStateListener listener : snapshotListeners()) {
                    listener.onStateChanged(FetchState.ERROR);
                }
            }

            @Override
            public void onNext(Object t) {
                // The Subscriber is raw, so each item arrives as Object and is cast back.
                applyNetworkConfig((NetworkConfig) t);
            }

            private void applyNetworkConfig(NetworkConfig config) {
                // Devices are matched by serial against the record's subSerial. A matching device
                // gets the config and is then deleted from TaskManager's items.
                for (Device device : TaskManager.getInstance().getItems()) {
                    if (device.getSerial().equals(config.getSubSerial())) {
                        device.setNetConfig(config);
                        TaskManager.getInstance().deleteItem(device);
                    }
                }
                // Sessions are matched by domain. Mapping mode 0 uses cmdPort and localPort, and
                // mode 1 uses the mapping ports. Any other mode leaves the fields unchanged, but
                // updateDevice still runs.
                for (DeviceSession session : DeviceManager.getInstance().getHikConnectDevices()) {
                    if (session.getDomain().equals(config.getDomain())) {
                        if (config.getUpnpMappingMode() == 0) {
                            session.setPort(config.getCmdPort());
                            session.setIpAddress(config.getDeviceIp());
                            session.setProxyPort(config.getLocalPort());
                        } else if (config.getUpnpMappingMode() == 1) {
                            session.setPort(config.getMappingCmdPort());
                            session.setIpAddress(config.getDeviceIp());
                            session.setProxyPort(config.getMappingHttpPort());
                        }
                        DeviceManager.getInstance().updateDevice(session, false);
                    }
                }
            }
        });
    }

    @Override
    public void removeListener(FetchStateListener listener) {
        // Null listeners are ignored; removing a listener that is not registered changes nothing.
        synchronized (listeners) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public FetchState getStatus() {
        return status;
    }
}
