/*
 * Tracks which native-library plugin sets are needed and checks whether their ".so" files exist by
 * name in the app's private "valibs" folder or its native library folder. addPluginNeed registers
 * plugin keys, and an RTC terminal gets the RTC set added automatically when checking.
 * checkPluginLibraries either reports the display names of every missing plugin or tests one
 * plugin. A plugin counts as present only when all of its libraries are found.
 */
package cn.renleno.www.player.manager;

import android.content.Context;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginManager {
    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    private static PluginManager pluginManager;

    public static final int CNSOUTHWINGPLUGINRTC = 1;
    public static final int CNSOUTHWINGPLUGINVLC = 2;
    public static final int CNSOUTHWINGPLUGINJKPLAYER = 3;

    /**
     * Each array lists every library file that must be present for that plugin.
     */
    public static String[] CNSOUTHWINGPLUGINRTC_LIBRARIES = {"libjingle_peerconnection_so.so"};
    public static String[] CNSOUTHWINGPLUGINVLC_LIBRARIES = {"libvlcjni.so"};
    public static String[] CNSOUTHWINGPLUGINJKPLAYER_LIBRARIES = {"libijkffmpeg.so", "libijkplayer.so", "libijksdl.so"};

    /**
     * Static scratch list that checkSoFile clears and refills with the found file names on every
     * call.
     */
    private static List<String> libraryNameList = new ArrayList<>();

    /**
     * Maps plugin keys to their required libraries; filled only by addPluginNeed and
     * getPluginNeed.
     */
    private HashMap<Integer, String[]> hashMapLibrarie = new HashMap<>();

    public static synchronized PluginManager getInstance() {
        if (pluginManager == null) {
            pluginManager = new PluginManager();
        }
        return pluginManager;
    }

    /**
     * Unknown keys are ignored, and a key that is already registered is left unchanged.
     */
    public void addPluginNeed(int pluginKey) {
        if (!hashMapLibrarie.containsKey(pluginKey)) {
            switch (pluginKey) {
                case CNSOUTHWINGPLUGINRTC:
                    hashMapLibrarie.put(CNSOUTHWINGPLUGINRTC, CNSOUTHWINGPLUGINRTC_LIBRARIES);
                    break;
                case CNSOUTHWINGPLUGINVLC:
                    hashMapLibrarie.put(CNSOUTHWINGPLUGINVLC, CNSOUTHWINGPLUGINVLC_LIBRARIES);
                    break;
                case CNSOUTHWINGPLUGINJKPLAYER:
                    hashMapLibrarie.put(CNSOUTHWINGPLUGINJKPLAYER, CNSOUTHWINGPLUGINJKPLAYER_LIBRARIES);
                    break;
            }
        }
    }

    /**
     * The RTC set is added only for terminals whose code PlayerCode identifies as RTC.
     */
    private HashMap<Integer, String[]> getPluginNeed() {
        if (PlayerCode.isRtcTerminal(DataProvider.getInstance().getCode())) {
            if (!hashMapLibrarie.containsKey(CNSOUTHWINGPLUGINRTC)) {
                hashMapLibrarie.put(CNSOUTHWINGPLUGINRTC, CNSOUTHWINGPLUGINRTC_LIBRARIES);
            }
        }
        return hashMapLibrarie;
    }

    /**
     * Returns the concatenated localized names of the plugins whose libraries are not all found,
     * in HashMap iteration order. An empty string means that nothing is needed or that everything
     * is present.
     */
    public String checkPluginLibraries(Context context) {
        this.hashMapLibrarie = getPluginNeed();
        if (hashMapLibrarie.size() == 0) {
            return "";
        }
        String pluginPackageName = "";
        if (hashMapLibrarie != null) {
            if (hashMapLibrarie.size() == 0) {
                return "";
            }
            Set<Map.Entry<Integer, String[]>> entry = hashMapLibrarie.entrySet();
            for (Map.Entry<Integer, String[]> m : entry) {
                int key = m.getKey();
                String[] value = m.getValue();
                if (!checkSoFile(context, key, value)) {
                    if (key == CNSOUTHWINGPLUGINRTC) {
                        pluginPackageName += context.getString(R.string.rtc_version);
                    }
                    if (key == CNSOUTHWINGPLUGINVLC) {
                        pluginPackageName += context.getString(R.string.vlc_plugin);
                    }
                    if (key == CNSOUTHWINGPLUGINJKPLAYER) {
                        pluginPackageName += context.getString(R.string.jkplayer_plugin);
                    }
                }
            }
            return pluginPackageName;
        }

        return "";
    }


    /**
     * Unknown plugin keys return false.
     */
    public boolean checkPluginLibraries(Context context, int plugin) {
        String[] libraries = null;

        if (plugin == CNSOUTHWINGPLUGINRTC) {
            libraries = CNSOUTHWINGPLUGINRTC_LIBRARIES;
        } else if (plugin == CNSOUTHWINGPLUGINVLC) {
            libraries = CNSOUTHWINGPLUGINVLC_LIBRARIES;
        } else if (plugin == CNSOUTHWINGPLUGINJKPLAYER) {
            libraries = CNSOUTHWINGPLUGINJKPLAYER_LIBRARIES;
        }

        if (libraries == null) {
            return false;
        }

        if (!checkSoFile(context, plugin, libraries)) {
            return false;
        }
        return true;
    }


    /**
     * @return true 插件存在
     */
    private static boolean checkSoFile(Context context, int plugin, String[] libraries) {

        // Both folders are searched and their file names are merged without duplicates; only names
        // are compared, not contents.
        File dir = context.getDir("valibs", Context.MODE_PRIVATE);
        File[] files = dir.listFiles();
        File[] files2 = null;
        try {
            String libDir = context.getApplicationInfo().nativeLibraryDir;
            File dir2 = new File(libDir);
            if (dir2.exists()) {
                files2 = dir2.listFiles();
            }
        } catch (Exception e) {
            // If reading the native library folder fails, the error is printed and only "valibs"
            // is searched.
            e.printStackTrace();
        }

        // Both folders empty or unreadable means no plugin can be present.
        if ((files == null || files.length == 0) && (files2 == null || files2.length == 0)) {
            return false;
        }
        libraryNameList.clear();
        if (files != null) {
            for (File file : files) {
                if (!libraryNameList.contains(file.getName())) {
                    libraryNameList.add(file.getName());
                }
            }
        }

        if (files2 != null) {
            for (File file : files2) {
                if (!libraryNameList.contains(file.getName())) {
                    libraryNameList.add(file.getName());
                }
            }
        }

        boolean exists = true;
        for (String library : libraries) {
            // All names must match. Example: if libijksdl.so is missing, JKPLAYER is reported
            // absent even though the other two are found.
            exists &= libraryNameList.contains(library);
        }

        return exists;
    }
}
