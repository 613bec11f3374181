/*
 * Fetches this device's sync group from the server once per start and saves the result in the
 * "syncGroup" shared preferences. start opens the preferences and launches a worker thread that
 * queries by device id. The worker clears the preferences when the group is empty, or else writes
 * this device's id and state plus the id of the entry whose state is "m". output and outputLog
 * send messages to both logcat and the LogManager under the class tag.
 */
package cn.renleno.www.player.service.routines;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.renleno.www.models.syncgroup.SyncGroupModel;
import cn.renleno.www.models.syncgroup.SyncGroupSecondModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.routines.remote.PlayerService;

import java.util.List;

public class SyncGroupRoutine implements IRoutine {

    private String tag = SyncGroupRoutine.class.getSimpleName();
    private ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
    private ServerManager server = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
    private Context context;
    private static final String PREFERENCES_NAME = "syncGroup";
    private SharedPreferences preferences;

    private SyncGroupThread syncGroupThread;

    @Override
    public void start() {
        // The context must be set before the thread is created, because the thread's deviceId
        // field is read from it at construction.
        context = application.getContext();
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        syncGroupThread = new SyncGroupRoutine.SyncGroupThread();
        syncGroupThread.start();
    }

    @Override
    public void stop() {
        // Requires a prior start, otherwise syncGroupThread is null. The worker makes a single
        // request, so there is no loop for the interrupt to end.
        syncGroupThread.requestStop();
        syncGroupThread = null;
    }

    public void  output (String message) {
        Log.d(tag, message); ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log(tag, message);
    }

    /**
     * Lets other parts (face recognition) write to the same log.
     */
    public static void outputLog(String message) {
        String tag = SyncGroupRoutine.class.getSimpleName();
        Log.d(tag, message); ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log(tag, message);
    }
    private class SyncGroupThread extends Thread {

        /**
         * Read once when the thread object is built, using the context that start just assigned.
         */
        private String deviceId =  SystemService.getDeviceId(context);
        public SyncGroupThread() {
            super("SyncGroupThread");
        }

        public synchronized void requestStop() {
            interrupt();
        }
        @Override
        public void run() {
            try {
                getSyncGroupInfo();
            } catch (Exception e) {
                // Any exception is logged to both logs and the thread ends. The preferences are
                // committed only if the fetch and the loop complete.
                PlayerLogWriter.getLogWriter().log( e);
                output(e.toString());
            }
        }

        // Stores this device's group state and the master device id in the preferences
        private void getSyncGroupInfo() throws InterruptedException {
            PlayerService search = new PlayerService(server.getWebDataPageUrl());
            String url = server.getWebDataPageUrl() + "?responderId=sycgroup&action=findplayersbydeviceId&deviceId=";
            SyncGroupModel syncGroup = search.SyncGroupFindByDeviceId(url, deviceId);
            List<SyncGroupSecondModel> info = syncGroup.getSecond();
            SharedPreferences.Editor edit = preferences.edit();

            // An empty group wipes every stored key, so readers see no group at all.
            if(info.size() == 0) {
                edit.clear();
                edit.commit();
            } else {
                // Keys are overwritten here but not cleared, so a value from an earlier run
                // survives unless this response replaces it. With several "m" entries, the last
                // one wins. Example: deviceId A with entries (A, "s") and (B, "m") stores
                // deviceId=A, state=s and sDeviceId=B.
                for (SyncGroupSecondModel metadata : info) {
                    String getDeviceId = metadata.getDeviceId();
                    String state = metadata.getState();
                    if(getDeviceId.equals(deviceId)) {
                        edit.putString("deviceId", deviceId);
                        edit.putString("state", state);
                    }
                    if(state.equals("m")){
                        edit.putString("sDeviceId", getDeviceId);
                    }
                }
                // commit writes synchronously on this worker thread.
                edit.commit();
            }
            return;
        }
    }
}
