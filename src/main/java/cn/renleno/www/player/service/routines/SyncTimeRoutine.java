/*
 * Keeps the device clock in line with the server. A worker thread asks the server for its time in
 * a fixed text format, parses it and hands the result to SystemService.setTime. It then sleeps ten
 * minutes and repeats until stop is requested.
 */
package cn.renleno.www.player.service.routines;

import android.content.Context;
import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.routines.remote.PlayerService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncTimeRoutine implements IRoutine {
    private String tag = SyncTimeRoutine.class.getSimpleName();
    private ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
    private ServerManager server = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
    private Context context;


    private SyncTimeThread syncTimeThread;
    private  String  syncTime , dfformat ;

    @Override
    public void start() {
        context = application.getContext();

        try {
            // Sleeping 0 ms adds no delay before the worker starts.
            Thread.sleep(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        syncTimeThread = new SyncTimeRoutine.SyncTimeThread();
        syncTimeThread.start();
    }

    @Override
    public void stop() {
        syncTimeThread.requestStop();
        syncTimeThread = null;
    }

    public void  output (String message) {
        Log.d(tag, message); ((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log(tag, message);
    }
    private class SyncTimeThread extends Thread {
        private volatile boolean stopRequested = false;
        /**
         * 600,000 ms, which is ten minutes between requests.
         */
        private int interval = 600000;
        public SyncTimeThread() {
            super("SyncTimeThread");
        }
        public synchronized void requestStop() {
            stopRequested = true;
            // The flag ends the loop and the interrupt wakes a pending sleep. If the thread is in
            // the middle of a request, the interrupt status makes the next sleep throw at once, so
            // the loop exits without waiting ten minutes.
            interrupt();
        }
        @Override
        public void run() {
            while (stopRequested == false) {
                try {
                    // A failed request is logged, and the loop still sleeps and retries, so one
                    // error does not stop syncing.
                    getSyncTime();
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log( e);
                    output(e.toString());
                }
                try {
                    sleep(interval);
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log( e);
                }
            }
        }

        // Fetches the server time and applies it to the device clock
        private void getSyncTime() throws InterruptedException {
            PlayerService search = new PlayerService(server.getWebDataPageUrl());
            String url = server.getWebDataPageUrl() + "?responderId=bsconfig&action=servertime&dtformat=";

            dfformat = "yyyy-MM-dd/HH:mm:ss";
            syncTime = search.SyncTimeFindByDtformat(url, dfformat);
            // The parser uses the device's default time zone, so the server string is read as
            // local time.
            SimpleDateFormat formatter = new SimpleDateFormat(dfformat);
            try {
                Date dt = formatter.parse(syncTime);
                // The current clock reading is passed to SystemService.setTime alongside the
                // parsed server time.
                SystemService.setTime(context, dt, System.currentTimeMillis());
            } catch (ParseException e) {
                // A string that does not match the pattern only prints a stack trace and leaves
                // the clock unchanged.
                e.printStackTrace();
            }
            return;
        }
    }
}
