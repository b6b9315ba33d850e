package com.talbemex.hyuvms.ui.control.main;

/**
 * 菜单栏显示列表接口
 */

public interface MenuVisibilityListener {
    /**
     * Paired callbacks, one when the menu is shown and one when it is hidden.
     */
    void onMenuShown();

    void onMenuHidden();

    /**
     * Rebuilds the screens, after the region or the tablet mode changed.
     */
    void refresh();
}
