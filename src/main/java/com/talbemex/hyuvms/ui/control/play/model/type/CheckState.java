/*
 * Three-way check mark; PlayItemInfo.isChecked treats both ALL and SOME as checked.
 */
package com.talbemex.hyuvms.ui.control.play.model.type;

/**
 * item选择状态
 */
public enum CheckState {
    ALL(1),

    SOME(2),

    NO(3);

    private final int value;

    CheckState(int value) {
        this.value = value;
    }

}
