/*
 * Mutable holder for the values sent to the push registration endpoints. The constructor fills the
 * fields that login and unLogin read: user name, device type, cid, session ID, app key and service
 * URL. sim, appType, hardCode, longitude, latitude and tag keep their defaults unless set, and
 * they match the form fields of the nine-argument register request.
 */
package hik.pm.service.ezviz.push.getui.model.entity;

/**
 * 个推的参数类
 */
public class GetuiParams {
    /**
     * These defaults (empty strings, "ys7" and zero coordinates) are what a caller gets without
     * calling the setters.
     */
    private String sim = "";
    private String appType = "ys7";
    private String hardCode = "";
    private double longitude = 0;
    private double latitude = 0;
    private String tag = "";

    private String username;
    private int deviceType;
    private String cid;
    private String sessionId;
    /**
     * The empty-string defaults of appKey and serviceUrl are always overwritten by the
     * constructor, even when it is passed null.
     */
    private String appKey = "";
    private String serviceUrl = "";

    //个推参数（用户名、设备类型、cid、sessionId、appKey、服务器地址）
    public GetuiParams(String username, int deviceType, String cid,
                       String sessionId, String appKey, String serviceUrl) {
        this.username = username;
        this.deviceType = deviceType;
        this.cid = cid;
        this.sessionId = sessionId;
        this.appKey = appKey;
        // serviceUrl becomes the Retrofit base URL, so it must be an absolute HTTP URL ending in
        // "/"; a change in it also makes RetrofitClient rebuild its service.
        this.serviceUrl = serviceUrl;

    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppType() {
        return appType;
    }

    public String getCid() {
        return cid;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getHardCode() {
        return hardCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSim() {
        return sim;
    }

    public String getTag() {
        return tag;
    }

    public String getUserName() {
        return username;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setHardCode(String hardCode) {
        this.hardCode = hardCode;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUserName(String userName) {
        this.username = userName;
    }
}
