/*
 * Holds one selectable entry of a quality group: its group type, numeric value, display label and
 * selected flag.
 */
package com.talbemex.hyuvms.ui.control.playback.quality;

import com.talbemex.hyuvms.ui.control.liveview.quality.QualityGroup;

public class QualityOption {
    private QualityGroup.GroupType type;
    /**
     * The -1 default is always overwritten, since the only constructor assigns value.
     */
    private int value = -1;
    private String label;
    private boolean selected = false;

    public QualityOption(QualityGroup.GroupType type, int value, String label) {
        this.type = type;
        this.value = value;
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }
}
