// Stand-in for SwipeToLoadLayout's SwipeTrigger (com.aspsine.swipetoloadlayout): onMove(y, complete, automatic), onPrepare(), onRelease(), onComplete(), onReset().
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onMove(int y, boolean isComplete, boolean automatic);

    void onPrepare();

    void onRelease();

    void onComplete();

    void onReset();
}
