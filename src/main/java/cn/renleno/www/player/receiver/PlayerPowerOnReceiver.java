/*
 * Starts the player activity once after a boot or audio-becoming-noisy broadcast, and keeps the
 * size-capped plain-text run log that other receivers also write to. Each broadcast restores the
 * saved volume. The first matching broadcast in the process sets isReceiveOne and schedules a
 * Timer task after a delay. That task runs AsyncTaskRunPlayer, whose onPostExecute sets isRunning,
 * launches PlayerActivity when needed and cancels the timer. The two static flags, checked under
 * the class lock, make later broadcasts do nothing beyond logging and the volume restore.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.renleno.www.constant.TVPlayerType;
import cn.renleno.www.player.activity.PlayerActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.services.command.VolumeService;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.PackageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerPowerOnReceiver extends BroadcastReceiver {
    final static String action_boot = "android.intent.action.BOOT_COMPLETED";
    final static String action_media = "android.media.AUDIO_BECOMING_NOISY";
    /**
     * Delays before launching, in milliseconds: 15 s after boot and 25 s after the noisy
     * broadcast. Both drop to 1 s on boards where BaseBoard.isDiNeiKe() holds.
     */
    private static long boot_waitting_time = 15 * 1000;
    private static long noisy_waitting_time = 25 * 1000;
    /**
     * Static and volatile so they hold across receiver instances and threads. isRunning is set
     * once the launch task finishes, and isReceiveOne once a launch has been scheduled.
     */
    private static volatile boolean isRunning = false;
    private static volatile boolean isReceiveOne = false;
    private ConfigurationManager config;
    private Timer runtimer;
    private AsyncTaskRunPlayer atrp;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println(" === Receiver === "+ getClass().getSimpleName());
        // The class lock serializes concurrent broadcasts, so only one of them can pass the
        // isReceiveOne check and schedule a launch.
        synchronized (PlayerPowerOnReceiver.class) {
            try {
                log("启动Player:" + PackageUtil.getVersionName(context, "cn.renleno.www.player"), context);
                log("开始进入cn.renleno.www.player.receiver.PlayerPowerOnReceiver.onReceive"
                        + intent.getAction(), context);
            } catch (Exception e) {
            }
            try {
                config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
                // A stored value of -1 is skipped and leaves the system volume unchanged. This
                // step runs on every broadcast, even after the player has launched.
                int volume = config.getCurrentVolume(context);
                if (volume != -1) {
                    VolumeService.setVolume(volume, context);
                }
            } catch (Exception e) {
            }

            if (isRunning) {
                return;
            }

            if (!isReceiveOne
                    &&(intent.getAction().equals(action_media)
                    || intent.getAction().equals(action_boot))) {
                isReceiveOne = true;
                final Context ct = context;
                // Any timer from an earlier schedule on this instance is cancelled first, so only
                // one launch task stays pending.
                if(runtimer!=null){
                    try{
                        runtimer.cancel();
                        runtimer.purge();
                        runtimer = null;
                    }catch (Exception e){}
                }
                runtimer = new Timer();
                try{
                    // This overwrites the static delays, so the shorter value stays for the rest
                    // of the process.
                    if(BaseBoard.isDiNeiKe()){
                        noisy_waitting_time = 1000;
                        boot_waitting_time = 1000;
                    }
                }catch (Exception e){

                }
                if (intent.getAction().equals(action_media)) {
                    try {
                        log("==cn.renleno.www.player.receiver.PlayerPowerOnReceiver.onReceive=="
                                + action_media, context);
                    } catch (Exception e) {
                    }

                    // The TimerTask runs on the Timer's own thread, and the AsyncTask then carries
                    // the launch into onPostExecute.
                    runtimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            atrp = new AsyncTaskRunPlayer();
                            atrp.execute(ct);
                        }
                    }, noisy_waitting_time);
                } else {
                    try {
                        log("==cn.renleno.www.player.receiver.PlayerPowerOnReceiver.onReceive=="
                                + action_boot, context);
                    } catch (Exception e) {
                    }
                    runtimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            atrp = new AsyncTaskRunPlayer();
                            atrp.execute(ct);
                        }
                    }, boot_waitting_time);
                }
                try {
                    // Marks that a power event was seen; it is the same flag the shutdown receiver
                    // sets.
                    TVPlayerType.PLAYER_POWERONOROFF = true;
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * doInBackground only checks that a Context was passed, and the real work happens in
     * onPostExecute. For example, execute(ct) yields true, while execute() with no argument yields
     * false and nothing starts.
     */
    class AsyncTaskRunPlayer extends AsyncTask<Context, Integer, Boolean> {
        private Context context;

        @Override
        protected Boolean doInBackground(Context... params) {
            if (params != null && params.length != 0) {
                context = params[0];
            }
            return context != null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Set before the launch check, so later broadcasts return early even when no
                // activity is started here.
                isRunning = true;
                String homePacekage = null;
                String playerPackage = "cn.renleno.www.player";
                try {
                    homePacekage = PackageUtil.getHomePackage(context);
                } catch (Exception e) {
                }
                int res = PackageUtil.isAppAlive(context, playerPackage);
                // Starts the activity only when isAppAlive reports 0 and the player is not itself
                // the home app. NEW_TASK is required when starting an activity from a non-activity
                // Context.
                if (res == 0 && !playerPackage.equals(homePacekage)) {
                    Intent i = new Intent(context, PlayerActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                try {
                    log("PlayActivity==cn.renleno.www.player.receiver.PlayerPowerOnReceiver.onReceive.AsyncTaskRunPlayer.onPostExecute",
                            context);
                } catch (Exception e) {
                }
                // The launch step is done, so the timer and its thread are released.
                if (runtimer != null) {
                    runtimer.purge();
                    runtimer.cancel();
                    runtimer = null;
                }
                if (atrp != null) {
                    atrp = null;
                }
            }
        }
    }

    private static String getStorageDirectory(Context context) {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);
        // Run logs live under the configured work directory, in debug/RunLog.
        return config.getWorkDirectory() + "/debug/RunLog";
    }

    public static String getTime() {
        Date d = new Date();
        String date =DateUtil.getDateFormat( "yyyy-MM-dd HH:mm:ss",d);

        return date;
    }

    /**
     * Appends one line to debug-new.txt: a timestamp, tab separators, the message and a CRLF
     * ending. An empty message or a missing RunLog directory writes nothing, because the directory
     * is never created here. All errors are swallowed.
     */
    public static void log(String msg, Context context) {
        File mLog = null;
        FileOutputStream fos = null;
        boolean noclosed = false;
        try {
            if (TextUtils.isEmpty(msg)) {
                return;
            }

            String path = getStorageDirectory(context);

            mLog = new File(path);
            if (!mLog.exists()) {
                return;
            }
            // Set once the directory is confirmed, so the finally block flushes and closes only
            // when a stream may have been opened.
            noclosed = true;
            path = path + "/debug-new.txt";
            mLog = new File(path);
            if(mLog.exists()){
                long len = mLog.length();
                // Past 2 MiB (2,097,152 bytes) the file is deleted and the append below starts a
                // new one, so the log never grows far beyond that size.
                if(len>1024*1024*2){//循环覆盖文件
                    mLog.delete();
                }
            }
            fos = new FileOutputStream(mLog, true);
            String line = getTime() + "\t\tRunLog\t\t" + msg
                    + "\r\n";
            fos.write(line.getBytes("UTF-8"));
        } catch (Exception e) {
        } finally {
            if (!(noclosed && fos != null))
                return;
            try {
                fos.flush();
            } catch (IOException e2) {
            }
            try {

                fos.close();
            } catch (IOException e) {
            }
        }
    }
}
