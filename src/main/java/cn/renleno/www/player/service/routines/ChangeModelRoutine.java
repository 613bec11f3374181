/*
 * Switches the player's displayed program according to a schedule fetched from a server.
 * setScheduleByHttp posts a form request asynchronously and stores the parsed schedule in a static
 * field. start launches a background thread that, every 90 seconds, picks from that schedule the
 * highest-priority pattern whose daily time window contains now. When that pattern's bound program
 * name differs from the last one applied, it posts a message to a Handler that calls changeData on
 * the player window. The static isChange flag can pause the selection, and static state is shared
 * across instances.
 */
package cn.renleno.www.player.service.routines;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.changemodel.SchoolScheduleModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ChangeModelRoutine implements IRoutine {

    private static final String TAG = "ChangeModelRoutine";
    /**
     * Message code used both by change when sending and by the Handler when matching the message.
     */
    private static final int CHANGE_VIEW = 2;
    private ChangeModelThread changeThread;
    private ApplicationStateManager asm;
    private static Timer timer;


    //    从服务器获取的换界面数据
    private static SchoolScheduleModel schedule;

    //    当前匹配的样式
    private static SchoolScheduleModel.Pattern pathern;
    /**
     * Last pattern actually applied; patterns are compared by binding program name only, so a new
     * pattern object with the same program does not trigger a switch.
     */
    private static SchoolScheduleModel.Pattern lastPattern;
    /**
     * Sleep between schedule checks in milliseconds, so 90 seconds.
     */
    private static final int CHANGE_TIME = 90000;

    /**
     * One client shared by every schedule request, with a 10-second connect timeout.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            //设置连接超时时间
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * While false, the thread keeps sleeping but skips pattern selection, so getPathern keeps its
     * last value.
     */
    private static boolean isChange = true;


    //请求失败后的重试次数，最多重试五次
    private static int requestNum = 0;

    /**
     * The thread starts before asm is read from ManagerProvider.
     */
    @Override
    public void start() {
        changeThread = new ChangeModelThread();
        isChange = true;
        timer = new Timer();
        changeThread.start();
        asm=(ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
    }

    @Override
    public void stop() {
        changeThread.threadStop();
    }

    class ChangeModelThread extends Thread {
        private boolean stop = false;

        /**
         * The interrupt wakes the thread from its 90-second sleep so the stop flag is seen at once
         * instead of at the end of the sleep.
         */
        public void threadStop() {
            stop = true;
            this.interrupt();
        }

        @Override
        public void run() {
            while (!stop) {
                try {
                    if (isChange) {
                        SchoolScheduleModel.Pattern pathern = getOptimalPattern();
                        if (pathern != null) {
                            ChangeModelRoutine.pathern = pathern;
                            // Switch only on the first match or when the program name changes;
                            // TextUtils.equals treats two null names as equal.
                            if (lastPattern == null || !TextUtils.equals(lastPattern.getBindingProgramName(), pathern.getBindingProgramName())) {
                                change(pathern.getBindingProgramName());
                                lastPattern = pathern;
                            }
                        } else {
                            ChangeModelRoutine.pathern = null;
                        }
                    }
                    // Any exception, including the InterruptedException raised by threadStop, is
                    // swallowed here, and the loop then re-checks the stop flag.
                    sleep(CHANGE_TIME);

                } catch (Exception e) {

                }

            }

        }
    }

    private SchoolScheduleModel getScheduleData() {
        SchoolScheduleModel schedule = new SchoolScheduleModel();
        return schedule;
    }

    /**
     * Returns the pattern matched on the latest check, or null when no pattern is in its time
     * window or no schedule has arrived yet.
     */
    public static SchoolScheduleModel.Pattern getPathern() {
        return pathern;
    }

    public void cancleChangeModel() {
        isChange = false;
    }


    public static void setIsChange(boolean isChange) {
        ChangeModelRoutine.isChange = isChange;
    }

    /**
     * 从服务器获取换界面的数据
     **/
    public static void setScheduleByHttp() {
        try {


            ServerManager sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            String url = sm.getWebDataPageUrl();


            RequestBody body = new FormBody.Builder()
                    .add("responderid", "PlayerProgrammode")
                    .add("action", "getplayschedule")
                    .add("deviceId", SystemService.getDeviceId(asm.getContext()))
                    .build();
            Request request = new Request.Builder()
                    .post(body)
                    .url(url)
                    .build();
            Call call = mOkHttpClient.newCall(request);

            // The request runs on OkHttp's own threads, so the schedule field is written off the
            // routine's loop thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The counter is compared before it is incremented, so after the first failure
                    // up to five further requests are made (counts 0 to 4) before retrying stops.
                    if (requestNum++ < 5) {
                        setScheduleByHttp();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any response, whatever its HTTP status, resets the retry budget.
                    requestNum = 0;//请求就清零
                    // Line breaks and tabs are removed. Spaces are kept so that string values such
                    // as program names stay intact.
                    String data = response.body().string().replace("\r\n", "").replace("\t", "");
                    // An empty body leaves the previous schedule in place.
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            // The schedule is replaced only when parsing succeeds; a parse error
                            // keeps the old one.
                            schedule = GSONHelper.getInstance().fromJson(data, SchoolScheduleModel.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "111");
                        }

                    }

                }
            });

        } catch (Exception e) {
        }

    }


    //在指定的时间段内，得到最优先显示的Pattern对象;

    private SchoolScheduleModel.Pattern getOptimalPattern() {
        SchoolScheduleModel.Pattern pathern = null;

        if (schedule == null) {
            Log.d(TAG, "schedule=null");
        } else {
            // Only the list returned by getSecond is searched.
            ArrayList<SchoolScheduleModel.Pattern> patternList = schedule.getSecond();

            if (patternList != null) {
                pathern = getOptimalPatternByList(patternList);
            }
        }


        return pathern;
    }

    //  根据时间段和优先级从列表中选出Pattern
    private SchoolScheduleModel.Pattern getOptimalPatternByList(ArrayList<SchoolScheduleModel.Pattern> patternList) {
        SchoolScheduleModel.Pattern result;

        // 把需要播放的素材加入到播放队列， 在指定的时间段范围内播放的素材添加到播放列表
        ArrayList<SchoolScheduleModel.Pattern> patternListInTime = new ArrayList<>();

        for (SchoolScheduleModel.Pattern pattern : patternList) {
            if (isInTime(pattern.getBeginTime(), pattern.getEndTime())) {
                patternListInTime.add(pattern);
            }
        }

        if (patternListInTime.size() == 0) {
            result = null;
        } else {
            // The first in-window pattern is the default; since the comparison is strictly
            // less-than, ties keep the earlier entry, e.g. priorities 2, 5, 5 select the first 5.
            result = patternListInTime.get(0);  // 如果有多个在指定时间内的素材，则播放优先级高的哪一个（比较规则）
            for (SchoolScheduleModel.Pattern pattern : patternListInTime) {
                if (result.getPriority() < pattern.getPriority()) {
                    result = pattern;
                }
            }
        }
        return result;
    }

    // 当前时间在 beginTime 和 endTime 之间返回true  否则false
    private boolean isInTime(String beginTime, String endTime) {

        long currentTime = System.currentTimeMillis();
        // Both bounds are exclusive. A beginTime that fails to parse gives 0 and is rejected by
        // the last test; an endTime that fails to parse gives 0, so currentTime < 0 is false and
        // the pattern is rejected too.
        if (currentTime > transformTimeMillis(beginTime) && currentTime < transformTimeMillis(endTime) && transformTimeMillis(beginTime) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects "HH:mm" and converts it to today's date at that hour and minute; any parse failure
     * yields 0.
     */
    private long transformTimeMillis(String time) {
        long result = 0;
        try {
            String[] t = time.split(":");
            Calendar calendar = Calendar.getInstance();
            Calendar c = Calendar.getInstance();
            // Resetting to the epoch first leaves the millisecond field at zero, and the seconds
            // are copied from now, so "08:30" becomes today at 08:30 with the current second.
            c.setTimeInMillis(0);
            c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), Integer.parseInt(t[0]), Integer.parseInt(t[1]), calendar.get(Calendar.SECOND));
            result = c.getTimeInMillis();
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }


    /**
     * Builds a setdata action naming the program to show and hands it to the Handler, so the view
     * change runs on the Handler's thread rather than the loop thread.
     */
    private void change(String bindingProgramName) {

        ActionData actionData = new ActionData();
        actionData.set("action", "setdata");
        actionData.set("type", "typebyname");
        actionData.set("targetname", bindingProgramName);
        Message msg = new Message();
        msg.what = CHANGE_VIEW;
        msg.obj = actionData;
        handler.sendMessage(msg);
    }


    // handler用于通信，处理来自服务线程的信息
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs this routine,
        // so messages are handled there; a failure in changeData is swallowed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_VIEW:
                    try {
                        asm.getPlayerWindow().changeData((ActionData) msg.obj);
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;

            }

        }
    };

}
