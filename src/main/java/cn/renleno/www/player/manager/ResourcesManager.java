/*
 * Checks and deletes files under the configured work directory. It builds each full path by
 * joining that directory and a caller-supplied relative path as plain strings. Empty paths and I/O
 * exceptions return false after logging.
 */
package cn.renleno.www.player.manager;

import android.text.TextUtils;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.io.File;

public class ResourcesManager extends Manager {

    private static final String tag = ResourcesManager.class.getSimpleName();
    private String localPath;
    /**
     * Reads the work directory once, so later configuration changes are not seen. The
     * configuration manager must already be registered when this is constructed.
     */
    public ResourcesManager(){
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        localPath =  configurationManager.getWorkDirectory();
    }

    /**
     * if a file is exist
     */
    public boolean isExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Plain concatenation adds no separator; for example, "/data/w/" and "a.mp4" give
        // "/data/w/a.mp4".
        String filepath = localPath + path;
        try {
            File file = new File(filepath);

            return file.exists();

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);

        }
        return false;
    }

    /**
     * delete a file
     */
    public boolean deleteResource(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String filepath = localPath + path;
        try {
            File file = new File(filepath);

            if (file.exists()) {
                return file.delete();
            }

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);

        }
        return false;
    }

}
