// Stand-in for Glide's StateVerifier (util.pool, obfuscated com.bumptech.glide.h.a.b_2), which the tree's FactoryPools copy (a_2) calls: a(recycled) marks a pooled object released or in use.
package com.bumptech.glide.h.a;

public abstract class b_2 {
    public abstract void a(boolean recycled);
}
