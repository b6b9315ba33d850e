/*
 * Target that adds an optional text label to TargetBase's target and channel; the label stays null
 * until setLabel is called.
 */
package hik.pm.player.session.model;

public class TargetInfo extends TargetBase {
    private String label = null;

    public TargetInfo(int target, int channel) {
        super(target, channel);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
