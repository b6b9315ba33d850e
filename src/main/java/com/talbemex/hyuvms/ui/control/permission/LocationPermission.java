/*
 * Ensures ACCESS_FINE_LOCATION. If it is held, or ThemeConfig.enabled is false, the callback runs
 * at once. Otherwise the permission is requested without calling the callback, and the answer
 * arrives in the activity's onRequestPermissionsResult under requestCode.
 */
package com.talbemex.hyuvms.ui.control.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talbemex.hyuvms.common.constant.ThemeConfig;

/**
 *申请位置权限
 */
public class LocationPermission {
    public static void checkAndRequestLocation(Activity activity,PermissionCallback callback,int requestCode){
        if(ThemeConfig.enabled){
            int hasLocationPermission= ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION);
            if(hasLocationPermission== PackageManager.PERMISSION_GRANTED ){
                callback.onGranted();
            }
            else {
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},requestCode);
            }
        }else {
            callback.onGranted();
        }
    }
}
