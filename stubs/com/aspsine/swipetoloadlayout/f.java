// Stand-in for SwipeToLoadLayout's SwipeTrigger (com.aspsine.swipetoloadlayout, obfuscated f): a(y, complete, automatic) move, b() prepare, c() release, d() complete, e() reset.
package com.aspsine.swipetoloadlayout;

public interface f {
    void a(int y, boolean isComplete, boolean automatic);

    void b();

    void c();

    void d();

    void e();
}
