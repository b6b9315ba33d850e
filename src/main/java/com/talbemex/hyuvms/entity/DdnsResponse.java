package com.talbemex.hyuvms.entity;

import com.talbemex.hyuvms.entity.device.NetworkConfig;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * DDNS 列表应答, mapped by Gson: the result code (200 = success) and one page of device records
 */
public class DdnsResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private ArrayList<NetworkConfig> items;

    public int getCode() {
        return code;
    }

    public ArrayList<NetworkConfig> getItems() {
        return items;
    }
}
