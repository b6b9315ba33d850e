/*
 * Ensures READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE. When both are held, or ThemeConfig.enabled
 * is false, the callback runs at once. Otherwise the system is asked and the callback is not
 * called; the answer reaches the activity's onRequestPermissionsResult under requestCode.
 */
package com.talbemex.hyuvms.ui.control.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talbemex.hyuvms.common.constant.ThemeConfig;

/**
 * 申请访问电话状态权限，允许读写存储权限
 */
public class PhoneStorageePermission {

    public static void checkAndRequestPhoneStorage(Activity activity,PermissionCallback callback,int requestCode){
        if(ThemeConfig.enabled){
            int hasPhonePermission= ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE);
            int hasStotagePermission=ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only missing permissions are requested. For example, if phone state is held and
            // storage is not, the request contains only WRITE_EXTERNAL_STORAGE.
            if(hasPhonePermission==PackageManager.PERMISSION_GRANTED&&hasStotagePermission==PackageManager.PERMISSION_GRANTED){
                callback.onGranted();
            }else if(hasPhonePermission==PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
            }else if (hasStotagePermission==PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_PHONE_STATE},requestCode);
            }else{
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
            }
        }else{
            callback.onGranted();
        }
    }
}
