/*
 * Checks the camera and external-storage write permissions and either reports success through
 * PermissionCallback or asks the system for whichever are missing. When ThemeConfig.enabled is
 * false, nothing is checked and both methods treat the permissions as held. A request is
 * asynchronous: the callback is not called, and the user's answer reaches the activity's
 * onRequestPermissionsResult with the given requestCode.
 */
package com.talbemex.hyuvms.ui.control.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talbemex.hyuvms.common.constant.ThemeConfig;

/**
 *申请相机和存储权限
 */
public class CameraStoragePermission {
    public static void checkAndRequestCameraStorage(Activity activity,PermissionCallback callback,int requestCode){
        if(ThemeConfig.enabled){
            int hasCameraPermission= ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int hasStotagePermission=ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only missing permissions are requested: one if the other is held, both if neither
            // is.
            if(hasCameraPermission== PackageManager.PERMISSION_GRANTED&&hasStotagePermission==PackageManager.PERMISSION_GRANTED){
                callback.onGranted();
            }else if(hasCameraPermission==PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
            }else if (hasStotagePermission==PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA},requestCode);
            }else{
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
            }
        }else{
            callback.onGranted();
        }
    }
    /**
     * Same test without requesting anything; true only when both are granted.
     */
    public static boolean hasCameraStoragePermission(Activity activity){
        if(ThemeConfig.enabled){
            int hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int hasStoragePermission = ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasCameraPermission==PackageManager.PERMISSION_GRANTED&&hasStoragePermission==PackageManager.PERMISSION_GRANTED){
                return true;
            }else {
                return false;
            }
        }else {
            return true;
        }
    }
}
