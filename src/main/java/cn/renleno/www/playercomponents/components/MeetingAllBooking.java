/*
 * Shows a paged table of checked bookings fetched as JSON. setElement builds the request URL and
 * parses the table layout from the element's HTML content. It then builds one header row and the
 * data rows. RefreshRunnable polls the URL on a background HandlerThread and forwards changed
 * responses to changeHandler. handleMessage parses those responses into models and fills tableRows
 * one page at a time, pageInterval apart. setElement must run before play, because play posts the
 * runnable it creates.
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

import cn.renleno.www.models.meeting.CheckedBooking;
import cn.renleno.www.models.meeting.MeetingTableData;
import cn.renleno.www.playercomponents.components.util.MeetingTableRow;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.player.utils.MeetingUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MeetingAllBooking extends BaseElementView implements Handler.Callback {

    private Context context;

    private HandlerThread updataThread;

    /**
     * Appended when the configured url has no path.
     */
    private static final String WEB_PAGE = "/sw.aspx?responderId=booking&action=getallcheckedbooking";

    /**
     * Appended as the query when the configured url already has a path.
     */
    private static final String WEB_PAR = "responderId=booking&action=getallcheckedbooking";

    private static final String WEB_ASPX = "/sw.aspx?";

    /**
     * Fully transparent fallback for borders and split lines.
     */
    private static final String BORDER_COLOR = "#00FFFFFF";

    private static final int BORDER = 1;

    private static final int CELLPADDING = 1;

    private static final String BACKGROUND_COLOR = "#00FFFFFF";

    /**
     * REFRESH carries a fetched response string, CHANGE shows the next page and CLEAN blanks every
     * row.
     */
    private static final int REFRESH = 0;

    private static final int CHANGE = 1;

    private static final int CLEAN = 2;

    private State state = State.NONE;

    private LinearLayout table;

    /**
     * Current bookings; null after an error or a clear, and CHANGE skips while it is null.
     */
    private ArrayList<CheckedBooking.CheckedBookingModel> models;

    private String borderColor;

    private int border;

    private int cellpadding;

    private String bgColor;

    /**
     * Data rows only, excluding the header; its size is the page size.
     */
    private ArrayList<MeetingTableRow> tableRows;

    /**
     * Runs the polling runnable on updataThread. It only receives posted runnables, so
     * handleMessage sees only changeHandler's messages.
     */
    private Handler refreshHandler;

    private Handler changeHandler;

    /**
     * Set only when the table layout parsed; until then the runnable skips fetching but keeps
     * rescheduling itself.
     */
    private boolean isInitOK = false;

    private String deviceID;

    private String url;

    private int pageInterval = 5 * 1000;

    private int refreshInterval = 30 * 1000;

    private RefreshRunnable runnable;

    private MeetingTableData.MeetingTableModel tableModel;

    /**
     * The last response posted while playing; an identical fetch is not posted again. stop clears
     * it so that the first fetch after the next play is always posted.
     */
    StringBuilder lastData = new StringBuilder();

    /**
     * Index in models of the first booking on the next page.
     */
    int offset = 0;

    public MeetingAllBooking(Context context) {
        super(context);
        this.context = context;
        models = new ArrayList<>();
        tableRows = new ArrayList<>();
        updataThread = new HandlerThread("MeetingAllBookingThread");
        updataThread.start();
        refreshHandler = new Handler(updataThread.getLooper(), this);
        changeHandler = new Handler(this);
    }

    @Override
    public void setElement(Element element) {
        String html = element.getElementData().get("content");
        try {
            // Both intervals are given in seconds ("10" → 10000 ms); a missing or invalid value
            // keeps the default.
            pageInterval = Integer.parseInt(element.getElementData().get("pageInterval")) * 1000;
        } catch (Exception e) {
        }
        try {
            refreshInterval = Integer.parseInt(element.getElementData().get("refreshInterval")) * 1000;
        } catch (Exception e) {
        }
        try {
            url = element.getElementData().get("url");
            // A null url makes parseUrl throw; the exception is printed and nothing below runs, so
            // no table is built and isInitOK stays false.
            parseUrl();
            System.out.println("url:" + url);
            runnable = new RefreshRunnable();
            MeetingTableData tableData = MeetingUtil.xml2MeetingTableData(MeetingUtil.HTMLUndecode(html));
            if (tableData != null) {
                tableModel = tableData.getTable();
            } else {
                tableModel = null;
            }
            table = new LinearLayout(context);
            table.setOrientation(LinearLayout.VERTICAL);
            this.addView(table);
            initAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseUrl() {
        url = url.trim();
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (getUriPath(url).length() > 0) {
            url = url + "?" + WEB_PAR;
        } else {
            url = url + WEB_PAGE;
        }
    }

    /**
     * A malformed URL is returned unchanged, so any non-empty string counts as having a path.
     */
    private String getUriPath(String uri) {
        String urlPath = uri;
        try {
            URL urlMid = new URL(urlPath);
            urlPath = urlMid.getPath();
        } catch (Exception e) {
        }
        return urlPath;
    }

    private void initAll() {
        // Without a parsed layout no rows exist and isInitOK stays false, so polling never
        // fetches.
        if (tableModel != null) {
            border = tableModel.getBorder();
            // A zero border or cellpadding from the layout becomes 1, and an empty border colour
            // becomes transparent.
            border = (border == 0) ? BORDER : border;
            borderColor = tableModel.getBordercolor();
            borderColor = TextUtils.isEmpty(borderColor) ? BORDER_COLOR : borderColor;
            cellpadding = tableModel.getCellpadding();
            cellpadding = (cellpadding == 0) ? CELLPADDING : cellpadding;
            bgColor = (String) tableModel.getStyle().get("background-color");
            bgColor = TextUtils.isEmpty(borderColor) ? BACKGROUND_COLOR : bgColor;
            // A null or unparsable background colour falls back to transparent through the catch.
            try {
                this.setBackgroundColor(Color.parseColor(bgColor));
                table.setBackgroundColor(Color.parseColor(bgColor));
            } catch (Exception e) {
                this.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
                table.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
            }
            MeetingTableData.MeetingTbodyModel tbody = tableModel.getTbody();
            List<String> fields = new ArrayList<String>();
            ArrayList<MeetingTableData.MeetingRowModel> trs = tbody.getTr();
            // The first row's cell names are collected into fields, which later rows' builders
            // also receive. That row is built as the header and kept out of tableRows, so only
            // later rows show bookings. A split line goes before the header and after every row.
            for (int i = 0; i < trs.size(); i++) {
                ArrayList<MeetingTableData.MeetingCellModel> tds = trs.get(i).getTd();
                MeetingTableRow.Builder builder = new MeetingTableRow.Builder(context, i, tds, 0)
                        .framSize(border).frameColor(borderColor).cellPadding(cellpadding).cellFields(fields);
                MeetingTableRow t;
                if (i == 0) {
                    createSplitLine();
                    for (MeetingTableData.MeetingCellModel meetingCellModel : tds) {
                        fields.add(meetingCellModel.getName());
                    }
                    t = builder.isField(true).build();
                } else {
                    t = builder.build();
                    tableRows.add(t);
                }
                // The first cell's height sets the row size: "20%" gives weight 20, "40px" gives a
                // fixed 40 px, and anything else gives weight 10.
                String height = (String) tds.get(0).getStyle().get("height");
                if (height != null && height.contains("%")) {
                    table.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Float.parseFloat(height.split("%")[0])));
                } else if (height != null && height.contains("px")) {
                    table.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Integer.parseInt(height.split("px")[0])));
                } else {
                    table.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 10));
                }
                createSplitLine();
            }
            isInitOK = true;
        }
    }

    private void createSplitLine() {
        View SplitLine = new View(context);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(borderColor));
        } catch (Exception e) {
            SplitLine.setBackgroundColor(Color.parseColor(BORDER_COLOR));
        }
        // Each split line is border pixels tall.
        table.addView(SplitLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, border));
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        // From NONE or STOPED, polling starts after 1 s. From PAUSED, paging resumes at the
        // current offset.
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
        // Only paging stops. Fetching continues, but a response fetched while paused is not
        // stored in lastData, so the first fetch after resuming posts it.
        changeHandler.removeCallbacksAndMessages(null);
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Both handlers are cleared so polling and paging stop; updataThread keeps running until
        // release quits it.
        setVisibility(INVISIBLE);
        refreshHandler.removeCallbacksAndMessages(null);
        changeHandler.removeCallbacksAndMessages(null);
        lastData.delete(0, lastData.length());
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Quitting the looper drops any pending poll.
        updataThread.quit();
        if (models != null) {
            models.clear();
        }
        if (tableRows != null) {
            for (MeetingTableRow i : tableRows) {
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
        switch (msg.what) {
            case REFRESH:
                String data = (String) msg.obj;
                // A null or "error" response blanks all rows through CLEAN and drops the bookings.
                if (data != null && !data.equals("error")) {
                    // Every CRLF is removed before parsing.
                    CheckedBooking cb = GSONHelper.getInstance().fromJson(data.replace("\r\n", ""), CheckedBooking.class);
                    if (cb != null) {
                        if (models != null && models.size() != 0) {
                            models.clear();
                            models = null;
                        }
                        // Only a first value of "true" replaces models. Paging then restarts from
                        // offset 0, and the old CHANGE messages are removed so that two page loops
                        // never run at once.
                        if (Boolean.parseBoolean(cb.getFirst())) {
                            models = cb.getSecond();
                            if (models != null) {
                                changeHandler.removeCallbacksAndMessages(null);
                                offset = 0;
                                changeHandler.sendEmptyMessage(CHANGE);
                            }
                        }
                    }
                } else {
                    changeHandler.removeCallbacksAndMessages(null);
                    changeHandler.sendEmptyMessage(CLEAN);
                    if (models != null && models.size() != 0) {
                        models.clear();
                        models = null;
                    }
                }
                break;
            case CHANGE:
                // nothing to show when the last refresh cleared the bookings
                if (models == null) {
                    break;
                }
                // When every booking fits on one page, it is shown once, spare rows are blanked
                // and no further CHANGE is scheduled.
                if (models.size() <= tableRows.size()) {
                    for (int i = 0; i < tableRows.size(); i++) {
                        if (i >= models.size()) {
                            tableRows.get(i).updata(null, 0);
                        } else {
                            tableRows.get(i).updata(models.get(i), 0);
                        }
                    }
                } else {
                    // With 5 rows and 12 bookings, the pages show 0–4, then 5–9, then 10–11 with
                    // rows 2–4 blanked. On that last blank row, offset resets to 0 and the early
                    // return skips the offset increment.
                    for (int i = 0; i < tableRows.size(); i++) {
                        if (offset + i > models.size() - 1) {
                            tableRows.get(i).updata(null, 0);
                            if (i == tableRows.size() - 1) {
                                offset = 0;
                                changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                                return false;
                            }
                        } else {
                            tableRows.get(i).updata(models.get(offset + i), 0);
                        }
                    }
                    offset += tableRows.size();
                    // With 10 bookings and 5 rows, offset reaches 10 after the second page and
                    // wraps to 0.
                    if (offset == models.size()) {
                        offset = 0;
                    }
                    changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                }
                break;
            case CLEAN:
                // Rows are blanked but models and offset are left alone.
                for (MeetingTableRow i : tableRows) {
                    i.updata(null, 0);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Copies this view's drawing cache into the canvas at its window location, scaled to the
        // layout size. Nothing is drawn once stopped, and the cache is disabled again on both the
        // normal and the error path.
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                setDrawingCacheEnabled(true);
                Bitmap bmp = getDrawingCache();
                int[] location = new int[2];
                getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                bmp.recycle();
                setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter()
                    .log(e);
        }
    }

    /**
     * Runs on updataThread: fetches the URL and posts the response to changeHandler only when it
     * differs from lastData and the state is PLAYING.
     */
    class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            if (isInitOK) {
                String data = MeetingUtil.getData(url);
                if (!lastData.toString().equals(data)) {
                    if (state == State.PLAYING) {
                        changeHandler.obtainMessage(REFRESH, data).sendToTarget();
                        lastData.delete(0, lastData.length());
                        lastData.append(data);
                    }
                }
            }
            // Reschedules itself whether or not it fetched, so polling continues until stop
            // removes it or release quits the thread.
            refreshHandler.postDelayed(runnable, refreshInterval);
        }
    }
}
