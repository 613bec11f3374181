/*
 * Keeps an in-memory cache of advertisement lists keyed by id, each held in a DataPool that also
 * carries listeners, and mirrors each list as a serialized .ad file under the work directory's
 * advertisement/list folder. Ids enter the cache from the disk scan, from requestAdList, and from
 * requestProgram, which pulls them out of program JSON. loadRemontbyId is the one fetch path: it
 * seeds the pool from the cached value, asks the server whether the list changed since the pool's
 * update time, and on a change rewrites the file and updates the pool. loadData refreshes only
 * after two hours, first dropping pools with no listeners, then scanning disk once per instance,
 * then refreshing each remaining id.
 */
package cn.renleno.www.player.service.routines.remontmanager;

import cn.renleno.www.models.base.advertisement.AdvertisementListModel;
import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ElementDataHelper;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.RemoteDataRoutine.DataPool;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.routines.remote.AdvertisementService;
import cn.renleno.www.player.utils.SerializeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AdvertisementDateManager {
    private boolean localLoaded = false;
    /**
     * Keyed by advertisement list id. A pool whose isEmpty() is true makes loadRemontbyId download
     * unconditionally instead of first asking the server whether the list changed.
     */
    private HashMap<String, DataPool<AdvertisementListModel>> advertisementlists = new HashMap<>();
    /**
     * Starts at the epoch, so the first loadData call always passes the two-hour check. loadRemote
     * moves it to the current time.
     */
    private Date lastupdateTime = new Date(0);

    private String localDir = "";

    public AdvertisementDateManager() {
        String workDirectory = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory();
        localDir = workDirectory + "/advertisement/list";
    }

    public synchronized void loadData() throws InterruptedException {
        Date now = new Date();
        // 3600 * 2 * 1000 is 7,200,000 ms, or two hours; a call 90 minutes after the last remote
        // pass does nothing. Cleaning runs before loading, so idle pools and their files are gone
        // before loadRemote refreshes what is left.
        if (now.getTime() - lastupdateTime.getTime() >= (3600 * 2 * 1000)) {
            cleanUnuseAdData();
            loadLocal();
            loadRemote();
        }
    }

    /**
     * A non-directory at localDir is deleted, after which exists() is false and the scan is
     * skipped. localLoaded is set either way, so a missing folder is not looked at again by this
     * instance.
     */
    public void loadLocal() {
        if (!localLoaded) {
            File f = new File(localDir);
            if (!f.isDirectory()) {
                f.delete();
            }
            if (f.exists()) {
                File[] files = f.listFiles();
                for (File file : files) {
                    String fileFullName = file.getAbsolutePath();
                    if (!(fileFullName.endsWith(".ad") && fileFullName.length() >= 3)) {
                        file.delete();
                    } else {
                        AdvertisementListModel model = SerializeUtil.deserialize(file.getAbsolutePath(), AdvertisementListModel.class);
                        if (model == null) {
                            file.delete();
                        } else {
                            // For a new id the pool is created and filled, and the lines below
                            // then apply the same model again. For an id already present, they
                            // overwrite its data and update time with the file's.
                            if (!advertisementlists.containsKey(model.getId())) {
                                DataPool<AdvertisementListModel> newdatas = new DataPool<>();
                                newdatas.update(model);
                                newdatas.setUpdateTime(model.getUpdateTime());
                                advertisementlists.put(model.getId(), newdatas);
                            }
                            DataPool<AdvertisementListModel> olddatas = advertisementlists.get(model.getId());
                            olddatas.update(model);
                            olddatas.setUpdateTime(model.getUpdateTime());
                        }
                    }
                }
            }
            localLoaded = true;
        }
    }

    /**
     * Drops each pool with no listeners and deletes its file. Removal goes through the iterator,
     * because removing through the map while walking its key set would throw
     * ConcurrentModificationException.
     */
    public void cleanUnuseAdData()
    {
        Set<String> keys = advertisementlists.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            DataPool<AdvertisementListModel> pool = advertisementlists.get(key);
            if (pool.getlistenersize() == 0) {
                AdvertisementListModel data = pool.getData();
                File deletefile = new File(localDir + "/" + key + ".ad");
                // The file is deleted only if its canonical path lies inside localDir.
                if (deletefile.exists() && isInLocalDir(deletefile.getPath())) {
                    deletefile.delete();
                }
                iterator.remove();
            }
        }
    }

    /**
     * An interrupted fetch is logged and the loop moves on to the next id. lastupdateTime is
     * stamped even when some ids failed, so the next pass still waits two hours.
     */
    public void loadRemote() throws InterruptedException {
        ArrayList<AdvertisementListModel> admodellist = new ArrayList<>();
        Set<String> keyset = advertisementlists.keySet();
        for (String key : keyset) {
            AdvertisementListModel model = null;
            try {
                model = loadRemontbyId(key);
            } catch (InterruptedException e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            if (model != null) {
                admodellist.add(model);
            }
        }
        if (admodellist.size() > 0) {
            RoutineManager manager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
        }
        lastupdateTime = new Date();
    }

    /**
     * Ensures the disk has been scanned, then returns the pool's data. The id must already have a
     * pool, because the result of get is dereferenced directly; loadRemontbyId creates one before
     * calling here.
     */
    public synchronized AdvertisementListModel loadLocalbyId(String id) {
        synchronized (advertisementlists) {
            loadLocal();
            DataPool<AdvertisementListModel> m = advertisementlists.get(id);
            return m.getData();
        }
    }

    /**
     * Both this object and the map are locked. Java monitors are reentrant, so the nested call to
     * loadLocalbyId, which takes the same two locks, does not block.
     */
    public synchronized AdvertisementListModel loadRemontbyId(String id) throws InterruptedException {
        synchronized (advertisementlists) {
            if (!advertisementlists.containsKey(id)) {
                advertisementlists.put(id, new DataPool<AdvertisementListModel>());
            }

            DataPool<AdvertisementListModel> m = advertisementlists.get(id);

            // Re-applying the cached model and its update time makes the change check below
            // compare against the last known version.
            AdvertisementListModel localM = loadLocalbyId(id);
            if (localM != null) {
                m.update(localM);
                m.setUpdateTime(localM.getUpdateTime());
            }

            String url = ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).getWebUrl();
            AdvertisementService service = new AdvertisementService(url);

            ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            String deviceId = SystemService.getDeviceId(manager.getContext());

            boolean shouldCollect = false;
            // If the server reports no change, the list costs one check and no download.
            if (m == null || m.isEmpty()) {
                shouldCollect = true;
            } else {
                shouldCollect = service.IsAdvertisementListChanged(id, m.getUpdateTime());
            }

            if (shouldCollect) {
                AdvertisementListModel newM = service.requestAdvertisementListbyId(id, deviceId);
                if (newM != null) {
                    // The file is named by the requested id, the same key cleanUnuseAdData deletes
                    // by, and the old file is removed before writing. If the name resolves outside
                    // localDir (for example an id containing ../), nothing is written, but the
                    // pool is still updated in memory.
                    String fileFullName = localDir + "/" + id + ".ad";
                    if (isInLocalDir(fileFullName)) {
                        if (m != null) {
                            File f = new File(fileFullName);
                            if (f.exists() && f.isFile()) {
                                f.delete();
                            }
                        }
                        SerializeUtil.serialize(fileFullName, newM);
                    }
                    m.setUpdateTime(newM.getUpdateTime());
                    m.update(newM);
                    RoutineManager manager1 = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
                }
            }
            // finish is called whether or not a download happened. The returned value is the
            // pool's current data, which may be the cached one.
            m.finish();
            return m.getData();
        }
    }

    /**
     * Collects the distinct advertisement ids referenced by all programs, skipping entries with no
     * program object, then rebuilds the cache from only those ids.
     */
    public synchronized void requestProgram(ArrayList<ProgramSendModel> list) {
        synchronized (advertisementlists) {
            ArrayList<String> adIdlist = new ArrayList<>();
            for (ProgramSendModel programSendModel : list) {
                if (programSendModel.getProgram() != null) {
                    ElementData data = ElementDataHelper.parse(programSendModel.getProgram().getJson());
                    ArrayList<String> programadIdlist = ElementDataHelper.collectAdvertiseId(data);
                    for (String adId : programadIdlist) {
                        if (!adIdlist.contains(adId)) {
                            adIdlist.add(adId);
                        }
                    }
                }
            }
            // Clearing before fetching leaves the map holding only pools for ids in this list,
            // each recreated by loadRemontbyId.
            advertisementlists.clear();
            if (adIdlist.size() > 0) {
                //广告缓存
                ArrayList<AdvertisementListModel> admodellist = new ArrayList<>();
                for (String adId : adIdlist) {
                    AdvertisementListModel model = null;
                    try {
                        model = loadRemontbyId(adId);
                    } catch (InterruptedException e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    if (model != null) {
                        admodellist.add(model);
                    }
                }
                if (admodellist.size() > 0) {
                    RoutineManager manager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
                }
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved. Requiring a
     * separator after the base rejects localDir itself and sibling folders that share its prefix;
     * for example, base /w/advertisement/list rejects /w/advertisement/listX/a.ad. An IOException
     * counts as outside, so callers skip the file operation.
     */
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
     * Returns true even when the id has no pool. It returns false only if removal throws, and that
     * exception is logged.
     */
    public synchronized boolean removeListener(String advertisementId, IDataProvider.onFinishListener<AdvertisementListModel> listener) {
        boolean result = false;
        try {
            if (advertisementlists.containsKey(advertisementId)) {
                advertisementlists.get(advertisementId).removelistener(listener);
            }
            result = true;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return result;
    }

    /**
     * The listener is added before fetching, so the pool already holds it when loadRemontbyId
     * calls finish. A registered listener also keeps the pool from being dropped by
     * cleanUnuseAdData. Any exception, including interruption, is logged and reported as false.
     */
    public synchronized boolean requestAdList(String advertisementId, IDataProvider.onFinishListener<AdvertisementListModel> listener) {
        boolean result = false;
        try {
            if (!advertisementlists.containsKey(advertisementId)) {
                advertisementlists.put(advertisementId, new DataPool<>());
            }
            advertisementlists.get(advertisementId).addlistener(listener);
            loadRemontbyId(advertisementId);
            result = true;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return result;
    }
}
