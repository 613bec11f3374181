/*
 * Holds one cached bitmap with its key, its creation time and a recorded size, set and read
 * through plain getters and setters with no checks; being package-private, it is only usable
 * within this package.
 */
package cn.renleno.www.playercomponents.components.util;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * Bitmap缓存对象，记录缓存的大小和创建时间
 */
class BitmapCache {
    private String key;

    private Bitmap bitmap_cache;

    private Date create_time;

    /**
     * Holds whatever size the caller records; nothing here computes it from the bitmap.
     */
    private int bitmap_size;


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Bitmap getBitmap_cache() {
        return bitmap_cache;
    }

    public void setBitmap_cache(Bitmap bitmap_cache) {
        this.bitmap_cache = bitmap_cache;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public int getBitmap_size() {
        return bitmap_size;
    }

    public void setBitmap_size(int bitmap_size) {
        this.bitmap_size = bitmap_size;
    }
}
