/*
 * Implements pan-tilt-zoom control through two SDKs. Preset and speed commands go straight to
 * HCNetSDK with a play handle or user id. The Ezviz path converts the command code to an
 * EZPTZCommand and calls SdkManager with the device serial and channel taken from the play
 * parameters. Failed SDK calls are translated through the matching error table into lastError,
 * which getError returns.
 */
package hik.pm.ptz.control;

import com.hikvision.netsdk.HCNetSDK;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.error.ErrorCodeTable;
import hik.pm.player.session.model.PlayParams;
import hik.pm.player.session.model.TargetInfo;
import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.sdk.SdkManager;
import hik.pm.service.hcnet.HcNetErrorMessages;

/**
 * 云台控制功能实现
 *
 */

public class PtzControlImpl implements PtzControl {
    /**
     * Starts as UnknownError and keeps the last recorded failure; successful calls do not reset
     * it.
     */
    private ErrorPair lastError;
    public PtzControlImpl() {
        this.lastError = new ErrorPair("UnknownError", -1);
    }

    // 命令码转换为萤石命令，不支持的命令返回null
    private EZConstants.EZPTZCommand toEzvizCommand(int cmd) {
        // Codes 1 to 4 map to up, down, left and right, and 9 and 10 map to zoom in and zoom out;
        // for example, cmd 9 gives EZPTZCommandZoomIn.
        EZConstants.EZPTZCommand ezvizCmd = null;
        switch (cmd) {
            case 1:
                ezvizCmd = EZConstants.EZPTZCommand.EZPTZCommandUp;
                break;
            case 2:
                ezvizCmd = EZConstants.EZPTZCommand.EZPTZCommandDown;
                break;
            case 3:
                ezvizCmd = EZConstants.EZPTZCommand.EZPTZCommandLeft;
                break;
            case 4:
                ezvizCmd = EZConstants.EZPTZCommand.EZPTZCommandRight;
                break;
            case 9:
                ezvizCmd = EZConstants.EZPTZCommand.EZPTZCommandZoomIn;
                break;
            case 10:
                ezvizCmd = EZConstants.EZPTZCommand.EZPTZCommandZoomOut;
                break;

            default:
                break;
        }
        return ezvizCmd;
    }

    private boolean controlEzviz(boolean init, PlayParams param, TargetInfo target,
                                 boolean stop, int cmd, int speed, int playParam) {

        EZConstants.EZPTZAction action;
        // The device serial comes from the first text field of the play parameters, and the
        // channel number from the target.
        String deviceSerial = param.getTextOne();

        int channelNo = target.getChannelNo();

        action = (stop ? EZConstants.EZPTZAction.EZPTZActionSTOP : EZConstants.EZPTZAction.EZPTZActionSTART);
        EZConstants.EZPTZCommand ezvizCmd = toEzvizCommand(cmd);

        if (ezvizCmd == null) {
            // A start with an unmapped code fails, while a stop is still sent with a substitute
            // command so that a movement can always be halted.
            if (!stop) {
                this.lastError= ErrorCodeTable.getInstance().dispatch(2);
                return false;
            } else {
                // stop操作默认为向上
                ezvizCmd = EZConstants.EZPTZCommand.EZPTZCommandUp;
            }
        }

        boolean res;

        // A thrown BaseException is turned into lastError through the Ezviz error table; a plain
        // false from the SDK is returned as it is.
        try {
            res = SdkManager.getInstance().controlPtz(deviceSerial, channelNo, ezvizCmd,
                    action, speed);
        } catch (BaseException e) {
            int sdkCode = e.getErrorCode();
            this.lastError = EzvizSdkErrorTable.getInstance().dispatch(sdkCode);
            return false;
        }

        return res;
    }

    @Override
    public ErrorPair getError() {
        return this.lastError;
    }

    @Override
    public boolean ptzPreset(int playHandle, int cmd, int presetNo) {
        // On failure the SDK's last error code is read at once and mapped to an error pair.
        if (!HCNetSDK.getInstance().NET_DVR_PTZPreset(playHandle, cmd, presetNo)) {
            int code = HCNetSDK.getInstance().NET_DVR_GetLastError();
            this.lastError = HcNetErrorMessages.getInstance().dispatch(code);
            return false;
        }
        return true;
    }

    @Override
    public boolean ptzControlWithSpeed(int userId, boolean stop, int cmd, int speed) {
        // The SDK takes the stop flag as an int: 1 stops the movement and 0 starts it.
        int stopFlag = stop ? 1 : 0;
        if (!HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed(userId, cmd, stopFlag, speed)) {
            int code = HCNetSDK.getInstance().NET_DVR_GetLastError();
            this.lastError = HcNetErrorMessages.getInstance().dispatch(code);
            return false;
        }
        return true;
    }

    @Override
    public boolean ptzControlLegacy(PlayParams param, TargetInfo targetInfo, int channelNo, int speed) {
        return false;
    }

    @Override
    public boolean ptzControlEzviz(PlayParams param, TargetInfo targetInfo, boolean stop, int cmd, int speed) {
        return controlEzviz(false, param, targetInfo, stop, cmd, speed, -1);
    }

}
