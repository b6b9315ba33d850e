/*
 * Bridges a worker thread and the UI. The constructor's init creates a zero-permit semaphore and a
 * main-looper Handler, and registers a name provider with EncryptPasswordVerifier. When
 * provideName is called, it posts a VerifyCodeDialog to the main thread for the current activity
 * and blocks until the dialog's listener releases the semaphore on confirm or cancel. It then
 * returns the device's password, which the dialog sets on a successful verify. Calling provideName
 * on the main thread would block the very thread that must show the dialog.
 */
package com.talbemex.hyuvms.app.ezviz.verifycode;

import android.os.Handler;
import android.os.Looper;

import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.business.ddns.EncryptPasswordVerifier;
import com.talbemex.hyuvms.business.service.DeviceInfoLoader;
import com.talbemex.hyuvms.entity.device.Device;

import java.util.concurrent.Semaphore;

/**
 * Asks the user for a device verify code on the main thread and blocks
 * the calling thread until the dialog is closed.
 */
public class BlockingVerifier
{
    private Semaphore semaphore;
    private Handler handler = null;
    private DeviceInfoLoader.DeviceNameProvider nameProvider;
    
    public BlockingVerifier()
    {
        init();
    }
    
    public void init()
    {
        // Starts with zero permits, so acquire waits until a listener calls release.
        semaphore = new Semaphore(0);
        handler = new Handler(Looper.getMainLooper());

        nameProvider = new DeviceInfoLoader.DeviceNameProvider() {
            @Override
            public synchronized String provideName(final Device device) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VerifyCodeDialog
                                .createVerifyCodeDialog(ActivityStack.getInstance().getCurrentActivity(),
                                        new VerifyCodeDialog.VerifyListener() {
                                            @Override
                                            public void onVerified(Device device) {
                                                semaphore.release();
                                            }

                                            @Override
                                            public void onCancelled(Device device) {
                                                // On cancel the device's timestamp is updated before
                                                // the waiting thread is released, and the password
                                                // returned is whatever the device already held.
                                                device.updateTimestamp();
                                                semaphore.release();
                                            }
                                        }, device)
                                .show();
                    }
                });

                try {
                    // If interrupted, provideName still waits for the dialog to close, then keeps
                    // the interrupt flag set.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    semaphore.acquireUninterruptibly();
                    Thread.currentThread().interrupt();
                }

                // After onVerified this is the code the user typed, because VerifyCodeDialog
                // stores it with setPassword.
                return device.getPassword();
            }
        };
        
        // Calling init again creates a new semaphore and handler and registers a new provider in
        // place of the old one.
        EncryptPasswordVerifier.getInstance().setNameProvider(nameProvider);
    } 
}
