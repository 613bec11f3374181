/*
 * A display element that lays out a class schedule table from escaped table markup and pages
 * booking records through its data rows. setElement reads settings from the element data, builds a
 * header row and data rows through ClassTableRow builders, and replays the last cached JSON
 * response. A background HandlerThread polls the server with OkHttp every refreshInterval
 * milliseconds and posts changed responses as REFRESH messages to changeHandler. changeHandler
 * parses them into models and drives the CHANGE paging, CHANGE_COLOR highlighting and CLEAN steps,
 * all in handleMessage. play, pause and stop move the State value that gates polling and paging,
 * and release writes the last accepted JSON to external storage for the next initialisation to
 * read back.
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
 * Both handlers use this object as their callback, but only changeHandler is sent the message
 * codes below, while refreshHandler only runs the posted RefreshRunnable.
 */
public class ClassSchedule extends BaseElementView implements Handler.Callback {

    /**
     * 播放模式
     */
    private State state = State.NONE;

    /**
     * Message codes for changeHandler: REFRESH carries a JSON string in obj, CHANGE shows the next
     * page, CLEAN blanks all rows, and CHANGE_COLOR reapplies highlighting without paging.
     */
    private static final int REFRESH = 0;
    private static final int CHANGE = 1;
    private static final int CLEAN = 2;
    private static final int CHANGE_COLOR = 3;

    /**
     * 默认颜色为透明
     */
    private static final String BACKGROUND_COLOR = "#00FFFFFF";
    private static final String BORDER_COLOR = "#00FFFFFF";
    /**
     * Joined under the signageplayer/education directory by both readFile and writeFile.
     */
    private static final String FILE_NAME = "/ClassSchedule.txt";
    /**
     * 默认边框宽度为1px
     */
    private static final int BORDER = 1;
    private static final int CELLPADDING = 1;
    /**
     * Static, so it is shared by every instance in the process; initAll uses it before falling
     * back to the file, and REFRESH only replaces it after a successful parse.
     */
    private static String GsonData;
    /**
     * 数据表格
     */
    private LinearLayout table;
    private String classtime;
    private String bgColor;
    private String borderColor;
    /**
     * dateofweek and classtime come from the response's third and fourth values and are passed to
     * every updataColor call.
     */
    private String dateofweek;
    private String deviceID;
    private String url;
    /**
     * 播放界面是否初始化
     */
    private boolean isInitOK = false;
    /**
     * 表格边框宽度
     */
    private int border;
    private int cellpadding;
    /**
     * 从第几条记录开始播放
     */
    int offset = 0;
    /**
     * 页面切换间隔
     */
    private int pageInterval = 5 * 1000;
    /**
     * 刷新间隔
     */
    private int refreshInterval = 30 * 1000;
    private int weekColor = Color.RED;
    private int todayColor = Color.GREEN;
    private boolean todayBold = false;

    /**
     * 课程表数据对象
     */
    private ArrayList<ClassCheckedBooking.ClassCheckedBookingModel> models;
    /**
     * 课程表行对象列表
     */
    private ArrayList<ClassTableRow> tableRows;

    /**
     * Reschedules itself on refreshHandler after each run, so one post keeps polling going until
     * the handler is cleared or the thread quits.
     */
    private RefreshRunnable runnable;

    private Handler refreshHandler;
    private Handler changeHandler;
    private ClassTableData.ClassTableModel tableModel;

    /**
     * Requests are executed synchronously on refreshThread, so this timeout bounds how long a poll
     * can wait to connect.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    private HandlerThread refreshThread;
    private Context context;
    /**
     * lastData holds the text the poller last accepted (or the cached JSON from initAll);
     * secondlast holds the text before it and is used by REFRESH to decide whether to restart
     * paging.
     */
    StringBuilder lastData = new StringBuilder();
    private String secondlast;

    public ClassSchedule(Context context) {
        super(context);
        this.context = context;
        models = new ArrayList<>();
        tableRows = new ArrayList<>();
        // The thread is started before its looper is read for refreshHandler; changeHandler is
        // bound to the constructing thread's looper, so row updates happen there rather than on
        // the polling thread.
        refreshThread = new HandlerThread("ClassListCurrenRoomThread");
        refreshThread.start();
        refreshHandler = new Handler(refreshThread.getLooper(), this);
        changeHandler = new Handler(this);
        table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        addView(table);
    }


    @Override
    public void setElement(Element element) {
        String html = element.getElementData().get("content");
        try {
            // Values are given in seconds, e.g. "10" becomes 10000 ms; missing or non-numeric
            // values leave the defaults of 5 s and 30 s.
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
        // The request address actually used comes from Utils.getDownloadServerWebUri, replacing
        // the value read from element data.
        url = Utils.getDownloadServerWebUri(context);
        try {
            weekColor = Color.parseColor(element.getElementData().get("weekColor"));
        } catch (Exception e) {

        }

        try {
            todayColor = Color.parseColor(element.getElementData().get("todayColor"));
        } catch (Exception e) {

        }

        // parseBoolean gives false for null or any value other than "true" in any case.
        todayBold = Boolean.parseBoolean(element.getElementData().get("bold"));

        deviceID = (String) element.getDataProvider().getData("deviceid");
        // Created only after url is final, because RefreshRunnable copies url into its uri field
        // when constructed.
        runnable = new RefreshRunnable();

        // If parsing yields no table, initAll builds nothing and isInitOK stays false, so the
        // poller never sends a request.
        ClassTableData tableData = ClassUtil.xml2ClassTableData(ClassUtil.HTMLUndecode(html));
        tableModel = tableData.getTable();

        try {
            // Exceptions are logged and swallowed; isInitOK then stays false unless the failure
            // came after it was set.
            initAll();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            e.printStackTrace();
        }
    }

    /**
     * 加载表格行信息并初始化表格<br/>
     * 第一行为列字段<br/>
     * 以第一列单元格的height属性值为行高度<br/>
     */
    private void initAll() {
        if (tableModel != null) {
            border = tableModel.getBorder();
            // A border or padding of 0 is treated as unset and becomes 1 px.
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
            // The same list is handed to every builder and is filled from the header row's cell
            // names, so data rows built later see all field names.
            List<String> fields = new ArrayList<>();//列字段名称
            ArrayList<ClassTableData.ClassRowModel> trs = tbody.getTr();
            for (int i = 0; i < trs.size(); i++) {
                ArrayList<ClassTableData.ClassCellModel> tds = trs.get(i).getTd();//其中一行单元格列表
                ClassTableRow.Builder builder =
                        new ClassTableRow.Builder(context, i, tds, 0)
                                .framSize
                                        (border)
                                .frameColor
                                        (borderColor)
                                .cellPadding(cellpadding).cellFields(fields);
                ClassTableRow t;
                if (i == 0) {//第一行为列字段
                    // The split line before the header forms the top border; one more is added
                    // after every row.
                    createSplitLine();
                    for (ClassTableData.ClassCellModel ClassCellModel : tds) {
                        fields.add(ClassCellModel.getName());
                    }
                    t = builder.isField(true).build();
                } else {
                    t = builder.build();
                    // Only data rows are kept; the header row is added to the view but never
                    // updated afterwards.
                    this.tableRows.add(t);
                }

                //设置单元格高度
                String height = (String) tds.get(0).getStyle().get("height");
                if (height != null && height.contains("%")) {
                    table.addView(t, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, Float.parseFloat(height.split("%")[0])));
                } else if (height != null && height.contains("px")) {
                    table.addView(t, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Integer.parseInt(height.split("px")[0])));
                } else {
                    table.addView(t, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 10));
                }
                createSplitLine();
            }
            // Set before the cached data is replayed so the poller can start requesting as soon as
            // play schedules it.
            isInitOK = true;
            try {
                // If neither the static cache nor the file has data, readFile throws and is
                // caught, so nothing is posted and lastData keeps its previous content.
                if (GsonData == null || GsonData.equals("")) {
                    GsonData = readFile();
                }
                // REFRESH is handled later on changeHandler's looper; lastData is set so an
                // identical first server response is not posted again.
                changeHandler.obtainMessage(REFRESH, GsonData).sendToTarget();
                lastData.delete(0, lastData.length());
                lastData.append(GsonData);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Adds a full-width horizontal line border pixels tall, falling back to the transparent
     * default when borderColor does not parse.
     */
    private void createSplitLine() {
        View SplitLine = new View(context);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(borderColor));
        } catch (Exception e) {
            SplitLine.setBackgroundColor(Color.parseColor(BORDER_COLOR));
        }
        table.addView(
                SplitLine, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        border));
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // From NONE or STOPED, pending polls are cleared and the first poll runs after 1 s; paging
        // starts only when a REFRESH arrives. From PAUSED, an immediate CHANGE resumes paging at
        // the current offset.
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
        // Only paging messages are removed; polling keeps running, but the poller posts nothing
        // while state is not PLAYING.
        changeHandler.removeCallbacksAndMessages(null);
        state = State.PAUSED;
        if (this.tableRows != null) {
            for (ClassTableRow i : tableRows) {
                i.pause();
            }
        }
    }

    @Override
    public void stop() {
        setVisibility(View.INVISIBLE);
        refreshHandler.removeCallbacksAndMessages(null);
        changeHandler.removeCallbacksAndMessages(null);
        // Clearing lastData makes the first poll after the next play count as new data, so it is
        // posted even if unchanged.
        lastData.delete(0, lastData.length());
        state = State.STOPED;
    }

    @Override
    public void release() {
        setVisibility(View.INVISIBLE);
        // Quitting the thread drops any pending poll; writeFile failures, including a null
        // GsonData, are swallowed.
        refreshThread.quit();
        if (this.models != null) {
            this.models.clear();
        }
        if (this.tableRows != null) {
            for (ClassTableRow i : tableRows) {
                i.release();
            }
            this.tableRows.clear();
        }
        try {
            writeFile(GsonData);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // The label lets the final-page branch inside the loop leave the whole switch at once.
            handle:
            switch (msg.what) {
                case CHANGE:
                    // When every model fits, one static page is shown with blank rows for the rest
                    // and no further CHANGE is scheduled. Otherwise pages rotate: with 3 rows and
                    // 7 models, offsets 0 and 3 show models 0-2 and 3-5, then offset 6 shows model
                    // 6 and two blanks.
                    if (models.size() <= tableRows.size()) {
                        for (int i = 0; i < this.tableRows.size(); i++) {
                            if (i >= models.size()) {
                                this.tableRows.get(i).updata(null, 1);
                                continue;
                            }
                            this.tableRows.get(i).updata(models.get(i), 1);
                            this.tableRows.get(i).updataColor(models.get(i), dateofweek, classtime, weekColor, todayColor, todayBold);
                        }
                    } else {
                        for (int i = 0; i < this.tableRows.size(); i++) {
                            // On the final partial page the last row is blank, so offset resets to
                            // 0, the next CHANGE is scheduled and the increment below is skipped.
                            if (offset + i > models.size() - 1) {
                                this.tableRows.get(i).updata(null, 1);
                                if (i == this.tableRows.size() - 1) {
                                    // 最后一页已显示完，从头开始
                                    offset = 0;
                                    changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                                    break handle;
                                }
                                continue;
                            }
                            this.tableRows.get(i).updata(models.get(offset + i), 1);
                            this.tableRows.get(i).updataColor(models.get(offset + i), dateofweek, classtime, weekColor, todayColor, todayBold);
                        }
                        offset = offset + tableRows.size();
                        // An exact multiple, e.g. 6 models and 3 rows, produces no blank row, so
                        // the wrap to 0 happens here instead.
                        if (offset == models.size()) {
                            offset = 0;
                        }
                        changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                    }
                    break;
                case CHANGE_COLOR:
                    // Only the single-page case is recoloured here; when paging, each CHANGE
                    // already applies colours to the page it shows.
                    if (models.size() <= tableRows.size()) {
                        for (int i = 0; i < this.tableRows.size(); i++) {
                            if (i < models.size()) {
                                this.tableRows.get(i).updataColor(models.get(i), dateofweek, classtime, weekColor, todayColor, todayBold);
                            }
                        }
                    }
                    break;
                case CLEAN:
                    for (ClassTableRow row : this.tableRows) {
                        row.updata(null, 1);
                    }
                    break;
                case REFRESH:
                    String data = (String) msg.obj;
                    // "error" is what requestInfo returns on failure, and null comes from an empty
                    // cache; both keep the current display.
                    if (data == null || data.equals("error")) {
                        break;
                    }
                    ClassCheckedBooking cb;
                    try {
                        cb = GSONHelper.getInstance().fromJson(data,
                                ClassCheckedBooking.class);
                        if (cb == null) {
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                    // Updated only after a successful parse, so release persists the last parsable
                    // response.
                    GsonData = data;
                    if (models != null && models.size() != 0) {
                        models.clear();
                        models = new ArrayList<>();
                    }

                    // A first value that parses as true marks valid data; anything else blanks the
                    // table.
                    if (Boolean.parseBoolean(cb.getFirst())) {
                        models = cb.getSecond();
                        if (models == null) {
                            models = new ArrayList<>();
                            changeHandler.sendEmptyMessage(CLEAN);
                            break;
                        }

                        // 仅当"fourth"之前的内容变化时才重新翻页
                        boolean changeMark = true;
                        try {
                            String second = data.substring(0, data.lastIndexOf("fourth"));
                            secondlast = secondlast.substring(0, secondlast.lastIndexOf("fourth"));
                            changeMark = !second.equals(secondlast);
                        } catch (Exception e) {

                        }

                        if (changeMark) {
                            changeHandler.removeCallbacksAndMessages(null);
                            offset = 0;
                            changeHandler.sendEmptyMessage(CHANGE);
                        }

                        // These are assigned after CHANGE is queued, but the queued CHANGE and
                        // CHANGE_COLOR run only after this call returns, so both see the new
                        // values.
                        dateofweek = cb.getThird();
                        classtime = cb.getFourth();

                        changeHandler.sendEmptyMessage(CHANGE_COLOR);
                    } else {
                        changeHandler.sendEmptyMessage(CLEAN);
                    }
                    break;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                setDrawingCacheEnabled(true);
                Bitmap bmp = getDrawingCache();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                Rect destRect = new Rect();
                destRect.left = location[0];
                destRect.top = location[1];
                destRect.right = destRect.left + params.width;
                destRect.bottom = destRect.top + params.height;
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                bmp.recycle();
                setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * mkdir creates only the education directory, not signageplayer; the file is deleted and
     * recreated, so append mode writes onto an empty file and the content is replaced in UTF-8.
     */
    private void writeFile(String s) throws Exception {
        File base = new File(Environment.getExternalStorageDirectory(), "signageplayer");
        File f = new File(base, "education");
        if (!f.exists()) {
            f.mkdir();
        }
        File targetFile = new File(f, FILE_NAME);
        targetFile.delete();
        targetFile.createNewFile(); // 创建目标文件
        FileOutputStream fos = new FileOutputStream(targetFile, true);
        // 以追加方式打开文件输出流
        fos.write(s.getBytes("utf-8"));
        fos.close();
    }

    /**
     * Throws FileNotFoundException when no cache file exists; initAll catches it and shows nothing
     * until the first poll.
     */
    private String readFile() throws Exception {
        File base = new File(Environment.getExternalStorageDirectory(), "signageplayer");
        File f = new File(base, "education");
        if (!f.exists()) {
            f.mkdir();
        }
        File targetFile = new File(f, FILE_NAME);
        FileInputStream sss = new FileInputStream(targetFile);
        // The file is read in 4096-byte chunks until its end.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bs = new byte[4096];
        int size;
        while ((size = sss.read(bs)) != -1) {
            out.write(bs, 0, size);
        }
        sss.close();
        String s = new String(out.toByteArray(), "utf-8");
        return s;
    }

    /**
     * Posts a form with responder, action and device id, and blocks the calling thread until the
     * response or an exception, which yields "error".
     */
    private String requestInfo(String url) {
        RequestBody body = new FormBody.Builder()
                .add("responderid", "ClassPlayerResponder")
                .add("action", "getcoursetable")
                .add("deviceid", deviceID)
                .build();

        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        String s = "error";
        try {
            s = call.execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            ComponentLogWriter.getLogWriter().log(e);
        }
        // Every space, including any inside values, and each CRLF pair are removed, so comparisons
        // with lastData and the "fourth" prefix work on this compacted text.
        s = s.replace(" ", "").replace("\r\n", "");
        return s;
    }

    class RefreshRunnable implements Runnable {

        String uri = url;

        @Override
        public void run() {
            // Before initialisation no request is made, but the run is still rescheduled so
            // polling continues.
            if (isInitOK) {
                String data = requestInfo(uri);
                // lastData is updated only while playing, so a change seen during a pause is
                // posted on the first poll after play resumes.
                if (!lastData.toString().equals(data)) {
                    if (state == State.PLAYING) {
                        changeHandler.obtainMessage(REFRESH, data).sendToTarget();
                        secondlast = lastData.toString();
                        lastData.delete(0, lastData.length());
                        lastData.append(data);
                    }
                }

            }
            // The delay starts after the request completes, so the real period is the request time
            // plus refreshInterval.
            refreshHandler.postDelayed(runnable, refreshInterval);
        }
    }
}
