package com.game.sdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，以图片 url 为键，最多占用进程可用内存的 1/8。
 */
public class LruCacheUtils {

    private static volatile LruCacheUtils sInstance;

    private final LruCache<String, Bitmap> mMemoryCache;

    private LruCacheUtils() {
        int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        mMemoryCache = new LruCache<String, Bitmap>(maxMemoryKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024 + 1;
            }
        };
    }

    public static LruCacheUtils getInstance() {
        if (sInstance == null) {
            synchronized (LruCacheUtils.class) {
                if (sInstance == null) {
                    sInstance = new LruCacheUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null on a miss or for a null url.
     */
    public Bitmap getBitmapFromMemCache(String url) {
        if (url == null) {
            return null;
        }
        return mMemoryCache.get(url);
    }

    public void addBitmapToMemoryCache(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        mMemoryCache.put(url, bitmap);
    }
}
