/*
 * Keeps decoded bitmaps in memory, keyed by file path plus target size. The backing LruCache is
 * limited to a third of the maximum heap, measured in KB. getBitmap looks up the key; on a miss or
 * a recycled bitmap it decodes through ImageManager, frees space by removing the entries with the
 * oldest access time, stores the new entry and returns it. A running total in cuscachesize is kept
 * next to the LruCache's own size. Each hit refreshes an entry's timestamp, and that timestamp
 * sets the order in which releaseSpace removes entries.
 */
package cn.renleno.www.player.widget.view;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

class ImageCache {

    /**
     * Static, so getBitmap is serialized across all ImageCache instances, not just per instance.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private LruCache<String, BitmapCache> lrucache;
    private int cachesize = 0;
    private int maxMemory = 0;
    // 当前缓存大小
    private int cuscachesize = 0;
    private ImageManager manager;

    public ImageCache(ImageManager handle) {
        manager = handle;
        // Heap limit in KB. For example, a 256 MB limit gives 262144 KB, so cachesize is 87381 KB.
        maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cachesize = maxMemory / 3;
        lrucache = new LruCache<String, BitmapCache>(cachesize) {
            @Override
            protected int sizeOf(String key, BitmapCache value) {
                // Entry weight in KB, the same unit as cachesize.
                return value.getBitmap_size();
            }

        };
    }

    public int getCacheSize() {
        return cachesize;
    }

    public int getCusCacheSize() {
        return cuscachesize;
    }

    private void removeCache(String key) {
        try {
            // 如果缓存为null则退出
            if (lrucache == null || lrucache.size() <= 0) {
                return;
            }

            // The removed bitmap is not recycled, since a caller may still be displaying it; it
            // is freed by the garbage collector once no longer referenced.
            lrucache.remove(key);
        } catch (Exception ex) {

        }
    }

    /**
     * size is the number of KB needed. Nothing is removed while the running total is below
     * capacity.
     */
    public void releaseSpace(int size) {
        try {
            // 如果容量未满返回
            if (getCusCacheSize() < getCacheSize()) {
                return;
            }

            // Sorting works on a snapshot copy, so the cache's own order is not disturbed.
            Map<String, BitmapCache> map = lrucache.snapshot();
            Collection<BitmapCache> col = map.values();
            BitmapCache bc_array[] = new BitmapCache[col.size()];
            col.toArray(bc_array);
            // Orders entries from oldest timestamp to newest. getImageCache updates the timestamp
            // on each hit, so in effect this is last-access order.
            Comparator<BitmapCache> cr = new Comparator<BitmapCache>() {
                @Override
                public int compare(BitmapCache lhs, BitmapCache rhs) {
                    if (lhs.getCreate_time().before(rhs.getCreate_time()))
                        return -1;
                    else if (lhs.getCreate_time().after(rhs.getCreate_time()))
                        return 1;
                    else
                        return 0;
                }
            };

            // 排序
            Arrays.sort(bc_array, cr);

            if (bc_array.length == 0) {
                return;
            }

            // 移除最早的缓存
            BitmapCache bc = bc_array[0];
            String key = bc.getKey();
            int r_space = bc.getBitmap_size();
            // If 300 KB is needed and the oldest entry is 200 KB, that entry goes, the total drops
            // by 200, and the method recurses for 100. The recursion ends once the total is below
            // capacity or no entries remain.
            int value = size - r_space;
            removeCache(key);
            cuscachesize -= r_space;

            if (value > 0) {
                releaseSpace(value);
            }

        } catch (Exception ex) {

        }
    }

    private void addImageCache(String key, BitmapCache bitmapcache) {
        try {
            if (lrucache == null) {
                return;
            }

            // A key already present keeps its old entry, and the total is not counted twice.
            if (lrucache.get(key) == null) {
                // 添加缓存
                lrucache.put(key, bitmapcache);
                // 添加缓存大小
                cuscachesize += bitmapcache.getBitmap_size();
            }

        } catch (Exception ex) {

        }
    }

    private Bitmap getImageCache(String key) {
        try {

            if (lrucache == null) {
                return null;
            }

            BitmapCache bitmapcache = lrucache.get(key);

            if (bitmapcache != null) {


                // 设置最新时间
                bitmapcache.setCreate_time(new Date());

                Bitmap bmp = bitmapcache.getBitmap_cache();

                return bmp;
            }

            return null;
        } catch (Exception ex) {

        }
        return null;
    }

    public synchronized Bitmap getBitmap(String path, int width, int height) {
        lock.lock();
        try {

            if (manager == null) {
                return null;
            }

            Bitmap bmp = null;

            // "/a.png" at 100×50 gives the key "/a.png_100_50", so each size of one file is cached
            // on its own.
            String key = path + "_" + width + "_" + height;

            bmp = getImageCache(key);

            // A recycled bitmap cannot be drawn, so its entry is dropped and the image is decoded
            // again below.
            if (bmp != null && bmp.isRecycled()) {
                removeCache(key);
            }

            if (bmp == null || bmp.isRecycled()) {
                bmp = manager.getBitmap(path, width, height);
                // 如果没有取得就返回
                if (bmp == null) {
                    return null;
                }

                BitmapCache bitmap_cache = new BitmapCache();
                bitmap_cache.setBitmap_cache(bmp);
                bitmap_cache.setCreate_time(new Date());
                //KB
                bitmap_cache.setBitmap_size(bmp.getByteCount() / 1024);
                bitmap_cache.setKey(key);

                // 释放内存
                releaseSpace(bitmap_cache.getBitmap_size());
                // 添加缓存
                addImageCache(key, bitmap_cache);
                // 获取BITMAP
                return getImageCache(key);
            }

            return bmp;
        } catch (Exception ex) {

            return null;
        } finally {
            lock.unlock();
        }

    }


}
