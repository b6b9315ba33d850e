/*
 * Applies fisheye correction settings to a PlayM4 Player port and keeps the error from the latest
 * failed call. Both apply methods share one path: they call the Player singleton, and on a false
 * return they read the port's last SDK error code, map it through PlayerSdkError into an ErrorPair
 * and report false.
 */
package hik.pm.player.fec;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.session.model.FisheyeParams;
import hik.pm.service.playersdk.PlayerSdkError;

import org.MediaPlayer.PlayM4.Player;

public class FecController {
    /**
     * Holds an UnknownError placeholder until a call fails; a successful call leaves the previous
     * error in place, so it may describe an earlier failure.
     */
    private ErrorPair lastError = new ErrorPair("UnknownError", -1);


    /**
     * Copies each field of the session model into the SDK's struct; a null param throws
     * NullPointerException here, before the SDK is reached.
     */
    private Player.MPVR_FISH_PARAM toFisheyeParam(FisheyeParams param) {
        Player.MPVR_FISH_PARAM fishParam = new Player.MPVR_FISH_PARAM();
        fishParam.xLeft = param.getXLeft();
        fishParam.xRight = param.getXRight();
        fishParam.yBottom = param.getYBottom();
        fishParam.yTop = param.getYTop();
        fishParam.angle = param.getAngle();
        fishParam.zoom = param.getZoom();
        fishParam.PTZX = param.getPtzX();
        fishParam.PTZY = param.getPtzY();
        return fishParam;
    }

    public ErrorPair getLastError() {
        return lastError;
    }

    public boolean applyFecEffect(int playPort, int type, int value) {
        final Player player = Player.getInstance();
        boolean success = true;

        if (!player.setFECDisplayEffect(playPort, type, value)) {
            int errorCode = player.getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(errorCode);
            success = false;
        }

        return success;
    }

    public boolean applyFecParam(int playPort, int type, FisheyeParams param) {
        final Player player = Player.getInstance();
        final Player.MPVR_FISH_PARAM fishParam = toFisheyeParam(param);
        boolean success = true;

        if (!player.setFECDisplayParam(playPort, type, fishParam)) {
            int errorCode = player.getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(errorCode);
            success = false;
        }

        return success;
    }
}
