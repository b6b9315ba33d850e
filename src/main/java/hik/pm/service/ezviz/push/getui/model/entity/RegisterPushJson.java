/*
 * Response body of the push register and unregister endpoints, filled by Jackson through the
 * setters. GetuiBusiness reads resultCode on logout, and a field missing from the JSON stays null.
 */
package hik.pm.service.ezviz.push.getui.model.entity;

/**
 * 注册推送的实体类
 */
public class RegisterPushJson {
    private String resultCode; // 作为结果代码
    private String clientId; // 作为客户端ID

    //get方法
    public String getClientId() {
        return clientId;
    }

    public String getResultCode() {
        return resultCode;
    }

    //set方法
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "RegisterPushJson{" +
                "resultCode='" + resultCode + '\'' +
                ", clientId='" + clientId + '\'' +
                '}';
    }
}
