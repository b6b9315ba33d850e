/*
 * Checks a device's stored password against the encrypted password reported in a DeviceInfoEx,
 * asking the registered DeviceNameProvider for a new value when they differ. When encryptCheck is
 * non-null and getIsEncrypt() is not 1, loadInfo returns true at once. Otherwise it requires a
 * background thread, a provider and non-null arguments, then compares the reported value with MD5
 * applied twice to the password. The comparison and any prompt happen while holding the device's
 * lock.
 */
package com.talbemex.hyuvms.business.ddns;

import android.os.Looper;

import com.talbemex.hyuvms.business.service.DeviceInfoLoader;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.device.Device;
import com.ezviz.stream.MD5Util;
import com.videogo.device.DeviceInfoEx;

import hik.pm.service.ezviz.error.EzvizSdkErrorTable;

public class EncryptPasswordVerifier implements DeviceInfoLoader {
    private static EncryptPasswordVerifier instance = null;

    private EncryptPasswordVerifier() {
    }

    public static synchronized DeviceInfoLoader getInstance() {
        if (null == instance) {
            instance = new EncryptPasswordVerifier();
        }
        return instance;
    }

    /**
     * Must be set through setNameProvider before loadInfo; while it is null, encrypted checks
     * dispatch 5607 and fail.
     */
    private DeviceNameProvider passwordProvider;

    @Override
    public void setNameProvider(DeviceNameProvider provider) {
        this.passwordProvider = provider;
    }


    @Override
    public boolean loadInfo(Device device, DeviceInfoEx encryptCheck) {
        // A null encryptCheck also enters this branch. Off the main thread with a provider set, it
        // then fails the null check below with 5606.
        if (encryptCheck == null || encryptCheck.getIsEncrypt() == 1) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                ErrorTranslator.getInstance().dispatch(5607);
                return false;
            }

            if (passwordProvider == null) {
                ErrorTranslator.getInstance().dispatch(5607);
                return false;
            }
            if (device == null || encryptCheck == null) {
                ErrorTranslator.getInstance().dispatch(5606);
                return false;
            }
            // The device is enabled before the comparison, so it stays enabled even when the check
            // fails.
            device.setEnabled(true);
            device.setDisplayName(encryptCheck.getEncryptPwd());
            synchronized (device.getLock()) {
                // 加密密码与 getUsername() 的两次 MD5 不一致时才需要重新校验
                if (!(encryptCheck.getEncryptPwd().equals(MD5Util.getMD5String(MD5Util.getMD5String(device.getPassword()))))) {
                    // Example: if the last update was 300 ms ago, 300 < 500, so 120010 is
                    // dispatched and the provider is never asked.
                    long current = System.currentTimeMillis();
                    // 距上次更新不足 500 毫秒，直接视为密码错误
                    if (current - device.getLastUpdateTime() < 500) {
                        EzvizSdkErrorTable.getInstance().dispatch(120010);
                        return false;
                    }

                    // 向提供者索取密码并校验
                    String input = passwordProvider.provideName(device);

                    // The provided value is hashed the same way. A match returns true, but this
                    // code does not store the value in the device.
                    boolean passwordSame = (encryptCheck.getEncryptPwd().equals(MD5Util.getMD5String(MD5Util.getMD5String(input))));
                    if (!passwordSame) {
                        EzvizSdkErrorTable.getInstance().dispatch(120010);
                    }
                    return passwordSame;
                }

            }
        }
        // Reached when the device is not encrypted or the stored password's double MD5 already
        // matches.
        return true;
    }


}
