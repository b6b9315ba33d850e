/*
 * Called by the permission helpers when the needed permissions are already available.
 */
package com.talbemex.hyuvms.ui.control.permission;

/**
 * 权限回调
 */
public interface PermissionCallback {
    void onGranted();
}
