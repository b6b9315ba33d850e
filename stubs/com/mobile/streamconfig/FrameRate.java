// Stand-in for the stream configuration SDK's selectable frame rate FrameRate.
package com.mobile.streamconfig;

public class FrameRate {
    private final int index;
    private final String name;

    public FrameRate(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
