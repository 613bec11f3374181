/*
 * Keeps string lists by key in a Hashtable, each stamped with the time it was stored. Each push
 * stores or replaces an entry and then removes every entry older than 30 minutes, so expiry
 * happens only during push. get returns the stored list, or null when the key is absent.
 */
package cn.renleno.www.player.global;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 缓存管理
 */
 class CacheManager {

    private Hashtable<String, Value> cache = new Hashtable<String, Value>();

    public synchronized void push(String key, List<String> data) {
        Value value = new Value();
        value.date = new Date();
        value.events = data;
        cache.put(key, value);
        clearExpired();
    }

    private void clearExpired() {
        Set<String> keys = cache.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Value value = cache.get(key);
            if (value != null) {
                // 30分钟内的缓存保留
                if (value.date.getTime() + 1800000L >= new Date().getTime()) {
                    continue;
                }
            }
            // Removing through the iterator lets the key set shrink during the loop without a
            // ConcurrentModificationException.
            iterator.remove();
        }
    }

    public List<String> get(String key) {
        Value value = cache.get(key);
        return value != null ? value.events : null;
    }

    private static class Value {
        Date date;
        List<String> events;
    }

}
