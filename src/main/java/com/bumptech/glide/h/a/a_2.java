/*
 * Builds object pools that never come back empty: acquire() takes an instance from a backing pool
 * or, when that pool has none, asks a factory to create one. release() runs a resetter on the
 * instance and then hands it back to the backing pool. Objects implementing c also get a(false)
 * called on the object from their h_() when acquired, and a(true) when released. The list pools
 * use a synchronized pool of 20 slots by default and clear each list on release. Pools of c
 * objects use a resetter that does nothing.
 */
package com.bumptech.glide.h.a;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
   /**
    * Shared resetter that does nothing; b() casts it to any T, which works because it never
    * touches its argument.
    */
   private static final a_2.d<Object> a = new a_2.d<Object>() {
      @Override
      public void a(Object resource) {
      }
   };

   public static <T> Pools.Pool<List<T>> a() {
      return a(20);
   }

   public static <T> Pools.Pool<List<T>> a(int size) {
      // The factory's b() delegates to a(), so every miss produces a fresh empty ArrayList.
      return a(new Pools.SynchronizedPool<List<T>>(size), new a_2.a_3<List<T>>() {
         public List<T> a() {
            return new ArrayList<T>();
         }

         @Override
         public List<T> b() {
            return a();
         }
      }, new a_2.d<List<T>>() {
         @Override
         public void a(List<T> object) {
            // Clearing on release means the next acquire() never sees the previous owner's
            // elements.
            object.clear();
         }
      });
   }

   public static <T extends a_2.c> Pools.Pool<T> a(int size, a_2.a_3<T> factory) {
      // Unsynchronized backing pool; b(int, a_3) is the variant backed by a synchronized pool.
      return a(new Pools.SimplePool<T>(size), factory);
   }

   private static <T extends a_2.c> Pools.Pool<T> a(Pools.Pool<T> pool, a_2.a_3<T> factory) {
      return a(pool, factory, a_2.<T>b());
   }

   private static <T> Pools.Pool<T> a(Pools.Pool<T> pool, a_2.a_3<T> factory, a_2.d<T> resetter) {
      return new a_2.b_2<T>(pool, factory, resetter);
   }

   public static <T extends a_2.c> Pools.Pool<T> b(int size, a_2.a_3<T> factory) {
      return a(new Pools.SynchronizedPool<T>(size), factory);
   }

   @SuppressWarnings("unchecked")
   private static <T> a_2.d<T> b() {
      return (a_2.d<T>) a;
   }

   private static final class b_2<T> implements Pools.Pool<T> {
      private final a_2.a_3<T> a;
      private final Pools.Pool<T> c;
      private final a_2.d<T> b;

      b_2(Pools.Pool<T> pool, a_2.a_3<T> factory, a_2.d<T> resetter) {
         this.c = pool;
         this.a = factory;
         this.b = resetter;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T acquire() {
         // A backing pool with nothing stored returns null, and only then is the factory called.
         Object result = this.c.acquire();
         if (result == null) {
            result = this.a.b();
            // Level 2 is VERBOSE, so the creation message appears only when that tag is enabled at
            // VERBOSE.
            if (Log.isLoggable("FactoryPools", 2)) {
               Log.v("FactoryPools", "Created new " + String.valueOf(result.getClass()));
            }
         }

         if (result instanceof a_2.c) {
            ((a_2.c)result).h_().a(false);
         }

         return (T)result;
      }

      @Override
      public boolean release(T instance) {
         if (instance instanceof a_2.c) {
            ((a_2.c)instance).h_().a(true);
         }

         // The reset happens before the instance re-enters the pool. The backing pool's answer is
         // returned, which is false when the pool is already full.
         this.b.a(instance);
         return this.c.release(instance);
      }
   }

   public interface a_3<T> {
      T b();
   }

   public interface c {
      com.bumptech.glide.h.a.b_2 h_();
   }

   public interface d<T> {
      void a(T resource);
   }
}
