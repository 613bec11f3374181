/*
 * Shows a table of course bookings for a person who logs on at the device. The table layout comes
 * from an HTML-escaped XML description in the element data, and the rows are filled from a JSON
 * reply posted back by the server. logon sends the card id, and the OkHttp callback hands the
 * reply to changeHandler as a REFRESH message. handleMessage parses that reply into models and
 * pages the bookings through the data rows every pageInterval ms. The state field, switched by
 * play, pause and stop, decides which replies are applied, and logout blanks every row.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.schedule.ClassCheckedBooking;
import cn.renleno.www.models.schedule.ClassTableData;
import cn.renleno.www.models.schedule.PersonalCheckedBooking;
import cn.renleno.www.playercomponents.components.util.ClassTableRow;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.util.ClassUtil;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.playercomponents.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as the Handler.Callback for both handlers, so every message code below goes through the
 * same handleMessage.
 */
public class ClassScheduleNowadays extends BaseElementView implements Handler.Callback, BasePersonalInfo {
    /**
     * Message codes: REFRESH carries a reply string in obj, CHANGE shows the next page, CLEAN
     * blanks all rows, and CHANGE_COLOR is sent after each applied booking list.
     */
    private final static int REFRESH = 0;
    private final static int CHANGE = 1;
    private final static int CLEAN = 2;
    private final static int CHANGE_COLOR = 3;

    // Context
    private Context context;
    // Data
    private String url;
    /**
     * Sent as the deviceid form field in every request; read from the element's data provider in
     * setElement.
     */
    private String deviceID;
    /**
     * Table description parsed from the content XML; while it is null, initAll builds nothing and
     * isInitOK stays false.
     */
    private ClassTableData.ClassTableModel tableModel;

    /**
     * Holds data rows only; the header row is added to the layout but kept out of this list, so
     * paging and CLEAN never touch it.
     */
    private ArrayList<ClassTableRow> tableRows;

    // Runnable
    private RefreshRunnable runnable;
    /**
     * Background looper that runs refreshHandler; it is quit in release.
     */
    private HandlerThread refreshThread;
    // Handler
    private Handler refreshHandler;
    /**
     * Bound to the looper of the thread that constructs the view, so the row updates in
     * handleMessage run on that thread.
     */
    private Handler changeHandler;
    // View
    private LinearLayout table;
    /**
     * Also used as the height in pixels of each split line; a zero from the model becomes BORDER.
     */
    private int border;
    private int cellpadding;
    private String borderColor;
    private String bgColor;
    private final static int BORDER = 1;
    private final static int CELLPADDING = 1;

    private final static String BORDER_COLOR = "#00FFFFFF";
    private final static String BACKGROUND_COLOR = "#00FFFFFF";

    // State
    private State state = State.NONE;
    private boolean isInitOK = false;
    /**
     * Form field type: "1" by default, "0" when the element's personality is teacher.
     */
    private String type = "1";

    // ms
    private int pageInterval = 5000;
    /**
     * Both intervals are kept in milliseconds; setElement converts the seconds given in element
     * data.
     */
    private int refreshInterval = 30000;

    private boolean hiddenFirstLine = false;
    private boolean isHideColumnHeader = false;
    /**
     * Last reply fetched by RefreshRunnable; a new reply equal to it is dropped, and stop empties
     * it so that the next fetch counts as new.
     */
    StringBuilder lastData = new StringBuilder();
    /**
     * Reply that was in lastData before the latest one; REFRESH compares the text before the last
     * "fourth" in both replies to decide whether paging restarts.
     */
    private String secondlast;

    /**
     * Index into models of the first booking on the current page; each CHANGE advances it by
     * tableRows.size().
     */
    int offset = 0;

    /**
     * Connect timeout of 10 s; a failing blocking call in requestInfo yields "error".
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Bookings from the last applied reply; each REFRESH replaces the list rather than merging
     * into it.
     */
    private ArrayList<ClassCheckedBooking.ClassCheckedBookingModel> models;

    public ClassScheduleNowadays(Context context) {
        super(context);
        this.context = context;
        models = new ArrayList<>();
        tableRows = new ArrayList<>();
        // Handler
        refreshThread = new HandlerThread("ClassListCurrenRoomThread");
        // The thread must be started before getLooper can return its looper.
        refreshThread.start();
        this.refreshHandler = new Handler(refreshThread.getLooper(), this);
        changeHandler = new Handler(this);
        table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        addView(table);

    }

    /**
     * Reads configuration, parses the table XML and builds the rows; each optional setting keeps
     * its default when it is missing or unparsable, because its exception is swallowed.
     */
    @Override
    public void setElement(Element element) {
        String html = element.getElementData().get("content");
        try {
            // Converts seconds to milliseconds, e.g. "8" gives 8000.
            pageInterval = Integer.parseInt(element.getElementData().get("pageInterval")) * 1000;
        } catch (Exception e) {
        }
        try {
            refreshInterval = Integer.parseInt(element.getElementData().get("refreshInterval")) * 1000;
        } catch (Exception e) {
        }
        this.url = element.getElementData().get("url");
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        // The url read above is replaced here by the download server web URI for this context, and
        // requestData posts to this address.
        url = Utils.getDownloadServerWebUri(context);
        try {
            // showHeader is inverted: "true" gives false, and any other value, including a missing
            // one, gives true.
            hiddenFirstLine = !Boolean.parseBoolean(element.getElementData().get("showHeader"));
        } catch (Exception e) {
        }
        try {
            isHideColumnHeader = Boolean.parseBoolean(element.getElementData().get("isHideColumnHeader"));
        } catch (Exception e) {
        }
        try {
            // A missing personality throws on equalsIgnoreCase; the exception is caught and type
            // stays "1".
            if (element.getElementData().get("personality").equalsIgnoreCase("teacher")) {
                type = "0";
            }
        } catch (Exception e) {
        }
        this.deviceID = (String) element.getDataProvider().getData("deviceid");
        // Constructed after url is set, because RefreshRunnable copies url into its uri field when
        // it is created.
        runnable = new RefreshRunnable();
        // The content is unescaped first so that the XML parser sees tags rather than entities.
        ClassTableData tableData = ClassUtil.xml2ClassTableData(ClassUtil.HTMLUndecode(html));
        tableModel = tableData.getTable();
        try {
            initAll();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the table once: a split line, then each tr as a ClassTableRow followed by another
     * split line, so n rows give n+1 lines.
     */
    private void initAll() {
        if (tableModel != null) {
            border = tableModel.getBorder();
            // A zero from the model counts as unset, so the constant defaults apply.
            border = border == 0 ? BORDER : border;
            borderColor = tableModel.getBordercolor();
            borderColor = borderColor == null ? BORDER_COLOR : borderColor;
            cellpadding = tableModel.getCellpadding();
            cellpadding = cellpadding == 0 ? CELLPADDING : cellpadding;
            bgColor = (String) tableModel.getStyle().get("background-color");
            bgColor = bgColor == null ? BACKGROUND_COLOR : bgColor;
            // An unparsable colour string makes parseColor throw, and the transparent default is
            // then used for both views.
            try {
                setBackgroundColor(Color.parseColor(bgColor));
                table.setBackgroundColor(Color.parseColor(bgColor));
            } catch (Exception e) {
                setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
                table.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
            }
            ClassTableData.ClassTbodyModel tbody = tableModel.getTbody();
            // One list is shared by every builder; it is filled with the header cell names before
            // the header row is built, so every row gets the same field list.
            List<String> fields = new ArrayList<>();
            ArrayList<ClassTableData.ClassRowModel> trs = tbody.getTr();
            for (int i = 0; i < trs.size(); i++) {
                ArrayList<ClassTableData.ClassCellModel> tds = trs.get(i).getTd();
                ClassTableRow.Builder builder = new ClassTableRow.Builder(context, i, tds, 0)
                        .framSize(border)
                        .frameColor(borderColor)
                        .cellPadding(cellpadding)
                        .cellFields(fields);
                ClassTableRow t;
                // The first tr is the header: it gets the leading split line, supplies the field
                // names and is built as a field row, shown or hidden according to
                // isHideColumnHeader.
                if (i == 0) {
                    createSplitLine();
                    for (ClassTableData.ClassCellModel cell : tds) {
                        fields.add(cell.getName());
                    }
                    t = builder.isField(true).build();
                    if (isHideColumnHeader) {
                        t.setVisibility(GONE);
                    } else {
                        t.setVisibility(VISIBLE);
                    }
                } else {
                    t = builder.build();
                    // Only data rows are kept for paging.
                    tableRows.add(t);
                }
                // Row height comes from the first cell's style: "25%" gives weight 25 with zero
                // height, "40px" gives a fixed height of 40 pixels, and anything else gives weight
                // 10.
                String height = (String) tds.get(0).getStyle().get("height");
                if (height != null && height.contains("%")) {
                    table.addView(t, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0,
                            Float.parseFloat(height.split("%")[0])));
                } else if (height != null && height.contains("px")) {
                    table.addView(t, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            Integer.parseInt(height.split("px")[0])));
                } else {
                    table.addView(t, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0, 10));
                }
                createSplitLine();


            }
            isInitOK = true;
        }
    }

    /**
     * Adds a full-width bar, border pixels high, in borderColor, falling back to transparent when
     * that colour does not parse.
     */
    private void createSplitLine() {
        View SplitLine = new View(context);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(borderColor));
        } catch (Exception e) {
            SplitLine.setBackgroundColor(Color.parseColor(BORDER_COLOR));
        }
        table.addView(SplitLine, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                border));
    }


    @Override
    public void play() {
        setVisibility(VISIBLE);
        // From NONE or STOPED only the state changes; from PAUSED a CHANGE is sent so that the
        // paging chain cancelled by pause starts again.
        if (state == State.NONE || state == State.STOPED) {
            state = State.PLAYING;
        } else if (state == State.PAUSED) {
            changeHandler.sendEmptyMessage(CHANGE);
            state = State.PLAYING;
        }
    }

    @Override
    public void pause() {
        // Removing all pending messages ends the delayed CHANGE chain and drops any queued REFRESH
        // or CLEAN.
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
        // Emptying lastData makes the first fetch after the next play count as new data.
        lastData.delete(0, lastData.length());
        this.state = State.STOPED;
    }

    @Override
    public void release() {
        setVisibility(INVISIBLE);
        // Quitting the looper ends refreshHandler's thread, and messages sent to it afterwards are
        // not delivered.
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


    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // An exception in any case is logged and swallowed; returning false lets the Handler run
        // its own handleMessage as well.
        try {
            switch (msg.what) {
                case REFRESH:
                    String data = (String) msg.obj;
                    // "error" is the value requestInfo returns when its call fails.
                    if (data != null && !data.equals("error")) {
                        PersonalCheckedBooking cb;
                        try {
                            cb = GSONHelper.getInstance().fromJson(data, PersonalCheckedBooking.class);
                            // A reply that does not parse, or that parses to null, leaves the rows
                            // unchanged.
                            if (cb == null) {
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                        if (models != null) {
                            if (models.size() != 0) {
                                models.clear();
                                models = new ArrayList<>();

                            }
                        }
                        // The first field is a success flag given as a string; any value other
                        // than "true" blanks the rows through CLEAN.
                        if (Boolean.parseBoolean(cb.getFirst())) {
                            if (cb.getSecond() != null) {
                                models = cb.getSecond().getEbPersonalCenterModel_courses();
                            }
                            if (models != null) {
                                boolean changeMark = true;

                                try {
                                    String copy = data;
                                    // Compares the replies only up to their last "fourth" key, so
                                    // a change after that key keeps the current page; if
                                    // secondlast is null or lacks the key, the exception keeps
                                    // changeMark true.
                                    String second = copy.substring(0, copy.lastIndexOf("fourth"));

                                    secondlast = secondlast.substring(0, secondlast.lastIndexOf("fourth"));
                                    if (second.equals(secondlast)) {
                                        changeMark = false;
                                    }
                                } catch (Exception e) {
                                }
                                // When the list has changed, the old paging chain is removed and
                                // paging restarts from the first booking.
                                if (changeMark) {
                                    changeHandler.removeCallbacksAndMessages(null);
                                    offset = 0;
                                    changeHandler.sendEmptyMessage(CHANGE);
                                }
                                changeHandler.sendEmptyMessage(CHANGE_COLOR);

                            }
                        } else {
                            changeHandler.sendEmptyMessage(CLEAN);
                        }
                    }
                    break;
                case CHANGE:
                    // When everything fits, bookings fill the first rows, the remaining rows are
                    // blanked, and no further CHANGE is scheduled.
                    if (models.size() <= tableRows.size()) {
                        for (int i = 0; i < tableRows.size(); i++) {
                            if (i >= models.size()) {
                                tableRows.get(i).updata(null, 1);
                            } else {
                                tableRows.get(i).updata(models.get(i), 1);
                            }
                        }
                    } else {
                        // With more bookings than rows, pages cycle every pageInterval. Example
                        // with 7 bookings and 3 rows: the pages show bookings 0-2, then 3-5, then
                        // 6 with two blank rows, after which offset returns to 0.
                        for (int i = 0; i < tableRows.size(); i++) {
                            // Past the end of models the row is blanked; on the last row the cycle
                            // wraps offset to 0, schedules the next page and returns, so the
                            // increment below is skipped.
                            if (offset + i > models.size() - 1) {
                                tableRows.get(i).updata(null, 1);
                                if (i == tableRows.size() - 1) {
                                    offset = 0;
                                    changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                                    return false;
                                }
                            } else {
                                tableRows.get(i).updata(models.get(offset + i), 1);
                            }
                        }
                        offset += tableRows.size();
                        // An exact fit on the last page wraps here instead, e.g. 6 bookings in 3
                        // rows: offset goes 0, 3, then 6 and back to 0.
                        if (offset == models.size()) {
                            offset = 0;
                        }
                        changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                    }
                    break;

                case CLEAN:
                    // Blanks every data row; the header row stays as it is.
                    for (ClassTableRow row : tableRows) {
                        row.updata(null, 1);
                    }
                    break;
                case CHANGE_COLOR:
                    if (models.size() <= tableRows.size()) {
                        for (int i = 0; i < tableRows.size(); i++) {
                            if (i >= models.size()) {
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
     * Copies the view's drawing cache onto the given canvas at the view's position in the window,
     * sized by the width and height in its layout params; nothing is drawn while stopped.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                setDrawingCacheEnabled(true);
                Bitmap bmp = getDrawingCache();
                int[] location = new int[2];
                getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
                        location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // The bitmap is recycled and the cache disabled after each draw, so the next call
                // builds a new cache.
                bmp.recycle();
                setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    /**
     * Blocking POST with an empty cardId; it returns the body with all spaces and CRLF pairs
     * removed, or "error" when the call throws. RefreshRunnable calls it on refreshHandler's
     * thread.
     */
    private String requestInfo(String url) {
        RequestBody body = new FormBody.Builder()
                .add("responderid", "ClassPlayerResponder")
                .add("action", "personalenter")
                .add("deviceid", deviceID)
                .add("cardId", "")
                .add("type", type)
                .build();
        Request request = new Request.Builder().post(body)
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
        // Every space is removed, including any inside values, along with each CRLF pair.
        return s.replace(" ", "").replace("\r\n", "");

    }

    /**
     * Asynchronous request used by logon: it posts the card id and, from OkHttp's callback thread,
     * hands the reply to changeHandler as REFRESH. A null cardId sends nothing.
     */
    public void requestData(String cardId) {

        if (cardId != null) {

            RequestBody body = new FormBody.Builder()
                    .add("responderid", "ClassPlayerResponder")
                    .add("action", "personalenter")
                    .add("deviceid", deviceID)
                    .add("cardId", cardId)
                    .add("type", type)
                    .build();
            Request request = new Request.Builder().post(body)
                    .url(url)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string().replaceAll("\r\n", "");
                    // An empty reply, or one that arrives while the state is not PLAYING, is
                    // dropped; failures are only logged.
                    if (!TextUtils.isEmpty(result) && state == State.PLAYING) {
                        changeHandler.obtainMessage(REFRESH, result).sendToTarget();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            });
        }

    }


    /**
     * Polls the server on refreshHandler's thread and posts itself again every refreshInterval ms,
     * whether or not init succeeded or the data changed.
     */
    class RefreshRunnable implements Runnable {
        /**
         * Copies url when the runnable is created; later changes to url are not seen here.
         */
        String uri = url;

        @Override
        public void run() {
            if (isInitOK) {
                String data = requestInfo(uri);
                // A reply is forwarded only when it differs from lastData and the state is
                // PLAYING; lastData then moves into secondlast before taking the new reply.
                if (!lastData.toString().equals(data)) {
                    if (state == State.PLAYING) {
                        changeHandler.obtainMessage(REFRESH, data).sendToTarget();
                        secondlast = lastData.toString();
                        lastData.delete(0, lastData.length());
                        lastData.append(data);
                    }
                }
            }
            refreshHandler.postDelayed(runnable, refreshInterval);
        }
    }

    @Override
    public void logout() {
        // Removing any pending CLEAN first keeps at most one CLEAN queued.
        changeHandler.removeMessages(CLEAN);
        changeHandler.sendEmptyMessage(CLEAN);
    }

    @Override
    public void logon(String personalId) {
        // personalId is sent as the cardId form field.
        requestData(personalId);
    }


}
