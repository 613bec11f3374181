/*
 * Resolves a font name to a Typeface and caches the result; it also unpacks font archives into the
 * fonts folder under the configured work directory. getFontType first looks in the cache, then
 * maps the name through FONTS to a .ttf file name and reads that file from the fonts folder.
 * installFonts fills that same folder from a zip. Any lookup that cannot produce a font yields
 * Typeface.DEFAULT.
 */
package cn.renleno.www.player.helper.base;

import android.content.Context;
import android.graphics.Typeface;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.web.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Desc : 字体加载器
 */
public class FontHelper {

    private static final String TAG = FontHelper.class.getSimpleName();

    /**
     * Cache keyed by the exact name passed to getFontType. Fallbacks to Typeface.DEFAULT are
     * cached too, so a name that once failed keeps returning DEFAULT for the life of the process,
     * even after installFonts adds the file.
     */
    private static ConcurrentHashMap<String, Typeface> hashMap = new ConcurrentHashMap<>();
    /**
     * Maps both a display name and the file name itself to the same file, so callers may pass
     * either.
     */
    private static Map<String, String> FONTS = new HashMap<String, String>() {
        {
            this.put("宋体", "simsun.ttf");// SimSun
            this.put("simsun.ttf", "simsun.ttf");// SimSun
            this.put("仿宋", "simfang.ttf");// FangSong
            this.put("simfang.ttf", "simfang.ttf");// FangSong
            this.put("黑体", "simhei.ttf");// SimHei
            this.put("simhei.ttf", "simhei.ttf");// SimHei
            this.put("楷体", "simkai.ttf");// KaiTi
            this.put("simkai.ttf", "simkai.ttf");// KaiTi
            this.put("Arial", "arial.ttf");
            this.put("arial.ttf", "arial.ttf");
            this.put("Tahoma", "tahoma.ttf");
            this.put("tahoma.ttf", "tahoma.ttf");
            this.put("Times New Roman", "timesbi.ttf");
            this.put("timesbi.ttf", "timesbi.ttf");

        }
    };

    /**
     * 加载字体
     *
     * @param context
     * @param font
     * @return
     */
    public static Typeface getFontType(Context context, String font) {
        Typeface typeFace = null;

        // Linear scan of the cache for an exact, case-sensitive match of font.
        for (Iterator<Map.Entry<String, Typeface>> iterator = hashMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Typeface> entry = iterator.next();
            String key = entry.getKey();
            if (key.equals(font)) {
                typeFace = entry.getValue();
            }
        }
        if (typeFace != null) {
            return typeFace;
        } else {
            //从指定路径读取资源
            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            try {
                // A name missing from FONTS gives null here, so the path ends in "null" and
                // loading fails. Any exception from loading is swallowed and handled by the
                // fallback below.
                String filepath = configurationManager.getWorkDirectory() + "/fonts/" + FONTS.get(font);
                typeFace = Typeface.createFromFile(filepath);
            } catch (Exception e) {
            }

            if (typeFace == null) {
                typeFace = Typeface.DEFAULT;
            }

            // font must be non-null: ConcurrentHashMap rejects null keys, and the resulting
            // NullPointerException is not caught.
            hashMap.put(font, typeFace);
            return typeFace;
        }
    }

    /**
     * 安装字体文件
     *
     * @return
     */
    public static boolean installFonts(String zipPath) {

        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        String dir = configurationManager.getWorkDirectory() + "/fonts";
        try {
            // Extracts the archive's ttf entries into the fonts folder; returns false only on
            // IOException.
            ZipUtils.upZipSelectedFile(new File(zipPath), dir, "ttf", true, false);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holder-based lazy singleton; every other member is static, so the instance carries no state.
     */
    public static FontHelper getInstance() {
        return FontHelper.Holder.FONT_DOWNLOAD_HELPER;
    }

    public static final class Holder {
        public static final FontHelper FONT_DOWNLOAD_HELPER = new FontHelper();
    }
}
