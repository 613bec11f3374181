/*
 * Builds an exam-room seating view: a vertical LinearLayout holding a title strip (sign-in count
 * and platform) followed by seat rows, with spacer views between them. setElement reads layout
 * settings from the element's data, falling back to defaults. It then draws placeholder rows
 * through initFalseData and starts a RequestThread that calls requestInfo every requestDataTime
 * seconds. requestInfo posts a form with OkHttp; when the body differs from the previous one, it
 * parses it, optionally syncs student photos into caches/pics on the callback thread, and posts a
 * SUCCESS message to the handler, which rebuilds the table. play and stop toggle visibility and
 * state, and doDraw copies the view's drawing cache onto a supplied canvas unless stopped.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.schedule.ExaminationRInformationModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.SeatFalseData;
import cn.renleno.www.playercomponents.components.util.SeatTableRow;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 考场座位布局
 */

public class Seat extends BaseElementView {
    /**
     * 上半区域
     */
    public static final int TOP_FIELD = 0;
    /**
     * Used to inflate the title layout and to build rows and spacers outside the constructor.
     */
    private Context context;
    private final String CONNECTION_TIMED_OUT = "连接超时";
    /**
     * Read by doDraw, which skips drawing once the state is STOPED.
     */
    private State state = State.NONE;
    private String platformBackgroundColor = "#FFFFFF";
    private String platformFontColor = "#262626";
    private int platformFontSize = 20;
    private String classroomBGColor = "#FFFFFF";
    /**
     * Height in pixels of each spacer view placed between seat rows.
     */
    private int seatRowSpacing = 20;
    private boolean falseData = false;
    private int seatColumnSpacing = 20;
    /**
     * Values below 5 hide the sign-in text entirely; the default of 2 therefore hides it.
     */
    private int signFontSize = 2;
    private String deviceID;
    private String url;
    /**
     * RequestThread instance; only requestThread is started in the shown code.
     */
    private RequestThread refreshThread;
    private RequestThread requestThread;
    /**
     * File names currently found in caches/pics, listed lazily by requestInfo when the list is
     * empty.
     */
    private ArrayList<String> allPicture1 = null;
    /**
     * Last path segment of each student photo in the latest response, compared against allPicture1
     * to decide whether to re-download.
     */
    private ArrayList<String> allPicture2 = null;
    private static final int ERROR = 2;
    private static final int SUCCESS = 1;
    private LinearLayout table;
    private LinearLayout table1;
    /**
     * Photo syncing in requestInfo only runs when this is 5 or more; the default of 1 disables it.
     */
    private int headerSize = 1;
    private int requestDataTime = 3;
    private Bitmap bitmap;
    private File file;
    private String appDir;
    private static final String FILE_NAME = "/Test1.txt";
    private SeatTableRow tableRow;
    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that creates the Seat; the view changes below rely on that. Only SUCCESS changes anything;
     * ERROR messages pass through the switch untouched.
     */
    private Handler handler = new Handler() {//接收消息
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SUCCESS:
                        // Records that real data now fills the table instead of placeholders.
                        falseData = true;
                        //清除原有数据
                        if (table != null) {
                            // Clears the placeholders or the previous layout so rows are not
                            // appended twice.
                            table.removeAllViews();
                        }
                        //获得返回数据
                        ExaminationRInformationModel examinationRInformationInfoModel = (ExaminationRInformationModel) msg.obj;
                        // With no third section the table stays empty, because it has already been
                        // cleared.
                        if (examinationRInformationInfoModel.getThird() != null) {
                            //加载自定义的考场布局
                            LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.kaochang_title, null);
                            //考场人数
                            TextView tv = layout.findViewById(R.id.id_number);
                            //台位
                            TextView plat = layout.findViewById(R.id.id_platform);
                            //舞台布局
                            TextView gate = layout.findViewById(R.id.id_tv);

                            //背景颜色
                            try {
                                // A malformed color is swallowed here, leaving the inflated
                                // layout's own background.
                                if (classroomBGColor != null && classroomBGColor != "") {
                                    tv.setBackgroundColor(Color.parseColor(classroomBGColor));
                                    gate.setBackgroundColor(Color.parseColor(classroomBGColor));
                                }
                            } catch (Exception e) {
                            }
                            tv.setPadding(seatColumnSpacing, 0, 0, 0);
                            plat.setTextSize(platformFontSize);

                            //字体颜色
                            if (platformFontColor != null && platformFontColor != "") {
                                // Not guarded by its own try, so an unparsable color throws to the
                                // outer catch and stops the rebuild after the clear.
                                plat.setTextColor(Color.parseColor(platformFontColor));
                                tv.setTextColor(Color.parseColor(platformFontColor));
                            }

                            //设置背景
                            if (platformBackgroundColor != null && platformBackgroundColor != "") {
                                plat.setBackgroundColor(Color.parseColor(platformBackgroundColor));
                            }

                            int allStudent = examinationRInformationInfoModel.getThird().getAllStudentCount();
                            int attendStudent = examinationRInformationInfoModel.getThird().getAttendStudentCount();
                            // For example, signFontSize 12 with 30 of 40 students shows the
                            // attended and total counts at size 12; 4 or less blanks the text.
                            if (signFontSize >= 5) {
                                tv.setText("已签到" + attendStudent + "人/共" + allStudent + "人");
                                tv.setTextSize(signFontSize);
                            } else {
                                tv.setText("");
                            }
                            table.addView(layout);

                            try {
                                // The row count arrives as a string; a non-numeric value throws
                                // NumberFormatException and drops into the catch that restores
                                // placeholders.
                                int row = Integer.parseInt(examinationRInformationInfoModel.getThird().getRowCount());

                                for (int i = 0; i < row; i++) {
                                    tableRow = null;
                                    SeatTableRow.Builder builder = new SeatTableRow.Builder(context, i, element, examinationRInformationInfoModel);
                                    // Row 0 gets an extra leading spacer, so with 2 rows the table
                                    // reads title, spacer, row0, spacer, row1, spacer.
                                    if (i == TOP_FIELD) {
                                        createSplitLine();
                                        tableRow = builder.build();

                                    } else {
                                        tableRow = builder.build();

                                    }
                                    // Height 0 with weight 10 makes all rows share the remaining
                                    // height equally.
                                    table.addView(tableRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10));
                                    createSplitLine();
                                }
                            } catch (Exception e) {
                                // Rows already added before the failure are removed so the
                                // placeholders do not stack under a partial layout.
                                if (table != null) {
                                    table.removeAllViews();
                                }
                                initFalseData(element);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    private OkHttpClient mOkHttpClient;

    /**
     * Creates the table container and the HTTP client; the photo-name lists must exist before
     * requestInfo runs its size and containsAll checks.
     */
    public Seat(Context context) {
        super(context);
        this.context = context;
        table = new LinearLayout(context);
        //竖直摆放控件
        table.setOrientation(LinearLayout.VERTICAL);

        addView(table);

        // Only the connect timeout is set, at 10 seconds; a failure to connect reaches onFailure
        // in requestInfo.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .build();
        allPicture1 = new ArrayList<>();
        allPicture2 = new ArrayList<>();
    }

    /**
     * Loads settings and starts polling; call it once the view is constructed, since it draws into
     * table and starts the thread.
     */
    @Override
    public void setElement(Element element) {
        this.element = element;

        try {
            // Integer.parseInt throws on a null or non-numeric value, so a missing or bad key
            // falls back to the default shown in the catch.
            requestDataTime = Integer.parseInt(element.getElementData().get("requestDataTime"));
        } catch (Exception e) {
            requestDataTime = 3;
        }

        //头像大小
        try {
            headerSize = Integer.parseInt(element.getElementData().get("headerSize"));
        } catch (Exception e) {
            headerSize = 1;
        }

        try {
            seatColumnSpacing = Integer.parseInt(element.getElementData().get("seatColumnSpacing"));
        } catch (Exception e) {
            seatColumnSpacing = 20;
        }

        try {
            signFontSize = Integer.parseInt(element.getElementData().get("signFontSize"));
        } catch (Exception e) {
            signFontSize = 2;
        }

        try {
            // Color settings are stored as returned without parsing; bad values are only caught
            // later, where the colors are applied.
            platformBackgroundColor = element.getElementData().get("platformBackgroundColor");
        } catch (Exception e) {
            platformBackgroundColor = "#FFFFFF";
        }

        try {
            platformFontColor = element.getElementData().get("platformFontColor");
        } catch (Exception e) {
            platformFontColor = "#262626";
        }

        try {
            platformFontSize = Integer.parseInt(element.getElementData().get("platformFontSize"));
        } catch (Exception e) {
            platformFontSize = 20;
        }

        try {
            classroomBGColor = element.getElementData().get("classroomBGColor");
        } catch (Exception e) {
            classroomBGColor = "#FFFFFF";
        }

        try {
            seatRowSpacing = Integer.parseInt(element.getElementData().get("seatRowSpacing"));
        } catch (Exception e) {
            seatRowSpacing = 20;
        }

        // Sent as the deviceId form field on every request.
        deviceID = (String) (String) element.getDataProvider().getData("deviceid");
        url = Utils.getDownloadServerWebUri1(context);


        // Shows placeholder rows until the first successful response replaces them.
        initFalseData(element);

        // Any earlier thread is told to stop; it exits the next time its loop checks live, after
        // its current sleep.
        if (requestThread != null) {
            requestThread.live = false;
        }
        requestThread = new RequestThread();
        requestThread.live = true;
        requestThread.start();

    }

    /**
     * Appends a title strip and six placeholder rows to table without clearing it first, so
     * callers clear beforehand when needed. Each styling step has its own try so one bad setting
     * does not block the rest.
     */
    private void initFalseData(Element element) {
        falseData = false;
        LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.kaochang_title, null);
        //考场人数
        TextView tv = layout.findViewById(R.id.id_number);
        //台位
        TextView plat = layout.findViewById(R.id.id_platform);
        //舞台布局
        TextView gate = layout.findViewById(R.id.id_tv);
        tv.setPadding(seatColumnSpacing, 0, 0, 0);
        table.addView(layout);

        try {
            if (classroomBGColor != null && classroomBGColor != "") {
                tv.setBackgroundColor(Color.parseColor(classroomBGColor));
                gate.setBackgroundColor(Color.parseColor(classroomBGColor));

            }
        } catch (Exception e) {

        }

        try {
            plat.setTextSize(platformFontSize);
            if (signFontSize >= 5) {
                tv.setTextSize(signFontSize);
            } else {
                tv.setText("");
            }
        } catch (Exception e) {

        }

        try {
            plat.setTextColor(Color.parseColor(platformFontColor));
            tv.setTextColor(Color.parseColor(platformFontColor));
        } catch (Exception e) {

        }

        try {
            plat.setBackgroundColor(Color.parseColor(platformBackgroundColor));
        } catch (Exception e) {

        }

        // The placeholder row count is fixed at six, laid out with the same spacer pattern as the
        // real rows.
        for (int i = 0; i < 6; i++) {

            SeatFalseData.Builder builder = new SeatFalseData.Builder(context, element);
            SeatFalseData falseRow = null;
            if (i == TOP_FIELD) {
                createSplitLine();
                falseRow = builder.build();

            } else {
                falseRow = builder.build();
            }

            table.addView(falseRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10));

            createSplitLine();

            if (falseData) {
                falseRow.removeAllViews();
                layout.removeAllViews();
            }

        }
    }


    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        state = State.PLAYING;

    }

    @Override
    public void pause() {
        // Drops queued SUCCESS updates, but the request thread keeps polling; new results arrive
        // again after this call.
        handler.removeCallbacksAndMessages(null);
        state = State.PAUSED;
    }

    @Override
    public void release() {
        //回收内存
        try {
            // Clearing live and interrupting wakes the thread from sleep; the InterruptedException
            // is caught in run, and the loop then sees live false and ends.
            if (requestThread != null) {
                requestThread.live = false;
                requestThread.interrupt();
                requestThread = null;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            try {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            } catch (Exception ee) {
                ComponentLogWriter.getLogWriter().log(ee);
            }
            try {
                if (tableRow != null) {
                    tableRow.release();
                    tableRow.removeAllViews();
                }
            } catch (Exception ee) {

            }
            try {
                if (allPicture1 != null) {
                    allPicture1 = null;
                }
            } catch (Exception e1) {
                ComponentLogWriter.getLogWriter().log(e1);
            }

            try {
                if (allPicture2 != null) {
                    allPicture2 = null;
                }
            } catch (Exception e2) {
                ComponentLogWriter.getLogWriter().log(e2);
            }

            try {
                requestThread.interrupt();
                requestThread = null;
            } catch (Exception e3) {
                ComponentLogWriter.getLogWriter().log(e3);
            }
        }
        try {
            // Detaches table and everything in it from this view.
            removeAllViews();
        } catch (Exception e) {

        }

    }

    /**
     * 创建分割线
     */
    private void createSplitLine() {
        // The spacer falls back to white if classroomBGColor cannot be parsed, including when it
        // is null.
        View SplitLine = new View(context);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(classroomBGColor));
        } catch (Exception e) {
            SplitLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        table.addView(SplitLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, seatRowSpacing));
    }

    /**
     * Body of the last response handled; OkHttp callbacks compare against it so an identical poll
     * result triggers no parse and no redraw.
     */
    StringBuilder lastData = new StringBuilder();

    /**
     * Asynchronous: enqueue returns at once, and the work below runs later on an OkHttp worker
     * thread.
     */
    public void requestInfo(String url) {
        RequestBody body = new FormBody.Builder()
                .add("responderid", "ClassPlayerResponder")
                .add("action", "getexamroominfo")
                .add("deviceId", deviceID)
                .build();


        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Removes CRLF pairs before comparing, so the stored text and the parsed text are
                // both without them.
                String result = response.body().string().replaceAll("\r\n", "");
                if (!TextUtils.isEmpty(result) && !lastData.toString().equals(result)) {
                    // lastData is updated before parsing, so a body that fails to parse is not
                    // retried until the server sends different content.
                    lastData.delete(0, lastData.length());
                    lastData.append(result);
                    ExaminationRInformationModel ExaminationRInformationInfoModel = null;
                    try {
                        ExaminationRInformationInfoModel = GSONHelper.getInstance().fromJson(result, ExaminationRInformationModel.class);
                    } catch (Exception e) {
                        Message message = handler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);

                        message.sendToTarget();
                    }
                    try {
                        if (ExaminationRInformationInfoModel != null) {

                            Message msg = new Message();
                            msg.obj = ExaminationRInformationInfoModel;
                            msg.what = SUCCESS;
                            if (headerSize >= 5) {
                                ArrayList<ExaminationRInformationModel.ThirdBean.StudentsBean> studengsBeanS = ExaminationRInformationInfoModel.getThird().getStudents();

                                // The cache directory is listed only when the list is empty; if it
                                // does not exist, listFiles returns null, the loop throws, and the
                                // list stays empty.
                                if (allPicture1.size() == 0) {
                                    try {
                                        appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/caches/pics";
                                        file = new File(appDir);
                                        File[] files = file.listFiles();
                                        for (int i = 0; i < files.length; i++) {
                                            allPicture1.add(files[i].getName());
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                // Keeps the last path segment of each photo URL, so a photo path
                                // ending in a/b/7.jpg contributes 7.jpg, the same name saveImage
                                // writes.
                                for (int i = 0; i < studengsBeanS.size(); i++) {
                                    String st = studengsBeanS.get(i).getPhoto();
                                    if (st != null && !st.equals("")) {
                                        String[] s = st.split("/");
                                        allPicture2.add(s[s.length - 1]);
                                    }
                                }
                                // If every needed name is already cached, nothing is downloaded;
                                // otherwise the whole directory is wiped, all photos are fetched
                                // again, and both lists are emptied so the next sync lists the
                                // directory afresh.
                                if (allPicture1.containsAll(allPicture2)) {
                                    allPicture2.clear();
                                } else {
                                    deleteFile(file);
                                    saveImage(studengsBeanS);
                                    allPicture1.clear();
                                    allPicture2.clear();
                                }
                            }


                            // Sent only after any photo sync has finished, so the rebuild follows
                            // the downloads.
                            handler.sendMessage(msg);
                        } else {
                            Message message = handler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                            message.sendToTarget();
                        }
                    } catch (Exception e) {
                    }


                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = handler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);

                message.sendToTarget();

                ComponentLogWriter.getLogWriter().log(e);
            }

        });
    }

    /**
     * Blocking download that returns null on any failure. When the server sends no length,
     * getContentLength gives -1 and the default buffer size is used.
     */
    public synchronized Bitmap getBitmap(String url) {
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;

            int length = http.getContentLength();

            conn.connect();
            // 获得图像的输入流
            InputStream is = conn.getInputStream();
            // The buffer is sized to the reported body length when one is known, so the whole
            // image can be held at once.
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭流
        } catch (Exception e) {
            if (bm != null) {
                bm.recycle();
            }
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Saves each photo as JPEG at quality 70 under caches/pics, named by the URL's last segment. A
     * failed download returns null and that photo is skipped.
     */
    public void saveImage(ArrayList<ExaminationRInformationModel.ThirdBean.StudentsBean> studentsBeanS) {

        appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/caches/pics";

        try {
            for (ExaminationRInformationModel.ThirdBean.StudentsBean bean : studentsBeanS) {
                if (bean.getPhoto() != null && !bean.getPhoto().equals("")) {
                    bitmap = getBitmap(bean.getPhoto());
                    if (bitmap == null) {
                        continue;
                    }
                    String[] s = bean.getPhoto().split("/");
                    String s1 = s[s.length - 1];

                    // Named by the last path segment so it matches the names requestInfo compares
                    // against.
                    File file = new File(appDir, s1);
                    File fileParen = file.getParentFile();
                    // Recreates the directory, which deleteFile removes along with its contents
                    // before a re-download.
                    if (!fileParen.exists()) {
                        fileParen.mkdirs();
                    }
                    // try-with-resources closes the stream even if compress throws.
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads a cached photo by file name from caches/pics; it returns null for a null or empty name
     * or when the file is missing.
     */
    public Bitmap getBitmap2(String url) {


        Bitmap bitmap = null;

        try {
            appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/caches/pics";
            FileInputStream inStream = null;

            if (url != null && !url.equals("")) {
                File avaterFile = new File(appDir, url);

                if (avaterFile.exists()) {
                    inStream = new FileInputStream(avaterFile);
                    bitmap = BitmapFactory.decodeStream(inStream);
                }
            }
            return bitmap;
        } catch (Exception e) {
            if (bitmap != null) {
                bitmap.recycle();
            }

        }

        return bitmap;
    }

    /**
     * Deletes depth-first: children first, then the directory itself, so an empty directory is
     * removed too. Errors, including a null file, are swallowed.
     */
    public static void deleteFile(File file) {
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    deleteFile(f);
                }
                file.delete();//如要保留文件夹，只删除文件，请注释这行
            } else if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }


    }

    /**
     * Polling loop; each pass enqueues one request and sleeps, so the interval runs from enqueue,
     * not from the response.
     */
    private class RequestThread extends Thread {
        public boolean live = false;

        @Override
        public void run() {
            while (live) {
                try {
                    requestInfo(url);
                    // The setting is in seconds, so 3 sleeps 3000 ms; 0 enqueues requests back to
                    // back.
                    Thread.sleep(requestDataTime * 1000);
                } catch (Exception e) {
                    // Exceptions, including the interrupt from release, are caught so the loop can
                    // re-check live.
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }

            ViewGroup.LayoutParams params = getLayoutParams();
            setDrawingCacheEnabled(true);
            Bitmap bmp = getDrawingCache();
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // The cache bitmap is recycled after each draw, and caching is turned off again so the
            // next call builds a fresh one.
            bmp.recycle();
            setDrawingCacheEnabled(false);
        } catch (Exception e) {
            setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

}
