/*
 * Sends name and value state reports for this device to the server on a background HandlerThread.
 * The constructor reads the context, server manager and device id and starts the thread.
 * uploadState posts a message, and the handler reads the server URL and sends one
 * PlayerAttributeModel through PlayerService. A failed send reposts itself every three minutes
 * until it succeeds or is replaced. quitStateReportThread stops the thread's looper.
 */
package cn.renleno.www.player.global.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import cn.renleno.www.models.base.db.PlayerAttributeModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.routines.remote.PlayerService;

import java.util.ArrayList;

public class ReportStateUtil {

    private Context context;
    private ServerManager serverManager;
    private String url;
    private String deviceId;
    private String name;
    private String value;
    private HandlerThread stateReportThread;
    private StateHandler stateHandler;

    public ReportStateUtil() {
        ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        context = applicationStateManager.getContext();
        serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);

        deviceId = SystemService.getDeviceId(context);

        // Background priority keeps report network calls from competing with foreground work.
        stateReportThread = new HandlerThread("StatuReportThread", Process.THREAD_PRIORITY_BACKGROUND);
        stateReportThread.start();
        // Binding the handler to this thread's looper puts every message and retry on the
        // background thread.
        stateHandler = new StateHandler(stateReportThread.getLooper());
    }

    /**
     * The pair travels in the message and is copied into the fields on the background thread, so
     * each call is sent whole and a retry sends the newest pair.
     */
    public void uploadState(String name, String value) {
        stateHandler.obtainMessage(0, new String[]{name, value}).sendToTarget();
    }

    public void quitStateReportThread() {
        if (stateReportThread != null) {
            // quit discards pending messages, including any queued retry.
            stateReportThread.quit();
        }
    }


    class StateHandler extends Handler {

        ReportStateRunnable runnable;

        public StateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            name = ((String[]) msg.obj)[0];
            value = ((String[]) msg.obj)[1];
            try {
                // If interrupted, url keeps its previous value, null before any successful read.
                url = serverManager.getWebDataPageUrl();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Drops any pending retry, so only one report is queued at a time. The report runs
            // here, before the next call's message replaces the pair.
            if (runnable != null) {
                stateHandler.removeCallbacks(runnable);
            }
            runnable = new ReportStateRunnable();
            // The first attempt runs directly on the handler thread; only retries go through
            // postDelayed.
            runnable.run();
        }

        class ReportStateRunnable implements Runnable {
            @Override
            public void run() {
                ArrayList<PlayerAttributeModel> attrs = new ArrayList<>();
                PlayerAttributeModel attr = new PlayerAttributeModel();
                PlayerService playerService = new PlayerService(url);

                attr.setName(name);
                attr.setValue(value);
                attrs.add(attr);
                boolean ret = playerService.UpdateAttribute(deviceId, attrs);

                if (!ret) {
                    // Retries after 180000 ms (3 × 60 × 1000). The runnable reads the fields when
                    // it runs, so a retry also uses the latest URL.
                    stateHandler.postDelayed(runnable, 3 * 60 * 1000);
                }
            }
        }
    }
}
