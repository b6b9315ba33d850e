/*
 * Ensures five permissions together: read and write external storage, internet, network state and
 * Wi-Fi state. If all are held, or ThemeConfig.enabled is false, the callback runs at once.
 * Otherwise the request is sent and the callback is not called; the outcome reaches the activity's
 * onRequestPermissionsResult for requestCode.
 */
package com.talbemex.hyuvms.ui.control.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talbemex.hyuvms.common.constant.ThemeConfig;

/**
 *申请wifi 连接状态/网络访问/读取储存/写入存储权限
 */
public class StorageNetworkPermission {
    /**
     * Sent as one batch, and grantResults in the answer follow this order.
     */
    final static String[] permissionList = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
    };
    public static void checkAndRequestAll(Activity activity, PermissionCallback callback, int requestCode) {
        if(ThemeConfig.enabled){
            int hasReadExternalStoragePermission= ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteExternalStoragePermission=ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasInternetPermission=ContextCompat.checkSelfPermission(activity,Manifest.permission.INTERNET);
            int hasNetworkStatePermission=ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_NETWORK_STATE);
            int hasWifiStatePermission=ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_WIFI_STATE);
            // If any one is missing, the whole list is requested, including ones already granted.
            // Internet, network-state and Wi-Fi-state are install-time permissions, so the storage
            // pair normally decides.
            if(hasReadExternalStoragePermission==PackageManager.PERMISSION_GRANTED
                    && hasWriteExternalStoragePermission==PackageManager.PERMISSION_GRANTED
                    &&hasInternetPermission==PackageManager.PERMISSION_GRANTED
                    &&hasWifiStatePermission==PackageManager.PERMISSION_GRANTED
                    &&hasNetworkStatePermission==PackageManager.PERMISSION_GRANTED){
                callback.onGranted();
            }
            else {
                ActivityCompat.requestPermissions(activity,permissionList,requestCode);
            }
        }else{
            callback.onGranted();
        }

    }
}
