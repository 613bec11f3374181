/*
 * Shows a queue-calling board: setElement reads the element's configuration into fields, builds
 * the data request URL and table model, derives a text size, then calls initView. initView
 * inflates the layout, fills ll_title with one header group per grid column, and installs two
 * CustomGridView callbacks: one that supplies the URL, parses JSON into StyleAQueueDataViewModelA
 * and hands the rows to the grid, and one that sizes the grid and binds each QueueDataModel into a
 * row of cells. Body cells come from getBodyCellView and are keyed by the header cell names, and
 * setBodyCellColor colours them by skin. A Handler loop in nextPage pages the TableLayoutView
 * sub-tables kept in the shared tableLayoutViewList, and release ends that loop by nulling the
 * list.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.queuedatanew.QueueDataModel;
import cn.renleno.www.models.medical.queuedatanew.StyleAQueueDataViewModelA;
import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.models.medical.table.Td;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.components.util.view.MarqueeView;
import cn.renleno.www.playercomponents.components.util.view.TableLayoutView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DrawableUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 排队叫号（样式A）
 */
public class QueueDataNewViewStyleA extends QueueDataNewView {
    /**
     * Fetches queue data through the refresh callback set in initView and lays rows out through
     * onCreateBindViewHolder; the header row lives separately in ll_title.
     */
    private CustomGridView<QueueDataModel, StyleAQueueDataViewModelA> mCustomGridView;
    /**
     * Written by play, stop and pause; nothing in this class reads it back.
     */
    State state = State.NONE;
    private Context mContext;
    private LinearLayout ll_title;

    /**
     * Header cell whose name is "waiting", captured by getTitleCellView; when isShowWaitCount is
     * on, each refresh rewrites its text with the total waiting count.
     */
    private TextView tv_wait_title;
    /**
     * Base header text, kept so each refresh appends the count to the original title rather than
     * to the previous refresh's result.
     */
    private String tv_wait_title_origin_text;

    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    private String skinColor;
    private boolean isShowWaitCount;//显示等侯就诊总人数提示

    /**
     * Header cells of the first grid column only; its size fixes how many body cells getItemLayout
     * builds per row.
     */
    private List<TextView> titleTextViews;
    /**
     * Line mode passed to Utils.setTextLine and to every TableLayoutView; set to
     * "singleLineMarquee" when the configuration leaves it empty.
     */
    private String textLine;

    public String emergencytype;
    private String url;
    /**
     * Milliseconds returned by timeOfNextPage; the "interval" setting is in seconds, so "15"
     * becomes 15000.
     */
    private int timeout = 10 * 1000;
    /**
     * Measured grid size, filled in onInitCustomGridViewParmas; the text size is only recomputed
     * when both are positive.
     */
    private int dgvp_width = 0;
    private int dgvp_height = 0;
    /**
     * Replaced by the measured header height before the text size is recomputed.
     */
    private int item_height = 20;
    /**
     * Grid columns per page; it also divides the item position to find the table row, so
     * setElement keeps it at least 1.
     */
    private int dgvp_col_count = 1;
    /**
     * Body rows per page, set to the table row count minus the header row.
     */
    private int dgvp_row_count = 8;
    /**
     * Pixel text size for body and fallback header cells, derived from the element width in
     * setElement and only ever lowered afterwards.
     */
    private float textSize = 20;

    /**
     * When orderType equals this and refreshTime is not set, the grid returns to its first page on
     * every refresh.
     */
    public final int ORDER_TYPE_DEC_BY_CALL_TIME = 1;
    /**
     * Sent to the server as the orderType query parameter.
     */
    private int orderType = 0;
    /**
     * Marquee speed given to every MarqueeView in the waiting column.
     */
    private float waitparameter = 10;
    private static final int HANDLE_NEXT_PAGE = 1;

    public boolean ispharmacy = false;
    public boolean isemergency = false;
    /**
     * Set when any header cell is named "next"; binding then moves the first nextNum waiting
     * entries into the next field.
     */
    private boolean isExitNext = false;//判断是否存在 “Next” 字段

    /**
     * 0 shows the waiting list as one marquee or a TableLayoutView, 1 splits it into two labelled
     * marquee rows; any other value leaves the waiting cell to the fallback TextView in
     * getBodyCellView.
     */
    public int waitQueueType = 0;

    /**
     * Row count of the waiting TableLayoutView; the final value from setElement is at least 1.
     */
    public int waitRow = 1;

    /**
     * Column count of the waiting TableLayoutView; below 1 the waiting cell is a single
     * MarqueeView instead.
     */
    public int waitCol = 0;

    /**
     * The calling cell becomes a TableLayoutView when callRow or callCol exceeds 1, otherwise it
     * is a plain TextView.
     */
    public int callRow = 1;

    public int callCol = 1;
    /**
     * How many waiting entries move into the next column; setElement raises values below 1 to 1.
     */
    private int nextNum = 1;

    /**
     * 刷新数据间隔时间
     */
    public int refreshTime = 0;

    /**
     * 子布局list
     */
    private List<TableLayoutView> tableLayoutViewList = new ArrayList<>();

    /**
     * Turns the nextPage loop on; when false, nextPage returns without rescheduling, so paging of
     * sub-tables stops.
     */
    private boolean waitsTurnPage = false;
    /**
     * Milliseconds between sub-table pages; the setting is in seconds and anything below 3000 ms
     * is reset to 5000.
     */
    private int waitsPageTime = 5 * 1000;
    /**
     * Only assigned here, so the vertical position mapping in onCreateBindViewHolder is always
     * applied.
     */
    private String isVerticalSorting = "vertical";

    /**
     * Table border colour and width from MedicalTable; body cells use them only with the custom
     * skin, and header cells only when both are non-zero.
     */
    private int borderColor = 0;
    private int borderSize = 0;

    /**
     * Vertical orientation so the inflated layout added by initView stacks top to bottom; no child
     * views exist until setElement runs.
     */
    public QueueDataNewViewStyleA(Context context, String par) {
        super(context, par);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this view; its only message runs nextPage.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_NEXT_PAGE:
                    nextPage();
                    break;
            }
        }
    };

    /**
     * 触发手动翻页
     */
    private void nextPage() {
        // Clearing pending messages first keeps at most one page message queued, since the refresh
        // callback and beforeNextPage also schedule one.
        mHandle.removeMessages(HANDLE_NEXT_PAGE);
        // release sets the list to null, so after release the loop ends here without being
        // rescheduled.
        if (tableLayoutViewList == null || !waitsTurnPage) {
            return;
        }
        for (TableLayoutView tableLayoutView : tableLayoutViewList) {
            if (tableLayoutView == null) {
                continue;
            }
            // Only visible sub-tables advance; hidden ones keep their current page.
            if (tableLayoutView.getVisibility() == View.VISIBLE) {
                tableLayoutView.nextPage();
            }
        }
        // Schedules itself again, so paging repeats every waitsPageTime milliseconds while
        // waitsTurnPage stays true.
        mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, waitsPageTime);
    }

    @Override
    public void setElement(final Element element) {
        // Each setting is parsed in its own try block, so a missing or malformed value keeps that
        // field's default and does not stop the rest; the outer catch logs anything else,
        // including failures from initView.
        try {
            super.setElement(element);
            ElementData elementData = element.getElementData();
            try {
                // A parse failure leaves the 10 second default in place.
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // Non-numeric input is ignored silently and values below 1 are raised to 1, so at
                // least one entry goes to the next column.
                nextNum = Integer.parseInt(elementData.get("nextNum"));
                if (nextNum < 1) {
                    nextNum = 1;
                }
            } catch (Exception e) {
            }
            try {
                // These first reads of waitRow, waitCol, callRow and callCol are not clamped;
                // waitRow and waitCol are read again further down with clamping, and those later
                // values are the ones kept.
                waitRow = Integer.parseInt(elementData.get("waitRow"));
            } catch (Exception e) {
            }
            try {
                waitCol = Integer.parseInt(elementData.get("waitCol"));
            } catch (Exception e) {
            }
            try {
                callRow = Integer.parseInt(elementData.get("callRow"));
            } catch (Exception e) {
            }
            try {
                callCol = Integer.parseInt(elementData.get("callCol"));
            } catch (Exception e) {
            }
            try {
                // Selects the palette in setBodyCellColor and the pink header text colour; an
                // unknown or null value falls to the green default.
                skinColor = elementData.get("skincolor");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                ispharmacy = Boolean.parseBoolean(elementData.get("ispharmacy"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                orderType = Integer.parseInt(elementData.get("orderType"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                isShowWaitCount = Boolean.parseBoolean(elementData.get("isShowWaitCount"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                isemergency = Boolean.parseBoolean(elementData.get("isemergency"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // An empty dept becomes null so no parameter is added; otherwise full-width commas are
            // turned into ASCII commas, so "A，B" is sent as "A,B".
            String dept = elementData.get("dept");
            if (TextUtils.isEmpty(dept)) {
                dept = null;
            } else {
                dept = dept.trim().replace("，", ",");
            }
            // Same normalisation as dept, for the room parameter.
            String room = elementData.get("room");
            if (TextUtils.isEmpty(room)) {
                room = null;
            } else {
                room = room.trim().replace("，", ",");
            }
            String serviceType = elementData.get("serviceType");
            url = elementData.get("url");

            // A literal "null" in the configuration counts as no URL, and getUrl then returns
            // null.
            if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
                url = null;
            } else {
                // Every parameter is appended with "&", so they extend a query string the
                // configured URL already starts; the order is DeviceId, dept, room, serviceType,
                // orderType, then emergencytype.
                url = url.trim() + "&DeviceId=" + element.getDataProvider().getDeviceId();
                if (!TextUtils.isEmpty(dept)) {
                    url += ("&dept=" + dept);
                }
                if (!TextUtils.isEmpty(room)) {
                    url += ("&room=" + room);
                }
                if (!TextUtils.isEmpty(serviceType)) {
                    url += ("&serviceType=" + serviceType);
                }
                url += ("&orderType=" + orderType);
            }

            try {
                emergencytype = elementData.get("emergencytype");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            // emergencytype is appended only when a URL exists, emergency mode is on and the type
            // is not empty.
            if (url != null && isemergency && !TextUtils.isEmpty(emergencytype)) {
                url = url.trim() + "&emergencytype=" + emergencytype;
            }

            try {
                // Speed for waiting marquees; a bad value keeps 10.
                waitparameter = Float.parseFloat(elementData.get("waitparameter"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                waitQueueType = Integer.parseInt(elementData.get("waitQueueType"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                waitsTurnPage = Boolean.parseBoolean(elementData.get("waitsTurnPage"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // Seconds to milliseconds with a floor: "2" gives 2000, below 3000, so it becomes
                // 5000; "4" gives 4000 and is kept.
                waitsPageTime = Integer.parseInt(elementData.get("waitsPageTime")) * 1000;
                if (waitsPageTime < 3000) {
                    waitsPageTime = 5000;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // Clamped read of waitRow; this value replaces the earlier unclamped one.
                waitRow = Integer.parseInt(elementData.get("waitRow"));
                if (waitRow < 1) {
                    waitRow = 1;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // Clamped read of waitCol; 0 here means the waiting cell is a single marquee.
                waitCol = Integer.parseInt(elementData.get("waitCol"));
                if (waitCol < 0) {
                    waitCol = 0;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // Zero or negative counts become 1 so the position arithmetic that divides by this
                // value stays valid.
                dgvp_col_count = Integer.parseInt(elementData.get("dgvp_col_count"));
                if (dgvp_col_count <= 0) {
                    dgvp_col_count = 1;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            textLine = elementData.get("textLine");
            if (TextUtils.isEmpty(textLine)) {
                textLine = "singleLineMarquee";
            }
            try {
                // A missing or bad value gives 0, which makes the grid fall back to 30 for both
                // page timers in onInitCustomGridViewParmas.
                refreshTime = Integer.parseInt(elementData.get("refreshTime"));
            } catch (Exception e) {
                refreshTime = 0;
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // The first table row describes the header and the rows below describe body cells,
                // so the page holds getRows() minus 1 body rows.
                medicalTable = MedicalTable.newInstance(elementData);
                borderColor = medicalTable.getBordercolor();
                borderSize = medicalTable.getBordersize();
                QueueDataModel.initWidth(medicalTable);
                dgvp_row_count = medicalTable.getRows() - 1;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // With more than four columns the size is shared per column, for example width
                // 1920 and 6 columns gives 1920/6/6, about 53; otherwise width/40, so 1920 gives
                // 48.
                if (medicalTable.getCols() > 4 && medicalTable.getRows() > 0) {
                    textSize = element.width / 6 / medicalTable.getCols();
                } else {
                    textSize = element.width / 40;
                }
            } catch (Exception e) {
            }
            // Runs last because the views it builds read textSize, dgvp_col_count, the wait and
            // call layouts and the URL set above.
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 获取标题的cell view
     */
    private AlwaysMarqueeTextView getTitleCellView(int row, int col) {
        // Builds one header cell from table cell (row, col); when there is no table or no such
        // cell it stays a blank cell of weight 1.
        AlwaysMarqueeTextView textView = new AlwaysMarqueeTextView(getContext());
        float width = 1f;
        if (medicalTable != null) {
            Td td = medicalTable.getTd(row, col);
            if (td != null) {
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
                // Font size order: the titleFontSize field, then the cell's own size, then cell
                // (1,1)'s size, then textSize; each is used only if greater than 5.
                if (titleFontSize > 5) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
                } else {
                    if (td.getFont_size() > 5) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, td.getFont_size());
                    } else {
                        if (medicalTable.getTd(1, 1).getFont_size() > 5) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, medicalTable.getTd(1, 1).getFont_size());
                        } else {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                        }
                    }
                }
                // setViewShape right after replaces this plain background with a shape drawable of
                // the same colour plus the table border.
                textView.setBackgroundColor(td.getBackground_color());
                textView.setTextColor(td.getColor());
                this.setViewShape(textView, td.getBackground_color(), borderColor, borderSize);
                // White text on a white cell would be invisible, so it is switched to black.
                if (td.getBackground_color() == Color.WHITE && td.getColor() == Color.WHITE) {
                    textView.setTextColor(Color.BLACK);
                }
                // When the table draws its own borders or the header image is off, the title
                // container loses its background and padding.
                if ((borderSize > 0 && borderColor != 0) || !medicalTable.isShowHeaderImg()) {
                    if (ll_title != null) {
                        ll_title.setBackground(null);
                        ll_title.setPadding(0, 0, 0, 0);
                    }
                }
                // For a cell with no background colour, the pink skin uses its fixed header text
                // colour; otherwise, with the header image on, unset or white text becomes black.
                if (td.getBackground_color() == 0) {
                    if ("pink".equalsIgnoreCase(skinColor)) {
                        textView.setTextColor(Color.parseColor("#C4BAAE"));
                    } else if (medicalTable.isShowHeaderImg()) {
                        if (td.getColor() == 0 || Color.WHITE == td.getColor()) {
                            textView.setTextColor(Color.BLACK);
                        }
                    }
                }
                String text = td.getText();
                // Pharmacy mode swaps consultation wording for dispensing wording, and in the
                // "docname" column the doctor titles as well.
                if (ispharmacy) {
                    text = text.replaceAll("就诊", "取药").replaceAll("诊室", "窗口");
                    if ("docname".equalsIgnoreCase(td.getName()) && !TextUtils.isEmpty(text)) {
                        text = text.replace("医生", "发药师").replace("医师", "发药师");
                    }
                }
                textView.setText(text);
                // The cell name is stored as the tag; body cells use the same key to read values
                // from QueueDataModel.
                textView.setTag(td.getName());
                // Used as the layout weight, so cells share the row width in proportion to the
                // table's cell widths.
                width = td.getWidth();
                if ("next".equalsIgnoreCase(td.getName())) {
                    isExitNext = true;
                }
                // Called once per header group, so with several grid columns the cell from the
                // last group is the one kept here.
                if ("waiting".equalsIgnoreCase(td.getName())) {
                    tv_wait_title = textView;
                    tv_wait_title_origin_text = text;
                }
            }
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, width);
        textView.setLayoutParams(lp);
        return textView;
    }

    /**
     * 获取内容的cell view
     */
    private View getBodyCellView(int row, int col) {
        // Builds one body cell for table cell (row, col), choosing the view type from the cell
        // name: "waiting", "calling" or anything else.
        View view = null;
        float width = 1f;
        if (medicalTable != null) {
            Td td = medicalTable.getTd(row, col);
            if (td != null) {
                if ("waiting".equalsIgnoreCase(td.getName())) {
                    //等侯就诊
                    if (waitQueueType == 0) {
                        //普通
                        if (waitCol < 1) {
                            // Single scrolling line for the whole waiting list when waitCol is
                            // below 1.
                            MarqueeView textView = new MarqueeView(getContext());
                            textView.setMarqueeSpeed(waitparameter);
                            textView.setTextSize(this.textSize);
                            textView.setTag(td.getName());
                            width = td.getWidth();
                            textView.setPadding(6, 0, 6, 0);
                            view = textView;
                        } else {
                            // Grid of waitRow by waitCol entries; it receives the shared
                            // tableLayoutViewList that nextPage walks to turn pages.
                            TableLayoutView ll_waits = new TableLayoutView(getContext(), this.textSize, waitRow, waitCol, tableLayoutViewList, textLine);
                            ll_waits.setTag(td.getName());
                            width = td.getWidth();
                            view = ll_waits;
                        }
                    } else if (waitQueueType == 1) {
                        //初复诊
                        LinearLayout ll_waits = new LinearLayout(getContext());
                        ll_waits.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout ll_wait_first = new LinearLayout(getContext());
                        ll_wait_first.setOrientation(LinearLayout.HORIZONTAL);
                        TextView tv1 = new TextView(getContext());
                        // Labels and marquees use three quarters of the body text size so two rows
                        // fit in one cell.
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize * 0.75f);
                        tv1.setText("初诊:");
                        tv1.setTextColor(Color.YELLOW);
                        tv1.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        ll_wait_first.addView(tv1, lp1);
                        MarqueeView textView1 = new MarqueeView(getContext());
                        textView1.setMarqueeSpeed(waitparameter);
                        textView1.setTextSize(this.textSize * 0.75f);
                        textView1.setTag("firstwaiting");
                        textView1.setPadding(6, 0, 6, 0);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        ll_wait_first.addView(textView1, lp2);

                        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
                        ll_waits.addView(ll_wait_first, lp3);

                        TextView h_tv = new TextView(getContext());
                        h_tv.setBackgroundColor(Color.WHITE);
                        LinearLayout.LayoutParams lp_h_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                        lp_h_tv.setMargins(10, 1, 10, 1);
                        ll_waits.addView(h_tv, lp_h_tv);

                        LinearLayout ll_wait_second = new LinearLayout(getContext());
                        ll_wait_second.setOrientation(LinearLayout.HORIZONTAL);
                        TextView tv2 = new TextView(getContext());
                        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize * 0.75f);
                        tv2.setText("复诊:");
                        tv2.setGravity(Gravity.CENTER_VERTICAL);
                        tv2.setTextColor(Color.YELLOW);
                        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        ll_wait_second.addView(tv2, lp4);
                        MarqueeView textView2 = new MarqueeView(getContext());
                        textView2.setMarqueeSpeed(waitparameter);
                        textView2.setTextSize(this.textSize * 0.75f);
                        textView2.setTag("secondwaiting");
                        textView2.setPadding(6, 0, 6, 0);
                        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        ll_wait_second.addView(textView2, lp5);

                        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
                        ll_waits.addView(ll_wait_second, lp6);

                        ll_waits.setTag(td.getName());
                        ll_waits.setPadding(5, 1, 1, 5);
                        width = td.getWidth();
                        view = ll_waits;
                    }

                } else if ("calling".equalsIgnoreCase(td.getName())) {
                    //当前号
                    if (callCol > 1 || callRow > 1) {
                        // Multi-entry calling cell, used when either callRow or callCol is greater
                        // than 1.
                        TableLayoutView ll_waits = new TableLayoutView(getContext(), this.textSize, callRow, callCol, tableLayoutViewList, textLine);
                        ll_waits.setTag(td.getName());
                        width = td.getWidth();
                        view = ll_waits;
                    } else {
                        // Single calling entry, centred, with 1.2 line spacing and the configured
                        // line mode.
                        TextView textView = new TextView(getContext());
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                        textView.setTag(td.getName());
                        textView.setLineSpacing(0, 1.2f);
                        Utils.setTextLine(textView, textLine);
                        width = td.getWidth();
                        textView.setPadding(6, 0, 6, 0);
                        view = textView;
                    }
                } else {
                    // Any other column is a centred TextView keyed by its cell name.
                    TextView textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                    textView.setLineSpacing(0, 1.2f);
                    textView.setTag(td.getName());
                    Utils.setTextLine(textView, textLine);
                    width = td.getWidth();
                    textView.setPadding(6, 0, 6, 0);
                    view = textView;
                }
            }
        }
        // Used when there is no table, no cell, or a waiting cell with an unrecognised
        // waitQueueType; it has no tag, so binding looks up the empty key.
        if (view == null) {
            TextView textView = new TextView(getContext());
            textView.setLineSpacing(0, 1.2f);
            Utils.setTextLine(textView, textLine);
            view = textView;
        }
        // Zero width with a weight so LinearLayout divides the row by the table widths.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, width);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 设置内容区域的颜色
     */
    private int[] setBodyCellColor(View view, int row, int col) {
        // Returns {text colour, font size} so container cells can pass them to their children; if
        // there is no table or cell it returns {0, 0}, and callers skip a size of 0.
        int[] font_color_size = new int[2];
        if (medicalTable != null) {
            // Maps an item position to a table body row: with 2 grid columns, position 5 gives 5/2
            // + 2 = 4, the third body row.
            Td td = medicalTable.getTd(row / dgvp_col_count + 2, col);
            if (td != null) {
                // Text defaults to white; only the custom, Khaki, copper and brown branches set
                // another colour.
                int color_bg, color_text = Color.WHITE;
                //绿色 默认颜色
                int green = Color.rgb(42, 135, 86);
                // The custom skin takes both colours straight from the table cell.
                if ("custom".equalsIgnoreCase(skinColor)) {
                    color_bg = td.getBackground_color();
                    color_text = td.getColor();
                } else if ("pink".equalsIgnoreCase(skinColor)) {
                    // Columns alternate colours by parity; col is 1-based, so column 1 gets the
                    // second colour and column 2 the first.
                    if (col % 2 == 0) {
                        color_bg = Color.rgb(247, 95, 146);
                    } else {
                        color_bg = Color.rgb(249, 125, 197);
                    }
                } else if ("blue".equalsIgnoreCase(skinColor)) {
                    if (col % 2 == 0) {
                        color_bg = Color.rgb(27, 128, 218);
                    } else {
                        color_bg = Color.rgb(12, 101, 201);
                    }
                } else if ("Khaki".equalsIgnoreCase(skinColor)) {
                    if (col % 2 == 0) {
                        color_bg = Color.parseColor("#B4A79F");
                        color_text = Color.parseColor("#FDFAF5");
                    } else {
                        color_bg = Color.parseColor("#C4BAAE");
                        color_text = Color.parseColor("#FDFAF5");
                    }
                } else if ("copper".equalsIgnoreCase(skinColor)) {
                    if (col % 2 == 0) {
                        color_bg = Color.parseColor("#DAAD92");
                        color_text = Color.parseColor("#FFF8F0");
                    } else {
                        color_bg = Color.parseColor("#B3903C");
                        color_text = Color.parseColor("#FFF8F0");
                    }
                } else if ("brown".equalsIgnoreCase(skinColor)) {
                    if (col % 2 == 0) {
                        color_bg = Color.parseColor("#7A480D");
                        color_text = Color.parseColor("#FFFFFF");
                    } else {
                        color_bg = Color.parseColor("#85692A");
                        color_text = Color.parseColor("#FFFFFF");
                    }
                } else {
                    if (col % 2 == 0) {
                        color_bg = green;
                    } else {
                        color_bg = Color.rgb(56, 161, 104);
                    }
                }
                // Border shapes only with the custom skin and a non-zero border width and colour;
                // every other case gets a shadow drawn behind the chosen background colour.
                if (borderSize > 0 && borderColor != 0 && "custom".equalsIgnoreCase(skinColor)) {
                    this.setViewShape(view, color_bg, borderColor, borderSize);
                } else {
                    ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(1).setShadowDx(1).setShadowRadius(1), view, color_bg);
                }
                //下层字体颜色
                int textsize = td.getFont_size();
                // The size is returned even when it is 0, so callers must check it before applying
                // it.
                font_color_size[0] = color_text;
                font_color_size[1] = textsize;
                if (view instanceof TextView) {
                    TextView textView = ((TextView) view);
                    textView.setTextColor(color_text);
                    if (textsize > 0) {
                        // TextView sizes are set in pixels, matching the header cells.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                    }
                }
                if (view instanceof MarqueeView) {
                    MarqueeView textView = ((MarqueeView) view);
                    textView.setTextColor(color_text);
                    if (textsize > 0) {
                        textView.setTextSize(textsize);
                    }
                }
            }
        }
        return font_color_size;
    }

    /**
     * 初始化页面
     */
    private void initView(Element element) {
        // Inflates the board layout, rebuilds the header, binds the grid callbacks and adds the
        // result as this view's only new child.
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.surgery_style_a_green, null);
        ll_title = (LinearLayout) mView.findViewById(R.id.ll_title);
        ll_title.removeAllViews();
        if (this.titleTextViews == null) {
            this.titleTextViews = new ArrayList<>();
        } else {
            // Cleared rather than replaced so a repeated setElement does not keep the old header
            // cells.
            this.titleTextViews.clear();
        }
        // One header group per grid column, each of weight 1; every group is built from table row
        // 1, but only the first group's cells go into titleTextViews.
        for (int j = 0; j < this.dgvp_col_count; j++) {
            LinearLayout layout1 = new LinearLayout(getContext());
            // With an empty table a group stays empty but still takes its share of the width.
            if (medicalTable != null && medicalTable.getRows() > 0 && medicalTable.getCols() > 0) {
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < medicalTable.getCols(); i++) {
                    AlwaysMarqueeTextView textView = this.getTitleCellView(1, i + 1);
                    if (j == 0) {
                        this.titleTextViews.add(textView);
                    }
                    layout1.addView(textView);
                }
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            ll_title.addView(layout1, lp);
        }
        mProgressbar = (ProgressBar) mView.findViewById(R.id.surgery_style_b_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.surgery_style_b_tvNoData);
        mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_docts);
        // Receives each fetched result; the grid uses getUrl to fetch and fromJsonString to parse.
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAQueueDataViewModelA>() {
            @Override
            public boolean goToUpData(StyleAQueueDataViewModelA mStyleAQueueDataModelA, boolean IsSameData) {
                boolean isRefreshSuccess = false;
                try {
                    if (iDataProvider != null) {
                        // Observers are notified before any check, so they run even when the data
                        // has not changed.
                        iDataProvider.noticeOverNumObservers();
                    }
                    // Identical data or a check code that differs from the expected tag returns
                    // false and leaves the current display as it is.
                    if (IsSameData) return false;
                    if (!StyleAQueueDataViewModelA.Tag.equalsIgnoreCase(mStyleAQueueDataModelA.getCheckCode()))
                        return false;

                    if (isShowWaitCount && tv_wait_title != null) {
                        if (TextUtils.isEmpty(tv_wait_title_origin_text)) {
                            tv_wait_title_origin_text = "等候就诊";
                        }
                        // Appends the total waiting count in parentheses to the saved title,
                        // falling back to a default title when none was saved.
                        tv_wait_title.setText(tv_wait_title_origin_text + " (总人数：" + mStyleAQueueDataModelA.getTotalWaitCount() + " )");
                    }
                    List<QueueDataModel> rows = mStyleAQueueDataModelA.getList();
                    if (mProgressbar != null) {
                        // Hiding the progress bar marks that data has arrived; play only requests
                        // data while it is still visible.
                        mProgressbar.setVisibility(View.GONE);
                    }

                    // Non-empty data fills the grid and restarts the sub-table page timer; empty
                    // data shows the no-data label and clears the grid without restarting the
                    // timer.
                    if (rows != null && rows.size() > 0) {
                        if (mTvNoData != null) {
                            mTvNoData.setVisibility(View.GONE);
                        }
                        if (mCustomGridView != null) {
                            mCustomGridView.setData(rows);
                            isRefreshSuccess = true;
                            mHandle.removeMessages(HANDLE_NEXT_PAGE);
                            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, waitsPageTime);
                        }
                    } else {
                        if (mTvNoData != null) {
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                        if (mCustomGridView != null) {
                            mCustomGridView.setData(new ArrayList<QueueDataModel>());
                            isRefreshSuccess = true;
                        }
                    }
                } catch (Exception e) {
                    isRefreshSuccess = false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return isRefreshSuccess;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public StyleAQueueDataViewModelA fromJsonString(Gson gsonObject, String result) {
                StyleAQueueDataViewModelA queueDataModelA = null;
                try {
                    // Returns null after logging when the text cannot be parsed.
                    queueDataModelA = gsonObject.fromJson(result, new TypeToken<StyleAQueueDataViewModelA>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return queueDataModelA;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int totalPageSize, int subTotalPageSize, List graphics) {

            }

            @Override
            public long timeOfNextPage() {
                // The grid waits this long between its own pages.
                return timeout;
            }

            @Override
            public boolean beforeNextPage() {

                // Restarts the sub-table timer at each grid page so sub-tables start a full
                // interval after the new page appears.
                if (mHandle != null) {
                    mHandle.removeMessages(HANDLE_NEXT_PAGE);
                    mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, waitsPageTime);
                }
                return false;
            }

            @Override
            public boolean isCacheData() {
                // Caching is off, so the expiry time below is not relevant to this view.
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long writeTime) {
                return 0;
            }

            @Override
            public void noticeHeadquarterToUpdate() {

            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }
        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
            @Override
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                // Runs once the grid has a size: header height plus grid height divided by the
                // table rows gives a row height, and 60% of it caps the text size; 40 + 360 over 9
                // rows is about 44, giving at most about 26.
                int titleHeight = ll_title.getHeight();
                dgvp_width = mCustomGridView.getWidth();
                dgvp_height = mCustomGridView.getHeight();
                if (dgvp_height > 0 && dgvp_width > 0) {
                    if (medicalTable != null && medicalTable.getRows() > 1) {
                        item_height = titleHeight;
                        float tempTextSize = (item_height + dgvp_height) / medicalTable.getRows();
                        textSize = Math.min(textSize, tempTextSize * 0.6f);
                    }
                }
                mCustomGridView.setHorizontalSpacing(0);
                mCustomGridView.setVerticalSpacing(0);
                // Pages hold dgvp_col_count columns by dgvp_row_count body rows.
                mCustomGridView.setNumColRow(dgvp_col_count, dgvp_row_count);
                // A configured refreshTime sets both page timers; otherwise both use 30, and the
                // descending call-time order also jumps back to the first page on refresh.
                if (refreshTime > 0) {
                    mCustomGridView.setOnePageTime(refreshTime);
                    mCustomGridView.setMutilPageTime(refreshTime);
                } else {
                    mCustomGridView.setOnePageTime(30);
                    mCustomGridView.setMutilPageTime(30);
                    if (orderType == ORDER_TYPE_DEC_BY_CALL_TIME) {
                        mCustomGridView.setReturnFirstPageWhenRefresh(true);
                    }
                }
            }

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView, final int position, View mView, ViewGroup parent, int innerPos) {
                if (mView == null) {
                    // A recycled row is reused as is, so its cell types were fixed when it was
                    // first built.
                    mView = getItemLayout(position);
                }
                int newPos = position;
                if ("vertical".equals(isVerticalSorting)) {
                    // Fills the page column by column: with 2 columns and 8 rows, positions 0, 1,
                    // 2, 3 read items 0, 8, 1, 9, so the left column shows items 0 to 7.
                    newPos = (position / dgvp_col_count) + dgvp_row_count * (position % dgvp_col_count);
                }
                QueueDataModel optData = (QueueDataModel) mCustomGridView.getAdapter().getItem(newPos);

                // Runs only while the model's next field is empty, so once setNext stores a value,
                // rebinding the same item does not move more entries.
                if (isExitNext && optData != null) {
                    String li = optData.getText("waiting");
                    if (!TextUtils.isEmpty(li) && TextUtils.isEmpty(optData.getNext())) {
                        // For "A、B、C" with nextNum 2, next becomes "A、B" and waiting becomes "C";
                        // with nextNum 3 or more, waiting becomes empty.
                        String[] split = li.split("、");
                        if (split != null && split.length > 0) {
                            //取前几个 患者
                            String nextStr = getPreWaits(split, nextNum);
                            optData.setNext(nextStr);
                            //去除取出 前几个的数据
                            if (split.length > nextNum) {
                                // Cuts after the nextNum-th separator: in "A、B、C" the second
                                // separator is at index 3, so the rest is "C".
                                li = li.substring(getCharPosition(li.trim(), nextNum) + 1, li.length());
                            } else {
                                li = "";
                            }
                        }
                        optData.setWaiting(li);
                    }
                }

                // Child j of the row is table column j+1, which selects its colours and font size.
                LinearLayout ll = (LinearLayout) mView;
                int linCount = ll.getChildCount();
                if (optData != null) {
                    for (int j = 0; j < linCount; j++) {
                        View _view = ll.getChildAt(j);
                        if (_view instanceof TextView) {
                            TextView textView = ((TextView) _view);
                            setBodyCellColor(textView, position, j + 1);
                            String key = textView.getTag() == null ? "" : textView.getTag().toString();
                            String message = optData.getText(key);
                            // The value goes through Utils.dealHtmlString before it is shown.
                            message = Utils.dealHtmlString(message);
                            Utils.setText(textView, message);
                            textView.setVisibility(View.VISIBLE);
                        } else if (_view instanceof MarqueeView) {
                            setBodyCellColor(_view, position, j + 1);
                            String key = _view.getTag() == null ? "" : _view.getTag().toString();
                            ((MarqueeView) _view).playNow(optData.getText(key));
                        } else if (_view instanceof LinearLayout) {
                            String key = _view.getTag() == null ? "" : _view.getTag().toString();
                            //获取颜色
                            int[] font_color_size = setBodyCellColor(_view, position, j + 1);
                            // 判断是否为等侯就诊
                            if ("waiting".equalsIgnoreCase(key)) {
                                //如果为等候就诊，则取等候就诊专用表格
                                String text = optData.getText(key);
                                if (waitQueueType == 1) {
                                    //初复诊
                                    List<View> list = new ArrayList<>();
                                    // Collects the two labels and two marquees; each marquee shows
                                    // the model value for its own tag, and labels only take the
                                    // font size.
                                    listViews(_view, list);
                                    for (View vv : list) {
                                        if (vv instanceof MarqueeView) {
                                            String _key2 = vv.getTag() == null ? "" : vv.getTag().toString();
                                            if (font_color_size[1] > 0) {
                                                ((MarqueeView) vv).setTextSize(font_color_size[1]);
                                            }
                                            ((MarqueeView) vv).setTextColor(font_color_size[0]);
                                            ((MarqueeView) vv).playNow(optData.getText(_key2));
                                        } else {
                                            if (font_color_size[1] > 0) {
                                                ((TextView) vv).setTextSize(TypedValue.COMPLEX_UNIT_PX, font_color_size[1]);
                                            }
                                        }
                                    }
                                } else {
                                    //表格
                                    if (_view instanceof TableLayoutView) {
                                        TableLayoutView tableLayoutView = ((TableLayoutView) _view);
                                        // An empty value is passed as null to the sub-table.
                                        if (TextUtils.isEmpty(text)) {
                                            tableLayoutView.refreshData(null, font_color_size);
                                        } else {
                                            tableLayoutView.refreshData(text, font_color_size);
                                        }
                                    }
                                }
                            } else if ("calling".equalsIgnoreCase(key)) {
                                String text = optData.getText(key);
                                if (_view instanceof TableLayoutView) {
                                    TableLayoutView tableLayoutView = ((TableLayoutView) _view);
                                    if (TextUtils.isEmpty(text)) {
                                        tableLayoutView.refreshData(null, font_color_size);
                                    } else {
                                        tableLayoutView.refreshData(text, font_color_size);
                                    }
                                }
                            }

                        } else {
                            // Children of any other type are hidden.
                            _view.setVisibility(View.INVISIBLE);
                        }
                    }
                    mView.setVisibility(View.VISIBLE);
                } else {
                    // Positions past the data return no model, so those rows are hidden and a
                    // partly filled page shows blanks.
                    mView.setVisibility(View.INVISIBLE);
                }

                return mView;
            }


        });
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        addView(mView);
    }

    /**
     * 获取下一个要呼叫的多名患者，以 unicode 0x3001进行拼接
     */
    private String getPreWaits(String[] split, int next) {
        // Joins the first next entries with the same separator: ["A","B","C"] with next 2 gives
        // "A、B", and next larger than the array takes all entries.
        String nextStr = "";
        if (split != null && split.length >= 1) {
            for (int i = 0; i < split.length; i++) {
                if (i < next) {
                    nextStr += split[i] + "、";
                }
            }
            if (nextStr.endsWith("、")) {
                nextStr = nextStr.substring(0, nextStr.length() - 1);
            }
        }
        return nextStr;
    }

    /**
     * 获取指定字符串中指定标点符号第position次出现的所在位置
     *
     * @return the index of special character
     */
    public static int getCharPosition(String str, int position) {
        // Returns the index of the position-th separator; if there are fewer, the last match found
        // is used instead. "A、B、C" with position 2 returns 3.
        Pattern slashMatcher = Pattern.compile("、");
        Matcher mMatcher = slashMatcher.matcher(str);
        int mIdx = 0;
        while (mMatcher.find()) {
            mIdx++;
            if (mIdx == position) {
                break;
            }
        }
        return mMatcher.start();
    }

    /**
     * One body row with a cell for each first-group header cell; the position maps to table row
     * position/dgvp_col_count + 2, as in setBodyCellColor.
     */
    private View getItemLayout(int position) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (int j = 0; j < titleTextViews.size(); j++) {
            View cellview = this.getBodyCellView(position / dgvp_col_count + 2, j + 1);
            layout.addView(cellview);
        }
        return layout;
    }

    /**
     * Collects TextView and MarqueeView children depth-first into vs; a matching child is added
     * without looking inside it, and other view groups are searched recursively.
     */
    private List<View> listViews(View view, List<View> vs) {

        if (view != null) {
            if (view instanceof ViewGroup) {
                int count = ((ViewGroup) view).getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = ((ViewGroup) view).getChildAt(i);
                    if (v instanceof MarqueeView || v instanceof TextView) {
                        vs.add(v);
                    } else if (v instanceof ViewGroup) {
                        listViews(v, vs);
                    }
                }
            } else {
                if (view instanceof MarqueeView || view instanceof TextView) {
                    vs.add(view);
                }
            }
        }

        return vs;
    }

    /**
     * 播放
     */
    @Override
    public void play() {
        // Requests data after 2 seconds only while the progress bar is still showing, that is,
        // before any data has arrived.
        state = State.PLAYING;
        if (mProgressbar != null) {
            if (mProgressbar.getVisibility() == View.VISIBLE) {
                if (mCustomGridView != null) {
                    mCustomGridView.sendGetDataMsg(2 * 1000);
                }
            }
        }

    }

    /**
     * 停止
     */
    @Override
    public void stop() {
        // Only records the state; the grid and page timers keep running.
        state = State.STOPED;
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        // Only records the state.
        state = State.PAUSED;
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        // Stops the sub-table page loop and drops the list, so any later nextPage call returns at
        // once.
        mHandle.removeMessages(HANDLE_NEXT_PAGE);
        if (tableLayoutViewList != null) {
            tableLayoutViewList.clear();
            tableLayoutViewList = null;
        }
    }

    /**
     * 截图
     */
    @Override
    public void doScreenPrt(Canvas canvas) {
        // Draws the current view tree into the given canvas.
        this.draw(canvas);
    }

    @Override
    public void sendGetDataMsg(long timeDelay) {
        if (mCustomGridView != null) {
            // Forwards to the grid, which fetches after the given delay.
            mCustomGridView.sendGetDataMsg(timeDelay);
        }
    }

    @Override
    public void cancelPageTimer() {
        // Stops the grid's own paging; the sub-table timer in mHandle is not affected.
        if (mCustomGridView != null)
            mCustomGridView.stopPaging();
    }

    private void setViewShape(View view, @ColorInt int bgColor, @ColorInt int borderColor, int borderSize) {
        // Halves the border width rounding up, so 3 gives 2, 4 gives 2 and 1 gives 1; zero or
        // negative widths pass through unchanged.
        view.setBackground(DrawableUtil.getShapeDrawable(bgColor, borderColor, borderSize > 0 ? (borderSize + 1) / 2 : borderSize, 0, 0, 0));
    }
}
