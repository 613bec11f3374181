/*
 * Applies a preset server IP from settings.properties in the work directory to
 * ConfigurationManager at most once, because the file is deleted after it has been parsed.
 * loadAndSet is the entry point: it calls loadSettings to parse the file, decides whether to
 * overwrite the stored IP, then calls deleteSettings. Each of the three methods fetches the
 * manager from ManagerProvider on its own.
 */
package cn.renleno.www.player.config;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.utils.NetworkUtil;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 应用程序预置设置类
 *
 */
public class PresetConfig {
    private static final String TAG = PresetConfig.class.getSimpleName();

    public static void loadAndSet() {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);

        String serverIp = configurationManager.getServerIp();
        String secondServerIp = configurationManager.getSecondServerIp();
        cn.renleno.www.player.bean.Settings settings = loadSettings();
        Log.i(TAG, "getServerIp serverIp " + serverIp + ", secondServerIp " + secondServerIp
                + ", Settings " + settings);

        // A null result means the file is missing or could not be read, and in that case the file
        // is left in place.
        if (settings != null) {
            if (settings.isForceServerIP()) {// 如果强制配置服务器IP
                if (NetworkUtil.isIp(settings.getServerIP())) {// serverIp如果是有效IP
                    configurationManager.setServerIp(settings.getServerIP());
                }
            } else {// 如果不强制配置服务器IP
                if (TextUtils.equals("192.168.1.1", serverIp)
                        && TextUtils.equals("192.168.1.1", secondServerIp)
                        && NetworkUtil.isIp(settings.getServerIP())) {
                    configurationManager.setServerIp(settings.getServerIP());
                }
            }

            // Runs even when the IP was rejected or not applied, so a bad preset is discarded
            // rather than retried.
            deleteSettings();
        }
    }

    /**
     * 加载预置设置
     *
     * @return 预置设置
     */
    private static cn.renleno.www.player.bean.Settings loadSettings() {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);

        InputStreamReader input = null;
        FileInputStream is = null;
        try {
            String filePath = configurationManager.getWorkDirectory();
            File file = new File(filePath + "/settings.properties");

            // A missing file is the normal case and yields null without opening any stream.
            if (!file.exists()) {
                return null;
            }

            Properties ps = new Properties();
            is = new FileInputStream(file);
            // The file is read as UTF-8 instead of the ISO-8859-1 that
            // Properties.load(InputStream) would assume.
            input = new InputStreamReader(is, "utf-8");
            ps.load(input);

            cn.renleno.www.player.bean.Settings settings = new cn.renleno.www.player.bean.Settings();
            // A missing key becomes an empty string.
            settings.setServerIP(ps.getProperty(
                    cn.renleno.www.player.bean.Settings.Properties.SERVER_IP, ""));
            try {
                // Boolean.parseBoolean returns true only for "true" in any letter case, so a
                // missing or misspelled value means not forced.
                settings.setForceServerIP(Boolean.parseBoolean(ps
                        .getProperty(cn.renleno.www.player.bean.Settings.Properties.SERVER_IP_FORCE, "false")));
            } catch (Exception e) {
            }

            return settings;
        } catch (Exception e) {
        } finally {
            // Each stream is closed separately, and close errors are ignored so the other close
            // still runs.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    /**
     * 删除预置设置文件
     */
    private static void deleteSettings() {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);
        String filePath = configurationManager.getWorkDirectory();
        File file = new File(filePath + "/settings.properties");
        // The path is built the same way as in loadSettings, so this removes the same file.
        if (file.exists()) {
            file.delete();
        }
    }
}
