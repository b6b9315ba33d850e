package com.talbemex.hyuvms.ui.control.main;

/**
 * 菜单 Fragment 回调主界面（MenuControl）的接口
 */

public interface MenuVisibilityListener {
    /**
     * 设置改变（国家、平板模式）后重建各菜单界面
     */
    void refresh();

    /**
     * 退出登录的清理完成后退出程序
     */
    void onCleanupFinished();
}
