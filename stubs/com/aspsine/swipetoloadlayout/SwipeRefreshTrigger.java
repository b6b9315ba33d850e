// Stand-in for SwipeToLoadLayout's SwipeRefreshTrigger (com.aspsine.swipetoloadlayout): onRefresh() = the refresh starts.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
