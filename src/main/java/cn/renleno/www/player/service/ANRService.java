/*
 * A service that copies the system ANR trace file into a crash folder on external storage.
 * onCreate starts one background thread that wakes every 5 seconds. Each onStartCommand raises a
 * flag, and the next wake-up makes a single copy and lowers it. The target folder is built from a
 * "mount" path kept in the "player" shared preferences. No copy is made when storage is not
 * mounted or no path is stored. onDestroy asks the thread to stop and interrupts it.
 */
package cn.renleno.www.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import cn.renleno.www.player.global.util.PlayerLogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * anr（application not response）service
 */

public class ANRService extends Service {

    private static final String TAG = "ANRServiceCrashHandler";
    private ANRServiceThread anrServiceThread;

    public static final String ANRSAVE="cn.renleno.www.player.service.ANRService";

    /**
     * A 14-digit, second-resolution timestamp used in each copy's file name. It is only used from
     * the worker thread.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Starts the worker at most once per service instance.
        if (anrServiceThread == null) {
            Log.d(TAG, "ANRService：" + android.os.Process.myPid());
            anrServiceThread = new ANRServiceThread(getApplicationContext());
            anrServiceThread.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request only marks a copy as pending. Several requests within one 5-second
        // wait lead to a single copy.
        if (anrServiceThread != null) {
            anrServiceThread.setIsStart(true);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (anrServiceThread != null) {
            anrServiceThread.requestStop();
            anrServiceThread=null;
        }
    }

    private class ANRServiceThread extends Thread {

        private boolean isStart = false;
        private volatile boolean stopRequested = false;
        /**
         * A single permit, held for the length of each copy.
         */
        private Semaphore sendSemaphore = new Semaphore(1);
        private Context context;

        ANRServiceThread(Context context) {
            super("ANRServiceThread");
            this.context = context;
        }

        /**
         * Sets the stop flag and interrupts. A thread asleep returns at once; otherwise it leaves
         * at the next loop check.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            isStart = false;
            interrupt();
        }

        void setIsStart(boolean isStart) {
            this.isStart = isStart;
        }

        public void run() {
            while (!stopRequested) {
                try {
                    // The sleep sets the polling interval. An interrupt during the sleep ends the
                    // thread.
                    sleep(5000);
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    return;
                }
                try {
                    if (isStart) {
                        sendSemaphore.acquire();
                        boolean result = copyAnrFile("/data/anr/traces.txt", context);
                        sendSemaphore.release();
                        Log.d(TAG, "result: " + result);
                        // The flag is lowered even when the copy returned false, so a failed copy
                        // waits for the next start command.
                        isStart = false;
                        PlayerLogWriter.getLogWriter().log("Anr拷贝---result：" + result);
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    private boolean copyAnrFile(String fileName, Context context) {
        boolean result = false;
        try {
            File file = new File(fileName);
            // Returns false when the trace path is missing or is not a regular file.
            if (!file.isFile()) {
                return result;
            }

            FileInputStream fileInputStream = new FileInputStream(file);
            String time = formatter.format(new Date());
            String fileNamePath = "debug-" + time + "ANR-Crash.txt";
            String path;
            String wd;

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //有外置扩展卡
                wd = getWorkDirectory(context);
                // A bare "/southwingplayer" means the "mount" preference was empty. Null or empty
                // means there was no context or reading the preferences failed.
                if (wd == null || wd.equals("") || wd.equals("/southwingplayer")) return result;
                // For example, a mount of "/storage/usb" gives
                // "/storage/usb/southwingplayer/debug/Crash/".
                path = wd + "/debug/Crash/";
            } else {
                //没有外置扩展卡
                return result;
            }
            Log.d(TAG, "path:" + path);
            PlayerLogWriter.getLogWriter().log("path:" + path);
            File dir = new File(path);
            if (!dir.exists()) {
                // The mkdirs result is not checked. If the folder cannot be made, opening the
                // output stream throws, and the catch returns false.
                dir.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(path + fileNamePath);
            int len;
            // Copies in 80 KB chunks, writing only the bytes each read returned.
            int size = 80 * 1024;
            byte[] b = new byte[size];//设置为80K字节
            while ((len = fileInputStream.read(b)) != -1) {
                fos.write(b, 0, len);
            }
            fos.flush();
            fos.close();
            fileInputStream.close();
            // Reached only after the whole file was written and both streams closed.
            result = true;
        } catch (Exception e) {
            Log.d(TAG, "an error occured while writing file...", e);
            PlayerLogWriter.getLogWriter().log(e);
        }
        return result;
    }


    /**
     * Returns null when the context is null or reading the preferences throws. Otherwise it
     * returns the stored "mount" value, "" by default, with "/southwingplayer" appended.
     */
    private String getWorkDirectory(Context context) {
        String workDirectory = null;
        if (context != null) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("player", Context.MODE_PRIVATE);
                workDirectory = sharedPreferences.getString("mount", "") + "/southwingplayer";
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
        return workDirectory;
    }
}
