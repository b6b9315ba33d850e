/*
 * True only when grantResults is non-empty and every entry is PERMISSION_GRANTED; an empty array
 * gives false.
 */
package com.talbemex.hyuvms.ui.control.permission;

import android.content.pm.PackageManager;

/**
 * 判断权限是否允许
 */
public class GrantResultChecker {
    public static boolean allGranted(int[] grantResults){
        boolean granted = false;
        if(grantResults.length >=1){
            granted  = true;
            for(int grantResult:grantResults){
                if(grantResult != PackageManager.PERMISSION_GRANTED){
                    granted = false;
                    break;
                }
            }
        }
        return granted;
    }
}
