/*
 * Keeps scaled bitmaps in an LruCache keyed by path and target size, with a limit of one third of
 * the app's maximum heap, counted in KB. getBitmap returns a cached bitmap when a live one exists.
 * Otherwise it loads the bitmap through ImageManager, frees space by dropping the oldest entries,
 * and stores the result. cuscachesize is a separate running total of stored KB that decides when
 * entries are dropped. Each lookup refreshes an entry's create_time, so the eviction order follows
 * last use.
 */
package cn.renleno.www.playercomponents.components.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ImageCache
 *  位图缓存处理
 */
class ImageCache {
	private ImageManager manager;
	private int cachesize = 0; //缓存空间大小（KB）
	private LruCache<String, BitmapCache> lrucache; //位图缓存数据容器
	private int maxMemory = 0; //应用分配的最大内存
	private int cuscachesize = 0; //当前缓存的大小
	private static final ReentrantLock lock = new ReentrantLock(); //锁对象
	
	/**
	 * 获取缓存空间大小（KB）<br/><br/>
	 */
	public int getCacheSize(){
		return cachesize;
	}
	
	/**
	 * 已经使用的缓存空间(KB)
	 * @return
	 */
	public int getCusCacheSize(){
		return cuscachesize;
	}
	
	/**
	 * 位图缓存
	 */
	public ImageCache(ImageManager manager){
		this.manager = manager;
		//得到应用分配的最大内存（KB）
		maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		//取1/3作为图片可使用缓存
		cachesize = (maxMemory / 3);
		// sizeOf returns KB, so each entry's size uses the same unit as the KB limit.
		lrucache = new LruCache<String, BitmapCache>(cachesize) {
            @Override
            protected int sizeOf(String key, BitmapCache value){
            	return value.getBitmap_size();
            }
        };
	}
	
	/**
	 * 移除位图缓存
	 * @param key
	 */
	private void removeCache(String key){
		try{
			if(lrucache != null && lrucache.size() > 0){
				// The removed bitmap is not recycled, since a caller may still be drawing it.
				lrucache.remove(key);
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 释放指定大小的空间
	 * @param size
	 */
	public void releaseSpace(int size){
		try{
			// Eviction happens only once the tracked usage has reached the limit. Below it, the
			// call returns without removing anything.
			if(getCusCacheSize() >= getCacheSize()){
				Map<String, BitmapCache> map = lrucache.snapshot();
				Collection<BitmapCache> col = map.values();
				BitmapCache[] bc_array = new BitmapCache[col.size()];
				col.toArray(bc_array);
				Comparator<BitmapCache> cr = new Comparator<BitmapCache>(){
					@Override
					public int compare(BitmapCache lhs, BitmapCache rhs) {
						// Orders entries from earliest to latest time, so index 0 is the entry
						// least recently used or stored.
						return lhs.getCreate_time().before(rhs.getCreate_time())?-1:lhs.getCreate_time().after(rhs.getCreate_time())?1:0;
					}
				};
				Arrays.sort(bc_array, cr);
				if(bc_array != null && bc_array.length != 0){
					BitmapCache bc = bc_array[0];
					String key = bc.getKey();
					int r_space = bc.getBitmap_size();
					// Any part of the request not covered by this entry is passed to the recursive
					// call. Example: limit 40000, used 40000, request 3000, oldest entry 1000
					// leaves 2000. The recursive call sees 39000 below the limit and stops.
					int value = size - r_space;
					
					removeCache(key);
					cuscachesize -= r_space;
					
					if(value > 0){
						releaseSpace(value);
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 添加位图缓存
	 * @param key
	 * @param bitmapcache
	 */
	private void addImageCache(String key, BitmapCache bitmapcache){
		try{
			// An existing key is not replaced and is not counted twice in cuscachesize.
			if(lrucache != null && lrucache.get(key) == null){
				lrucache.put(key, bitmapcache);
				int sc_space = bitmapcache.getBitmap_size();
				cuscachesize += sc_space;
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 获取位图缓存数据
	 * @param key
	 * @return
	 */
	private Bitmap getImageCache(String key){
		Bitmap bitmap = null;
		try{
			if(lrucache != null){
				BitmapCache bitmapcache = lrucache.get(key);
				if(bitmapcache != null){
					bitmapcache.setCreate_time(new Date()); //修改使用时间
					bitmap = bitmapcache.getBitmap_cache();
				}
			}
		}catch(Exception e){
		}
		return bitmap;
	}
	
	/**
	 * 获取位图数据
	 * @param path
	 * @param width
	 * @param height
	 * @return
	 */
	public synchronized Bitmap getBitmap(final String path, final int width, final int height){
		try{
			if(manager != null){
				// The static lock is taken in addition to the instance monitor and released on
				// every return path below, including after an Error, which is rethrown.
				lock.lock();
				String key = path + "_" + width + "_" + height;
				Bitmap imagecache = getImageCache(key); //去位图缓存数据
				// A cached bitmap that has been recycled cannot be drawn, so its entry is removed
				// and the bitmap is loaded again.
				if(imagecache != null && imagecache.isRecycled()){
					removeCache(key);
				}
				if(imagecache == null || imagecache.isRecycled()){
					Bitmap bitmap = manager.getBitmap(path, width, height);
					if(bitmap != null){
						BitmapCache bitmap_cache = new BitmapCache();
						bitmap_cache.setBitmap_cache(bitmap);
						bitmap_cache.setCreate_time(new Date());
						bitmap_cache.setBitmap_size(bitmap.getByteCount()/1024);
						bitmap_cache.setKey(key);
						releaseSpace(bitmap_cache.getBitmap_size());
						addImageCache(key, bitmap_cache);
						// The result is read back from the cache, which also refreshes its time;
						// it can be null if the put did not keep it.
						imagecache = getImageCache(key);
					}else{
						lock.unlock();
						return null;
					}
				}
				lock.unlock();
				return imagecache;
			}
		}catch(Exception e){
			lock.unlock();
			return null;
		}catch(Error e){
			lock.unlock();
			throw e;
		}
		lock.unlock();
		return null;
	}
}
