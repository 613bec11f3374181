/*
 * Runs one background thread that, every 30 minutes, uploads records stored as text lines in files
 * in the upload directory. Each file is named by a yyyyMMdd day. Files more than seven days old
 * are deleted unread. Every other file is read into memory, uploaded line by line through
 * uploadOne, deleted, and then rewritten with only the lines that failed. startInstance creates or
 * reuses the static instance and starts it; stopInstance clears the live flag, interrupts the
 * thread and drops the instance, so a later startInstance builds a fresh thread.
 */
package cn.renleno.www.playercomponents.components.thread;

import android.content.Context;
import android.util.Log;

import cn.renleno.www.models.httpbase.RespondBaseModel;
import cn.renleno.www.player.utils.FileUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadThread extends Thread {
    private static final String TAG = UploadThread.class.getSimpleName();
    private static final long DELAY_TIME = 30 * 60 * 1000; // 轮询时间间隔（单位：毫秒）
    /**
     * Shared instance used by the static start and stop methods; stopInstance sets it back to
     * null, because a Thread that has finished cannot be started again.
     */
    private static UploadThread upload;

    /**
     * Reused for every upload this thread makes; only the connect timeout is set, so other
     * settings keep OkHttp's defaults.
     */
    private OkHttpClient mOkHttpClient2;
    private Call call2 = null;
    private Request request2 = null;

    /**
     * Loop flag that run checks before each cycle; startThread sets it and stopThread clears it.
     */
    private boolean live;
    /**
     * Address every record is posted to, read once from the context when the thread is built.
     */
    private String url;

    /**
     * 构造函数
     *
     * @param context ：上下文
     */
    private UploadThread(Context context) {
        this.setName("UploadThread");
        mOkHttpClient2 = new OkHttpClient.Builder()
                .connectTimeout(6, TimeUnit.SECONDS).build();

        url = Utils.getDownloadServerWebUri(context);
    }

    /**@describe:获取upload的单例对象
     * @param context: 上下文
     * @return :返回upload 的单例对象
     */
    public static UploadThread getInstance(Context context) {
        if (upload == null) {
            upload = new UploadThread(context);
        }
        return upload;
    }

    /**@describe:标准开启UploadThread 工作线程对象
     * @param context: 上下文
     */
    public static void startInstance(Context context) {
        upload = getInstance(context);
        upload.startThread();
    }

    /**@describe:停止UploadThread 工作线程对象
     * @param context： 上下文
     */
    public static void stopInstance(Context context) {
        if (upload == null) {
            upload = new UploadThread(context);
        }
        upload.stopThread();
        upload = null;
    }

    /** @describe: 启动线程
     *
     */
    private void startThread() {
        // live is set before start so that the first check in run passes. Starting the same Thread
        // twice throws IllegalThreadStateException, which is swallowed here, so calling
        // startInstance on a running instance leaves the one thread running.
        live = true;
        try {
            this.start();
        } catch (IllegalThreadStateException e) {
        }
    }

    /**@describe: 停止线程
     *
     */
    private void stopThread() {
        live = false;
        // If the thread is sleeping, interrupt makes sleep throw InterruptedException, which the
        // catch in run logs; the loop then checks live, which is now false, and exits without
        // uploading.
        this.interrupt();
    }


    /**@describe: 线程主体部分
     *
     */
    @Override
    public void run() {
        while (live) {
            try {
                Log.d(TAG,"run：start");

                // The wait comes first, so nothing is uploaded until 30 minutes after the thread
                // starts.
                sleep(DELAY_TIME);

                // 读文件夹
                File fileDir = new File(FileUtil.getUploadDirPath());
                // listFiles returns null when the directory is missing or cannot be read; both
                // null and an empty array skip to the next wait.
                File[] files = fileDir.listFiles();

                if (files == null || files.length == 0) {
                    continue;
                }

                // 读文件
                for (File subfile : files) {
                    // A name that does not parse as yyyyMMdd counts as recent here, so such a file
                    // is uploaded rather than deleted.
                    if (isAWeekAgo(subfile.getName()) == false) {
                        // The whole file is read and closed before any upload, because the same
                        // file is deleted and may be rewritten afterwards.
                        BufferedReader br = new BufferedReader(new FileReader(subfile));

                        // 存储读取到的全部数据
                        ArrayList<String> lineList = new ArrayList<String>();
                        // 存储上传失败的数据
                        ArrayList<String> lineErrorList = new ArrayList<String>();

                        String line;
                        while ((line = br.readLine()) != null) {
                            lineList.add(line);
                        }
                        br.close();

                        // 逐条上传数据
                        for (String lineStr : lineList) {
                            if (uploadOne(lineStr)) {
                                Log.d(TAG,"lineList:"+lineList.size());
                                continue;
                            }
                            // 如果上传失败，则放入错误的list集合
                            lineErrorList.add(lineStr);
                        }

                        // Deleting and then recreating the file leaves only the failed lines on
                        // disk; when every line succeeds, the file stays gone. Failed lines are
                        // tried again each cycle until the file's day is more than seven days old.
                        subfile.delete();
                        Log.d(TAG,"errorSize :"+ lineErrorList.size());
                        if (lineErrorList.size() > 0) {
                            BufferedWriter bw = new BufferedWriter(new FileWriter(subfile));
                            for(String errorLine : lineErrorList) {
                                bw.write(errorLine);
                                bw.newLine();
                            }
                            bw.close();
                        }
                    } else {
                        subfile.delete();
                    }
                }

            } catch (Exception e) {
                // Any exception while reading or writing skips the remaining files for this cycle;
                // the loop then waits again as long as live is true.
                android.util.Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /** @describe: 判断文件是否是一周以前的
     *
     * @param time ： 时间字符串
     * @return 超过一周返回true
     */
    private boolean isAWeekAgo(String time) {
        // parse reads the leading yyyyMMdd of the name as midnight of that day in the default time
        // zone. A file counts as old once more than 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms have
        // passed since that midnight.
        boolean result = false;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        try {
            // 取文件名转化为Date
            Date date = df.parse(time);

            // 取现在的时间
            Date now = new Date();

            // 计算相差毫秒
            if (now.getTime() - date.getTime() > 7 * 24 *60 * 60 * 1000) {
                result = true;
            }

        } catch (ParseException e) {
        }

        return result;
    }

    /**@describe: 上传一条数据到服务器端
     *
     * @param data: 数据
     * @return 上传成功返回true
     */
    private boolean uploadOne(String data) {
        // Posts data as a form with fixed responderid and action fields. Success requires both
        // status 200 and a JSON body that, parsed into RespondBaseModel, gives isFirst() true. Any
        // other status, a false isFirst, or any thrown exception (timeout, I/O, parsing) returns
        // false, so the caller keeps the line.
        boolean result = false;

        RequestBody body2 = new FormBody.Builder()
                .add("responderid", "playeraction")
                .add("action", "save")
                .add("data", data)
                .build();
        request2 = new Request.Builder().post(body2)
                .url(url).build();
        call2 = mOkHttpClient2.newCall(request2);
        try {
            Response response2 = call2.execute();
            if (response2.code() == 200) {
                RespondBaseModel respondString = GSONHelper.getInstance()
                        .fromJson(response2.body().string(), RespondBaseModel.class);
                if (respondString.isFirst()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, e.getLocalizedMessage());
            result = false;
        }

        return result;
    }

}
