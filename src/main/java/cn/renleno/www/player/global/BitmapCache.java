/*
 * Plain holder for one cached bitmap entry: its key, the bitmap, creation time, size and hit
 * count, each with a getter and setter. No logic lives here; whatever maintains the time, size and
 * count fields must set them itself, since nothing in this class updates them.
 */
package cn.renleno.www.player.global;

import android.graphics.Bitmap;

import java.util.Date;

class BitmapCache {

    /**
     * 键
     */
    private String key;
    /**
     * 图片
     */
    private Bitmap bitmap_cache;
    /**
     * 创建时间
     */
    private Date create_time;
    /**
     * 大小
     */
    private int bitmap_size;
    /**
     * 命中次数
     */
    private int hit_count;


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

    public int getHit_count() {
        return hit_count;
    }

    public void setHit_count(int hit_count) {
        this.hit_count = hit_count;
    }
}
