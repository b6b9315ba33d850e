package hik.pm.ptz.control;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.session.model.PlayParams;
import hik.pm.player.session.model.TargetInfo;

/**
 * 云台控制功能接口
 *
 */
public interface PtzControl {
    /**
     * 获取操作错误原因
     *
     * @return 错误码和原因描述
     */
    ErrorPair getError();

    /**
     * 调用预置点云台控制命令
     *
     * @param playHandle 预览句柄
     * @param cmd        命令，如GOTO_PRESET
     * @param presetNo   预置点索引
     * @return true--成功 false--失败
     */
    boolean ptzPreset(int playHandle, int cmd, int presetNo);

    /**
     * 带速度云台控制命令
     * <p/>
     * 调用NET_DVR_PTZControlWithSpeed()函数
     *
     * @param userId 用户ID
     * @param stop   停止标志，true--停止、false--启动
     * @param cmd    命令码
     * @param speed  速度
     * @return true--成功 false--失败
     */
    boolean ptzControlWithSpeed(int userId, boolean stop, int cmd, int speed);

    /**
     * 旧版static-ptz方式云台控制
     *
     * @param param      播放参数
     * @param targetInfo 目标信息
     * @param channelNo  通道号
     * @param speed      速度
     * @return true--成功，false-失败
     */
    boolean ptzControlLegacy(PlayParams param, TargetInfo targetInfo, int channelNo, int speed);

    /**
     * 萤石云 ptz控制
     *
     * @param param      播放参数
     * @param targetInfo 目标信息
     * @param stop       停止标识，true--停止、false--启动
     * @param cmd        命令码
     * @param speed      速度
     * @return true--成功，false-失败
     */
    boolean ptzControlEzviz(PlayParams param, TargetInfo targetInfo, boolean stop, int cmd, int speed);

}
