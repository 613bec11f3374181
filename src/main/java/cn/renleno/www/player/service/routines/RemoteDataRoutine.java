/*
 * Refreshes remote data on demand. The weather, advertisement-list and table getters each set an
 * exist flag, and a worker thread reloads each flagged manager and clears its flag. The thread
 * waits for the server manager's web readiness before each pass and sleeps 30 seconds between
 * passes, so a data set is refreshed only if something read it since the last pass. start must run
 * before the manager-backed methods, because it creates the managers and the thread; stop
 * interrupts the thread and joins it. Queue, real-data and access-card calls go straight to their
 * managers without a flag, and DataPool holds one cached value with its update time and listeners.
 */
package cn.renleno.www.player.service.routines;

import android.util.Log;

import cn.renleno.www.models.base.advertisement.AdvertisementListModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.base.table.SWDataTableModel;
import cn.renleno.www.models.base.weather.CurrentWeatherModel;
import cn.renleno.www.models.base.weather.WeatherModel;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.remontmanager.AccessCardDataManager;
import cn.renleno.www.player.service.routines.remontmanager.AdvertisementDateManager;
import cn.renleno.www.player.service.routines.remontmanager.QueueDataManager;
import cn.renleno.www.player.service.routines.remontmanager.RealDataManager;
import cn.renleno.www.player.service.routines.remontmanager.TableDataManager;
import cn.renleno.www.player.service.routines.remontmanager.WeatherDataManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemoteDataRoutine implements IRoutine {
    private String tag = RemoteDataRoutine.class.getSimpleName();
    private RequestThread thread;
    private AdvertisementDateManager advertisementManager;
    private TableDataManager tableDataManager;
    private QueueDataManager queueDataManager;
    private RealDataManager realDataManager;
    private AccessCardDataManager accessCardDataManager;

    private WeatherDataManager weatherdataManager;
    /**
     * Each flag means data of that kind was read since the last worker pass; RequestThread reloads
     * only the flagged kinds and then clears their flags.
     */
    private boolean existWeatherView = false;
    private boolean existadView = false;
    private boolean existTableView = false;
    private boolean existqueueView = false;

    @Override
    public void start() {
        // Every manager is created here, so a getter called before start dereferences null and
        // throws.
        weatherdataManager = new WeatherDataManager();
        advertisementManager = new AdvertisementDateManager();
        tableDataManager = new TableDataManager();
        queueDataManager = new QueueDataManager();
        realDataManager = new RealDataManager();
        accessCardDataManager = new AccessCardDataManager();

        thread = new RequestThread();
        thread.start();
    }

    @Override
    public void stop() {
        // requestStop sets the stop flag and interrupts, which wakes the thread from a sleep or an
        // interruptible wait; join then blocks until run returns. Calling this before start
        // throws, because thread is still null.
        thread.requestStop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Dropping the reference lets a later start build a fresh thread; a second stop without a
        // new start would hit null.
        thread = null;
    }

    /**
     * Only the flag is set here; the reload it triggers happens later on the worker thread, not in
     * this call.
     */
    public List<WeatherModel> getWeather(String cityid) {
        existWeatherView = true;
        return weatherdataManager.getWeather(cityid);
    }

    public CurrentWeatherModel getCurrentWeather(String cityid) {
        existWeatherView = true;
        return weatherdataManager.getCurrentWeather(cityid);
    }

    /**
     * Unlike the weather getters, this does not set the weather flag.
     */
    public void initWeather(List<String> cityids) {
        weatherdataManager.init(cityids);
    }

    /**
     * Also flags advertisements, so the next worker pass calls loadData on the advertisement
     * manager.
     */
    public boolean requestAdvertisementList(String gameid, IDataProvider.onFinishListener<AdvertisementListModel> listener) {
        existadView = true;
        return advertisementManager.requestAdList(gameid, listener);
    }

    /**
     * The remote load runs on the caller's thread; an interrupt during it is only logged.
     */
    public void SynchronizeAdList() {
        try {
            advertisementManager.loadRemote();
        } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    public void requestProgramAdvertisement(ArrayList<ProgramSendModel> req) {
        advertisementManager.requestProgram(req);
    }

    public boolean removeAdlistener(String adid, IDataProvider.onFinishListener<AdvertisementListModel> listener) {
        return advertisementManager.removeListener(adid, listener);
    }

    public SWDataTableModel getTable(String tableid) {
        existTableView = true;
        return tableDataManager.getTable(tableid);
    }

    /**
     * Flags queue data as in use and asks the server for this device's queue entries.
     */
    public QueueModel[] getQueueInfo(String deviceid) throws Exception {
        existqueueView = true;
        return queueDataManager.requestQueueModelsByDeviceid(deviceid);
    }

    /**
     * Tells the server that the entries with these ids were received.
     */
    public boolean setQueueDataState(List<String> ids) {
        return queueDataManager.setSendState(ids);
    }

    /**
     * Real data: one record by its data id; setRealDataState tells the server it was received.
     */
    public RealDataModel getRealData(String dataid) throws Exception {
        return realDataManager.requestRealDataModelByDataId(dataid);
    }

    public boolean setRealDataState(String dataid) throws Exception {
        return realDataManager.setRealDataStateByDataId(dataid);
    }

    /**
     * The access-card data of this device.
     */
    public String getAccessCardInfo(String deviceid) throws Exception {
        return accessCardDataManager.requestAccessCardDataByDeviceid(deviceid);
    }

    /**
     * A downloaded weixin file: its name goes to the player window as a weixin setdata action
     * (sent to every top-level element).
     */
    public void SynchronizeWeixin(String name) {
        ActionData data = new ActionData();
        data.set(ActionData.ACT, ActionData.ACT_SETDATA);
        data.set(ActionData.ACT_TYPE, ActionData.TYPE_WEIXIN);
        data.set(ActionData.DATA, name);
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).getPlayerWindow().changeData(data);
    }

    /**
     * Holds one value of type E, the time it was stored and the listeners to tell. updateTime
     * starts at the epoch, Date(0), and update does not change it, so callers set it with
     * setUpdateTime.
     */
    public static class DataPool<E> {
        private E data;
        private Date updateTime = new Date(0);

        public void update(E data) {
            this.data = data;
        }

        private ArrayList<IDataProvider.onFinishListener<E>> listeners = new ArrayList<IDataProvider.onFinishListener<E>>();

        public int getlistenersize() {
            return listeners.size();
        }

        public void addlistener(IDataProvider.onFinishListener<E> listener) {
            // contains compares with equals, so adding the same listener twice keeps only one
            // entry.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removelistener(IDataProvider.onFinishListener<E> listener) {
            // Removes the first equal listener; removing one that is not registered does nothing.
            listeners.remove(listener);
        }

        public void setUpdateTime(Date date) {
            updateTime = date;
        }

        public Date getUpdateTime() {
            return updateTime;
        }

        public E getData() {
            return data;
        }

        /**
         * True until a non-null value is stored, and true again after update(null).
         */
        public boolean isEmpty() {
            return data == null;
        }

        /**
         * Calls each listener in the order it was added, passing the current data, which may be
         * null; listeners stay registered afterwards.
         */
        public void finish() {
            for (IDataProvider.onFinishListener<E> l : listeners) {
                l.onFinished(data);
            }
        }
    }

    private class RequestThread extends Thread {
        public RequestThread() {
            super("RemoteDataRoutine.RequestThread");
        }

        /**
         * volatile, so a stop set on the caller's thread is seen by the loop check in run.
         */
        private volatile boolean stopRequested = false;

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            while (!stopRequested) {
                // A fixed 30 000 ms pause follows every pass, whether it succeeded or failed.
                int interval = 30000;
                try {
                    ServerManager sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
                    // This wait can throw InterruptedException when stop interrupts the thread,
                    // which ends the loop below.
                    sm.waitWebReady(0);
                    if (existWeatherView) {
                        weatherdataManager.loadData();
                        // The flag is cleared only after loadData returns; if loadData throws, the
                        // flag stays set and the next pass tries again.
                        existWeatherView = false;
                    }
                    if (existadView) {
                        advertisementManager.loadData();
                        existadView = false;
                    }
                    if (existTableView) {
                        tableDataManager.loadData();
                        existTableView = false;
                    }
                } catch (InterruptedException ie) {
                    PlayerLogWriter.getLogWriter().log(ie);
                    break;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    output(e.toString());
                }

                try {
                    // An interrupt during this sleep also ends the loop, which is how stop ends a
                    // thread that is waiting here.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    break;
                }
            }
            output("ValidateThread thread end");
        }
    }

    /**
     * Writes each message both to logcat and to the LogManager under this class's tag.
     */
    private void output(String output) {
        Log.d(tag, output);
        LogManager log = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        log.log(tag, output);
    }
}
