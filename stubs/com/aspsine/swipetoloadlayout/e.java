// Stand-in for SwipeToLoadLayout's SwipeRefreshTrigger (com.aspsine.swipetoloadlayout, obfuscated e): a() = the refresh starts.
package com.aspsine.swipetoloadlayout;

public interface e {
    void a();
}
