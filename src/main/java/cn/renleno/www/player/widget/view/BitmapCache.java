/*
 * Holds one cached Bitmap under a string key, together with its creation time and an int size. It
 * is a package-private bean with plain getters and setters, and it does no checks of its own.
 */
package cn.renleno.www.player.widget.view;

import android.graphics.Bitmap;

import java.util.Date;

class BitmapCache {
    private String key;
    private Bitmap bitmap_cache;
    private Date create_time;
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
