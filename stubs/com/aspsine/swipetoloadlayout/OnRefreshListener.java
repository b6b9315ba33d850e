// Stand-in for SwipeToLoadLayout's refresh listener (com.aspsine.swipetoloadlayout).
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
