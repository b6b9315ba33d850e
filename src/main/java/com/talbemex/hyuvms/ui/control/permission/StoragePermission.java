/*
 * Ensures READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE. When both are held, or
 * ThemeConfig.enabled is false, the callback runs at once. Otherwise the request is sent and the
 * answer arrives in the activity's onRequestPermissionsResult under requestCode.
 */
package com.talbemex.hyuvms.ui.control.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talbemex.hyuvms.common.constant.ThemeConfig;

/**
 * 读写存储权限
 */
public class StoragePermission {
    final static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public static void checkAndRequestStorage(Activity activity,PermissionCallback callback,int requestCode){
        if(ThemeConfig.enabled){
            int hasReadExternalStoragePermission= ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteExternalStoragePermission=ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // If only one of the two is missing, both are still requested through
            // storagePermissions.
            if(hasReadExternalStoragePermission==PackageManager.PERMISSION_GRANTED && hasWriteExternalStoragePermission==PackageManager.PERMISSION_GRANTED){
                callback.onGranted();
            }
            else {
                ActivityCompat.requestPermissions(activity,storagePermissions,requestCode);
            }
        }else{
            callback.onGranted();
        }

    }
}
