/*
 * Mutable holder for one frame's bytes, length, type and flags.
 */
package hik.pm.liveview;

public class FrameData {
    public byte[] data = null;
    public int length = 0;
    public int frameType = 0;
    public int frameFlags = 0;
}
