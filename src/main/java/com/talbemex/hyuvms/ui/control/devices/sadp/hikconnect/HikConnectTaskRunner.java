/*
 * Runs the enable and disable operations on AsyncTask.THREAD_POOL_EXECUTOR and reports through
 * EnableResultListener: onStart on the main thread before the work, onResult on the main thread
 * after it. Enabling first activates the device if it still needs a verification code, then calls
 * modifyNetwork with true. On failure the error comes from ErrorDispatcher.getLastError. The
 * device's in-memory flags change only after the finder calls succeed.
 */
package com.talbemex.hyuvms.ui.control.devices.sadp.hikconnect;

import android.os.AsyncTask;

import com.talbemex.hyuvms.business.sadp.SadpDeviceFinder;
import com.talbemex.hyuvms.entity.SADPDevice;

import hik.pm.gaia.error.base.ErrorDispatcher;
import hik.pm.gaia.error.base.ErrorPair;

public class HikConnectTaskRunner {
    /**
     * onStart comes from onPreExecute and onResult from onPostExecute; error is null whenever
     * result is true.
     */
    public interface EnableResultListener {
        void onStart(SADPDevice device);
        void onResult(boolean result, ErrorPair error, SADPDevice device);
    }

    public void enableHikConnect(SADPDevice device, String verificationCode,
                                          String adminPassword, EnableResultListener listener) {
        // The arguments are wrapped as {{device, code, password}}. executeOnExecutor wraps this
        // once more as a single varargs element, doInBackground unwraps it with params[0], and
        // runEnable then reads the fields at [0][0], [0][1] and [0][2].
        Object[][] params = new Object[][] { {device, verificationCode, adminPassword} };
        new AsyncTask<Object[][], Void, Boolean>() {
            // Written on the worker thread in doInBackground and read in onPostExecute; AsyncTask
            // runs these in that order.
            ErrorPair error;

            @Override
            protected void onPreExecute() {
                listener.onStart(device);
            }

            @Override
            protected Boolean doInBackground(Object[][] ... params) {
                return runEnable(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyResult(result);
            }

            protected Boolean runEnable(Object[] ... params) {
                SADPDevice device = (SADPDevice)params[0][0];
                String verificationCode = (String)params[0][1];
                String adminPassword = (String)params[0][2];
                // Activation happens only for devices that still need a verification code; if it
                // fails, modifyNetwork is never called.
                if (device.needsVerificationCode()) {
                    boolean result = SadpDeviceFinder
                            .getInstance().activateDevice(device, verificationCode, adminPassword);
                    if (!result) {
                        error = ErrorDispatcher.getLastError();
                        return false;
                    }
                }

                // Runs for every device, whether or not it was activated first, using the same
                // admin password.
                boolean result = SadpDeviceFinder
                        .getInstance().modifyNetwork(device, true, adminPassword);
                if (!result) {
                    error = ErrorDispatcher.getLastError();
                    return false;
                }

                device.setHikConnectEnabled(true);

                // Clearing the flag means a later call on this object skips the activation step.
                if (device.needsVerificationCode()) {
                    device.setNeedsVerificationCode(false);
                }

                return true;
            }

            protected void notifyResult(Boolean result) {
                // Passes the enclosing method's device, the same object whose flags runEnable
                // changed.
                listener.onResult(result, error, device);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public boolean disableHikConnect(SADPDevice device, String adminPassword, EnableResultListener listener) {
        new AsyncTask<SADPDevice, Void, Boolean>() {
            ErrorPair error;

            @Override
            protected void onPreExecute() {
                listener.onStart(device);
            }

            @Override
            protected Boolean doInBackground(SADPDevice... params) {
                return runDisable(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyResult(result);
            }

            // Unlike enabling, this has no activation step, only modifyNetwork with false.
            protected Boolean runDisable(SADPDevice... params) {
                SADPDevice device = params[0];
                boolean result = SadpDeviceFinder.
                        getInstance().modifyNetwork(device, false, adminPassword);
                if (!result) {
                    error = ErrorDispatcher.getLastError();
                    return false;
                }

                // Set only after modifyNetwork succeeds; on failure the device's flag keeps its
                // old value.
                device.setHikConnectEnabled(false);
                return true;
            }

            protected void notifyResult(Boolean result) {
                listener.onResult(result, error, device);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);

        return false;
    }
}
