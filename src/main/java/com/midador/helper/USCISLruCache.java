package com.midador.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

public class USCISLruCache extends LruCache<String, Bitmap> {

    public USCISLruCache() {
        super(getCacheSize());
    }

    /**
     * Returns an eighth of the maximum heap size, in kilobytes.
     */
    private static int getCacheSize() {
        // Budget in kilobytes. For example, a 256 MB maximum heap gives 32768 KB.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Must be in the same kilobyte unit as the maximum size set in the constructor.
        return bitmap.getByteCount() / 1024;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // Runs on eviction, replacement and removal alike. An evicted bitmap may still be on
        // screen, and a bitmap put again under its key is still cached, so neither is recycled.
        if (!evicted && oldValue != newValue) {
            oldValue.recycle();
        }
    }
}
