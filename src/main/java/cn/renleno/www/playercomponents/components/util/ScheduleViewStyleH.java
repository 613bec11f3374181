/*
 * Shows a paged doctor-schedule table with department, doctor and schedule-data columns, fetched
 * over HTTP and redrawn page by page. setElement reads the element's settings, builds the base
 * request URL and then calls initView, which sizes the columns and derives rows per page from the
 * element's pixel size. After play, the sync-group task's completion callback posts the first
 * GETDATA message; the handler calls getData, which adds paging parameters and fetches through
 * OkHttpHelper with a ScheduleCallBack. On success, update rebuilds a TreeView from the model and
 * the callback posts the next fetch after the page interval; failures retry after 2000 ms.
 * curPage, pageSize and totalPageSize are shared between getUrl and update, and the message type
 * (1 to 4) decides both how getUrl advances the page and how the next fetch is scheduled.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.medical.shedule.stylebc.DataItem;
import cn.renleno.www.models.medical.shedule.stylebc.Doct;
import cn.renleno.www.models.medical.shedule.stylebc.DoctorScheduleModel;
import cn.renleno.www.models.medical.shedule.stylebc.Kept;
import cn.renleno.www.models.medical.shedule.stylebc.RowDataItem;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.widget.view.ColsViewLayout;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 横向表格
 */
public class ScheduleViewStyleH extends ScheduleView {

    /**
     * Playback state, written only by play, stop and pause.
     */
    cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;

    /**
     * Message code the handler turns into getData, with arg1 carrying the request type.
     */
    private static final int GETDATA = 1;

    //多少行
    private int rowNum = 12;
    //行高
    private int rowHeight = 100;

    /**
     * Default widths of the department, doctor and data columns; initView replaces them with 1/6,
     * 1/5 and the remainder of the element width.
     */
    private int width_col_1 = 150;
    private int width_col_2 = 250;
    private int width_col_3 = 400;

    //高度
    private int height_title = 300;
    /**
     * Height left for data rows; initView recomputes it and sets it to 0 when the element is too
     * short.
     */
    private int height_content = 500;

    /**
     * Page size this screen computed for itself in initView; update shows a toast when pageSize
     * has become larger than this.
     */
    public int mPageSizeSelf = 1;

    /**
     * The next five views come from the inflated scheduleview_style_h layout in initView and stay
     * null until it runs.
     */
    private LinearLayout schedule_style_b_content;
    private TextView tv_pager;
    private ProgressBar mProgressBar;
    private ColsViewLayout cl_schedule_colTitle;
    private TextView tv_schedule_title;


    /**
     * Text size in sp used for headers; cells use 60% or 65% of it.
     */
    private int textSize = 30;
    /**
     * Configured font size; 0 means textSize is derived from the doctor column width.
     */
    private int fontsize = 0;

    /**
     * Colour set 1 is used for even doctor rows and even row pairs in the data column; set 2 for
     * odd ones.
     */
    private int mDoctorFontColor1 = Color.BLACK;
    private int mDoctorBkgColor1 = Color.YELLOW;
    private int mWeekDataFontColor1 = Color.BLACK;
    private int mWeekDataBkgColor1 = Color.YELLOW;
    private int mDoctorFontColor2 = Color.BLACK;
    private int mDoctorBkgColor2 = Color.YELLOW;
    private int mWeekDataFontColor2 = Color.BLACK;
    private int mWeekDataBkgColor2 = Color.YELLOW;
    private String url;
    /**
     * Interval between page fetches in milliseconds, from the "interval" setting in seconds.
     */
    private int pagetimeout = 10000;
    /**
     * Table currently shown inside schedule_style_b_content; replaced on each valid update.
     */
    private TreeView realDataView;

    /**
     * 增加竖式标题,逐字。不是真的竖式标题
     */
    private boolean isTitleVeticalStyleB = false;

    /**
     * Sent to the server as IsToday and Expert query parameters.
     */
    private boolean isToday = false;
    private boolean isExpert = false;

    /**
     * When true, getData looks up the request URL in dataCache before fetching, and onSuccess
     * stores fetched models there.
     */
    private boolean isCached = false;

    private Context mContext;

    private Handler handler;
    /**
     * Cache of parsed models keyed by request URL; cleared and set to null by release.
     */
    private DataCache dataCache = new DataCache();

    public ScheduleViewStyleH(Context context, String style) {
        super(context, style);
        mContext = context;
        // Only the "styleB" style can use per-character column titles; setElement still requires
        // colTitleVertical to be true.
        if ("styleB".equalsIgnoreCase(style)) {
            isTitleVeticalStyleB = true;
            isCached = false;
        }
        // The handler is bound to the looper of the thread that constructs the view, so getData
        // runs on that thread when a delayed message fires.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {

                    case GETDATA:
                        int type = msg.arg1;
                        getData(type);
                        break;
                    default:
                        break;

                }
                // Returning false lets the message go on to the Handler's own handleMessage, which
                // does nothing here.
                return false;
            }
        });
    }

    @Override
    public void setElement(Element e) {
        try {
            super.setElement(e);
            ElementData elementData = e.getElementData();
            // Base request URL; paging parameters are added later by getUrl.
            url = elementData.get("url");
            try {
                isToday = Boolean.parseBoolean(elementData.get("IsToday"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                isExpert = Boolean.parseBoolean(elementData.get("Expert"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            // A docType naming ExpertDoctor without All forces expert mode even if the Expert
            // setting is false.
            if (docType != null && docType.contains("ExpertDoctor") && !docType.contains("All")) isExpert = true;

            try {
                // ANDed with the constructor's value, so any style other than styleB keeps
                // vertical titles off whatever the setting says.
                isTitleVeticalStyleB = isTitleVeticalStyleB && Boolean.parseBoolean(elementData.get("colTitleVertical"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            if (!android.text.TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
                url = url.trim() + "&action=" + mStyle + "&DeviceId=" + e.getDataProvider().getDeviceId() + "&IsToday=" + (isToday ? "true" : "false") + "&Expert=" + (isExpert ? "true" : "false") + "&docType=" + docType;
            } else {
                // An empty or literal "null" URL is stored as null.
                url = null;
            }
            try {
                // Example: interval "15" gives 15000 ms; a missing or non-numeric value keeps
                // 10000.
                pagetimeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                // Negative sizes are clamped to 0, which switches to automatic sizing.
                fontsize = Integer.parseInt(elementData.get("fontsize"));
                if (fontsize < 0) fontsize = 0;
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                // Each colour parse sits in its own try, so a missing or invalid value keeps only
                // that colour's default.
                mDoctorFontColor1 = Color.parseColor(elementData.get("expertFontColor"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                mDoctorBkgColor1 = Color.parseColor(elementData.get("expertBackgroundColor"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                mWeekDataFontColor1 = Color.parseColor(elementData.get("callTimeFontColor"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                mWeekDataBkgColor1 = Color.parseColor(elementData.get("callTimeBackgroundColor"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                mDoctorFontColor2 = Color.parseColor(elementData.get("expertFontColorS"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                mDoctorBkgColor2 = Color.parseColor(elementData.get("expertBackgroundColorS"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                mWeekDataFontColor2 = Color.parseColor(elementData.get("callTimeFontColorS"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                mWeekDataBkgColor2 = Color.parseColor(elementData.get("callTimeBackgroundColorS"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs last so the flags and fontsize read above are in place when the layout is
            // sized.
            initView(e);
        } catch (Exception ep) {
            ComponentLogWriter.getLogWriter().log(ep);
        }

    }

    /**
     * 初始化view
     */
    private void initView(Element e) {

        // The root is inflated without a parent; its layout params are set at the end before
        // adding it to this view.
        LayoutInflater li = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridview = li.inflate(R.layout.scheduleview_style_h, null);
        tv_pager = (TextView) gridview.findViewById(R.id.tv_pager);
        mProgressBar = (ProgressBar) gridview.findViewById(R.id.schedule_style_b_progressbar);
        schedule_style_b_content = (LinearLayout) gridview.findViewById(R.id.schedule_style_b_content);
        TextView tv_col_expert = (TextView) gridview.findViewById(R.id.col_expert);
        TextView tv_col_dept = (TextView) gridview.findViewById(R.id.col_kept);
        cl_schedule_colTitle = (ColsViewLayout) gridview.findViewById(R.id.cl_schedule_colTitle);
        tv_schedule_title = (TextView) gridview.findViewById(R.id.tv_schedule_title);

        // Any skin other than "default" makes the layout background transparent; brown and
        // deepblue also recolour headers and pager text.
        if (!"default".equalsIgnoreCase(skinColor)) {
            View rl_root = gridview.findViewById(R.id.ll_bg);
            //非默认皮肤时背景设置为透明色
            rl_root.setBackgroundColor(Color.TRANSPARENT);
        }
        if ("brown".equalsIgnoreCase(skinColor)) {
            tv_col_dept.setBackgroundColor(Color.parseColor("#945508"));
            tv_col_expert.setBackgroundColor(Color.parseColor("#643602"));
            tv_schedule_title.setBackgroundColor(Color.parseColor("#945508"));
            tv_col_dept.setTextColor(Color.WHITE);
            tv_col_expert.setTextColor(Color.WHITE);
            tv_schedule_title.setTextColor(Color.WHITE);
            tv_pager.setTextColor(Color.WHITE);
        } else if ("deepblue".equalsIgnoreCase(skinColor)) {
            tv_col_dept.setBackgroundColor(Color.parseColor("#049BAA"));
            tv_col_expert.setBackgroundColor(Color.parseColor("#008577"));
            tv_schedule_title.setBackgroundColor(Color.parseColor("#049BAA"));
            cl_schedule_colTitle.setItem_bg_color(Color.parseColor("#008577"));
            tv_col_dept.setTextColor(Color.WHITE);
            tv_col_expert.setTextColor(Color.WHITE);
            tv_schedule_title.setTextColor(Color.WHITE);
            tv_pager.setTextColor(Color.WHITE);
            cl_schedule_colTitle.setItem_text_color(Color.WHITE);
        }
        // Per-character column titles replace the single table title.
        if (isTitleVeticalStyleB) {
            tv_schedule_title.setVisibility(View.GONE);
        }
        if (hidePageNum) {
            tv_pager.setVisibility(View.GONE);
        }

        // Pager height comes from Utils.calTvHeight and is measured even when the pager is hidden,
        // so the row count below always subtracts it.
        int heightPager = (int) Utils.calTvHeight(tv_pager);
        //自适应文本字大小，页码所需高度的 80%
        Utils.autoSetTextSize(tv_pager, (int) (heightPager * 0.8f));
        //设置页码高度
        ViewGroup.LayoutParams layoutParams = tv_pager.getLayoutParams();
        layoutParams.height = heightPager;
        tv_pager.setLayoutParams(layoutParams);


        // Example with width 1920: column widths 320, 384 and 1216.
        width_col_1 = e.width / 6;
        width_col_2 = e.width / 5;
        width_col_3 = e.width - width_col_1 - width_col_2;


        // Header height is 5/7 of the doctor column width, and each data row is a third of it;
        // with width 1920 that is 274 and 91.
        height_title = width_col_2 * 5 / 7;
        // Example: height 1000 and pager height 40 give 686 px for rows, so rowNum is 686 / 91 =
        // 7.
        height_content = e.height - heightPager - height_title;
        rowHeight = height_title * 1 / 3;
        rowNum = height_content / rowHeight;
        // An odd count is rounded to even: with 7 rows the spare 49 px is below 0.7 × 91 ≈ 63.7,
        // so rowNum drops to 6; a spare of 64 px or more would raise it to 8.
        if (rowNum % 2 == 1) {      //奇数行
            int diff = height_content - (rowHeight * rowNum);
            if (diff >= (0.7 * rowHeight)) {
                rowNum += 1;
            } else {
                rowNum -= 1;
            }
        }
        // Header height absorbs whatever rows do not use; in the example 1000 − 40 − 6 × 91 = 414.
        height_title = e.height - heightPager - (rowNum * rowHeight);
        // One page entry takes two rows, so six rows give pageSize 3; at least one entry is
        // requested even on a tiny element.
        pageSize = rowNum / 2;
        if (pageSize < 1) pageSize = 1;
        numCol = 1;
        mPageSizeSelf = pageSize;
        numRow = pageSize;
        // Clamping happens after the page size is set, so a too-short element still asks for one
        // entry but draws zero-height rows.
        if (height_title <= 0) height_title = 0;
        if (height_content <= 0) {
            height_content = 0;
            rowHeight = 0;
        }
        //专家列
        setViewLayoutWidthHeight(tv_col_expert, width_col_2, height_title);
        // autoSetTextSize returns pixels; dividing by scaledDensity turns it into sp for
        // setTextSize.
        if (fontsize == 0) {
            textSize = Math.round(autoSetTextSize(tv_col_expert, "专家", width_col_2, 0.3f)
                    / mContext.getResources().getDisplayMetrics().scaledDensity);
        } else {
            textSize = fontsize;
        }
        tv_col_expert.setTextSize(textSize);

        //科室列
        setViewLayoutWidthHeight(tv_col_dept, width_col_1, height_title);
        tv_col_dept.setTextSize(textSize);
        //标题
        tv_schedule_title.setTextSize(textSize);

        // The inflated root fills this view's width and wraps its content height.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridview.setLayoutParams(lparams);
        this.addView(gridview);
    }


    /**
     * 设置控件的宽度高度
     *
     * @param v      view
     * @param width  宽度
     * @param height 高度
     */
    private void setViewLayoutWidthHeight(View v, int width, int height) {
        // The view must already have layout params, as children of the inflated layout do; with
        // none, lp is null and this throws.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
    }

    /**
     * 自适应textview 字体大小，使文本占view宽度的一定比例
     *
     * @param tv                 用于测量的textview
     * @param text               要展示的文本
     * @param viewRealWidth      实际view的占用宽度
     * @param percentOccupyWidth 要保留的比例
     * @return 新的字体大小
     */
    private int autoSetTextSize(TextView tv, String text, int viewRealWidth, float percentOccupyWidth) {
        // Scales the view's current text size so the text spans the given share of the width.
        // Example: "专家" measuring 100 px at 30 px, width 384 and share 0.3 give a target of 115
        // px, ratio 1.15 and a result of 35 px.
        Paint paint = tv.getPaint();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        //文本
        int text_width = bounds.width();
        //计算改变字体大小后文本需要占用的宽度
        int view_width = Math.round(viewRealWidth * percentOccupyWidth);
        //计算字体大小的缩放系数
        float ratio = view_width / (float) text_width;
        //计算新的字体大小
        float textsize = tv.getTextSize() * ratio;
        return Math.round(textsize);

    }

    private void getDataFailure() {
        if (isMaster) {
            // Retries after 2 seconds with type 3, which does not advance the page for non-master
            // group members.
            sendGetDataMsg(2000, 3);
        } else {
            sendGetDataMsg(2000, 3);
        }
    }

    @Override
    public void sendGetDataMsg(long time, int type) {
        if (handler != null) {
            // Removing pending GETDATA first keeps at most one fetch queued; after release the
            // handler is null and nothing is scheduled.
            handler.removeMessages(GETDATA);
            Message msg = new Message();
            msg.what = GETDATA;
            msg.arg1 = type;
            handler.sendMessageDelayed(msg, time);
        }
    }

    /**
     * Works out the page to request from the group role and request type, then adds paging
     * parameters to url.
     */
    private String getUrl(int type) {
        if (mSyncGroup == null || mSyncGroup.size() == 0) {
            // Without a sync group every call moves on one page, retries included; example:
            // totalPageSize 4 and curPage 3 give 0.
            curPage++;
            curPage = curPage % totalPageSize;//保护容错
        } else {//在联屏组内
            if (isMaster || mSyncGroup.size() <= 1) {//是主设备 或者是 只有一台设备的组内
                //发包也收包
                if (type == 1) {//正常的调用
                    // Master (or a one-device group) steps by the group size on normal calls;
                    // example: group of 3 starting at page 0 asks for page 3.
                    curPage += mSyncGroup.size();
                }
                curPage = curPage % totalPageSize;//保护容错
            } else {//非主设备
                if (type == 1) {//正常的调用
                    //只收不发
                    curPage += syncNO;
                    curPage = curPage % totalPageSize;
                } else if (type == 2) {//本机计时器触发，不发包,也无需等待同步包
                    curPage += mSyncGroup.size();
                    curPage = curPage % totalPageSize;
                } else {
                    curPage = curPage % totalPageSize;
                }
            }
        }
        // The server receives the chosen page together with this screen's pageSize and the last
        // known totalPageSize.
        String newUrl = url + "&curPage=" + curPage +
                "&pageSize=" + pageSize + "&totalPageSize=" + totalPageSize;
        return newUrl;
    }

    /**
     * 获取数据-异步
     */
    private synchronized void getData(int type) {
        // The fetch is asynchronous; the callback either redraws and schedules the next page or
        // schedules a retry.
        try {
            String newUrl = getUrl(type);
            if (!TextUtils.isEmpty(newUrl)) {
                if (isCached) {
                    DoctorScheduleModel data = dataCache.getData(newUrl);
                    if (data != null) {
                        // A cache hit calls onSuccess with a null request, so the entry is not
                        // stored again and keeps its original timestamp.
                        new ScheduleCallBack(type).onSuccess(null, null, data, null);
                        return;
                    }
                }
                OkHttpHelper.getInstance().get(newUrl, new ScheduleCallBack(type));
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 根据属性值刷新界面
     */
    private boolean update(DoctorScheduleModel data) {
        boolean flag = false;
        try {
            // A response counts as valid only when its check code matches DoctorScheduleModel.Tag;
            // otherwise nothing is redrawn and false is returned.
            if (data == null || !DoctorScheduleModel.Tag.equalsIgnoreCase(data.getCheckCode())) {
                flag = false;
            } else {
                flag = true;
                // The server's page number replaces the locally computed one, so the next getUrl
                // call steps from the page actually shown.
                curPage = data.getCurPage();
                int groupSize = 1;
                if (mSyncGroup != null)
                    groupSize = mSyncGroup.size();

                // A total of 0 becomes 1, so the modulo in getUrl never divides by zero after a
                // valid response.
                if (data.getTotalSize() == 0) data.setTotalSize(1);

                totalPageSize = data.getTotalSize();

                // Pages are shown 1-based; example: curPage 0, pageSize 3 and 4 pages show "当前页:1
                // 每页大小:3   总页数:4".
                String text = "当前页:" + (curPage + 1) + "   每页大小:" + pageSize + "   总页数:" + totalPageSize;
                if (tv_pager != null) {
                    tv_pager.setText(text);
                }
                if (data != null) {
                    sendUdpSync(false, null);
                    // init runs before TreeView reads counts and merged-row numbers from the
                    // model.
                    data.init();
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if (realDataView != null) {//移除老数据界面
                        schedule_style_b_content.removeView(realDataView);
                    }
                    if (cl_schedule_colTitle != null) {
                        // Only header attributes are set here; the header texts are filled by
                        // getDataRow while it builds the first data row.
                        cl_schedule_colTitle.setTextViewAttr(isTitleVeticalStyleB, data.getColsNum(), textSize * 0.6f);
                        tv_schedule_title.setText(data.getTitle());
                    }
                    // A fresh TreeView is built on every update, because setData adds columns
                    // without removing earlier ones.
                    realDataView = new TreeView(mContext);  //重建新界面
                    //绑定数据
                    realDataView.setData(data);
                    if (mPageSizeSelf < pageSize) {
                        Toast.makeText(getContext(), "联屏显示要求所有屏大小、节目一致，否则可能出现一页数据太多，无法完全显示的情况", Toast.LENGTH_LONG).show();
                    }

                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    realDataView.setLayoutParams(lparams);
                    //添加数据
                    schedule_style_b_content.addView(realDataView);
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // A false result sends onSuccess to its retry branch.
        return flag;
    }

    @Override
    public void play() {
        state = cn.renleno.www.playercomponents.components.util.State.PLAYING;

        // Fetching starts only when this task reports back through AsyncTaskSyncGroupCompleted.
        mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
        mAsyncTaskSyncGroup.execute();


    }

    @Override
    public void stop() {
        // stop and pause only record the state; they do not remove a GETDATA message already
        // queued.
        state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }

    @Override
    public void pause() {
        state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
    }

    @Override
    public void release() {
        super.release();
        // A null handler makes later sendGetDataMsg calls do nothing, so the fetch chain ends
        // after any request in flight.
        handler = null;
        if (dataCache != null) {
            dataCache.clearData();
            dataCache = null;
        }
    }


    @Override
    public void doScreenPrt(Canvas tempC) {
        // Used for screenshots: draws the current view tree onto the given canvas.
        draw(tempC);
    }

    @Override
    public void AsyncTaskSyncGroupCompleted(boolean isSuccess) {
        // Non-masters in a group of two or more wait for UDP sync; a master fetches after 20 s in
        // a group or 1 s alone. A non-master outside such a group schedules nothing here.
        if (isSuccess) {
            if (mSyncGroup != null && mSyncGroup.size() > 1 && !isMaster) {
                startUdpReceive();
            } else {
                if (isMaster) {
                    if (mSyncGroup != null && mSyncGroup.size() > 1) {
                        sendGetDataMsg(20000, 1);
                    } else {
                        sendGetDataMsg(1000, 1);
                    }
                }
            }
        }
    }

    /**
     * 自定义tableview
     */
    public class TreeView extends LinearLayout {
        /**
         * Model shown by this table; set by setData before any cell is built.
         */
        private DoctorScheduleModel model;

        public TreeView(Context context) {
            super(context);
            this.setOrientation(LinearLayout.HORIZONTAL);
        }


        /**
         * 渲染表格
         */
        private void renderTable() {
            // Builds the three columns left to right: department (1), doctor (2) and schedule data
            // (3), each with its precomputed width.
            for (int i = 1; i < 4; i++) {
                int ss = width_col_1;
                switch (i) {
                    case 1:
                        ss = width_col_1;
                        break;
                    case 2:
                        ss = width_col_2;
                        break;
                    case 3:
                        ss = width_col_3;
                        break;
                    default:
                        break;
                }
                LinearLayout verticalLayout = getDataColumn(i, ss);
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ss, LayoutParams.WRAP_CONTENT);
                this.addView(verticalLayout, lp3);
            }
        }

        /**
         * Call once per TreeView: each call appends another three columns.
         */
        public void setData(DoctorScheduleModel model) {
            this.model = model;
            renderTable();
        }

        /**
         * 填充一列的数据
         *
         * @param type  列类型
         * @param width 列宽
         */
        private LinearLayout getDataColumn(int type, int width) {
            LinearLayout veriLinearLayout = new LinearLayout(getContext());
            veriLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // Row count depends on the column type: departments, doctors or data rows in the
            // model.
            int RowNum = getRowNum(type);

            for (int j = 0; j < RowNum; j++) {
                View textView = getCustomView(type, j);
                veriLinearLayout.addView(textView);
            }
            return veriLinearLayout;
        }

        /**
         * Returns a Kept, a Doct or a RowDataItem by column type; callers cast to the type they
         * expect.
         */
        private Object getRowValue(int type, int location) {
            Object o = "";
            switch (type) {
                case 1:
                    o = model.getKept(location);
                    break;
                case 2:
                    o = model.getDoct(location);
                    break;
                case 3:
                    o = model.getThridValue(location);
                    break;
                default:
                    break;
            }
            return o;
        }

        /**
         * Departments can span a different number of rows each; doctor and data spans come from
         * single values in the model.
         */
        private int getMergedRowNum(int type, int location) {
            int result = 0;
            switch (type) {
                case 1:
                    result = model.getDeptMergedRowNum(location);
                    break;
                case 2:
                    result = model.getDoctMergedRowNum();
                    break;
                case 3:
                    result = model.getThridMergedRowNum();
                    break;
                default:
                    break;
            }
            return result;
        }

        private View getCustomView(int type, int location) {
            View result = null;
            switch (type) {
                case 1:
                    result = getDeptView(type, location);
                    break;
                case 2:
                    result = getDoctView(type, location);
                    break;
                case 3:
                    result = getDataRow(type, location);
                    break;
                default:
                    break;
            }
            return result;
        }

        private int getRowNum(int type) {
            int RowNum = 0;
            switch (type) {
                case 1:
                    RowNum = model.getKeptsNum();
                    break;
                case 2:
                    RowNum = model.getDoctsNum();
                    break;
                case 3:
                    RowNum = model.getRowsNum();
                    break;
                default:
                    break;
            }
            return RowNum;
        }

        /**
         * 科室列单元格
         */
        private View getDeptView(int type, int location) {
            // Department cell whose background alternates by its index and follows the skin.
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(textSize * 0.65f);
            textView.setSingleLine(false);
            if ("brown".equalsIgnoreCase(skinColor)) {
                textView.setTextColor(getResources().getColor(R.color.white));
                if (location % 2 == 0) {
                    textView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0_brown);
                } else {
                    textView.setBackgroundResource(R.drawable.schedule_dept_content_bg_1_brown);
                }
            } else if ("deepblue".equalsIgnoreCase(skinColor)) {
                textView.setTextColor(getResources().getColor(R.color.white));
                if (location % 2 == 0) {
                    textView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0_deep_blue);
                } else {
                    textView.setBackgroundResource(R.drawable.schedule_dept_content_bg_1_deep_blue);
                }
            } else {
                textView.setTextColor(getResources().getColor(R.color.text_content_black));
                if (location % 2 == 0) {
                    textView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0);
                } else {
                    textView.setBackgroundResource(R.drawable.schedule_dept_content_bg_1);
                }
            }

            // The cell height spans its merged rows; example: 4 rows of 91 px give 364 px.
            int mergeRow = getMergedRowNum(type, location);
            Kept k = (Kept) getRowValue(type, location);
            String keptName = k.getKeptName();
            if (!TextUtils.isEmpty(keptName)) {
                int length = keptName.length();
                int needHeight = length * textView.getLineHeight();
                if (needHeight <= rowHeight * mergeRow && mergeRow > 2) {
                    textView.setSingleLine(false);
                }
            }
            if (!TextUtils.isEmpty(keptName) && (keptName.contains("(") || keptName.contains("（"))) {
                // An opening bracket moves to its own line, e.g. "内科(门诊)" is shown as "内科" above
                // "(门诊)".
                keptName = keptName.replace("(", "\n(").replace("（", "\n（");
            }
            textView.setText(keptName);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, rowHeight * mergeRow);

            textView.setLayoutParams(lp);
            return textView;
        }

        private View getDoctView(int type, int location) {
            LayoutInflater li = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Doctor cell from scheduledoctview with name and title; the title row is hidden when
            // the title is empty.
            View DoctView = li.inflate(R.layout.scheduledoctview, null);
            TextView tv_schedule_doct_name = (TextView) DoctView.findViewById(R.id.tv_schedule_doct_name);
            TextView tv_schedule_doct_title = (TextView) DoctView.findViewById(R.id.tv_schedule_doct_title);
            Doct d = (Doct) getRowValue(type, location);
            tv_schedule_doct_name.setTextSize(textSize * 0.6f);
            tv_schedule_doct_title.setTextSize(textSize * 0.6f);

            tv_schedule_doct_name.setText(d.getDoctorName());
            tv_schedule_doct_title.setText(d.getDoctorTitle());
            if (TextUtils.isEmpty(d.getDoctorTitle())) {
                tv_schedule_doct_title.setVisibility(View.GONE);
            } else tv_schedule_doct_title.setVisibility(View.VISIBLE);
            //设置文本颜色
            if (location % 2 == 0) {
                tv_schedule_doct_name.setTextColor(mDoctorFontColor1);
                tv_schedule_doct_title.setTextColor(mDoctorFontColor1);
                DoctView.setBackgroundColor(mDoctorBkgColor1);
            } else {
                tv_schedule_doct_name.setTextColor(mDoctorFontColor2);
                tv_schedule_doct_title.setTextColor(mDoctorFontColor2);
                DoctView.setBackgroundColor(mDoctorBkgColor2);
            }


            int mergeRow = getMergedRowNum(type, location);
            // Every doctor cell uses the same merged height, taken from getDoctMergedRowNum.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, rowHeight * mergeRow);


            DoctView.setLayoutParams(lp);
            return DoctView;
        }

        /**
         * One data row, with one equally weighted cell per model column and each cell one row
         * tall.
         */
        private LinearLayout getDataRow(int type, int location) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);

            RowDataItem rowItem = (RowDataItem) getRowValue(type, location);
            int headerCount = model.getColsNum();
            for (int j = 0; j < headerCount; j++) {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(textSize * 0.6f);
                String textValue = "";
                // A missing row or item leaves the cell empty instead of failing.
                if (rowItem != null) {
                    List<DataItem> dis = rowItem.getDataItems();
                    if (dis != null && dis.size() > j && dis.get(j) != null) {
                        // The first row also supplies column header names and dates, rotated to
                        // per-character text when vertical titles are on.
                        if (location == 0) {
                            if (isTitleVeticalStyleB) {
                                cl_schedule_colTitle.setTextValue(j, Utils.convertVerticalStr(dis.get(j).getItemName()), dis.get(j).getItemDate());
                            } else {
                                cl_schedule_colTitle.setTextValue(j, dis.get(j).getItemName(), dis.get(j).getItemDate());
                            }
                        }
                        textValue = dis.get(j).getItemValue();
                    }
                }
                textView.setText(textValue);

                //设置字体颜色和背景色
                if (((location / 2) % 2) == 0) {
                    textView.setTextColor(mWeekDataFontColor1);
                    textView.setBackgroundColor(mWeekDataBkgColor1);
                } else {
                    textView.setTextColor(mWeekDataFontColor2);
                    textView.setBackgroundColor(mWeekDataBkgColor2);
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, rowHeight, 1.0f);

                textView.setLayoutParams(lp);
                layout.addView(textView);
            }
            return layout;
        }
    }

    /**
     * Holds models per request URL with the time each was stored; getData also prunes old entries.
     */
    public class DataCache {
        //以请求URL为key缓存DoctorScheduleModel数据，重复URL会覆盖之前的缓存
        private Map<String, DoctorScheduleModel> map_value = new HashMap<>();
        //记录缓存时间，用于有效性控制，key与map_value相同
        private LinkedHashMap<String, Long> map_time = new LinkedHashMap<>();

        public DataCache() {
        }

        /**
         * 获取缓存数据，先清除过期数据，并限定缓存的最大条数为 30 条
         */
        public synchronized DoctorScheduleModel getData(String url) {
            if (TextUtils.isEmpty(url)) return null;
            DoctorScheduleModel result = null;
            List<String> temps = new ArrayList<>();
            //先收集要移除的key，遍历中不修改集合
            for (Map.Entry<String, Long> entry : map_time.entrySet()) {
                Long time = entry.getValue();
                // Entries with no time, older than the limit from Utils.getRandomMs(300, 50), or
                // not stored today are dropped first.
                if (time == null || ((Utils.absOfTimeDiff(time) > Utils.getRandomMs(300, 50))) || !DateUtil.isToday(time))
                    temps.add(entry.getKey());
            }
            for (String key : temps) {
                map_time. remove(key);
                map_value.remove(key);
            }
            temps.clear();
            int size = map_time.size();
            // Keeps at most 30 entries by dropping the earliest inserted ones; example: 33 entries
            // lose the first 3. Storing an existing URL again keeps its original position in the
            // LinkedHashMap.
            int overflow = size - 30;
            if (overflow > 0) {
                for (Map.Entry<String, Long> entry : map_time.entrySet()) {
                    if (overflow <= 0) break;
                    overflow--;
                    temps.add(entry.getKey());
                }
                for (String key : temps) {
                    map_time. remove(key);
                    map_value.remove(key);
                }
                temps.clear();
            }

            if (map_value.containsKey(url)) {
                result = map_value.get(url);
                Long time = map_time.get(url);
                // A hit must also fall within the stricter limit from Utils.getRandomMs(180, 50);
                // a stale entry is removed and null is returned.
                if (result != null && time != null && Utils.absOfTimeDiff(time) <= Utils.getRandomMs(180, 50)) {
                    return result;
                } else {
                    map_time. remove(url);
                    map_value.remove(url);
                }
            }
            return null;
        }

        /**
         * 添加数据
         */
        public void setData(String url, DoctorScheduleModel data) {
            // The stored time is when the response was cached, not when it was requested.
            map_time.put(url, System.currentTimeMillis());
            map_value.put(url, data);
        }


        public synchronized void clearData() {
            if (map_time  != null) map_time.clear();
            if (map_value != null) map_value.clear();
        }
    }

    /**
     * 返回值回调，并且根据返回值做数据校验
     */
    private class ScheduleCallBack extends BaseCallback<DoctorScheduleModel> {
        /**
         * Request type carried from getData into the scheduling choices in the callbacks.
         */
        private int type = 1;

        public ScheduleCallBack(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void onBeforeRequest(Request request) {
            System.out.println("抓取数据");
        }

        @Override
        public void onFailure(Request request, Exception e) {
            // Network failures retry after 2 s; error responses in onError do the same.
            getDataFailure();
            ComponentLogWriter.getLogWriter().log(e);

        }

        @Override
        public void onResponse(Response response) {

        }

        @Override
        public void onSuccess(Request request, Response response, DoctorScheduleModel data, String o) {
            // On valid data the next fetch waits pagetimeout. A non-master answering a type 1
            // request waits 2 s more and uses type 2; example: 10000 ms becomes 12000 ms.
            if (update(data)) {
                if (isCached && request != null && data != null) {
                    // Cache key is the URL OkHttp actually requested.
                    String tempNewUrl = request.url().url().toString();
                    dataCache.setData(tempNewUrl, data);
                }
                if (isMaster) {
                    sendGetDataMsg(pagetimeout, 1);
                } else {
                    if (type == 1) {//无论是否收到同步包,多等待2秒
                        sendGetDataMsg(pagetimeout + 2000, 2);
                    } else {
                        sendGetDataMsg(pagetimeout, 2);
                    }
                }
            } else {
                ComponentLogWriter.getLogWriter().log("onSuccess_data_error");
                // After invalid data the first retry comes in 2 s with type 4; if that also fails,
                // fetching returns to the normal interval instead of retrying every 2 s.
                if (type != 4) {//数据异常后，回调4：如果重复获取多次都是异常数据的话，就减少回调API频率
                    if (isMaster) {
                        sendGetDataMsg(2000, 4);
                    } else {
                        sendGetDataMsg(2000, 4);
                    }
                } else {//数据异常后,无论是否收到同步包
                    if (isMaster) {
                        sendGetDataMsg(pagetimeout, 1);
                    } else {
                        sendGetDataMsg(pagetimeout, 2);
                    }
                }
            }
        }

        @Override
        public void onError(Response response, int errorCode, Exception e) {
            getDataFailure();
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
