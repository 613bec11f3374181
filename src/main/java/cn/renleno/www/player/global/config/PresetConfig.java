/*
 * Applies a one-shot preset from a settings.properties file in the work directory to the
 * configured server address. loadAndSet reads the file through loadSettings and decides whether to
 * overwrite the ConfigurationManager's server IP. It then removes the file through deleteSettings,
 * so the preset is consumed once. All three methods rebuild the same path from the work directory,
 * so they must agree on it.
 */
package cn.renleno.www.player.global.config;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.model.base.Settings;
import cn.renleno.www.player.utils.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PresetConfig {
    private static final String TAG = PresetConfig.class.getSimpleName();

    /**
     * 载入预置信息，并应用到设备上
     */
    public static void loadAndSet() {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        String serverIp = config.getServerIp();
        Settings settings = loadSettings();
        Log.i(TAG, "getServerIp serverIp " + serverIp + ", Settings " + settings);
        // A null result means the file was missing or unreadable, and then nothing is changed or
        // deleted; once the file has loaded it is deleted even if the preset address was not
        // applied.
        if (settings != null) {
            if (settings.isForceServerIP()) {//强制修改服务器地址
                // An address that NetworkUtil.isIp rejects leaves the current server address as it
                // was.
                if (NetworkUtil.isIp(settings.getServerIP())) {
                    config.setServerIp(settings.getServerIP());
                }
            } else {//服务器未配置，使用预配置服务器地址
                // Without the force flag, the preset replaces the address only while the current
                // value still equals this literal, so an address already set on the device is
                // kept.
                if (TextUtils.equals("192.168.1.1", serverIp)) {
                    if (NetworkUtil.isIp(settings.getServerIP())) {
                        config.setServerIp(settings.getServerIP());
                    }
                }
            }
            //载入完成后，删除配置文件
            deleteSettings();
        }
    }

    /**
     * 载入预制信息
     *
     * @return 预制信息
     */
    private static Settings loadSettings() {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        File file = null;
        FileInputStream is = null;
        InputStreamReader input = null;
        try {
            file = new File(config.getWorkDirectory() + AppConstant.SETTINGS_PROPERTY_PATH);
            if (file.exists()) {
                Properties ps = new Properties();
                is = new FileInputStream(file);
                // Reading through a UTF-8 reader rather than passing the stream to Properties.load
                // lets non-Latin-1 text load correctly, since the stream overload assumes
                // ISO-8859-1.
                input = new InputStreamReader(is, "UTF-8");
                ps.load(input);
                Settings settings = new Settings();
                // Missing keys fall back to an empty address and a false force flag.
                String serverIP = ps.getProperty("server.ip", "");
                settings.setServerIP(serverIP);
                String isForceServerIP = ps.getProperty("server.ip.force", "false");
                try {
                    settings.setForceServerIP(Boolean.parseBoolean(isForceServerIP));
                } catch (Exception e) {
                    //ignore
                }
                return settings;
            }
        } catch (Exception e) {
        } finally {
            // Any exception while opening or parsing is swallowed and ends in the null return
            // below; each stream is closed in its own try, so a failure closing one still lets the
            // other close.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 删除预制信息
     */
    private static void deleteSettings() {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        File file = new File(config.getWorkDirectory() + AppConstant.SETTINGS_PROPERTY_PATH);
        if (file.exists()) {
            file.delete();
        }
    }
}
