/*
 * Abstract crash handler that init installs as the process-wide uncaught exception handler,
 * keeping the previous handler in defaultExceptionHandler for subclasses. Subclasses implement
 * uncaughtException and can use the helpers here: collectDeviceInfo fills the shared infos map,
 * saveCrashInfo2File writes that map plus the stack traces to a timestamped file, and
 * outApplication stops the player service and kills the process. It also holds an ANR watcher on
 * /data/anr: a written trace file triggers filiterANR, which at most once per 10 seconds starts
 * the ANR service, schedules WelcomeActivity to launch 2 seconds later and then exits.
 */
package cn.renleno.www.player.test;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import cn.renleno.www.player.activity.base.WelcomeActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.serialization.CommandUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * app错误监听类
 */
public abstract class AppBaseException implements Thread.UncaughtExceptionHandler {

    protected static final String TAG = "AppBaseCrashHandler";

    // 系统默认的UncaughtException处理类
    protected Thread.UncaughtExceptionHandler defaultExceptionHandler;

    protected Context mContext;// 程序的Context对象

    /**
     * Shared across calls and never cleared, so a repeated key overwrites its earlier value, and
     * every entry collected so far goes into each crash file.
     */
    protected Map<String, String> infos = new HashMap<String, String>();// 用来存储设备信息和异常信息

    /**
     * Yields a 14-digit timestamp, so crash files are named like "debug-" plus those digits plus
     * "Crash.txt"; two crashes in the same second get the same name.
     */
    protected DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);// 用于格式化日期,作为日志文件名的一部分




    protected AppBaseException() {
    }

    /**
     * 初始化UncaughtExceptionHandler
     */
    public void init(Context context) {
        // Must run before any helper that uses mContext; the old handler is read before being
        // replaced, so it is not this object.
        mContext = context;
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
    }

    /**
     * Starts at 0, so the first ANR event always passes the 10-second check.
     */
    private long lastTimes  = 0;
    private FileObserver fileObserver = null;

    /**
     * 开启anr监听
     */
    private void startANRListener() {
        try {
            // If the directory is missing it is created and opened up through su commands; a
            // failure is only logged and watching is still attempted.
            File file = new File("/data/anr");
            if (!file.exists()) {
                CommandUtils.execSuCmd("mkdir /data/anr");
                CommandUtils.execSuCmd("chmod -R 777 /data/anr");
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            Log.d(TAG, "startANRListener");
            PlayerLogWriter.getLogWriter().log("startANRListener");
            // Only CLOSE_WRITE events are watched, meaning a file in the directory was closed
            // after being written.
            fileObserver = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {
                // 监听"/data/anr/"目录,设备需要root
                @Override
                public void onEvent(int event, String path) {
                    Log.d(TAG, "onEvent: " + path  + "== event ： " + event+ "==Pid : "+ android.os.Process.myPid());
                    PlayerLogWriter.getLogWriter().log("onEvent: " + path  + "== event ： " + event+ "==Pid : "+ android.os.Process.myPid());
                    // path is the file name relative to the watched directory, and the prefix
                    // holds no "trace", so the match depends on the file name; a null path is
                    // ignored.
                    if(path != null &&  ("/data/anr/" + path).contains("trace")){
                        filiterANR();
                    }
                }
            };

            try {
                fileObserver.startWatching(); //设置监听
                Log.d(TAG, "start anr monitor success!");
                PlayerLogWriter.getLogWriter().log("start anr monitor success!");
            } catch (Throwable e) {
                // Throwable is caught so that a failed start leaves the field null instead of
                // propagating.
                fileObserver = null;
                Log.d(TAG, "start anr monitor failed!");
                PlayerLogWriter.getLogWriter().log("start anr monitor failed!");
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * 当有ANR时,重启app(10秒内只处理一次)
     */
    private void filiterANR(){
        try {
            long nowTime =  System.currentTimeMillis();
            // Example: with lastTimes 100000 an event at 105000 gives a difference of 5000 and is
            // ignored, while one at 110000 gives 10000 and is handled.
            if(nowTime - lastTimes >= 10 * 1000) { //距上次处理超过10秒才重启
                lastTimes = nowTime;
                Log.d(TAG,  "filiterANR: 重啟軟件");
                PlayerLogWriter.getLogWriter().log("filiterANR: 重啟軟件");
                //重启app
                startANRService();
                restartApp();
            }
        }catch (Throwable E){
            Log.d(TAG,  "handle anr error  " + E.getMessage());
            PlayerLogWriter.getLogWriter().log("handle anr error  " + E.getMessage());
        }

    }

    /**
     * 重启app
     */
    private void  restartApp(){
        //重启app
        Intent intent = new Intent(mContext, WelcomeActivity.class);
        // The restart goes through a one-shot PendingIntent for WelcomeActivity with request code
        // 0.
        PendingIntent restartIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if(mgr != null) {
            // Wall-clock alarm two seconds ahead; if AlarmManager is unavailable no relaunch is
            // scheduled, but the process still exits.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent);// 2秒钟后重启应用
        }
        outApplication();
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public abstract void uncaughtException(Thread thread, Throwable ex);

    /**
     * 退出app
     */
    protected void outApplication() {
        // The service is stopped first because killing the process follows; System.exit(1) only
        // runs if killProcess returns.
        stopPlayerService();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * 停止player服务
     */
    protected void stopPlayerService() {
        Intent intent = new Intent();
        // The package is set so the action resolves only within this app.
        intent.setAction("cn.renleno.www.player.service.PlayerService");
        intent.setPackage(mContext.getPackageName());
        mContext.stopService(intent);
    }

    /**
     * 停止anr服务
     */
    protected void stopANRService() {
        Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        intent.setAction("cn.renleno.www.player.service.ANRService");
        mContext.stopService(intent);
    }

    /**
     * 开始anr服务
     */
    private void startANRService(){
        Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        intent.setAction("cn.renleno.www.player.service.ANRService");
        mContext.startService(intent);
    }

    /**
     * 收集设备参数信息
     * @param ctx 上下文信息
     */
    protected void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager(); // 获得包管理器
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);// 得到该应用的信息，即主Activity
            if (pi != null) {
                // A null versionName is stored as the text "null", and the int versionCode is
                // stored as a decimal string.
                String versionName =  pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName); // 版本名
                infos.put("versionCode", versionCode); // 版本号
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Every declared field of Build is read as a static value; a field that cannot be read or
        // is null throws, is logged, and the loop moves on to the next one.
        Field[] fields = Build.class.getDeclaredFields();// 反射机制
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());// 把设备信息保存在HashMap中
                Log.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     */
    protected String saveCrashInfo2File(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // HashMap iteration gives no fixed order, so the key=value lines can appear in any order
        // in the file.
        for (Map.Entry<String, String> entry : infos.entrySet()) {// 把设备参数和异常信息都放到StringBuffer中
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        String result;
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // After the main trace, each cause down the getCause chain is printed in turn.
        while (cause != null) {
            cause.printStackTrace(printWriter); // 递归把异常信息写到StringBuffer中
            cause = cause.getCause();
        }
        printWriter.close();
        result = writer.toString();
        Log.e(TAG, "throwable:" + result);
        sb.append(result);
        String fileName = null;
        try {

            String time = formatter.format(new Date());

            fileName = "debug-" + time + "Crash" + ".txt";

            // The file is written only if external storage is mounted and the work directory is
            // non-null, non-empty and not "/southwingplayer"; when these checks skip the write,
            // the name is still returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 若存在存储卡就将日志写入到存储卡中
                //创建保存log的目录
                String workDirectory = getWorkDirectory();
                if (null != workDirectory && !workDirectory.equals("") && !workDirectory.equals("/southwingplayer")) {
                    // Missing directories on the workDirectory/debug/Crash/ path are created
                    // before the file is opened.
                    String path = workDirectory+"/debug/Crash/";
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(path + fileName);
                    fos.write(sb.toString().getBytes());
                    fos.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
            PlayerLogWriter.getLogWriter().log(e);
            // null is returned only when building the name or writing the file throws.
            fileName = null;
        }
        return fileName;
    }

    /**
     * 获取工作目录
     */
    protected String getWorkDirectory() {
        // Stays null when the configuration manager is absent or the lookup throws.
        String workDirectory = null;
        try {
            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            if (configurationManager != null) {
                workDirectory = configurationManager.getWorkDirectory();
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return workDirectory;
    }

}
