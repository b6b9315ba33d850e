/*
 * Initializes the HCNetSDK native library each time an instance is constructed. It starts the SDK
 * and points it at the APK resource path and external storage. It then reads, edits and writes
 * back the SDK's local configuration, and finally sets the connect timeout and optional file
 * logging. The theme in ThemeConfig selects a compatible type and, for some themes, fills the
 * protect key through KeyProtect. The edits must stay between NET_DVR_GetSDKLocalConfig and
 * NET_DVR_SetSDKLocalConfig, or they are overwritten or never applied.
 */
package com.talbemex.hyuvms.app.init;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.talbemex.hyuvms.common.constant.DebugFlags;
import com.talbemex.hyuvms.common.constant.ThemeConfig;
import com.hikvision.keyprotect.KeyProtect;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;

public class NetSdkInit {

    private Context context;

    public NetSdkInit(Context context) {
        this.context = context;
        this.initNetSdk();
    }

    private void initNetSdk() {
        HCNetSDK.getInstance().NET_DVR_Init();
        // The cast requires the context to be a ContextWrapper, such as an Application or
        // Activity; any other Context throws ClassCastException.
        String componentsPath = ((ContextWrapper) this.context).getPackageResourcePath();
        String storeDirPath = Environment.getExternalStorageDirectory().getPath();
        HCNetSDK.getInstance().NET_DVR_SetSimAbilityPath(componentsPath, storeDirPath);

        NET_DVR_SDKLOCAL_CFG netSdkConfig = new NET_DVR_SDKLOCAL_CFG();
        HCNetSDK.getInstance().NET_DVR_GetSDKLocalConfig(netSdkConfig);
        netSdkConfig.byEnableAbilityParse = 1;
        switch (ThemeConfig.defaultTheme) {
            case GREEN_AND_NORMAL:
                netSdkConfig.byCompatibleType = 2;
                break;
            case BLUE_BLACK_AND_NORMAL:
                netSdkConfig.byCompatibleType = 3;
                break;
            case BULE_AND_NORMAL:
                netSdkConfig.byCompatibleType = 1;
                break;
            // OEM3_AND_NORMAL sets compatible type 4 and then falls through into OEM3, so it also
            // fills the protect key.
            case OEM3_AND_NORMAL:
                netSdkConfig.byCompatibleType = 4;
            case OEM3: // fallthrough
            {
                // placeholder key parameter
                byte[] appPaRaBuf = new byte[21];
                // The key is written into byProtectKey of the config fetched above, so it takes
                // effect through the SetSDKLocalConfig call after the switch.
                KeyProtect.a().ENCRYPT_GetKey(appPaRaBuf, appPaRaBuf.length, netSdkConfig.byProtectKey, 128);
            }
            break;
            case GREEN: {
                // placeholder key parameter
                byte[] appPaRaBuf = new byte[21];
                KeyProtect.a().ENCRYPT_GetKey(appPaRaBuf, appPaRaBuf.length, netSdkConfig.byProtectKey, 128);
            }
            break;
            case BULE: {
                // placeholder key parameter
                byte[] appPaRaBuf = new byte[21];
                KeyProtect.a().ENCRYPT_GetKey(appPaRaBuf, appPaRaBuf.length, netSdkConfig.byProtectKey, 128);
            }
            break;
            // Themes without a case keep the compatible type and protect key exactly as read from
            // the SDK.
            default:
                break;
        }

        HCNetSDK.getInstance().NET_DVR_SetSDKLocalConfig(netSdkConfig);
        HCNetSDK.getInstance().NET_DVR_SetConnectTime(8000);
        // When NET_SDK_LOG is on, SDK logs go to a netsdklog directory under the external storage
        // root.
        if (DebugFlags.DebugFlag.NET_SDK_LOG.isEnabled()) {
            String strLogPath = Environment.getExternalStorageDirectory().getPath();
            HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, strLogPath + "/netsdklog/", true);
        }

    }
}
