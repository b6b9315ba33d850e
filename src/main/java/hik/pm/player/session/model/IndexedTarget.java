/*
 * Adds an index to TargetBase's target and channel numbers; the constructor always sets it.
 */
package hik.pm.player.session.model;

public class IndexedTarget extends TargetBase {
    private int index = -1;

    public IndexedTarget(int index, int target, int channel) {
        super(target, channel);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
