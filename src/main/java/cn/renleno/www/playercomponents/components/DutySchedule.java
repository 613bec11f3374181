/*
 * Shows a duty table as a view: the table layout comes from the element's HTML content, and its
 * body rows are filled from JSON fetched by a POST request. A background HandlerThread runs
 * RefreshRunnable, which polls the server every refreshInterval and passes changed text to
 * changeHandler as a REFRESH message. handleMessage parses that text, and CHANGE messages then
 * fill the rows, page by page every pageInterval when there are more records than rows. lastData
 * holds the text last passed on so unchanged responses are skipped, and the static GsonData keeps
 * the last parsed response, which release writes to a file and initAll reads back when empty.
 * setElement must run before play, since it builds the rows, sets isInitOK and creates the
 * runnable.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.schedule.ClassCheckedBooking;
import cn.renleno.www.models.schedule.ClassTableData;
import cn.renleno.www.playercomponents.components.util.ClassTableRow;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ClassUtil;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.playercomponents.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Implements Handler.Callback for both handlers, but only changeHandler receives messages in the
 * code here; refreshHandler is only used to post RefreshRunnable.
 */
public class DutySchedule extends BaseElementView implements Handler.Callback {
    /**
     * Records being shown; replaced on each REFRESH whose flag is true, and paged through by
     * CHANGE.
     */
    private ArrayList<ClassCheckedBooking.ClassCheckedBookingModel> models;
    /**
     * Holds only body rows; the header row is added to the layout but not to this list, so paging
     * counts body rows only.
     */
    private ArrayList<ClassTableRow> tableRows;//用来存放每行的表格

    private static final String FILE_NAME = "/DutySchedule.txt";
    /**
     * Both defaults are fully transparent, since the alpha byte is 00.
     */
    private static final String BORDER_COLOR = "#00FFFFFF";
    private static final String BACKGROUND_COLOR = "#00FFFFFF";
    private RefreshRunnable runnable;//请求数据所用的runnable

    private HandlerThread refreshThread;//请求数据所用的线程
    private Handler refreshHandler;//请求数据所用的线程处理消息的handler
    /**
     * Bound to the looper of the thread that runs the constructor, so REFRESH and CHANGE, and with
     * them all row updates, are handled on that thread.
     */
    private Handler changeHandler;
    /**
     * Message codes for changeHandler; CHANGE is also passed to ClassTableRow.updata as its second
     * argument.
     */
    private static final int CHANGE = 1;
    private static final int CLEAN = 2;
    private static final int REFRESH = 0;
    private static final int CHANGE_COLOR = 3;

    /**
     * Static, so the last successfully parsed response is shared by every instance in the process
     * and outlives any one of them.
     */
    private static String GsonData;
    /**
     * Drives play: NONE and STOPED start polling, PAUSED resumes paging, PLAYING does nothing;
     * RefreshRunnable passes on new data only while PLAYING.
     */
    private State state = State.NONE;
    private OkHttpClient mOkHttpClient;
    /**
     * Third value of the last accepted response, passed to each row's updataDutyColor together
     * with todayColor and todayBold.
     */
    private String dateofweek;
    private String secondlast;

    /**
     * Used when the table model gives 0 for border or cellpadding.
     */
    private static final int BORDER = 1;
    private static final int CELLPADDING = 1;


    /**
     * Until initAll sets this, RefreshRunnable skips the request but keeps rescheduling itself.
     */
    private boolean isInitOK = false;//设置一个标识，数据显示是否初始化好了

    private Context context;//上下文
    private LinearLayout table;//课表展示的界面，列表
    private String bgColor;//显示课表背景颜色
    private ClassTableData.ClassTableModel tableModel;//所有数据集合
    private String borderColor;//填补后的课表行的边界颜色
    private int border;//填补后的课表行的边框宽度
    private int cellpadding;//每行边界和其中的TextView之间的内边距

    /**
     * In milliseconds; setElement replaces it with the element's seconds value times 1000 when
     * that value parses.
     */
    private int pageInterval = 5000;//每页显示时间
    private int refreshInterval = 30000;//刷新时间
    private int weekColor = Color.RED;//每周一到周日文字颜色
    private int todayColor = Color.GREEN;//今日课程颜色
    private boolean todayBold = false;//今日课程文字是否加粗
    private String classtime;//每节上课时间
    /**
     * Copied by RefreshRunnable when it is constructed, so later assignments do not reach the
     * polling.
     */
    private String url;
    private String deviceID;

    public DutySchedule(Context context) {
        super(context);

        this.context = context;
        models = new ArrayList<>();
        tableRows = new ArrayList<>();
        // The thread must be started before getLooper is called, which returns null for a thread
        // that is not alive.
        refreshThread = new HandlerThread("ClassListCurrenRoomThread");
        refreshThread.start();
        // The blocking network call in RefreshRunnable therefore runs on the background thread.
        refreshHandler = new Handler(refreshThread.getLooper(), this);
        changeHandler = new Handler(this);
        table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        addView(table);

        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }


    @Override
    public void setElement(Element element) {
        String html = element.getElementData().get("content");
        try {
            // Seconds in the element data, e.g. "8" becomes 8000 ms; a missing or non-numeric
            // value keeps the 5000 ms default.
            pageInterval = Integer.parseInt(element.getElementData().get("pageInterval")) * 1000;
        } catch (Exception e) {

        }
        try {
            refreshInterval = Integer.parseInt(element.getElementData().get("refreshInterval")) * 1000;

        } catch (Exception e) {
        }

        url = element.getElementData().get("url");
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        // This assignment replaces the value read above, so requests go to the address from
        // Utils.getDownloadServerWebUri.
        url = Utils.getDownloadServerWebUri(context);

        try {
            todayColor = Color.parseColor(element.getElementData().get("todayColor"));
        } catch (Exception e) {
        }
        // True only for "true" in any letter case; a missing value or other text gives false.
        todayBold = Boolean.parseBoolean(element.getElementData().get("bold"));
        this.deviceID = (String) element.getDataProvider().getData("deviceid");
        // Created after the last url assignment because its constructor copies url.
        runnable = new RefreshRunnable();

        ClassTableData tableData = ClassUtil.xml2ClassTableData(ClassUtil.HTMLUndecode(html));
        tableModel = tableData.getTable();

        // Errors while building the rows are logged and swallowed; isInitOK then stays false and
        // polling sends no requests.
        try {
            initAll();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            e.printStackTrace();
        }
    }

    //初始化所有数据
    private void initAll() {

        if (tableModel != null) {
            //取出table的属性,如边框、边框颜色、内边距、背景色等,如果没有,给定默认值填补
            border = tableModel.getBorder();
            border = border == 0 ? BORDER : border;
            borderColor = tableModel.getBordercolor();
            borderColor = borderColor == null ? BORDER_COLOR : borderColor;
            cellpadding = tableModel.getCellpadding();
            cellpadding = cellpadding == 0 ? CELLPADDING : cellpadding;
            bgColor = (String) tableModel.getStyle().get("background-color");
            bgColor = bgColor == null ? BACKGROUND_COLOR : bgColor;
            try {
                setBackgroundColor(Color.parseColor(bgColor));
                table.setBackgroundColor(Color.parseColor(bgColor));
            } catch (Exception e) {
                setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
                table.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
            }

            ClassTableData.ClassTbodyModel tbody = tableModel.getTbody();
            // Filled with the header cell names while row 0 is handled, and passed to every row's
            // builder.
            List<String> fields = new ArrayList<>();
            ArrayList<ClassTableData.ClassRowModel> trs = tbody.getTr();
            for (int i = 0; i < trs.size(); i++) {
                ArrayList<ClassTableData.ClassCellModel> tds = trs.get(i).getTd();
                ClassTableRow t;
                ClassTableRow.Builder builder = new ClassTableRow.Builder(context, i, tds, 0).framSize(border).frameColor(borderColor).cellPadding(cellpadding).cellFields(fields);
                // Row 0 is the header: a split line goes above it, and it is built as a field row
                // but kept out of tableRows so paging does not write to it.
                if (i == 0) {
                    //第一行为标题则不需要变色
                    createSplitLine();
                    for (ClassTableData.ClassCellModel ClassCellModel : tds) {
                        fields.add(ClassCellModel.getName());
                    }
                    t = builder.isField(true).build();
                } else {
                    t = builder.build();
                    tableRows.add(t);
                }

                //给定该LinearLayout(TableRow)一个布局参数,使其填充父的所有区域
                //按权重weight分配高度时,将高度设为0,宽度设为match_parent
                String height = (String) tds.get(0).getStyle().get("height");//判断是否有高度限制,有的话按百分比或像素处理,没有给定默认值
                // "20%" becomes weight 20 with zero height, "40px" a fixed 40-pixel height,
                // anything else weight 10; weights are relative, so rows of 20 and 10 share height
                // 2:1.
                if (height != null && height.contains("%")) {
                    table.addView(t, new LinearLayout.LayoutParams(-1, 0, Float.parseFloat(height.split("%")[0])));
                } else if (height != null && height.contains("px")) {
                    table.addView(t, new LinearLayout.LayoutParams(-1, Integer.parseInt(height.split("px")[0])));
                } else {
                    table.addView(t, new LinearLayout.LayoutParams(-1, 0, 10));
                }
                // With the line added above the header, this frames the table top and bottom and
                // separates every row.
                createSplitLine();
            }

            isInitOK = true;

            //如果数据没有更新的时候用上次请求的旧数据；
            try {
                // An in-memory value is used first; only when it is empty is the file read, and a
                // missing file throws and skips this whole block.
                if (GsonData == null || GsonData.equals("")) {
                    GsonData = readFile();
                }
                // Shows the cached data at once instead of waiting for the first fetch, and seeds
                // lastData so an identical server response is not applied again.
                changeHandler.obtainMessage(REFRESH, GsonData).sendToTarget();
                lastData.delete(0, lastData.length());
                lastData.append(GsonData);
            } catch (Exception e) {
            }

        }
    }

    private void createSplitLine() {
        //创建每行见得分隔线
        View SplitLine = new View(context);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(borderColor));
        } catch (Exception e) {
            SplitLine.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        }
        table.addView(SplitLine, new LinearLayout.LayoutParams(-1, border));
    }


    @Override
    public void play() {
        setVisibility(VISIBLE);
        // From NONE or STOPED any queued refresh is cleared and polling starts after 1 s; from
        // PAUSED only paging restarts, continuing at the current offset.
        if (state == State.NONE || state == State.STOPED) {
            state = State.PLAYING;
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.postDelayed(runnable, 1000);
        } else if (state == State.PAUSED) {
            changeHandler.sendEmptyMessage(CHANGE);
            state = State.PLAYING;
        }

    }

    @Override
    public void pause() {
        // This stops the page timer and drops any REFRESH not yet handled; polling keeps running,
        // but nothing is passed on and lastData stays unchanged until play.
        changeHandler.removeCallbacksAndMessages(null);
        this.state = State.PAUSED;
        if (tableRows != null) {
            for (ClassTableRow i : tableRows) {
                i.pause();
            }
        }
    }

    @Override
    public void stop() {
        setVisibility(INVISIBLE);
        refreshHandler.removeCallbacksAndMessages(null);
        changeHandler.removeCallbacksAndMessages(null);
        // Emptying lastData makes the first response after the next play count as new, so it is
        // applied even if unchanged.
        lastData.delete(0, lastData.length());
        this.state = State.STOPED;
    }

    @Override
    public void release() {
        setVisibility(INVISIBLE);
        // Ends polling; the rows are released and the last parsed response is saved for the next
        // initAll.
        refreshThread.quit();
        if (models != null) {
            models.clear();
        }
        if (tableRows != null) {
            for (ClassTableRow i : tableRows) {
                i.release();
            }
            tableRows.clear();
        }
        try {
            writeFile(GsonData);
        } catch (Exception e) {

        }
    }

    //请求数据所用的runnable
    class RefreshRunnable implements Runnable {
        String uri;

        RefreshRunnable() {
            uri = url;
        }

        @Override
        public void run() {
            // Runs on refreshThread.
            if (isInitOK) {

                // A failed request returns "error", which is posted and becomes lastData;
                // handleMessage ignores it, and the next good response differs and is applied even
                // if equal to the data before the failure.
                String data = requestInfo(uri);
                Log.d(data, data);

                if (!lastData.toString().equals(data) && state == State.PLAYING) {
                    changeHandler.obtainMessage(REFRESH, data).sendToTarget();
                    secondlast = lastData.toString();
                    lastData.delete(0, lastData.length());
                    lastData.append(data);
                }
            }
            // Reschedules itself on every run, success or not, until stop clears the handler or
            // release ends the thread.
            refreshHandler.postDelayed(runnable, refreshInterval);

        }


    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Index in models of the record shown in the first body row on the next CHANGE page.
     */
    int offset = 0;
    /**
     * Text last passed to REFRESH; written by RefreshRunnable on refreshThread and by initAll and
     * stop.
     */
    StringBuilder lastData = new StringBuilder();

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case REFRESH:
                    String data = (String) msg.obj;
                    // A null or "error" payload, a parse failure or a null result leaves models,
                    // GsonData and the rows as they are.
                    if (data != null && !data.equals("error")) {
                        ClassCheckedBooking cb;
                        try {
                            cb = GSONHelper.getInstance().fromJson(data, ClassCheckedBooking.class);
                            if (cb == null) {
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                        // Stored only after parsing, so a fetch that does not parse does not
                        // replace the cached response.
                        GsonData = data;
                        if (models != null && models.size() != 0) {
                            models.clear();
                            models = null;
                        }
                        // Unless the first value reads "true", the rows keep their current
                        // content.
                        boolean b = Boolean.parseBoolean(cb.getFirst());
                        if (b) {
                            models = cb.getSecond();
                            if (models != null) {
                                // Drops the pending page timer so pages restart from the first
                                // record instead of two timers running.
                                changeHandler.removeCallbacksAndMessages(null);
                                offset = 0;
                                changeHandler.sendEmptyMessage(CHANGE);
                                // Set after CHANGE is queued, but CHANGE is handled later on this
                                // same looper, so it already sees the new date.
                                dateofweek = cb.getThird();

                            }
                        }
                    }
                    break;
                case CHANGE:
                    // When all records fit, one page is shown: rows past the last record are
                    // blanked and no timer is set.
                    if (models.size() <= tableRows.size()) {
                        for (int i = 0; i < tableRows.size(); i++) {
                            if (i >= models.size()) {
                                tableRows.get(i).updata(null, CHANGE);
                            } else {
                                tableRows.get(i).updata(models.get(i), CHANGE);
                                tableRows.get(i).updataDutyColor(models.get(i), dateofweek, todayColor, todayBold);
                            }
                        }

                    } else {
                        // E.g. 7 rows and 10 records: page one shows records 0-6 and offset
                        // becomes 7; page two shows 7-9, blanks rows 3-6, and at the last row
                        // resets offset to 0, schedules the next page and returns.
                        for (int i = 0; i < tableRows.size(); i++) {
                            if (i + offset > models.size() - 1) {
                                tableRows.get(i).updata(null, CHANGE);
                                if (i == tableRows.size() - 1) {
                                    //最后一页已显示完,从头开始
                                    offset = 0;
                                    changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                                    return false;
                                }
                            } else {
                                tableRows.get(i).updata(models.get(i + offset), CHANGE);
                                tableRows.get(i).updataDutyColor(models.get(i + offset), dateofweek, todayColor, todayBold);
                            }
                        }
                        // With 14 records and 7 rows, offset goes 0, 7, then 14 equals the size
                        // and wraps to 0, so no blank page appears.
                        offset += tableRows.size();
                        if (offset == models.size()) offset = 0;
                        changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                    }
                    break;
                // Blanks every body row.
                case CLEAN:
                    for (ClassTableRow i : tableRows) {
                        i.updata(null, CHANGE);
                    }
                    break;
                case CHANGE_COLOR:

                    break;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void doDraw(android.graphics.Canvas canvas) {
        try {
            // Copies this view's drawing cache onto the canvas at the view's position in its
            // window, sized by the layout params' width and height.
            if (state != State.STOPED) {

                ViewGroup.LayoutParams params = getLayoutParams();
                setDrawingCacheEnabled(true);
                Bitmap bmp = getDrawingCache();
                int[] location = new int[2];
                getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // The cache is recycled and turned off after each draw, so the next doDraw builds
                // a fresh one.
                bmp.recycle();
                setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    private void writeFile(String s) throws Exception {
        // mkdir creates only the last folder, education, under southwingplayer on external
        // storage.
        File base = new File(Environment.getExternalStorageDirectory(), "southwingplayer");
        File f = new File(base, "education");
        if (!f.exists()) {//如果目录没有存在,创建
            f.mkdir();
        }
        final File targetFile = new File(f, FILE_NAME);
        // The file is recreated empty, so append mode writes from the start and the file holds
        // only s, UTF-8 encoded.
        targetFile.delete();//如果有旧的文件先删除
        targetFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(targetFile, true);//追加而不是插入
        fos.write(s.getBytes("utf-8"));
        fos.close();
    }

    private String readFile() throws Exception {
        File base = new File(Environment.getExternalStorageDirectory(), "southwingplayer");
        File f = new File(base, "education");
        if (!f.exists()) {//如果目录没有存在,创建
            f.mkdir();
        }
        final File targetFile = new File(f, FILE_NAME);
        // A missing file throws here; initAll catches it.
        FileInputStream sss = new FileInputStream(targetFile);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        // The whole file is read in 4096-byte chunks. An empty file gives an empty string, which
        // later fails to parse and is ignored.
        int size;
        while ((size = sss.read(bytes)) != -1) {
            out.write(bytes, 0, size);
        }
        sss.close();
        String s = out.toString("utf-8");
        return s;
    }

    private String requestInfo(String url) {
        // Form POST naming the responder and action, plus the device id from setElement.
        RequestBody body = new FormBody.Builder()
                .add("responderid", "ClassPlayerResponder")
                .add("action", "getdutytable")
                .add("deviceid", deviceID)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        String s = "error";
        try {
            // execute blocks, which is why this runs on refreshThread; any failure, including a
            // connect over 10 s, leaves "error".
            s = call.execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            ComponentLogWriter.getLogWriter().log(e);
        }

        // Every space and CRLF pair is removed, inside JSON string values too, so lastData
        // comparisons and the cached text both use this stripped form.
        return s.replace(" ", "").replace("\r\n", "");
    }
}
