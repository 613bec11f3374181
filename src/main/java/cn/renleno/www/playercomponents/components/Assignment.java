/*
 * Shows a homework list for this device by wrapping an AssignmentView and polling the download
 * server in the background. setElement reads the server URI and device ID, works out today's date,
 * configures the child view, and starts a RequestThreads loop that calls requestInfo about once a
 * second. When a response body differs from the last one, it is parsed into an AssignmentModel. If
 * its first flag is set, its second list goes through the handler to AssignmentView.refresh. The
 * child view reports a picked date back through setTime, which changes the sendTime of later
 * polls; release stops the loop and tears down the views.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.assignment.AssignmentModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.playercomponents.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Assignment extends BaseElementView implements AssignmentView.UpDate {


    /**
     * Current polling thread; replaced on each setElement call and set to null by release.
     */
    private RequestThreads requestThreads;
    private AssignmentView assignmentView;
    private static final String TAG = "AssignmentBean";
    private static final String LIST = "assignmentModel";
    /**
     * play sets PLAYING and stop sets STOPED; doDraw skips drawing only in the STOPED state.
     */
    private cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;
    private final int SUCCESS = 0x00;
    private String url;
    private String deviceID;
    /**
     * Sent as sendTime on every poll; it starts as today in zero-padded yyyy-MM-dd form and is
     * overwritten by setTime when the user picks another date.
     */
    private String toDayTime;
    private List<AssignmentModel.SecondBean> list = new ArrayList<>();
    /**
     * Unpadded year-month-day text for the date button, so a single-digit month or day stays one
     * digit.
     */
    private String toData;
    /**
     * Bound to the Looper of the thread that constructs this view, so refresh runs there and not
     * on the OkHttp callback thread that produced the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    List<AssignmentModel.SecondBean> data = (List<AssignmentModel.SecondBean>) msg.obj;
                    if (assignmentView != null) {
                        assignmentView.refresh((List<AssignmentModel.SecondBean>) data);
                    }
                    break;
            }
        }
    };

    /**
     * Body of the last accepted response; an identical body is skipped, so the view is refreshed
     * only when the server data changes.
     */
    StringBuilder lastData = new StringBuilder();
    private OkHttpClient mOkHttpClient;
    private Context context;
    private int mYear;
    private int mMonth;
    private int mDay;
    private SimpleDateFormat dateFormat;

    public Assignment(Context context) {
        super(context);
        // One client is reused by every poll, with a 10-second connect timeout.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        this.context = context;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        assignmentView = new AssignmentView(context);
        addView(assignmentView, layoutParams);
    }


    @Override
    public void setElement(Element element) {
        assignmentView.setUpDate(this);
        url = Utils.getDownloadServerWebUri(context);
        deviceID = Utils.getDeviceId(context);
        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so adding 1 gives the calendar month used in toData and
        // passed to the view; the view subtracts 1 again for its DatePickerDialog.
        mMonth += 1;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        toDayTime = dateFormat.format(calendar.getTime());
        super.setElement(element);
        toData = mYear + "-" + mMonth + "-" + mDay;
        assignmentView.setElement(element, toData, mYear, mMonth, mDay);
        // Stops any earlier poller before a new one starts, so a repeated setElement does not add
        // a second live loop. The old thread sees live false at the top of its next pass and
        // exits, after at most one more request.
        if (requestThreads != null) {
            requestThreads.live = false;
        }
        requestThreads = new RequestThreads();
        requestThreads.live = true;
        requestThreads.start();
    }


    @Override
    public void play() {
        setVisibility(VISIBLE);
        assignmentView.setVisibility(VISIBLE);
        state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
    }

    @Override
    public void setTime(String time) {
        toDayTime = time;
    }

    /**
     * Copies this view's drawing cache into the given canvas at the view's window position, with
     * the size taken from the layout params' width and height.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != cn.renleno.www.playercomponents.components.util.State.STOPED) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                setDrawingCacheEnabled(true);
                Bitmap bmp = getDrawingCache();
                int[] screenPosition = new int[2];
                getLocationInWindow(screenPosition);
                Rect pos = new Rect(screenPosition[0], screenPosition[1], screenPosition[0] + lp.width,
                        screenPosition[1] + lp.height);
                Rect rect = new Rect(0, 0, lp.width, lp.height);
                canvas.drawBitmap(bmp, rect, pos, new Paint());
                bmp.recycle();
                setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            // Any failure, including a null cache bitmap, turns the cache off again and is logged
            // rather than thrown.
            setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void release() {
        // Each teardown step has its own try, so a failure in one still lets the remaining steps
        // run.
        try {
            if (requestThreads != null) {
                requestThreads.live = false;
                // interrupt wakes the thread from sleep. The InterruptedException is caught inside
                // run, and the loop then sees live false and ends.
                requestThreads.interrupt();
                requestThreads = null;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            assignmentView.release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        try {
            if (handler != null) {
                handler.removeCallbacks(null);
                handler = null;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            if (list != null) {
                list.clear();
                list = null;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void stop() {
        setVisibility(GONE);
        assignmentView.setVisibility(GONE);
        state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }


    /**
     * Posts a form with fixed responder and action fields, the device ID and the current
     * toDayTime. enqueue runs the call on OkHttp's dispatcher, so the poll loop never waits for
     * the network and a new request starts each second whether or not the last has finished.
     */
    public void requestInfo(final String url) {
        RequestBody requestBody = new FormBody.Builder()
                .add("responderId", "ClassPlayerResponder")
                .add("action", "getclasshomework")
                .add("deviceId", deviceID)
                .add("sendTime", toDayTime)
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            // A failed call is dropped; the next pass of the poll loop sends a fresh request.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                // Empty bodies and bodies equal to the last accepted one are ignored.
                if (!TextUtils.isEmpty(str) && !lastData.toString().equals(str)) {
                    // The body is recorded before parsing, so a body that fails to parse is not
                    // parsed again until the server returns something different.
                    lastData.delete(0, lastData.length());
                    lastData.append(str);
                    try {
                        // CRLF pairs are stripped before the JSON is parsed; parse exceptions are
                        // swallowed.
                        AssignmentModel assignmentModel = GSONHelper.getInstance().fromJson(str.replace("\r\n", ""), AssignmentModel.class);
                        if (assignmentModel != null) {
                            // Only a response whose first flag is true updates the view; otherwise
                            // the list already on screen stays.
                            if (assignmentModel.isFirst()) {
                                List<AssignmentModel.SecondBean> bean = assignmentModel.getSecond();
                                Message message = new Message();
                                message.obj = bean;
                                message.what = SUCCESS;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }



    /**
     * @param assignmentModel SharedPreferences保存数据
     */
    public void saveList(AssignmentModel assignmentModel) {
        // Each entry's fields are stored under keys prefixed by its index, so entry 0's title goes
        // under 0AssignmentModelSecondBeantitle. The entry count is then stored under
        // assignmentModel, and getDatasList reads that many entries back. The count is written
        // only if the loop completes; commit writes synchronously.
        SharedPreferences.Editor editor = getContext().getSharedPreferences(TAG,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("first", true);
        int i = 0;
        try {
            for (AssignmentModel.SecondBean bean : assignmentModel.getSecond()
                    ) {
                editor.putString((i) + "AssignmentModel" + "SecondBean" + "title", bean.getTitle());
                editor.putString((i) + "AssignmentModel" + "SecondBean" + "content", bean.getContent());
                editor.putString((i) + "AssignmentModel" + "SecondBean" + "sendTime", bean.getSendTime());
                editor.putString((i) + "AssignmentModel" + "SecondBean" + "createTime", bean.getCreateTime());
                editor.putString((i) + "AssignmentModel" + "SecondBean" + "modifyTime", bean.getModifyTime());
                i++;
            }
            editor.putInt(LIST, i);
        } catch (Exception e) {
        }
        editor.commit();
    }

    /**
     * 获取保存数据
     */
    private void getDatasList() {
        // Rebuilds list from the keys saveList wrote, one entry per index below the stored count.
        // Missing fields become empty strings, and with no stored count the list is empty.
        SharedPreferences preferences = getContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);

        try {
            list = new ArrayList<>();
            int size = preferences.getInt(LIST, 0);
            for (int i = 0; i < size; i++) {
                AssignmentModel.SecondBean bean = new AssignmentModel.SecondBean();
                bean.setTitle(preferences.getString(i + "AssignmentModel" + "SecondBean" + "title", ""));
                bean.setContent(preferences.getString(i + "AssignmentModel" + "SecondBean" + "content", ""));
                bean.setSendTime(preferences.getString(i + "AssignmentModel" + "SecondBean" + "sendTime", ""));
                bean.setCreateTime(preferences.getString(i + "AssignmentModel" + "SecondBean" + "createTime", ""));
                bean.setModifyTime(preferences.getString(i + "AssignmentModel" + "SecondBean" + "modifyTime", ""));
                list.add(bean);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 清除保存数据
     */
    public void delectDate() {
        // Clears every key in the AssignmentBean preferences, including the count, so a later
        // getDatasList yields an empty list.
        SharedPreferences preferences = getContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }


    /**
     * Poll loop that calls requestInfo and then sleeps one second for as long as live is true.
     * live is volatile, so a false written by setElement or release on another thread is seen by
     * the loop.
     */
    private class RequestThreads extends Thread {
        public volatile boolean live = false;

        @Override
        public void run() {

            while (live) {
                try {
                    requestInfo(url);
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


}
