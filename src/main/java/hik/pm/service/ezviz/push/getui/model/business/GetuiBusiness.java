/*
 * Process-wide entry point that sends push login and logout requests for a client ID to the push
 * server and reports the outcome. Both login and unLogin build the request from a GetuiParams and
 * get the interface from RetrofitClient for the params' service URL. The network work runs on the
 * io scheduler and the result is delivered on the Android main thread. ResultSubscriber handles
 * only the first item and then cancels. Login results go to the single RegisterCallback stored by
 * setListener, while logout results go only to the log and to PushErrorCodes.
 */
package hik.pm.service.ezviz.push.getui.model.business;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import hik.pm.service.ezviz.push.getui.callback.RegisterCallback;
import hik.pm.service.ezviz.push.getui.error.PushErrorCodes;
import hik.pm.service.ezviz.push.getui.model.entity.GetuiParams;
import hik.pm.service.ezviz.push.getui.model.entity.RegisterPushJson;
import hik.pm.service.ezviz.push.getui.network.ResultSubscriber;
import hik.pm.service.ezviz.push.getui.network.RetrofitClient;
import hik.pm.tool.log.Log2;

/**
 * 个推的业务处理逻辑
 */
public class GetuiBusiness {

    private static GetuiBusiness instance;
    /**
     * A single listener shared by every login. A later setListener replaces it, and null silences
     * login results; it is read on the main thread when each result arrives.
     */
    private RegisterCallback listener;

    //构造一个个推业务
    private GetuiBusiness() {
    }

    //获得个推业务实例-->检查实例为空
    public static GetuiBusiness getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (GetuiBusiness.class) {
                if (instance == null) {
                    instance = new GetuiBusiness();
                }
            }
        }

        return instance;
    }

    //事件流转
    private <T> FlowableTransformer<T, T> applySchedulers() {
        FlowableTransformer<T, T> test = new FlowableTransformer<T, T>() {
            @Override
            public org.reactivestreams.Publisher<T> apply(Flowable<T> upstream) {
                // subscribeOn and unsubscribeOn put the HTTP call and its cancellation on the io
                // pool; observeOn moves onNext and onError to the main thread, so callbacks may
                // touch UI but must not block.
                return upstream
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
        return test;
    }

    //设置注册回调监听
    public void setListener(RegisterCallback listener) {
        this.listener = listener;
    }

    //登录个推服务
    public void login(GetuiParams params) {
        // The listener is read when the result arrives, so a setListener call made after login
        // still receives this result.
        RetrofitClient.getInstance().getService(params.getServiceUrl())
                .loginGetuiPush(params.getUserName(), params.getDeviceType(), params.getCid(),
                        params.getSessionId(), params.getAppKey())
                .compose(this.<RegisterPushJson>applySchedulers())
                .subscribe(new ResultSubscriber<RegisterPushJson>() {
                    @Override
                    public void onSuccess(RegisterPushJson json) {
                        // A null body is dropped rather than passed on, so the listener hears
                        // nothing in that case; resultCode is not inspected on login.
                        if (listener != null && json != null) {
                            listener.onSuccess(json);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (listener != null) {
                            // Only the Throwable's toString text reaches the listener, that is,
                            // its class name followed by its message.
                            listener.onFailure(t.toString());
                        }
                    }
                });
    }

    //注销个推服务
    public void unLogin(GetuiParams params) {
        RetrofitClient.getInstance().getService(params.getServiceUrl())
                .unLoginGetuiPush(params.getUserName(), params.getDeviceType(), params.getCid(),
                        params.getSessionId(), params.getAppKey())
                .compose(this.<RegisterPushJson>applySchedulers())
                .subscribe(new ResultSubscriber<RegisterPushJson>() {
                    @Override
                    //onSuccess成功回调
                    public void onSuccess(RegisterPushJson json) {
                        // Maps the server's resultCode to an error number: "100" gives dispatch(1)
                        // and "101" gives dispatch(2), while any other code, such as "200", is
                        // only logged as success. A null body or a null code dispatches nothing.
                        if (json != null) {
                            String resultCode = json.getResultCode();
                            if (resultCode != null) {
                                //注销失败-->分发错误代码
                                if ("100".equals(resultCode)) {
                                    Log2.d("GetTuiSdkBusiness", "注销个推失败--请求参数不全->" + resultCode);
                                    PushErrorCodes.getInstance().dispatch(1);
                                } else if ("101".equals(resultCode)) {
                                    Log2.d("GetTuiSdkBusiness", "注销个推失败--服务器内部处理逻辑错误->" + resultCode);
                                    PushErrorCodes.getInstance().dispatch(2);
                                } else {
                                    Log2.d("GetTuiSdkBusiness", "个推注销接口成功->" + resultCode);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Every error that reaches onError, including HTTP and JSON parse errors,
                        // dispatches 4, and the log text names IOException whatever the actual
                        // type is.
                        PushErrorCodes.getInstance().dispatch(4);
                        Log2.d("GetTuiSdkBusiness", "注销接口出现异常==" + "IOException");
                    }
                });
    }
}
