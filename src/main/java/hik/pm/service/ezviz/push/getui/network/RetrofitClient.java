/*
 * Process-wide holder of one OkHttp client and one Retrofit-built RegisterGetuiPush interface. The
 * OkHttp client, with logging and 60-second connect and read timeouts, is built once and shared by
 * every service. getService rebuilds only the Retrofit layer when the base URL changes, so
 * alternating between two URLs rebuilds it on every switch.
 */
package hik.pm.service.ezviz.push.getui.network;

import hik.pm.service.ezviz.push.getui.model.RegisterGetuiPush;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * 个推服务接口的Retrofit Client
 */
public class RetrofitClient {

    private volatile static RetrofitClient instance;//volatile保证双重检查锁定安全
    /**
     * service and serviceBaseUrl are set together under the getService lock; while service is
     * null, the short-circuit stops serviceBaseUrl.equals from being reached.
     */
    private RegisterGetuiPush service;
    private String serviceBaseUrl;
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new LoggingInterceptor())//日志拦截
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    //构造信息
    private RetrofitClient() {
    }

    //得到实例
    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {//同步
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    //获得service
    public synchronized RegisterGetuiPush getService(String baseUrl) {
        // The service is cached per baseUrl. A call with another URL rebuilds the service for that
        // URL. Retrofit requires the base URL to end in "/".
        if (service == null || !serviceBaseUrl.equals(baseUrl)) {
            // The RxJava2 adapter lets interface methods return Flowable as well as Call, and the
            // Jackson converter turns the JSON body into RegisterPushJson.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();

            service = retrofit.create(RegisterGetuiPush.class);
            serviceBaseUrl = baseUrl;
        }

        return service;
    }
}
