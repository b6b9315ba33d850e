/*
 * Selection state shared by play list items: a selected flag, a three-way check state and a
 * checkable flag, each set independently of the others.
 */
package com.talbemex.hyuvms.ui.control.play.model.base;

import com.talbemex.hyuvms.ui.control.play.model.type.CheckState;

import java.io.Serializable;

public abstract class PlayItemInfo implements Serializable {
    // 标记当前item是否被选择
    protected boolean selected = false;
    // 标记当前item的选择状态
    protected CheckState checkState = CheckState.NO;

    // 标记当前Item是否可选
    protected boolean checkable = false;

    public void setCheckState(CheckState checkState) {
        this.checkState = checkState;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only reaches ALL or NO; SOME comes only through setCheckState.
     */
    public void setAllChecked(boolean allChecked) {
        this.checkState = allChecked ? CheckState.ALL : CheckState.NO;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * A partial SOME state also counts as checked.
     */
    public boolean isChecked() {
        return (checkState == CheckState.ALL || checkState == CheckState.SOME);
    }

    public CheckState getCheckState() {
        return checkState;
    }
}
