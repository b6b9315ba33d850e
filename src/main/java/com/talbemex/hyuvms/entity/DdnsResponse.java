package com.talbemex.hyuvms.entity;

import com.talbemex.hyuvms.entity.device.NetworkConfig;

import java.util.ArrayList;

/**
 * One page of the DDNS server's device list, read by Gson: the result code (200 is success) and
 * the devices.
 */
public class DdnsResponse {
    private int code;
    private ArrayList<NetworkConfig> items;

    public int getCode() {
        return code;
    }

    public ArrayList<NetworkConfig> getItems() {
        return items;
    }
}
