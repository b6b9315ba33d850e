/*
 * Keeps decoded bitmaps in memory, keyed by file path, and hands each one to a callback along with
 * the ImageView it is meant for. load checks the cache first, then decodes either on the calling
 * thread or on a pool of five threads created on first use. Every successful decode is stored
 * before the callback runs. The pool threads and the caller share the map, so every access locks
 * on it. release shuts the pool down and empties the map, and the next asynchronous load builds a
 * new pool.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache {

    private static BitmapCache instance = null;
    /**
     * Values are soft references, so the garbage collector may clear a bitmap under memory
     * pressure; a cleared entry then reads as a miss.
     */
    private Map<String, SoftReference<Bitmap>> cache = null;
    private Handler mainHandler = null;
    private ExecutorService executor = null;

    private BitmapCache() {
        cache = new HashMap<String, SoftReference<Bitmap>>();
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // asynchronous callbacks land on whichever thread first called getInstance.
        mainHandler = new Handler();
    }


    /**
     * Returns null both for an unknown key and for an entry whose bitmap has been reclaimed.
     */
    private Bitmap getCachedBitmap(String key) {
        synchronized (cache) {
            if (cache.containsKey(key)) {
                SoftReference<Bitmap> bitmapRef = cache.get(key);
                if (bitmapRef != null) {
                    return bitmapRef.get();
                }
            }
        }

        return null;
    }


    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }

        return instance;
    }

    private Bitmap decodeBitmap(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        return BitmapFactory.decodeFile(fileName, options);
    }

    public void load(final String fileName, final ImageView imageView, boolean isAsync, final BitmapLoadCallback callback) {
        Bitmap bitmap = getCachedBitmap(fileName);
        // A hit calls back at once on the caller's thread, even when isAsync is true.
        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap, imageView);
            return;
        }

        if (!isAsync) {
            Bitmap loadBitmap = decodeBitmap(fileName);
            // If decoding yields null, nothing is cached and the callback is never called; the
            // asynchronous branch behaves the same way.
            if (loadBitmap != null) {
                synchronized (cache) {
                    cache.put(fileName, new SoftReference<Bitmap>(loadBitmap));
                }
                callback.onBitmapLoaded(loadBitmap, imageView);
            }
        } else {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(5);
            }

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap loadBitmap = decodeBitmap(fileName);
                    if (loadBitmap != null) {
                        synchronized (cache) {
                            cache.put(fileName, new SoftReference<Bitmap>(loadBitmap));
                        }

                        // Posted through mainHandler so the callback touches the ImageView on the
                        // handler's thread rather than on a pool thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onBitmapLoaded(loadBitmap, imageView);
                            }
                        });
                    }
                }
            });
        }
    }

    public void release() {
        if (executor != null) {
            if (!executor.isShutdown()) {
                // shutdown lets decodes that were already submitted finish; clearing the reference
                // makes the next asynchronous load create a fresh pool.
                executor.shutdown();
            }

            executor = null;
        }

        synchronized (cache) {
            cache.clear();
        }
    }

    public interface BitmapLoadCallback {
        void onBitmapLoaded(Bitmap bitmap, ImageView imageView);
    }

}
