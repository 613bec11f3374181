/*
 * Stores countdown records as string key and value pairs in the private SharedPreferences file
 * "countdownLocal". It offers save, lookup, list-all, remove and clear. init must run before any
 * other method, because each one reads the file through the stored context, and calling them first
 * fails with a null context.
 */
package cn.renleno.www.player.manager.hospital;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class CountdownLocalManager {

    private static CountdownLocalManager instance;
    private static final String title = "countdownLocal";
    private Context context;

    private CountdownLocalManager() {
    }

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

    /**
     * Stores the context that every later call uses to open the preferences file.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * 保存倒计时记录
     */
    public void saveCountdownLocal(String timeKey, String filePath){
        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Saving to an existing key replaces its value. commit writes synchronously, and its
        // boolean result is ignored.
        editor.putString(timeKey,filePath);
        editor.commit();
    }

    /**
     * 取得所有
     */
    public Map<String,String> getAll(){
        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        // An unchecked cast of the live map. Only this class's string writes make the values
        // strings.
        return (Map<String,String>) (sp.getAll());
    }


    /**
     * 根据key取得倒计时记录
     */
    public String getCountdownLocal(String key) {
        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        // A missing key returns an empty string rather than null.
        return sp.getString(key, "");
    }

    /**
     * 根据key移除某项
     */
    public void removeCountdownLocalByKey(String key) {
        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清楚所有数据
     */
    public void clear() {
        SharedPreferences sp = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}
