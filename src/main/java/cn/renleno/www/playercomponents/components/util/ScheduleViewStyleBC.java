/*
 * Shows a paged doctor duty schedule inside a player element. setElement reads the element's
 * settings, builds the request URL and calls initView, which sizes a three-column table of
 * department, doctor and schedule cells. After play, the sync-group completion callback queues the
 * first GETDATA message. From then on a Handler loop fetches one page per message, and each
 * ScheduleCallBack queues the next fetch or a retry. getUrl, update and the callback all share
 * curPage and totalPageSize, and screens in a sync group step through pages at different offsets.
 * When isCached is set, DataCache can serve a page without a request.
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
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.player.widget.view.ColsViewLayout;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds its layout from the element's settings, then redraws a new TreeView for every page of
 * data received.
 */
public class ScheduleViewStyleBC  extends ScheduleView {

    /**
     * Set by play, stop and pause. getData and ScheduleCallBack do not read it, so stop and pause
     * leave any queued fetch message in place.
     */
    State state = State.NONE;
    private Context mContext;
    /**
     * Row of day/date column headers. Its attributes are set in update, and its texts are filled
     * while TreeView builds data row 0.
     */
    private ColsViewLayout cl_schedule_colTitle;
    private Handler handler;
    /**
     * Visible until the first accepted page arrives; update then hides it.
     */
    private ProgressBar mProgressBar;
    /**
     * Holds the current TreeView; update removes the old one before adding the new one.
     */
    private LinearLayout schedule_style_b_content;
    private TextView tv_schedule_title;

    /**
     * Only the "styleB" style starts with the vertical column title flag on. setElement keeps it
     * on only when the element's colTitleVertical setting is also true.
     */
    public ScheduleViewStyleBC(Context context, String style) {
        super(context, style);
        this.mContext = context;
        // 是否是纵向A标题
        if ("styleB".equalsIgnoreCase(style)) {
            isTitleVeticalStyleB = true;
            isCached = false;
        }

        // Handler(Callback) binds to the Looper of the thread that runs this constructor, so
        // getData, and the cache-hit rendering it triggers, run on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //处理消息
                int status = msg.what;
                switch (status) {
                    case GETDATA:
                        // arg1 carries the call type, 1 to 4, which getUrl uses to choose the page
                        // and ScheduleCallBack uses to choose the next delay.
                        int type = msg.arg1;
                        getData(type);
                        break;
                }
                // Returning false lets Handler.handleMessage run as well; the default
                // implementation does nothing.
                return false;
            }
        });
    }

    /**
     * The only message kind. sendGetDataMsg removes pending messages of this kind before queuing a
     * new one.
     */
    private static final int GETDATA = 1;
    @Override
    public void setElement(Element element) {
        // Each setting is parsed in its own try block, so a bad value is skipped and the field
        // keeps its default. The outer catch covers everything else; if it fires before initView,
        // the component shows nothing.
        try {
            super.setElement(element);
            ElementData data = element.getElementData();
            // May be null here; the block further down normalizes it.
            url = data.get("url");
            try {
                // Boolean.parseBoolean never throws and returns false for null or any text other
                // than "true" in any case, so a missing key means false.
                isToday = Boolean.parseBoolean(data.get("IsToday"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                isExpert = Boolean.parseBoolean(data.get("Expert"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            // A docType containing "ExpertDoctor" but not "All" forces expert mode, whatever the
            // Expert setting says.
            if (docType != null && docType.contains("ExpertDoctor") && !docType.contains("All")) {
                isExpert = true;
            }

            try {
                // Stays true only if the constructor set it (styleB) and colTitleVertical parses
                // as true; for other styles it is always false.
                isTitleVeticalStyleB = isTitleVeticalStyleB ? Boolean.parseBoolean(data.get("colTitleVertical")) : false;
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            // An empty value or the literal text "null" leaves the component without a base URL.
            if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
                url = null;
            } else {
                // The filter parameters are joined with "&" only, so the configured URL must
                // already carry its own query part. getUrl later appends curPage, pageSize and
                // totalPageSize to this string.
                url = url.trim() + "&action=" + mStyle + "&DeviceId=" + element.getDataProvider().getDeviceId()
                        + "&IsToday=" + (isToday ? "true" : "false") + "&Expert=" + (isExpert ? "true" : "false") + "&docType=" + docType;
            }
            // 获取翻页时间间隔
            try {
                String old = data.get("interval");
                // The interval is given in seconds: "15" becomes 15000 ms. A missing or
                // non-numeric value keeps the 10000 ms default.
                pagetimeout = Integer.parseInt(old);
                pagetimeout *= 1000;
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            // 标题字体大小是否自定义
            try {
                String old = data.get("fontsize");

                // Negative sizes are clamped to 0, and 0 tells initView to compute the header font
                // size itself.
                fontsize = Integer.parseInt(old);
                fontsize = fontsize < 0 ? 0 : fontsize;

            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }


            // 星期数字体大小是否自定义
            try {
                String old = data.get("weekFontSize");
                // 0 (the default) makes update size the week headers at 0.6 × textSize.
                weekFontSize = Integer.parseInt(old);
            } catch (Exception ex) {
            }

            // 标题高度
            try {
                String oldTitleHeight = data.get("titleHeight");

                // initView uses the fixed layout branch only when titleHeight and rows are both
                // nonzero.
                height_title = Integer.parseInt(oldTitleHeight);

            } catch (Exception ex) {
            }

            // 每页行数
            try {
                String str_rows = data.get("rows");
                // Number of schedule entries per page as configured. initView replaces it with a
                // physical row count that is twice as large.
                rowNum = Integer.parseInt(str_rows);
            } catch (Exception ex) {
            }

            try {
                isShowDeptClinicAddress = Boolean.parseBoolean(data.get("isShowDeptClinicAddress"));
            } catch (Exception ex) {
            }
            // Runs last, so the layout sees every value parsed above.
            initView(element);

        } catch (Exception exception) {
            ComponentLogWriter.getLogWriter().log(exception);
        }
    }


    /**
     * Base request URL with filter parameters; null when not configured.
     */
    private String url;
    /**
     * After initView this is the number of physical table rows. It is kept even, because each page
     * entry takes two rows.
     */
    private int rowNum = 0;
    /**
     * Pixel height of one physical row; merged cells are a multiple of it.
     */
    private int rowHeight = 100;
    private int width_col_1 = 150;
    private int width_col_2 = 250;
    private int width_col_3 = 400;
    private int height_title = 0;
    private int height_content = 500;
    private TextView tv_pager;
    private TreeView realDataView;
    /**
     * Page size computed from this screen's own layout. update compares it with pageSize to detect
     * a page too big for the screen.
     */
    public int mPageSizeSelf = 1;
    /**
     * Font size in sp, which TextView.setTextSize(float) expects. Cells use fractions of it.
     */
    private int textSize = 30;
    private int fontsize = 0;
    private int weekFontSize = 0;
    /**
     * Milliseconds between scheduled page fetches.
     */
    private int pagetimeout = 10000;

    private boolean isTitleVeticalStyleB = false; //true：表示纵向A法显示列名称
    private boolean isToday = false; //true：表示当天  false：表示全部
    private boolean isExpert = false; //true：表示专家  false：表示全部
    private boolean isCached = false; //是否对网络数据缓存处理
    private DataCache dataCache = new DataCache();
    private boolean isShowDeptClinicAddress = false; //是否显示科室,诊室信息


    /**
     * Inflates the table frame, applies the skin colors, then splits the element's pixel size into
     * column widths, title height, row height and rows per page. These values are stored in fields
     * that TreeView reads when it renders.
     */
    private void initView(Element element) {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridview = li.inflate(R.layout.scheduleview_style_b, null);
        LinearLayout ll_bg = (LinearLayout) gridview.findViewById(R.id.ll_bg);
        tv_pager = (TextView) gridview.findViewById(R.id.tv_pager);
        mProgressBar = (ProgressBar) gridview.findViewById(R.id.schedule_style_b_progressbar);
        schedule_style_b_content = (LinearLayout) gridview.findViewById(R.id.schedule_style_b_content);

        TextView tv_col_expert = (TextView) gridview.findViewById(R.id.col_expert);
        TextView tv_col_dept = (TextView) gridview.findViewById(R.id.col_kept);
        cl_schedule_colTitle = (ColsViewLayout) gridview.findViewById(R.id.cl_schedule_colTitle);
        tv_schedule_title = (TextView) gridview.findViewById(R.id.tv_schedule_title);
        // For every skin except "default" the background becomes color 0 (fully transparent). The
        // purple branch below sets white again.
        if (!"default".equalsIgnoreCase(skinColor)) {
            ll_bg.setBackgroundColor(0);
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
        } else if ("purple".equalsIgnoreCase(skinColor)) {
            tv_col_dept.setBackgroundResource(R.drawable.schedule_dept_content_bg_purple);
            tv_col_expert.setBackgroundResource(R.drawable.schedule_dept_content_bg_purple);
            tv_schedule_title.setBackgroundResource(R.drawable.schedule_dept_content_bg_purple);
            cl_schedule_colTitle.setItem_bg_color(Color.parseColor("#691e38"));
            tv_col_dept.setTextColor(Color.WHITE);
            tv_col_expert.setTextColor(Color.WHITE);
            tv_schedule_title.setTextColor(Color.WHITE);
            tv_pager.setTextColor(Color.parseColor("#691e38"));
            cl_schedule_colTitle.setItem_text_color(Color.WHITE);
            ll_bg.setBackgroundColor(Color.WHITE);
        }
        //列标题，列日期
        //纵向显示标题
        if (isTitleVeticalStyleB) {
            // In vertical mode the single title text is hidden, and only the column header row
            // labels the days.
            tv_schedule_title.setVisibility(GONE);
        }
        //是否隐藏页次
        if (hidePageNum) {
            tv_pager.setVisibility(GONE);
        }

        // The pager height comes from its text metrics, and its font is fitted to 80% of that
        // height. The height is reserved even when the pager is hidden.
        int heightPager = (int) Utils.calTvHeight(tv_pager);
        Utils.autoSetTextSize(tv_pager, (int) (heightPager * 0.8F));
        ViewGroup.LayoutParams layoutParams = tv_pager.getLayoutParams();
        layoutParams.height = heightPager;
        tv_pager.setLayoutParams(layoutParams);

        // For a 1200 px wide element this gives 200, 240 and 760 px columns; the third column
        // takes whatever the first two leave.
        width_col_1 = element.width / 6;
        width_col_2 = element.width / 5;
        width_col_3 = element.width - width_col_1 - width_col_2;
        //一页末尾存在误差处理
        if (height_title != 0 && rowNum != 0) {
            height_content = element.height - heightPager - height_title;
            rowHeight = height_content / rowNum / 2;
        } else {
            // Automatic branch. Example: width 1200 and height 850 with a 40 px pager. The title
            // is 240 × 5 / 7 = 171, content is 639, and rowHeight is 171 / 3 = 57.
            height_title = width_col_2 * 5 / 7;
            height_content = element.height - heightPager - height_title;
            rowHeight = height_title * 1 / 3;
        }

        // The row count must be even because pageSize is half of it. In the 850 px example, 639 /
        // 57 = 11 leaves 12 px, which is below 0.7 × 57, so rowNum drops to 10. A remainder of 40
        // px or more would raise it to 12 instead.
        rowNum = height_content / rowHeight;
        if (rowNum % 2 == 1) {
            int diff = height_content - rowHeight * rowNum;
            if (diff >= 0.7 * rowHeight) {
                rowNum++;
            } else {
                rowNum--;
            }
        }

        // The title absorbs the pixels left over after the even row count, so pager + title + rows
        // equals the element height. In the example it becomes 850 − 40 − 570 = 240.
        height_title = element.height - heightPager - rowHeight * rowNum;

        // One page entry per two rows. At least one entry per page is kept, even when the rows
        // round down to zero.
        pageSize = rowNum / 2;
        if (pageSize < 1) {
            pageSize = 1;
        }

        numCol = 1;
        mPageSizeSelf = pageSize;
        numRow = pageSize;

        // On very small elements the subtractions above can go negative. Sizes are clamped to 0,
        // and rows get no height when there is no content area.
        height_title = height_title <= 0 ? 0 : height_title;
        height_content = height_content <= 0 ? 0 : height_content;
        rowHeight = height_content == 0 ? 0 : rowHeight;


        setViewLayoutWidthHeight(tv_col_expert, width_col_2, height_title);
        // autoSetTextSize returns pixels; dividing by scaledDensity turns that into sp. Example: a
        // 72 px result at scaledDensity 2 gives 36 sp.
        if (fontsize == 0) {
            textSize = Math.round(autoSetTextSize(tv_col_expert, "专家", width_col_2, 0.3f)
                    / mContext.getResources().getDisplayMetrics().scaledDensity);
        } else {
            textSize = fontsize;
        }
        tv_col_expert.setTextSize(textSize);

        // The department header uses the expert header's computed size, so both headers match.
        setViewLayoutWidthHeight(tv_col_dept, width_col_1, height_title);
        tv_col_dept.setTextSize(textSize);
        tv_schedule_title.setTextSize(textSize);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridview.setLayoutParams(lparams);
        addView(gridview);
    }

    /**
     * v must already have layout params, as children inside an inflated layout do; otherwise
     * getLayoutParams returns null.
     */
    private void setViewLayoutWidthHeight(View v, int width, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
    }


    /***
     * @param tv            TextView
     * @param text
     * @param viewRealWidth vieww的实际宽取
     * @param radio         所占比例
     * @return
     */
    private int autoSetTextSize(TextView tv, String text, int viewRealWidth, float radio) {
        // Scales the current size so that text fills radio of the width. Example: "专家" measures 60
        // px at 40 px size, and the width is 240 × 0.3 = 72 px. The ratio is then 1.2, which gives
        // 48 px.
        Paint paint = tv.getPaint();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int text_width = bounds.width();///< 获取这段文字实际长度
        int view_width = Math.round(viewRealWidth * radio);///< 留点空位
        float ratio = (float) view_width / text_width;///< 计算缩放比例
        float textsize = tv.getTextSize() * ratio;///< 计算缩放后的字体大小
        return Math.round(textsize);
    }

    /***
     * 获取数据失败时处理
     */
    private void getDataFailure() {
        // Both roles retry after 2 s with type 3. getUrl treats type 3 as a retry of the current
        // page.
        if (isMaster) {
            sendGetDataMsg(2000L, 3);
        } else {
            sendGetDataMsg(2000L, 3);
        }
    }

    /***
     * 发送消息获取数据
     *
     * @param time 延时(毫秒)
     */
    @Override
    public void sendGetDataMsg(long time, int type) {
        // Removing pending GETDATA messages keeps at most one fetch queued, and the latest call
        // sets the delay. After release the handler is null, so calls do nothing.
        if (handler != null) {
            handler.removeMessages(GETDATA);
            Message msg = new Message();
            msg.what = GETDATA;
            msg.arg1 = type;
            handler.sendMessageDelayed(msg, time);
        }
    }

    /**
     * Moves curPage according to sync role and call type, wraps it by totalPageSize, and appends
     * paging parameters. Without a group every call advances one page: with curPage 2 of 3 the
     * next page is 0.
     */
    private String getUrl(int type) {
        if (mSyncGroup == null || mSyncGroup.size() == 0) {
            //无同步
            curPage++;
            curPage %= totalPageSize;
        } else {
            // Master (or a group of one): type 1 jumps ahead by the group size, so a master at
            // page 0 of 5 in a 3-screen group requests page 3. Other types re-request the current
            // page.
            if (isMaster || mSyncGroup.size() <= 1) {
                //主屏
                if (type == 1) {
                    curPage += mSyncGroup.size();
                }
                curPage %= totalPageSize;
            } else {
                //从屏
                if (type == 1) {
                    // A slave on a regular call offsets by its own syncNO, so each screen shows a
                    // different page.
                    curPage += syncNO;
                    curPage %= totalPageSize;
                } else if (type == 2) {
                    // Type 2 follows a successful fetch and steps the slave forward by the whole
                    // group size.
                    curPage += mSyncGroup.size();
                    curPage %= totalPageSize;
                } else {
                    // Types 3 and 4 are retries, so the page stays the same and is only wrapped.
                    curPage %= totalPageSize;
                }
            }
        }
        // The page being requested is the one after the changes above, even if the request fails.
        String string = url + "&curPage=" + curPage + "&pageSize=" + pageSize + "&totalPageSize=" + totalPageSize;
        return string;
    }

    /***
     * 通过http获取数据，开启缓存时优先使用缓存
     *
     * @param type 调用类型 1：表示循环调用 2：表示联屏类型 3：表示获取失败重试 4：表示数据错误重试
     */
    private synchronized void getData(int type) {
        // Synchronized so that overlapping handler calls do not both move curPage. A cache hit is
        // rendered at once through the same callback path as a network response.
        try {
            String url = getUrl(type);
            if (!TextUtils.isEmpty(url)) {
                DoctorScheduleModel data = null;
                //是否对网络数据缓存处理
                if (isCached && (data = dataCache.getData(url)) != null) {
                    // Passing a null request tells onSuccess not to store the cached model again
                    // with a fresh timestamp.
                    new ScheduleCallBack(type).onSuccess(null, null, data, null);
                } else {
                    OkHttpHelper.getInstance().get(url, new ScheduleCallBack(type));
                }
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Remembers the call type of its request so the outcome can choose the next delay and type.
     */
    private class ScheduleCallBack extends BaseCallback<DoctorScheduleModel> {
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
            // A transport failure retries the same page after 2 s (type 3).
            getDataFailure();
            ComponentLogWriter.getLogWriter().log(e);
        }

        @Override
        public void onResponse(Response response) {
        }

        @Override
        public void onSuccess(Request request, Response response, DoctorScheduleModel t, String md5) {
            // Accepted data is cached if enabled, and the next page is scheduled. A rejected
            // payload is retried once on the same page, then the normal cadence resumes.
            if (update(t)) {
                //是否对网络数据缓存处理
                if (isCached) {
                    // The cache key is the final request URL, so a later getUrl string for the
                    // same page must match it exactly to hit.
                    if (request != null && t != null) {
                        String url = request.url().url().toString();
                        dataCache.setData(url, t);
                    }
                }
                if (isMaster) {
                    // The master advances by the group size every pagetimeout ms.
                    sendGetDataMsg(pagetimeout, 1);
                } else {
                    if (type == 1) {
                        //http获取成功处理
                        sendGetDataMsg(pagetimeout + 2000, 2);
                    } else {
                        sendGetDataMsg(pagetimeout, 2);
                    }
                }
            } else {
                //获取数据失败，2秒后重试
                ComponentLogWriter.getLogWriter().log("onSuccess_data_error");
                //默认类型
                if (type != 4) {
                    //网络获取
                    if (isMaster) {
                        // First bad payload: wait 2 s and retry as type 4, which getUrl keeps on
                        // the current page.
                        sendGetDataMsg(2000L, 4);
                    } else {
                        sendGetDataMsg(2000L, 4);
                    }
                } else {
                    //错误类型
                    if (isMaster) {
                        // The type-4 retry also failed, so the page is given up and normal cadence
                        // resumes: type 1 for the master, type 2 for a slave.
                        sendGetDataMsg(pagetimeout, 1);
                    } else {
                        sendGetDataMsg(pagetimeout, 2);
                    }
                }
            }
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            // HTTP errors are treated like transport failures: retry the same page in 2 s.
            getDataFailure();
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /***
     * 根据数据刷新界面
     *
     * @param model 屏节目信息
     * @return 数据为空或checkCode不匹配时返回false
     */
    private boolean update(DoctorScheduleModel model) {
        // Checks the payload and rebuilds the table. Returns false for a null model or a checkCode
        // that does not match DoctorScheduleModel.Tag, and true otherwise, even if rendering
        // throws and is only logged.
        boolean result = false;
        if (model != null) {
            try {
                //判断checkCode是否相同
                if (DoctorScheduleModel.Tag.equalsIgnoreCase(model.getCheckCode())) {
                    // The server's page number replaces the local one, so the next getUrl advances
                    // from what was really shown.
                    curPage = model.getCurPage();
                    int groupSize = 1;
                    if (mSyncGroup != null) {
                        groupSize = mSyncGroup.size();
                    }
                    if (model.getTotalSize() == 0) {
                        // A total of 0 is turned into 1, so totalPageSize never becomes zero after
                        // an accepted page, and the modulo in getUrl stays valid.
                        model.setTotalSize(1);
                    }
                    totalPageSize = model.getTotalSize();
                    // Example: curPage 0, pageSize 5, total 3 shows "当前页:1   每页大小:5   总页数:3".
                    String text = "当前页:" + (curPage + 1) + "   每页大小:" + pageSize + "   总页数:" + totalPageSize;
                    if (tv_pager != null) {
                        tv_pager.setText(text);
                    }
                    if (model != null) {
                        sendUdpSync(false, null);
                        // init runs before TreeView reads the model's row counts and merged-row
                        // values.
                        model.init();
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        if (realDataView != null) {
                            // Without this removal each page would stack another table below the
                            // last one.
                            schedule_style_b_content.removeView(realDataView);
                        }
                        if (cl_schedule_colTitle != null) {
                            if (weekFontSize == 0) {
                                // Header texts default to 60% of the header font unless
                                // weekFontSize was configured.
                                cl_schedule_colTitle.setTextViewAttr(isTitleVeticalStyleB, model.getColsNum(), textSize * 0.6f);
                            } else {
                                cl_schedule_colTitle.setTextViewAttr(isTitleVeticalStyleB, model.getColsNum(), weekFontSize);
                            }
                            tv_schedule_title.setText(model.getTitle());
                        }
                        realDataView = new TreeView(mContext);
                        realDataView.setData(model);
                        // Shown when the page size in use is larger than this screen's own layout
                        // allows, since the extra rows would not fit.
                        if (mPageSizeSelf < pageSize) {
                            Toast.makeText(getContext(), "联屏显示要求所有屏大小、节目一致，否则可能出现一页数据太多，无法完全显示的情况", Toast.LENGTH_LONG).show();
                        }
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        realDataView.setLayoutParams(lparams);
                        schedule_style_b_content.addView(realDataView);
                    }
                } else {
                    return result;
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            result = true;
        }
        return result;

    }

    @Override
    public void play() {
        // Starts the sync-group task. Fetching begins only when AsyncTaskSyncGroupCompleted
        // reports success.
        state = State.PLAYING;
        mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
        mAsyncTaskSyncGroup.execute();
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void release() {
        // Clearing the handler makes later sendGetDataMsg calls do nothing; the cache is emptied
        // and dropped.
        super.release();
        handler = null;
        if (dataCache != null) {
            dataCache.clearData();
            dataCache = null;
        }
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Renders the current view tree into the caller's canvas.
        draw(tempC);
    }

    @Override
    public void AsyncTaskSyncGroupCompleted(boolean result) {
        // A slave in a group larger than one receives pages over UDP instead of polling. A master
        // polls after 20 s when grouped and after 1 s when alone. A non-master without a group
        // larger than one, or a failed result, starts nothing.
        if (result) {
            //同步组任务，为同步任务
            if (mSyncGroup != null && mSyncGroup.size() > 1 && !isMaster) {
                //全部同步，从屏
                startUdpReceive();
            } else if (isMaster) {
                //有同步组主屏或无同步组
                if (mSyncGroup != null && mSyncGroup.size() > 1) {
                    //有同步组主屏
                    sendGetDataMsg(20000L, 1);
                } else {
                    //无同步组
                    sendGetDataMsg(1000L, 1);
                }
            }
        }
    }


    /**
     * Table of one page: three vertical columns side by side. Department and doctor cells are
     * stretched over several rows so they line up with the schedule rows in the third column.
     */
    public class TreeView extends LinearLayout {

        private DoctorScheduleModel model;


        public TreeView(Context context) {
            super(context);
            this.setOrientation(HORIZONTAL);
        }

        /**
         * Builds columns 1 to 3 with widths width_col_1, width_col_2 and width_col_3; each column
         * takes its height from its cells.
         */
        private void renderTable() {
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
                }
                addView(getDataColumn(i, ss), new LayoutParams(ss, LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * renderTable only adds views, so each TreeView should receive one model; update creates a
         * new TreeView for every page.
         */
        public void setData(DoctorScheduleModel model) {
            this.model = model;
            renderTable();
        }

        /**
         * Stacks getRowNum(type) cells vertically. The cell at index j is built from the model's
         * j-th item of that column type.
         */
        private LinearLayout getDataColumn(int type, int width) {
            LinearLayout veriLinearLayout = new LinearLayout(this.getContext());
            veriLinearLayout.setOrientation(LinearLayout.VERTICAL);
            int RowNum = getRowNum(type);
            for (int j = 0; j < RowNum; j++) {
                View textView = getCustomView(type, j);
                veriLinearLayout.addView(textView);
            }
            return veriLinearLayout;
        }


        /**
         * Returns a Kept, Doct or RowDataItem for types 1, 2 and 3; callers cast the result to the
         * matching type.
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
         * Departments have a span per index; doctor and schedule spans are read without an index.
         * Unknown types give 0, which would make cells zero high.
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

        /**
         * Any type other than 1 to 3 yields null.
         */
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

        /**
         * Cell counts differ per column because department and doctor cells span several schedule
         * rows.
         */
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
         * One department cell: alternating skin backgrounds by index (except purple), name and
         * optional address, height equal to its merged rows.
         */
        private View getDeptView(int type, int location) {
            LayoutInflater li = (LayoutInflater) ScheduleViewStyleBC.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View deptView = li.inflate(R.layout.scheduledeptview, null);
            TextView tv_schedule_dept_name = (TextView) deptView.findViewById(R.id.tv_schedule_dept_name);
            TextView tv_schedule_dept_address = (TextView) deptView.findViewById(R.id.tv_schedule_dept_address);
            tv_schedule_dept_name.setTextSize(textSize * 0.65f);
            tv_schedule_dept_address.setTextSize(textSize * 0.65f);
            if ("brown".equalsIgnoreCase(skinColor)) {
                tv_schedule_dept_name.setTextColor(getResources().getColor(R.color.white));
                if (location % 2 == 0) {
                    deptView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0_brown);
                } else {
                    deptView.setBackgroundResource(R.drawable.schedule_dept_content_bg_1_brown);
                }
            } else if ("deepblue".equalsIgnoreCase(skinColor)) {
                tv_schedule_dept_name.setTextColor(getResources().getColor(R.color.white));
                if (location % 2 == 0) {
                    deptView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0_deep_blue);
                } else {
                    deptView.setBackgroundResource(R.drawable.schedule_dept_content_bg_1_deep_blue);
                }
            } else if ("purple".equalsIgnoreCase(skinColor)) {
                tv_schedule_dept_name.setTextColor(getResources().getColor(R.color.text_content_black));
                deptView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0_purple);
            } else {
                tv_schedule_dept_name.setTextColor(getResources().getColor(R.color.text_content_black));
                if (location % 2 == 0) {
                    deptView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0);
                } else {
                    deptView.setBackgroundResource(R.drawable.schedule_dept_content_bg_1);
                }
            }

            int mergeRow = getMergedRowNum(type, location);
            Kept kept = (Kept) getRowValue(type, location);
            String keptName = kept.getKeptName();
            if (!TextUtils.isEmpty(keptName)) {
                int length = keptName.length();
                // Rough height if each character took its own line. Example: a 4-character name at
                // 30 px line height needs 120 px. A 3-row span of 55 px offers 165, so wrapping is
                // allowed.
                int needHeight = length * tv_schedule_dept_name.getLineHeight();

                if (needHeight <= mergeRow * rowHeight && mergeRow > 2) {
                    tv_schedule_dept_name.setSingleLine(false);
                }
            }

            // Both ASCII and full-width brackets start a new line, so a qualifier such as "(…)"
            // sits under the name.
            if (!TextUtils.isEmpty(keptName) && (keptName.contains("(") || keptName.contains("（"))) {
                keptName = keptName.replace("(", "\n(").replace("（", "\n（");
            }
            tv_schedule_dept_name.setText(keptName);

            if (isShowDeptClinicAddress) {
                String deptAddress = "";
                // The address is read from the first doctor's first row's first item. Any missing
                // level leaves it empty.
                if (kept.getDocts() != null && kept.getDocts().size() > 0) {
                    Doct doct = kept.getDocts().get(0);
                    if (doct != null) {
                        List<RowDataItem> rowDataItems = doct.getRowDataItems();
                        if (rowDataItems != null && rowDataItems.size() > 0) {
                            RowDataItem rowDataItem = rowDataItems.get(0);
                            if (rowDataItem != null && rowDataItem.getDataItems().size() > 0) {
                                DataItem dataItem = rowDataItem.getDataItems().get(0);
                                if (dataItem != null && !TextUtils.isEmpty(dataItem.getRoomAddress())) {
                                    deptAddress = dataItem.getRoomAddress();
                                }
                            }
                        }
                    }
                }

                tv_schedule_dept_address.setText(deptAddress);
            } else {
                tv_schedule_dept_address.setVisibility(GONE);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * mergeRow);
            deptView.setLayoutParams(lp);
            return deptView;
        }

        /**
         * One doctor cell: name, optional title and optional room name. Its height is rowHeight ×
         * the doctor merge count.
         */
        private View getDoctView(int type, int location) {
            LayoutInflater li = (LayoutInflater) ScheduleViewStyleBC.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View DoctView = li.inflate(R.layout.scheduledoctview, null);
            TextView tv_schedule_doct_name = (TextView) DoctView.findViewById(R.id.tv_schedule_doct_name);
            TextView tv_schedule_doct_title = (TextView) DoctView.findViewById(R.id.tv_schedule_doct_title);
            TextView tv_schedule_room_address = (TextView) DoctView.findViewById(R.id.tv_schedule_room_address);

            Doct d = (Doct) getRowValue(type, location);

            tv_schedule_doct_name.setTextSize(textSize * 0.6f);
            tv_schedule_doct_title.setTextSize(textSize * 0.6f);
            tv_schedule_room_address.setTextSize(textSize * 0.6f);


            tv_schedule_doct_name.setText(d.getDoctorName());
            tv_schedule_doct_title.setText(d.getDoctorTitle());

            if (isShowDeptClinicAddress) {
                String roomAddress = "";
                List<RowDataItem> rowDataItems = d.getRowDataItems();
                if (rowDataItems != null && rowDataItems.size() > 0) {
                    RowDataItem rowDataItem = rowDataItems.get(0);
                    if (rowDataItem != null && rowDataItem.getDataItems().size() > 0) {
                        DataItem dataItem = rowDataItem.getDataItems().get(0);
                        // The room name comes from the doctor's first schedule item; any missing
                        // level shows an empty text.
                        if (dataItem != null && !TextUtils.isEmpty(dataItem.getRoomName())) {
                            roomAddress = dataItem.getRoomName();
                        }
                    }
                }

                tv_schedule_room_address.setText(roomAddress);
            } else {
                tv_schedule_room_address.setVisibility(GONE);
            }


            // An empty title is removed from the layout so the name can use the space.
            if (TextUtils.isEmpty(d.getDoctorTitle())) {
                tv_schedule_doct_title.setVisibility(GONE);
            } else {
                tv_schedule_doct_title.setVisibility(VISIBLE);
            }

            if ("brown".equalsIgnoreCase(skinColor)) {
                tv_schedule_doct_name.setTextColor(Color.WHITE);
                tv_schedule_doct_title.setTextColor(Color.WHITE);
                if (location % 2 == 0) {
                    DoctView.setBackgroundResource(R.drawable.schedule_doct_content_bg_0_brown);
                } else {
                    DoctView.setBackgroundResource(R.drawable.schedule_doct_content_bg_1_brown);
                }
            } else if ("deepblue".equalsIgnoreCase(skinColor)) {
                tv_schedule_doct_name.setTextColor(Color.WHITE);
                tv_schedule_doct_title.setTextColor(Color.WHITE);
                if (location % 2 == 0) {
                    DoctView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0_deep_blue);
                } else {
                    DoctView.setBackgroundResource(R.drawable.schedule_dept_content_bg_1_deep_blue);
                }
            } else if ("purple".equalsIgnoreCase(skinColor)) {
                if (location % 2 == 0) {
                    DoctView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0_purple);
                } else {
                    DoctView.setBackgroundResource(R.drawable.schedule_dept_content_bg_1_purple);
                }
            } else {
                if (location % 2 == 0) {
                    DoctView.setBackgroundResource(R.drawable.schedule_doct_content_bg_0);
                } else {
                    DoctView.setBackgroundResource(R.drawable.schedule_doct_content_bg_1);
                }
            }

            int mergeRow = getMergedRowNum(type, location);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * mergeRow);
            DoctView.setLayoutParams(lp);
            return DoctView;
        }

        /**
         * One schedule row: one equal-width cell per model column, background alternating by row
         * index.
         */
        private LinearLayout getDataRow(int type, int location) {
            LinearLayout layout = new LinearLayout(this.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            RowDataItem rowItem = (RowDataItem) getRowValue(type, location);
            int headerCount = model.getColsNum();

            for (int j = 0; j < headerCount; j++) {
                TextView textView = new TextView(this.getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(textSize * 0.6f);
                String textValue = "";
                if (rowItem != null) {
                    List<DataItem> dis = rowItem.getDataItems();
                    // Missing or null items leave their cell blank, so every row still has
                    // getColsNum() cells.
                    if (dis != null && dis.size() > j) {
                        if (dis.get(j) != null) {
                            // Only row 0 fills the column headers, using the item names and dates
                            // of its cells; vertical mode first rewrites each name with
                            // Utils.convertVerticalStr.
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
                }
                textView.setText(textValue);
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
                } else if ("purple".equalsIgnoreCase(skinColor)) {
                    textView.setTextColor(getResources().getColor(R.color.text_content_black));
                    if (location % 2 == 0) {
                        textView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0_purple);
                    } else {
                        textView.setBackgroundResource(R.drawable.schedule_dept_content_bg_1_purple);
                    }
                } else {
                    textView.setTextColor(getResources().getColor(R.color.text_content_black));
                    if (location % 2 == 0) {
                        textView.setBackgroundResource(R.drawable.schedule_dept_content_bg_0);
                    } else {
                        textView.setBackgroundResource(R.drawable.schedule_dept_content_bg_1);
                    }
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, rowHeight, 1);
                textView.setLayoutParams(lp);
                layout.addView(textView);
            }
            return layout;
        }
    }


    /**
     * Per-URL page cache. Insertion order in map_time decides which entries are dropped first when
     * the cache grows.
     */
    public class DataCache {


        private Map<String, DoctorScheduleModel> map_value = new HashMap<String, DoctorScheduleModel>();// url和数据
        private LinkedHashMap<String, Long> map_time = new LinkedHashMap<String, Long>();// url时间

        /**
         * Before looking up url, removes every entry that is too old or not from today, then trims
         * to 30 entries. A hit must also be fresh enough, or it is removed and null is returned.
         */
        public synchronized DoctorScheduleModel getData(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            List<String> list = new ArrayList<>();
            Iterator<Map.Entry<String, Long>> iterator = map_time.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                Long value = entry.getValue();
                // Entries older than the Utils.getRandomMs(300, 50) limit, or with no time, are
                // marked for removal.
                if (value == null || Utils.absOfTimeDiff(value) > Utils.getRandomMs(300, 50)) {
                    list.add(entry.getKey());
                } else {
                    // Entries still inside that limit are also dropped if their timestamp is not
                    // today.
                    if (!DateUtil.isToday(value)) {
                        list.add(entry.getKey());
                    }
                }
            }
            // Keys are removed after the loop ends; removing them while iterating over the entry
            // set would throw ConcurrentModificationException.
            for (String key : list) {
                map_time.remove(key);
                map_value.remove(key);
            }
            list.clear();

            // 最多保留30条，超出部分从最早的开始移除
            int size = map_time.size();
            // Example: 33 entries give an excess of 3, so the first three keys in insertion order
            // are removed.
            size -= 30;
            if (size > 0) {
                Iterator<Map.Entry<String, Long>> iterator1 = map_time.entrySet().iterator();
                while (iterator1.hasNext() && size > 0) {
                    size--;
                    Map.Entry<String, Long> entry = iterator1.next();
                    list.add(entry.getKey());
                }
                for (String key : list) {
                    map_time.remove(key);
                    map_value.remove(key);
                }
                list.clear();
            }
            DoctorScheduleModel model = null;
            if (map_value.containsKey(url)) {
                model = map_value.get(url);
                Long time = map_time.get(url);
                // A hit is kept only within the stricter getRandomMs(180, 50) limit.
                if (model != null && time != null && Utils.absOfTimeDiff(time) <= Utils.getRandomMs(180, 50)) {

                } else {
                    map_time.remove(url);
                    map_value.remove(url);
                    model = null;
                }
            }
            return model;
        }

        /**
         * Putting an existing key again updates its time but keeps its original place in the
         * LinkedHashMap, so the trim still treats it as old.
         */
        public void setData(String url, DoctorScheduleModel model) {
            this.map_time.put(url, System.currentTimeMillis());
            this.map_value.put(url, model);
        }

        /**
         * Called from release; empties both maps.
         */
        public synchronized void clearData() {
            if (map_time != null) {
                map_time.clear();
            }
            if (map_value != null) {
                map_value.clear();
            }
        }
    }
}
