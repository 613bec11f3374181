/*
 * Serves bitmaps for a file path or URL at a requested width and height, decoding through
 * ImageManager only on a cache miss and keeping results in an LruCache capped at a third of the
 * heap limit. getBitmap and getUrlBitmap build a key and look it up through getImageCache. On a
 * miss or a recycled hit they load a new bitmap, call releaseSpace to drop the oldest entries
 * until usage is below the cap, then add the bitmap with addImageCache. Every read refreshes an
 * entry's create_time, so releaseSpace orders entries by last access rather than by creation. Both
 * public getters hold the instance monitor and also a lock shared by every instance.
 */
package cn.renleno.www.player.global;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Caches decoded bitmaps keyed by source and target size. All sizes are in KB, and cuscachesize is
 * raised by addImageCache and lowered whenever LruCache drops an entry.
 */
class ImageCache {
    /**
     * Static, so it serializes getBitmap and getUrlBitmap across all ImageCache instances, not
     * just this one.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private LruCache<String, BitmapCache> lrucache;
    private ImageManager manager;
    // 分给缓存的容量(KB)
    private int cachesize = 0;
    // 最大可用内存(KB)
    private int maxMemory = 0;
    // 缓存已用容量
    private int cuscachesize = 0;

    public ImageCache(ImageManager manager) {
        this.manager = manager;
        // Heap limit in KB. For example, a limit of 196608 KB (192 MB) gives cachesize 65536 KB.
        maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 分给缓存的内存，1/3
        cachesize = maxMemory / 3;
        // LruCache's maxSize is in KB here because sizeOf returns each entry's KB size, so both
        // sides use the same unit.
        lrucache = new LruCache<String, BitmapCache>(cachesize) {
            @Override
            protected int sizeOf(String key, BitmapCache value) {
                return value.getBitmap_size();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapCache oldValue, BitmapCache newValue) {
                // Runs for evictions, remove() and evictAll(), so every path out of the cache
                // lowers cuscachesize.
                cuscachesize -= oldValue.getBitmap_size();
            }
        };
    }

    /**
     * 函数名称 : clearCache()
     * 功能描述 : 清理缓存
     */
    public void clearCache() {
        try {
            // Only a non-empty cache is emptied; it stays usable for later lookups.
            if (lrucache != null && lrucache.size() > 0) {
                // Each cleared entry passes through entryRemoved, which brings cuscachesize back
                // to 0.
                lrucache.evictAll();
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 函数名称 : getMaxMemory()
     * 功能描述 : 获取最大内存
     */
    public int getMaxMemory() {
        return maxMemory;
    }

    /**
     * 函数名称 : getCacheSize()
     * 功能描述 : 获取缓存容量
     */
    public int getCacheSize() {
        return cachesize;
    }

    /**
     * 函数名称 : getCusCacheSize()
     * 功能描述 : 已经使用的缓存数据
     */
    public int getCusCacheSize() {
        return cuscachesize;
    }

    /**
     * 函数名称 : removeReleaseCache()
     * 功能描述 : 遍历缓存中的所有条目
     */
    private void removeReleaseCache() {
        try {
            if (lrucache != null && lrucache.size() > 0) {
                Map<String, BitmapCache> map = lrucache.snapshot();
                Set<String> keys = map.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    BitmapCache bitmapCache = lrucache.get(key);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 函数名称 : removeCache()
     * 功能描述 : 移除缓存数据
     */
    private void removeCache(String key) {
        try {
            if (lrucache != null && lrucache.size() > 0) {
                // The removed bitmap is not recycled, since a caller may still be displaying it; it
                // is freed by the garbage collector once no longer referenced.
                lrucache.remove(key);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 函数名称 : releaseSpace()
     * 功能描述 :释放空间
     */
    public void releaseSpace(int bitmap_size) {
        try {
            // 如果已使用的数据大于可分使用的数据量
            if (this.getCusCacheSize() < this.getCacheSize()) { // 如果小于cacheSize 则返回。否则继续释放内存
                return;
            }
            Map<String, BitmapCache> map = lrucache.snapshot();
            Collection<BitmapCache> list = map.values();
            BitmapCache[] bitmapcache = new BitmapCache[list.size()];
            list.toArray(bitmapcache);
            // 对bitmapcache按创建时间排序
            Comparator<BitmapCache> comp = new Comparator<BitmapCache>() {
                @Override
                public int compare(BitmapCache bitmapcacheleft, BitmapCache bitmapcacheright) {
                    // The oldest create_time sorts first. Because getImageCache refreshes that
                    // time, index 0 is the entry read least recently.
                    if (bitmapcacheleft.getCreate_time().before(bitmapcacheright.getCreate_time()))
                        return -1;
                    else if (bitmapcacheleft.getCreate_time().after(bitmapcacheright.getCreate_time()))
                        return 1;
                    return 0;
                }
            };
            Arrays.sort(bitmapcache, comp);
            if (bitmapcache.length != 0) {
                BitmapCache ca = bitmapcache[0];
                String key = ca.getKey();
                // Worked example: needing 500 KB with an oldest entry of 200 KB leaves 300, so one
                // more pass runs. An oldest entry of 600 KB gives -100, and the recursion stops.
                int bitmap_next = bitmap_size - ca.getBitmap_size();
                // remove triggers entryRemoved, which lowers cuscachesize before the recursive
                // call rechecks it.
                removeCache(key);
                if (bitmap_next > 0) {
                    releaseSpace(bitmap_next);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 函数名称 : addImageCache()
     * 功能描述 : 将Image添加到缓存
     */
    private void addImageCache(String key, BitmapCache value) {
        try {
            if (lrucache == null)
                return;
            // 如果缓存中有就不添加到缓存中
            if (lrucache.get(key) == null) {
                lrucache.put(key, value);
                // This is added after put, so any entries that put trimmed have already been
                // subtracted in entryRemoved.
                cuscachesize = cuscachesize + value.getBitmap_size();
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 函数名称 : getImageCache()
     * 功能描述 : 获取缓存的数据
     * 输入参数 : 缓存数据的KEY
     */
    private Bitmap getImageCache(String key) {
        Bitmap bmp = null;
        try {
            if (lrucache == null)
                return null;
            BitmapCache bitmapcache = lrucache.get(key);
            if (bitmapcache != null) {
                // Marks the entry as just used, so releaseSpace evicts it after entries read
                // earlier.
                bitmapcache.setCreate_time(new Date());
                bmp = bitmapcache.getBitmap_cache();
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return bmp;
    }

    /**
     * Heap currently allocated by the VM, in KB. This can be lower than maxMemory.
     */
    public int getTotalMemory() {
        return (int) (Runtime.getRuntime().totalMemory() / 1024);
    }

    public synchronized Bitmap getBitmap(String path, int vwidth, int vheigth) {
        try {
            lock.lock();
            if (manager == null)
                return null;
            // 查询缓存的图片
            String key = path + "_" + vwidth + "_" + vheigth;
            Bitmap bmp = getImageCache(key);
            if (bmp != null && bmp.isRecycled()) {
                // A recycled bitmap cannot be drawn, so its entry is dropped and the image is
                // loaded again below.
                removeCache(key);
            }
            if (bmp != null && !bmp.isRecycled()) {
                return bmp;
            } else {
                // 企图缓存一张图片
                bmp = manager.getBitmap(path, vwidth, vheigth);
                if (bmp == null) {
                    return null;
                }
                BitmapCache bitmap_cache = new BitmapCache();
                bitmap_cache.setBitmap_cache(bmp);
                bitmap_cache.setCreate_time(new Date());
                // Stored in KB using integer division. A 100x200 bitmap at 4 bytes per pixel is
                // 80000 bytes, which is stored as 78.
                bitmap_cache.setBitmap_size(bmp.getByteCount() / 1024);
                bitmap_cache.setKey(key);
                // 释放空间
                this.releaseSpace(bitmap_cache.getBitmap_size());
                // 添加到缓存当中
                this.addImageCache(key, bitmap_cache);
                // Read back through the cache rather than returning bmp. If the bitmap alone
                // exceeds cachesize, LruCache trims it away on put and this returns null.
                return getImageCache(key);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            return null;
        } finally {
            // Released on every exit, including the early null returns and the exception path.
            lock.unlock();
        }
    }

    public synchronized Bitmap getUrlBitmap(String urlpath, int vwidth, int vheigth) {
        try {
            lock.lock();
            if (manager == null)
                return null;
            // 查询缓存的图片
            String key = (urlpath + "_" + vwidth + "_" + vheigth);
            // The key has the same shape as in getBitmap, so a URL and a file path with identical
            // text share one entry.
            Bitmap bmp = getImageCache(key);
            if (bmp != null && bmp.isRecycled()) {
                removeCache(key);
            }
            if (bmp != null && !bmp.isRecycled()) {
                return bmp;
            } else {
                // 企图缓存一张图片
                bmp = manager.getURLBitmap(urlpath, vwidth, vheigth);
                if (bmp == null) {
                    return null;
                }
                BitmapCache bitmap_cache = new BitmapCache();
                bitmap_cache.setBitmap_cache(bmp);
                bitmap_cache.setCreate_time(new Date());
                bitmap_cache.setBitmap_size(bmp.getByteCount() / 1024);
                bitmap_cache.setKey(key);
                // 释放空间
                this.releaseSpace(bitmap_cache.getBitmap_size());
                // 添加到缓存当中
                this.addImageCache(key, bitmap_cache);
                return getImageCache(key);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            return null;
        } finally {
            lock.unlock();
        }
    }
}
