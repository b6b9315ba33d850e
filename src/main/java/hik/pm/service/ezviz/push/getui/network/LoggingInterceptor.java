/*
 * OkHttp interceptor that logs each outgoing request's URL, connection and headers, then the
 * response body, and hands the response on unchanged.
 */
package hik.pm.service.ezviz.push.getui.network;

import hik.pm.tool.log.Log2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * LoggingInterceptor的日志拦截器，主要是进行Log拦截打印日志
 */
public class LoggingInterceptor implements Interceptor {

    /**
     * peekBody copies up to 1,048,576 bytes without consuming the body, so the JSON converter can
     * still read it; longer bodies appear cut short in the log.
     */
    @Override
    //intercept逻辑处理-->response构造者
    public Response intercept(Chain chain) throws IOException {
        //request请求的对象
        Request request = chain.request();
        if (request == null) {
            throw new NullPointerException("Request null");
        }
        //对request进行log打印
        Log2.d("HttpLoggingInterceptor", String.format("Sending request %s on %s%n%s",
                request.url(), chain.connection(), request.headers()));
        //response返回请求成功对象
        Response response = chain.proceed(request);
        //打印response的body
        Log2.d("HttpLoggingInterceptor", response.peekBody(1024 * 1024).string());
        //最后将请求成功的response返回
        return response;
    }

}
