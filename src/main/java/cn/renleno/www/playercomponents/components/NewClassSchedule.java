/*
 * Shows a class-booking timetable as a vertical table whose layout comes from the element's
 * encoded markup and whose data rows are filled from JSON polled over HTTP. setElement reads the
 * settings and builds the rows through initAll; play then starts a RefreshRunnable on a background
 * HandlerThread, which posts each changed response to changeHandler. handleMessage parses that
 * response and pages the booking models through the data rows every pageInterval. The last
 * accepted response is kept in the static GsonData, written to a file on release and read back by
 * the next initAll when it is empty, so rows can be filled before the first request returns. The
 * expected call order is setElement, then play, pause and stop, then release, which quits the
 * refresh thread.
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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.schedule.ClassCheckedBooking;
import cn.renleno.www.models.schedule.ClassTableData;
import cn.renleno.www.playercomponents.components.util.NewClassTableRow;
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

public class NewClassSchedule extends BaseElementView implements Handler.Callback {
    /**
     * Message codes handled by handleMessage: REFRESH parses a response, CHANGE shows the next
     * page of rows, CLEAN blanks every row, and CHANGE_COLOR recolours rows without paging.
     */
    private static final int REFRESH = 0;
    private static final int CHANGE = 1;
    private static final int CLEAN = 2;
    private static final int CHANGE_COLOR = 3;

    /**
     * Fallbacks used when the table model gives no value; "#00FFFFFF" parses to a fully
     * transparent colour, and the border and padding fallbacks replace a value of 0.
     */
    private static final String BORDER_COLOR = "#00FFFFFF";
    private static final String BACKGROUND_COLOR = "#00FFFFFF";
    private static final int BORDER = 1;
    private static final int CELLPADDING = 1;
    private State state = State.NONE;
    private boolean isInitOK = false;

    private int pageInterval = 5000;               // 轮播时间间隔
    private int refreshInterval = 30000;           // 刷新时间间隔
    private int weekColor = 0xFFFF0000;
    private int todayColor = 0xFF00FF00;
    private boolean todayBold = false;
    /**
     * Holds the last response the refresh thread accepted, so the next poll is forwarded only if
     * its text differs; stop empties it so that the first poll after a restart always counts as
     * new.
     */
    StringBuilder lastData = new StringBuilder();
    /**
     * Index in models of the first booking shown on the next CHANGE page; it is reset to 0
     * whenever a new list starts paging.
     */
    int offset = 0;
    private HandlerThread refreshThread;
    private Handler refreshHandler;
    private Handler changeHandler; // 页面切换用的，运行在UI线程
    /**
     * Static, so one cached response is shared by every instance in the process and survives
     * release for the next initAll.
     */
    private static String GsonData;

    private LinearLayout table;                             // 表格
    private ClassTableData.ClassTableModel tableModel;      // 表格对象
    private String bgColor;                                 // 背景色
    private int border;                                     // 边框
    private String borderColor;                             // 边框颜色
    private int cellpadding;                                // Padding

    /**
     * Only data rows are kept here; the header row built from the first tr is added to the layout
     * but never updated.
     */
    private ArrayList<NewClassTableRow> tableRows;          // 表格行集合
    private ArrayList<ClassCheckedBooking.ClassCheckedBookingModel> models;

    private String url;                                     // 请求地址
    private String deviceID;                                // 设备ID
    private String dateofweek;
    private String classtime;
    /**
     * Previous value of lastData, set by the refresh thread just before it posts a new REFRESH,
     * and compared in handleMessage to decide whether paging must restart.
     */
    private String secondlast;
    private RefreshRunnable runnable; // 运行在刷新线程
    private Context context;

    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();

    public NewClassSchedule(Context context) {
        super(context);
        this.context = context;
        this.models = new ArrayList<ClassCheckedBooking.ClassCheckedBookingModel>();
        this.tableRows = new ArrayList<NewClassTableRow>();
        this.refreshThread = new HandlerThread("ClassListCurrenRoomThread");
        refreshThread.start();
        this.refreshHandler = new Handler(refreshThread.getLooper(), this);
        // Bound to the looper of the constructing thread, so CHANGE paging and row updates run
        // there, while refreshHandler only runs the RefreshRunnable on the background thread.
        this.changeHandler = new Handler(this);
        this.table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        this.addView(table);
    }

    @Override
    public void setElement(Element element) {
        String html = element.getElementData().get("content");
        try {
            // Settings are given in seconds; a missing or non-numeric value throws, and the catch
            // keeps the default, for example 5000 ms.
            pageInterval = Integer.parseInt(element.getElementData().get("pageInterval"))*1000;
        } catch (Exception e) {

        }

        try {
            refreshInterval = Integer.parseInt(element.getElementData().get("refreshInterval"))*1000;
        } catch (Exception e) {

        }
        url = element.getElementData().get("url");
        if(url.endsWith("/")){
            url = url.substring(0,url.length()-1);
        }
        // The address that requests use is the one this line takes from Utils for the context.
        url = Utils.getDownloadServerWebUri(context);
        try {
            weekColor = Color.parseColor(element.getElementData().get("weekColor"));
        } catch (Exception e) {

        }
        try {
            todayColor = Color.parseColor(element.getElementData().get("todayColor"));
        } catch (Exception e) {

        }
        todayBold = Boolean.parseBoolean(element.getElementData().get("bold"));

        this.deviceID = (String) element.getDataProvider().getData("deviceid");

        // RefreshRunnable copies url into its own field when it is created, so it must be built
        // after url is final; setting url later would not reach it.
        this.runnable = new RefreshRunnable();

        // The content markup is un-escaped and then parsed into the table model whose tbody rows
        // drive initAll.
        ClassTableData tableData = ClassUtil.xml2ClassTableData(ClassUtil.HTMLUndecode(html));
        this.tableModel = tableData.getTable();
        try {
            initAll();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the row views from tableModel and, when a cached response exists, posts it as a
     * REFRESH so the rows fill before any network poll.
     */
    private void initAll() {
        if (tableModel == null) {
            return;
        }
        // 初始化边框
        this.border = tableModel.getBorder();
        this.border = (this.border == 0) ? BORDER : this.border;
        // 初始化边框颜色
        this.borderColor = tableModel.getBordercolor();
        this.borderColor = (this.borderColor == null) ? BORDER_COLOR : this.borderColor;
        // 初始化边距
        this.cellpadding = tableModel.getCellpadding();
        this.cellpadding = (this.cellpadding == 0) ? CELLPADDING : this.cellpadding;
        // 初始化背景色
        this.bgColor = tableModel.getStyle().get("background-color");
        this.bgColor = (this.bgColor == null) ? BACKGROUND_COLOR : this.bgColor;
        try {
            this.setBackgroundColor(Color.parseColor(this.bgColor));
            this.table.setBackgroundColor(Color.parseColor(this.bgColor));
        } catch (Exception ex) {
            this.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
            this.table.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        }
        // 初始化具体表格
        ClassTableData.ClassTbodyModel tbody = this.tableModel.getTbody();
        // The same list object is handed to every row builder, and the names of the first row's
        // cells are added to it, so every data row sees the header's field names.
        List<String> fields = new ArrayList<String>();
        ArrayList<ClassTableData.ClassRowModel> trs = tbody.getTr();
        for (int i = 0; i < trs.size(); i++) {
            // 初始化一般行
            ArrayList<ClassTableData.ClassCellModel> tds = trs.get(i).getTd();
            NewClassTableRow.Builder builder = new NewClassTableRow.Builder(context, i, tds, 0)
                    .framSize(this.border).frameColor(this.borderColor)
                    .cellPadding(this.cellpadding).cellFields(fields);
            NewClassTableRow row = null;
            // The first tr becomes the header row: a split line is placed above it, and it is
            // built with isField(true) and kept out of tableRows.
            if (i == 0) {
                // 先创建分隔线
                createSplitLine();
                for (ClassTableData.ClassCellModel item : tds) {
                    fields.add(item.getName());
                }
                row = builder.isField(true).build();
            } else {
                row = builder.build();
                tableRows.add(row);
            }
            // 设置行高
            String _height = tds.get(0).getStyle().get("height");
            if (_height != null && _height.contains("%")) {
                table.addView(row,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, Float.parseFloat(_height.split("%")[0])));
            } else if (_height != null && _height.contains("px")) {
                table.addView(row,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(_height.split("px")[0])));
            } else {
                table.addView(row,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 10));
            }
            // A split line of border height follows every row, so with n rows there are n + 1
            // lines, counting the one above the header.
            createSplitLine();
        }
        isInitOK = true;
        try {
            // Only reads the file when no response is cached yet; if the file is missing, readFile
            // throws, nothing is posted, and lastData stays as it was.
            if (GsonData==null||GsonData.equals("")){
                GsonData =readFile();
            }
            changeHandler.obtainMessage(REFRESH, GsonData).sendToTarget();// 更新模型集合
            lastData.delete(0, lastData.length());
            lastData.append(GsonData);// 将当前数据更新到lastData
        } catch (Exception e) {
        }

    }

    /**
     * Adds a full-width horizontal line, border pixels high, in the border colour, falling back to
     * the transparent colour if that value does not parse.
     */
    private void createSplitLine() {
        View SplitLine = new View(context);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(this.borderColor));
        } catch (Exception e) {
            SplitLine.setBackgroundColor(Color.parseColor(BORDER_COLOR));
        }
        table.addView(SplitLine,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.border));
    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        if (state == State.NONE || state == State.STOPED) {
            state = State.PLAYING;
            // 只执行一次，后续将自动repost
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.postDelayed(runnable, 1000);
        } else if (state == State.PAUSED) {
            changeHandler.sendEmptyMessage(CHANGE);
            state = State.PLAYING;
        }
    }

    @Override
    public void pause() {
        // Dropping the pending CHANGE freezes paging; the refresh thread keeps polling, but it
        // neither posts nor updates lastData while the state is not PLAYING.
        changeHandler.removeCallbacksAndMessages(null);
        state = State.PAUSED;
        if (tableRows != null) {
            for (NewClassTableRow i : tableRows) {
                i.pause();
            }
        }
    }

    @Override
    public void stop() {
        this.setVisibility(INVISIBLE);
        // Both queues are emptied, so polling and paging stop until play schedules them again.
        refreshHandler.removeCallbacksAndMessages(null);
        changeHandler.removeCallbacksAndMessages(null);
        lastData.delete(0, lastData.length());
        state = State.STOPED;
    }

    @Override
    public void release() {
        this.setVisibility(INVISIBLE);
        refreshThread.quit();
        if (models != null) {
            models.clear();
        }
        if (tableRows != null) {
            for (NewClassTableRow i : tableRows) {
                i.release();
            }
            tableRows.clear();
        }
        try {
        writeFile(GsonData);
        }catch (Exception e){
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public boolean handleMessage(Message message) {
        try {
            switch (message.what) {
                case REFRESH:
                    String response = (String) message.obj;
                    // "error" is what requestInfo returns when a request fails, so failed polls
                    // leave the current rows untouched.
                    if (!(response==null||response.equals("error"))){
                    ClassCheckedBooking cb;
                        try {
                            cb = GSONHelper.getInstance().fromJson(response, ClassCheckedBooking.class);// 解析数据
                        }catch (Exception e){
                            break;
                        }
                    if (cb==null){
                        break;
                    }
                    // A response is cached only after it parses to a non-null object, so a later
                    // release or initAll never reuses text that would not parse.
                    GsonData =response;
                    if (models!=null&&models.size()!=0){
                        models.clear();
                        models =new ArrayList<ClassCheckedBooking.ClassCheckedBookingModel>();
                    }
                    // If the first flag is not "true" or there is no booking list, paging is
                    // cancelled and every row is blanked.
                    if (!Boolean.parseBoolean(cb.getFirst())||cb.getSecond()==null){
                        changeHandler.removeCallbacksAndMessages(null);
                        offset = 0;
                        changeHandler.sendEmptyMessage(CLEAN);
                    }
                    if (Boolean.parseBoolean(cb.getFirst())){
                        models = cb.getSecond();
                        if (models ==null){
                            models = new ArrayList<ClassCheckedBooking.ClassCheckedBookingModel>();
                            break;
                        }
                        // When everything before the last "fourth" key is the same as in the
                        // previous response, the running page position is kept; if secondlast is
                        // null or has no "fourth", the exception leaves changeMark true and paging
                        // restarts from the first page.
                        boolean changeMark=true;
                        try {
                            String datarefresh = response;
                            datarefresh = datarefresh.substring(0,datarefresh.lastIndexOf("fourth"));
                            secondlast = secondlast.substring(0,secondlast.lastIndexOf("fourth"));
                            if (datarefresh.equals(secondlast)){
                                changeMark = false;
                            }
                        }catch (Exception e){

                        }
                        if (changeMark){
                            changeHandler.removeCallbacksAndMessages(null);
                            offset = 0;
                            changeHandler.sendEmptyMessage(CHANGE);
                        }
                        dateofweek = cb.getThird();
                        classtime = cb.getFourth();
                        changeHandler.sendEmptyMessage(CHANGE_COLOR);
                    }
                    }
                    break;
                case CHANGE:
                    // Bookings that fit in the rows are shown once, with empty rows blanked and no
                    // further CHANGE posted, so a single page stays still.
                    if (models.size() <= tableRows.size()) {
                        for (int i = 0; i < tableRows.size(); i++) {
                            if (i >= models.size()) {
                                tableRows.get(i).updata(null, 1);
                            } else {
                                tableRows.get(i).updata(models.get(i), 1);
                                tableRows.get(i).updataColor(models.get(i), dateofweek, classtime, weekColor, todayColor, todayBold);
                            }
                        }
                    } else {
                        // Pages of tableRows.size() bookings rotate every pageInterval. With 3
                        // rows and 7 bookings, offsets go 0, 3, 6; at offset 6, row 0 shows
                        // booking 6, rows 1 and 2 are blanked, and offset returns to 0 when the
                        // last row is reached.
                        for (int i = 0; i < tableRows.size(); i++) {
                            if (offset + i > models.size() - 1) {
                                tableRows.get(i).updata(null, 1);
                                if (i == tableRows.size() - 1) {
                                    offset = 0;
                                    changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                                    return false;
                                }
                            } else {
                                tableRows.get(i).updata(models.get(offset + i), 1);
                                tableRows.get(i).updataColor(models.get(offset + i), dateofweek, classtime, weekColor, todayColor, todayBold);
                            }
                        }
                        offset += tableRows.size();
                        // An exact fit ends the cycle here: with 3 rows and 6 bookings, the offset
                        // goes 0, 3, then 6, which resets to 0.
                        if (offset == models.size()) {
                            offset = 0;
                        }
                        changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                    }
                    break;
                case CLEAN:
                    for (NewClassTableRow row : tableRows) {
                        row.updata(null, 1);
                    }
                    break;
                case CHANGE_COLOR:
                    // Colours are applied here only in the single-page case; while paging, CHANGE
                    // recolours each row as it fills it.
                    if (models.size() <= tableRows.size()) {
                        for (int i = 0; i < tableRows.size(); i++) {
                            if (i < models.size()) {
                                tableRows.get(i).updataColor(models.get(i), dateofweek, classtime, weekColor, todayColor, todayBold);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Polls the server on the refresh thread and re-posts itself every refreshInterval, whether or
     * not the poll succeeded.
     */
    class RefreshRunnable implements Runnable {
        String uri = url;

        @Override
        public void run() {
            // Before initAll completes no request is made, but the runnable still re-posts itself,
            // so polling starts once the rows exist.
            if (isInitOK) {
                String response = requestInfo(uri);
                if (!TextUtils.isEmpty(response)){
                    response = response.replace("<br>","\n");
                }
                //如果新数据跟上次数据不同则刷新数据
                if (!lastData.toString().equals(response)) {
                    if (state == State.PLAYING) {
                        changeHandler.obtainMessage(REFRESH, response).sendToTarget();// 更新模型集合
                        secondlast = lastData.toString();
                        lastData.delete(0, lastData.length());
                        lastData.append(response);
                    }
                }
            }
            refreshHandler.postDelayed(runnable, refreshInterval);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // 如果STOP了，就不往画布上画了
            if (state != State.STOPED) {
                ViewGroup.LayoutParams lp = this.getLayoutParams();
                this.setDrawingCacheEnabled(true);
                Bitmap bmp = this.getDrawingCache();
                // 实时获取当前组件位置信息
                int[] location = new int[2];
                this.getLocationInWindow(location);
                Rect r = new Rect(location[0], location[1],
                        location[0] + lp.width, location[1] + lp.height);
                Rect r2 = new Rect(0, 0, lp.width, lp.height);
                canvas.drawBitmap(bmp, r2, r, new Paint());
                // The cached bitmap is recycled and the cache disabled after each draw, so every
                // call builds a fresh cache.
                bmp.recycle();
                this.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            // 防止canvas获取异常
            this.setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }

    }
    private static final String FILE_NAME= "/NewClassSchedule.txt";
    /**
     * Replaces NewClassSchedule.txt under southwingplayer/education in external storage with the
     * UTF-8 bytes of data; mkdir creates only the last folder, so southwingplayer must already
     * exist.
     */
    private void writeFile(String data) throws Exception{
        File sdcardPath= new File(Environment.getExternalStorageDirectory(),"southwingplayer");
        File d = new File(sdcardPath, "education");
        if(!d.exists()){
            d.mkdir();
        }
        File targetFile = new File(d, FILE_NAME);
        targetFile.delete();
        targetFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(targetFile, true);
        fos.write(data.getBytes("utf-8"));
        fos.close();
    }
    /**
     * Returns the whole saved file decoded as UTF-8, and throws if the file does not exist.
     */
    private String readFile()throws Exception {
        File sdcardPath= new File(Environment.getExternalStorageDirectory(),"southwingplayer");
        File d = new File(sdcardPath, "education");
        if(!d.exists()){
            d.mkdir();
        }
        File targetFile = new File(d, FILE_NAME);
        FileInputStream input = new FileInputStream(targetFile);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Read in 4096-byte chunks until the end of the file.
        int d1;
        while ((d1 = input.read(buffer)) != -1) {
            out.write(buffer, 0, d1);
        }
        input.close();
        return new String(out.toByteArray(),"utf-8");
    }

    /**
     * Sends a form POST with the responder, action and device id, and returns the body, or "error"
     * if the call throws.
     */
    private String requestInfo(String url){
        RequestBody formBody = new FormBody.Builder()
                .add("responderid", "PlayerPlus")
                .add("action", "getuserdefinedcoursetable")
                .add("deviceid", deviceID)
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        String string = "error";
        try {
            string= call.execute().body().string();
        }catch (Exception e){
            e.printStackTrace();
            ComponentLogWriter.getLogWriter().log(e);
        }
        // Every space and carriage return is removed from the result, including any inside the
        // JSON values themselves.
        return string.replace(" ","").replace("\r", "");
    }
}
