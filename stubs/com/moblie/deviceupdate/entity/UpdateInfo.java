// Stand-in for the firmware update SDK's check result UpdateInfo.
package com.moblie.deviceupdate.entity;

public class UpdateInfo {
    private int needUpdate;
    private String version = "", packageUrl = "", packageSize = "", md5 = "", desc = "";

    public int getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(int v) {
        needUpdate = v;
    }

    public String getVersion() {
        return version;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public String getMd5() {
        return md5;
    }

    public String getDesc() {
        return desc;
    }

    /** filled by DeviceUpdate */
    public void set(String version, String packageUrl, String packageSize, String md5, String desc) {
        this.version = version;
        this.packageUrl = packageUrl;
        this.packageSize = packageSize;
        this.md5 = md5;
        this.desc = desc;
    }
}
