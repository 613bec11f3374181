/*
 * Collects device status for reporting: model and build, RAM, external storage, CPU load, network
 * type, public IP, screen size, firmware version and uptime, each returned as a readable string.
 * Several getters first ask SystemService and fall back to /proc files or Android system services
 * when it returns nothing. PEJson and pEJsonWithoutMainboard put the memory, storage and CPU
 * readings together as JSON text by string concatenation, so both block while the CPU is sampled.
 * The Context is kept in a static field read by the instance methods and by getFirmwareVersion, so
 * every caller sees the Context of the most recently built instance.
 */
package cn.renleno.www.player.global.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.utils.DnkUtil;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.serialization.CommandUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PEInformation {
	/**
	 * Static, so each constructor call replaces the Context for all instances and for the static
	 * getFirmwareVersion.
	 */
	private static Context context;
    public PEInformation(Context context) {
       this.context = context;
    }

    /**
     * Returns three key/value pairs with no surrounding braces, e.g.
     * "SysMemory":"…","SysSD":"…","SysCPU":"30.00%", so the caller can place them inside a larger
     * JSON object; values are not escaped.
     */
    public String pEJsonWithoutMainboard() {
        // Keeps two decimals, so a load of 0.3 is written as "30.00".
        DecimalFormat df = new DecimalFormat("0.00");
        StringBuffer sb = new StringBuffer();

        sb.append("\"SysMemory\":\"").append(getMemInfo()).append("\",").
                append("\"SysSD\":\"").append(getSDCardMemory()).append("\",").
                append("\"SysCPU\":\"").append(df.format(cpuLoad() * 100)).append("%\"");
        return sb.toString();
    }

    /**
     * Same readings as a complete JSON object with the board string added; cpuLoad makes it wait
     * about 360 ms as well.
     */
    public String PEJson() {
        DecimalFormat df = new DecimalFormat("0.00");
        StringBuffer sb = new StringBuffer();

        sb.append("{\"Mainboard\":\"").append(getBaseBoard()).append("\",").
                append("\"Memory\":\"").append(getMemInfo()).append("\",").
                append("\"ExternalMemory\":\"").append(getSDCardMemory()).append("\",").
                append("\"CPU\":\"").append(df.format(cpuLoad() * 100)).append("%\"}");
        return sb.toString();
    }

    /**
     * Joins the model and the display build id with "/", e.g. "ModelA/build-id", and also logs the
     * display id.
     */
    public static String getBaseBoard() {
        final StringBuffer sb = new StringBuffer();
        Log.i("Build", Build.DISPLAY);
        sb.append(android.os.Build.MODEL);
        sb.append("/").append(Build.DISPLAY);
        return sb.toString();
    }

    private static final String getprop_cmd = "getprop";  //su 执行getprop命令获取系统信息
    /**
     * getprop prints one "[key]: [value]" line per property; group 1 captures the value between
     * the second pair of brackets.
     */
    static private final Pattern firmware_version_regex = Pattern.compile("\\[ro.build.display.id\\]: \\[(.+)\\]");
    static private final Pattern firmware_date_regex = Pattern.compile("\\[ro.build.date\\]: \\[(.+)\\]");

    /**
     * Holds the finished string including any date and ROM suffix; while it is null or empty, each
     * call runs getprop again.
     */
    private static String firmwareVersion = null;  // 缓存起来，不用每次都获取

    /**
     * 获取固件版本
     */
    public static String getFirmwareVersion() {
        if (!TextUtils.isEmpty(firmwareVersion)) return firmwareVersion;

        String version = null;
        String date = "";
        try {
            // Runs getprop through su; a failure is logged and the version stays null.
            String result = CommandUtils.execSuCmd(getprop_cmd);
            Matcher mr = firmware_version_regex.matcher(result);
            try {
                if (mr.find()) {
                    version = mr.group(1);
                }
                mr = firmware_date_regex.matcher(result);
                if (mr.find()) {
                    // Removes U+FFFD replacement characters from the date text before it is
                    // appended.
                    date = mr.group(1).replaceAll("\\uFFFD", "");
                }
            } catch (Exception e) {
                // 解析失败时忽略
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // A found date is appended in parentheses, e.g. version "V1" and date "D" give "V1(D)".
        if (!TextUtils.isEmpty(date)) {
            version += "(" + date + ")";
        }
        firmwareVersion = version;

        //迪乃克设备增加显示rom版本 (the check reads this version again: with none found it is no
        // DiNeiKe, and asking would come back here without end)
        if (!TextUtils.isEmpty(firmwareVersion) && ScreenCapturer.isDiNeiKe(context,false)) {
            firmwareVersion +="(ROM " + DnkUtil.getRomVersion() + ")";
        }

        return firmwareVersion;
    }

    /**
     * Uses the SystemService answer when it is non-empty; otherwise builds "widthxheight", e.g.
     * "1920x1080", preferring the full physical height and falling back to the height from
     * getMetrics, which leaves out system decor areas.
     */
    public String getWindowResolution(){
        String dpi = SystemService.getResolution(context);
        if(TextUtils.isEmpty(dpi)){
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            int height = getHasVirtualKey();
            if(height == 0){
                height = dm.heightPixels;
            }
            dpi = dm.widthPixels + "x" + height;
        }
        return dpi;
    }

    @SuppressWarnings("rawtypes")
    @SuppressLint("NewApi")
    private int getHasVirtualKey() {
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * Samples the aggregate cpu line of /proc/stat twice about 360 ms apart and returns busy ticks
     * over all ticks for that interval, between 0 and 1; returns 0 when the file cannot be read.
     */
    public static float cpuLoad() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            // The aggregate line starts with "cpu" and two spaces, so toks[1] is empty and the
            // counters begin at toks[2].
            String[] toks = reader.readLine().split(" ");

            long idle1 = Long.parseLong(toks[5]);
            // Busy time sums user, nice, system, iowait, irq and softirq (toks 2, 3, 4, 6, 7, 8);
            // toks[5] is idle.
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                // An interrupted sleep is logged and sampling goes on with a shorter gap.
                Thread.sleep(360);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            // Rewinds so the second read gets the counters as they are now.
            reader.seek(0);
            String load = reader.readLine();
            reader.close();

            toks = load.split(" ");

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // E.g. busy grows by 30 ticks and idle by 70: 30 / (30 + 70) = 0.3. If no tick passed,
            // the float division 0/0 gives NaN.
            return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));

        } catch (IOException ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }

        return 0;
    }

    /**
     * Returns "available/total", e.g. "1.20 GB/2.00 GB", unless SystemService supplies its own
     * string; available memory comes from ActivityManager and total from /proc/meminfo.
     */
    public String getMemInfo() {
        String sysString = "/proc/meminfo";
        StringBuffer sb = new StringBuffer();
        long totalMenory = 0;
        try {
            String memInfo = SystemService.getMemInfo(context);
            if(!TextUtils.isEmpty(memInfo)){
                return memInfo;
            }
            FileReader fileReader = new FileReader(sysString);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            // 获取总内存，将其转换成bytes
            totalMenory = Integer.valueOf(bufferedReader.readLine().
                    split("\\s+")[1]).intValue() * 1024L;
            bufferedReader.close();
        } catch (IOException e) {
            // On an I/O error the total stays 0, so the part after "/" shows zero.
            PlayerLogWriter.getLogWriter().log(e);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        //将可用内存和额定内存
        return sb.append(Formatter.formatFileSize(context, info.availMem)).append("/").
                append(Formatter.formatFileSize(context, totalMenory)).toString();
    }

    /**
     * Reports free and total space of the configured mount path as "free/total(path)"; block size
     * is a long, so the products do not overflow int.
     */
    public String getSDCardMemory() {
        long[] sdCardInfo = new long[2];
        StringBuffer sb = new StringBuffer();
        ConfigurationManager manager = (ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        String state = manager.getMount();
        StatFs sf = new StatFs(state);
        long bSize = sf.getBlockSize();
        long bCount = sf.getBlockCount();
        long availBlocks = sf.getAvailableBlocks();

        sdCardInfo[0] = bSize * bCount;//总大小
        sdCardInfo[1] = bSize * availBlocks;//可用大小
        return sb.append(Formatter.formatFileSize(context, sdCardInfo[1])).append("/").
                append(Formatter.formatFileSize(context, sdCardInfo[0])).append("(").
                append(state).append(")").toString();
    }

    /**
     * Maps the active network type to a short label; no active network or one that is not
     * connected gives "Network not connected".
     */
    public String updateConnectedFlags() {
        StringBuilder sb = new StringBuilder();
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            switch (activeInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    sb.append("mobile");
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    sb.append("wifi");
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    sb.append("bluetooth");
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    sb.append("ethernet");
                    break;
                default:
                    sb.append("Unknown");
                    break;
            }
        }else{
            sb.append("Network not connected");
        }
        return sb.toString();
    }

    /**
     * Reads this device's public IP as plain text from an echo service over HTTPS with 5-second
     * connect and read timeouts; returns null on a non-200 reply or I/O error. It blocks, and
     * Android rejects network calls on the main thread.
     */
    public String getNetIp(){
        URL infoUrl = null;
        InputStream inStream = null;
        HttpURLConnection httpConnection = null;
        try {
            infoUrl = new URL("https://ipecho.net/plain");
            URLConnection connection = infoUrl.openConnection();
            httpConnection = (HttpURLConnection)connection;
            httpConnection.setConnectTimeout(5 * 1000);
            httpConnection.setReadTimeout(5 * 1000);
            int responseCode = httpConnection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK){
                inStream= httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream,"utf-8"));
                StringBuilder strber = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null){
                    // Puts "\n" only between lines, never before the first.
                    if (!TextUtils.isEmpty(strber)) strber.append("\n");
                    strber.append(line);
                }
                return strber.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // Runs on every path, including the early return, to close the stream and release the
            // connection.
            try{
                if(inStream != null){
                    inStream.close();
                }
                if(httpConnection != null){
                    httpConnection.disconnect();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public String getPlayerSystemRunTime(){
        long between = (SystemClock.elapsedRealtime())/1000;//除以1000是为了转换成秒
        long day = between/(24*3600);
        // Adds whole days back as hours, giving total hours: 90061 s gives day 1, hour 1 + 24 =
        // 25, minute 1, second 1, so "25:01:01".
        long hour = between%(24*3600)/3600+24*day;
        long minute = between%3600/60;
        long second = between%60;
        String Hour = String.valueOf(hour);
        String Min = String.valueOf(minute);
        String Sec = String.valueOf(second);
        // Pads to two digits; hours of 100 or more keep all their digits.
        if(hour < 10){
            Hour = "0" + hour;
        }
        if(minute < 10){
            Min = "0" + minute;
        }
        if(second < 10){
            Sec = "0" + second;
        }
        return Hour+ ":" + Min + ":" + Sec;
    }
}
