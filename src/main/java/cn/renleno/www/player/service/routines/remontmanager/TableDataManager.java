/*
 * Caches data tables keyed by src and mirrors each as a serialized .t file in the work directory's
 * table folder. loadLocal reads unexpired files once per instance. getTable registers an unknown
 * src with a null entry, and loadData, no more than every two hours, downloads every registered
 * src again and rewrites its file.
 */
package cn.renleno.www.player.service.routines.remontmanager;

import cn.renleno.www.models.base.table.SWDataTableModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.routines.remote.TableService;
import cn.renleno.www.player.utils.SerializeUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class TableDataManager {
    private boolean localLoaded = false;
    private HashMap<String,SWDataTableModel> tables = new HashMap<>();
    private String localDir = "";
    /**
     * Starts at the epoch, so the first loadData call always loads.
     */
    private Date lastupdateTime = new Date(0);

    public TableDataManager() {
        String workDirectory = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory();
        localDir = workDirectory + "/table";
    }

    public void loadData() throws InterruptedException
    {
        Date now = new Date();
        // 7,200,000 ms is two hours. The timestamp is set only after loadRemote returns, so an
        // exception from it lets the next call retry at once.
        if(now.getTime() - lastupdateTime.getTime() >= (3600 * 2 * 1000)) {
            loadLocal();
            loadRemote();
            lastupdateTime = new Date();
        }
    }

    /**
     * The localLoaded flag is set even when the folder is missing, so the scan runs at most once
     * per instance.
     */
    public void loadLocal()
    {
        if(!localLoaded)
        {
            File f = new File(localDir);
            if(!f.isDirectory())
            {
                f.delete();
            }
            if(f.exists())
            {
                File [] files = f.listFiles();
                for (File file:files) {
                    // Files without the .t suffix are deleted, as are tables that fail to
                    // deserialize or whose deadline has passed. The rest are keyed by their src.
                    if(!file.getAbsolutePath().endsWith(".t"))
                    {
                        file.delete();
                    }
                    else {
                        SWDataTableModel model = SerializeUtil.deserialize(file.getAbsolutePath(),SWDataTableModel.class);
                        Date now = new Date();
                        if(model == null || now.after(model.getDeadline()))
                        {
                            file.delete();
                        }
                        else {
                            tables.put(model.getSrc(),model);
                        }
                    }
                }
            }
            localLoaded = true;
        }
    }

    public void loadRemote() throws InterruptedException
    {
        String url = ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).getWebUrl();
        TableService ts = new TableService(url);
        Set<String> keys = tables.keySet();
        for (String key:keys) {
            // A null reply keeps the cached table and its file. Replacing the value of an existing
            // key while iterating is not a structural change, so the loop can continue.
            SWDataTableModel ms = ts.FindBySrc(key);
            if(ms == null)
                continue;
            // The file name comes from the reply's src, while the map key is the requested src.
            // The file is written only if its canonical path lies inside localDir.
            String fileFullName = localDir + "/" + ms.getSrc() + ".t";
            if(isInLocalDir(fileFullName))
            {
                File f = new File(fileFullName);
                if(f.exists() && f.isFile())
                {
                    f.delete();
                }
                SerializeUtil.serialize(fileFullName, ms);
            }
            tables.put(key,ms);
        }
    }

    private boolean isInLocalDir(String fileFullName) {
        try {
            String base = new File(localDir).getCanonicalPath();
            String path = new File(fileFullName).getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A miss returns null but stores src with a null value, which makes the next loadRemote fetch
     * it. Repeated calls return null until that happens.
     */
    public SWDataTableModel getTable(String src) {
        SWDataTableModel model = null;
        if (tables.containsKey(src)) {
            model = tables.get(src);
        } else {
            tables.put(src, null);
        }
        return model;
    }
}
