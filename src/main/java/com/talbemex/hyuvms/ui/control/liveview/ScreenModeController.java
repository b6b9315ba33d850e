/*
 * Wires the SCREEN_MODE item of the primary toolbar to the host's screen-mode popup: clicking it
 * opens the popup, and the button shows as selected while the popup is open. The controller keeps
 * no mode state of its own; it only supplies the popup's size and the show and hide behaviour.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.graphics.Point;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.popup.PopupHelper;
import com.talbemex.hyuvms.ui.component.popup.event.PopupClickEvent;
import com.talbemex.hyuvms.ui.component.popup.event.PopupSelectionListener;

public class ScreenModeController {
    private LiveViewLayout host;
    private Toolbar toolbar;

    public ScreenModeController(LiveViewLayout parent) {
        this.host = parent;
        toolbar = parent.getToolbar();
        bindListeners();
    }

    private void bindListeners() {
        host.getScreenModePopup().setSizeCallback(new PopupHelper.PopupSizeCallback() {
            @Override
            public int getItemCount() {
                // The popup is sized for four rows.
                return 4;
            }

            @Override
            public Point getItemSize() {
                // Unlike the scale popup, both dimensions come from fixed resources, so the width
                // does not follow the font size.
                int itemHeight = host.getContext().getResources().getDimensionPixelSize(R.dimen.tool_bar_pop_item_height);
                int itemWidth = host.getContext().getResources().getDimensionPixelSize(R.dimen.tool_bar_pop_item_width);
                return new Point(itemWidth, itemHeight);
            }
        });

        Toolbar.ToolbarListener callback = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem hybridView) {
                if (hybridView.getItemData().getType() == Toolbar.ToolbarItemType.SCREEN_MODE) {
                    host.getScreenModePopup().show(toolbar.getItem(Toolbar.ToolbarItemType.SCREEN_MODE), 2);
                }
            }
        };
        toolbar.addToolbarListener(callback);

        PopupSelectionListener popupListener = new PopupSelectionListener() {

            @Override
            public void onShow(PopupClickEvent e) {
                // The event's button may be null, so the selected state is set only when one is
                // given; onHide undoes it the same way.
                if (e.getClickBtnView() != null) {
                    e.getClickBtnView().setSelected(true);
                }
            }

            @Override
            public void onHide(PopupClickEvent e) {
                if (e.getClickBtnView() != null) {
                    e.getClickBtnView().setSelected(false);
                }
            }
        };
        host.getScreenModePopup().setSelectionListener(popupListener);
    }
}
