package hik.pm.service.ezviz.push.getui.model;

import io.reactivex.Flowable;

import hik.pm.service.ezviz.push.getui.model.entity.RegisterPushJson;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 注册个推服务
 */
public interface RegisterGetuiPush {

    //注销个推服务
    @FormUrlEncoded
    @POST("api/push/getui/sdk/unregister")
    Call<RegisterPushJson> unRegisterGetuiPush(
            @Field("username") String userName, @Field("clientType") int deviceType,
            @Field("token") String cid, @Field("sessionId") String sessionId,
            @Field("appKey") String appKey);

    //注册个推服务
    @FormUrlEncoded
    @POST("api/push/getui/sdk/register")
    Call<RegisterPushJson> registerGetuiPush(
            @Field("username") String userName, @Field("clientType") int deviceType,
            @Field("token") String cid, @Field("sessionId") String sessionId,
            @Field("appKey") String appKey);

    //注册个推服务
    @FormUrlEncoded
    @POST("api/push/getui/sdk/register")
    Call<RegisterPushJson> registerGetuiPush(
            @Field("deviceType") int deviceType, @Field("username") String userName,
            @Field("sim") String sim, @Field("token") String cid,
            @Field("appType") String appType, @Field("hardCode") String hardCode,
            @Field("longitude") double longitude, @Field("latitude") double latitude,
            @Field("tag") String tag);

    //登录个推服务
    @FormUrlEncoded
    @POST("api/push/getui/sdk/register")
    Flowable<RegisterPushJson> loginGetuiPush(
            @Field("username") String userName, @Field("clientType") int deviceType,
            @Field("token") String cid, @Field("sessionId") String sessionId,
            @Field("appKey") String appKey);

    //注销个推服务
    @FormUrlEncoded
    @POST("api/push/getui/sdk/unregister")
    Flowable<RegisterPushJson> unLoginGetuiPush(
            @Field("username") String userName, @Field("clientType") int deviceType,
            @Field("token") String cid, @Field("sessionId") String sessionId,
            @Field("appKey") String appKey);
}
