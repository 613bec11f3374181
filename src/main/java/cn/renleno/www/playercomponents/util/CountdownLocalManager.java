/*
 * Stores countdown records as string values in one private SharedPreferences file, one entry per
 * key, through a lazily created process-wide instance. init must supply a Context before any other
 * method runs, because each method opens the preferences through it. Every write uses commit, so
 * the change is saved before the call returns.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class CountdownLocalManager {

    private static final String title = "countdownLocal";

    private static CountdownLocalManager instance = null;

    private Context context = null;

    private CountdownLocalManager() {
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two racing threads from each creating one.
     */
    public static CountdownLocalManager getInstance() {
        if (instance == null) {
            synchronized (CountdownLocalManager.class) {
                if (instance == null) {
                    instance = new CountdownLocalManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Overwrites any value already stored under the same key.
     */
    public void saveCountdownLocal(String key, String curPath) {
        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, curPath);
        editor.commit();
    }

    public Map<String, String> getAll() {
        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        return (Map<String, String>) sp.getAll();
    }

    public String getCountdownLocal(String key) {
        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        return sp.getString(key, "");
    }

    public void removeCountdownLocalByKey(String key) {
        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public void clear() {
        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

}
