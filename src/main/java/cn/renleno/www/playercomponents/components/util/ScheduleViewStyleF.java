/*
 * Shows a paged grid of doctor schedule cards whose pages are fetched from a configured URL.
 * setElement reads the element's settings into fields, builds the base query URL and then calls
 * initView. initView inflates the layout and installs two callbacks on the CustomGridView: one
 * builds each page URL, parses the JSON reply and hands the doctor list to the grid, and the other
 * binds each card and sizes the grid. play starts the inherited sync-group query, whose result
 * arrives in AsyncTaskSyncGroupCompleted and decides whether this screen waits for UDP messages or
 * requests data itself. The page counters curPage, totalPageSize and pageSize are inherited and
 * shared between getUrl, goToUpData and the parent view.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.schedule.stylea.Doctor;
import cn.renleno.www.models.medical.schedule.stylea.StyleAScheduleModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ScheduleViewStyleF extends ScheduleView {

    private Context mContext;
    private String url;
    State state = State.NONE;
    /**
     * Page time in milliseconds, 10 s by default; setElement replaces it with the "interval"
     * setting in seconds times 1000. timeOfNextPage returns it as is, while the grid's page-time
     * setters get it divided back to seconds.
     */
    private int timeout = 10 * 1000;
    private TextView scheduleTip;
    /**
     * Boolean.parseBoolean returns false for a missing (null) value, so an element without
     * "isShowScheduleTime" turns schedule times off rather than keeping this default of true.
     */
    private boolean isShowScheduleTime = true;

    /**
     * item_width and item_height are recomputed from the element size in
     * onInitCustomGridViewParmas; the values here are only starting values.
     */
    private int item_width = 20;
    private int item_height = 20;
    private int img_width = 10;
    private int img_height = 10;

    private int dgvp_col_count = 1;
    private int dgvp_row_count = 1;
    /**
     * Replaced by a dimension resource in onInitCustomGridViewParmas and never allowed below 1.
     */
    private int dgvp_grip_gap = 12;
    private boolean isToday = false;
    private boolean isExpert = false;
    /**
     * Base text size in sp. Cards only apply it when it is at least 10, and the page tip always
     * gets 1.2 times this value.
     */
    private int fontsize = 0;
    /**
     * Columns and rows per page; setElement keeps both at 1 or more, which keeps the divisions in
     * onInitCustomGridViewParmas valid.
     */
    private int mNumCol = 1;
    private int mNumRow = 1;
    private CustomGridView<Doctor, StyleAScheduleModel> mCustomGridView;
    private ProgressBar mProgressbar;
    private TextView mTvNoData;

    public ScheduleViewStyleF(Context context, String styleF) {
        super(context, styleF);

        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setElement(Element element) {
        // Any failure not caught by an inner try is logged here, so a bad element leaves the view
        // partly configured instead of throwing to the caller.
        try {

            super.setElement(element);

            ElementData ed = element.getElementData();

            try {
                this.isShowScheduleTime = Boolean.parseBoolean(ed.get("isShowScheduleTime"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                this.isToday = Boolean.parseBoolean(ed.get("IsToday"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                this.isExpert = Boolean.parseBoolean(ed.get("Expert"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // A docType naming only expert doctors forces the expert flag on, whatever the
            // "Expert" setting says. A docType that also contains "All" leaves it unchanged.
            if (docType != null && docType.contains("ExpertDoctor") && !docType.contains("All")) {
                this.isExpert = true;
            }
            try {
                this.fontsize = Integer.parseInt(ed.get("fontsize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            url = ed.get("url");
            // An empty value or the literal text "null", in any case, counts as no URL.
            if (!TextUtils.isEmpty(url) && (!url.equalsIgnoreCase("null"))) {
                url = url.trim();
                // The base URL gets the style, device id and options appended. The schedule-time
                // flag is sent as 1 for shown and 2 for hidden, not as a boolean. getUrl later
                // adds the paging parameters.
                url = url + "&action=" + mStyle+ "&DeviceId=" + element.getDataProvider().getDeviceId() + "&isShowScheduleTime=" + (this.isShowScheduleTime ? 1 : 2);
                url += "&IsToday="
                        + (isToday ? "true" : "false")
                        + "&Expert="
                        + (isExpert ? "true" : "false")
                        + "&docType="
                        + docType
                        + "&scheduleType="
                        + scheduleType;
            } else {
                url = null;
            }

            try {
                // For example, "15" gives 15000 ms. A non-numeric value throws before the
                // assignment, so the previous timeout stays.
                this.timeout = Integer.parseInt(ed.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // "0" or a negative value is raised to 1. A non-numeric value is logged and the
                // earlier column count stays.
                mNumCol = Integer.parseInt(ed.get("cols"));
                if (mNumCol < 1) {
                    mNumCol = 1;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                mNumRow = Integer.parseInt(ed.get("rows"));
                if (mNumRow < 1) {
                    mNumRow = 1;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            // Must run after the settings above, because the callbacks set up there read fontsize,
            // timeout, mNumCol, mNumRow and isShowScheduleTime.
            initView(element);

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses the style A page layout; only the card layout inflated in onCreateBindViewHolder
        // is specific to this style.
        View mView = mInflater.inflate(R.layout.scheduleview_style_a, null);

        // Any skin other than "default" clears the page background so the skin beneath shows
        // through.
        if (!"default".equalsIgnoreCase(skinColor)) {
            mView.findViewById(R.id.background).setBackgroundColor(Color.TRANSPARENT);
        }
        mProgressbar = (ProgressBar) mView.findViewById(R.id.schedule_style_a_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.schedule_style_a_tvNoData);

        scheduleTip = (TextView) mView.findViewById(R.id.schedule_style_tip);
        scheduleTip.setVisibility(View.VISIBLE);
        //设置分页提示文字的字号
        scheduleTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize * 1.2f);

        if (hidePageNum) {
            scheduleTip.setVisibility(View.GONE);
        }
        mCustomGridView = (CustomGridView<Doctor, StyleAScheduleModel>) mView.findViewById(R.id.cgv_docts);
        // The grid calls back here to get page timing and URLs, turn a JSON reply into a model and
        // apply it.
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAScheduleModel>() {

            @Override
            public long timeOfNextPage() {
                // Returned in milliseconds, unlike the seconds passed to setOnePageTime.
                return timeout;
            }

            @Override
            public boolean goToUpData(StyleAScheduleModel model, boolean isReseted) {

                try {

                    // A reply whose check code does not match StyleAScheduleModel.Tag is rejected
                    // before any paging state changes.
                    if (!StyleAScheduleModel.Tag.equalsIgnoreCase(model.getCheckCode())) {
                        return false;
                    }
                    int max = 1;
                    curPage = model.getCurPage();

                    if (mSyncGroup != null) {
                        max = mSyncGroup.size();
                    }

                    // A total of 0 is stored as 1, so the modulo in getUrl never divides by zero
                    // and the tip reads "1/1".
                    if (model.getTotalSize() == 0) {
                        model.setTotalSize(1);
                    }

                    totalPageSize = model.getTotalSize();

                    List<Doctor> docts = model.getDoctors();

                    // Shows the zero-based page as one-based: curPage 0 with 3 pages gives "1/3".
                    scheduleTip.setText((curPage + 1) + "/" + totalPageSize);

                    if (docts != null) {
                        // The sync message goes out before the reset check, so it is sent even
                        // when the grid is left untouched.
                        sendUdpSync(false, null);
                        // On a reset the page tip and counters are updated, but the grid keeps its
                        // current cards.
                        if (isReseted) {
                            return false;
                        }

                        if (mProgressbar != null) {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        if (docts.size() <= 0 && mTvNoData != null) {
                            mTvNoData.setVisibility(View.VISIBLE);
                        } else {
                            mTvNoData.setVisibility(View.GONE);
                        }
                        if (mCustomGridView != null) {
                            mCustomGridView.setData(docts);
                        }
                        // True only when a doctor list arrived; a null list falls through to
                        // false.
                        return true;
                    }

                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    return false;
                }

                return false;
            }

            @Override
            public void showPager(int totalPages, int currentPages, int pageSize, int totalSize, List list) {

            }

            @Override
            public StyleAScheduleModel fromJsonString(Gson gson, String result) {
                StyleAScheduleModel model = null;
                try {
                    // A malformed reply is swallowed and null is returned.
                    model = gson.fromJson(result, new TypeToken<StyleAScheduleModel>() {
                    }.getType());
                } catch (Exception e) {
                }
                return model;
            }

            @Override
            public String getUrl() {
                //是否在一个同步组
                if ((mSyncGroup == null) || (mSyncGroup.size() == 0)) {
                    // A standalone screen steps one page and wraps: curPage 2 with 3 pages gives
                    // 0.
                    curPage++;
                    curPage = curPage % totalPageSize;
                } else {
                    //同步组大于1且不是母屏的情况
                    if (!isMaster && mSyncGroup.size() > 1) {
                        // A non-master member of a larger group offsets the page by its own
                        // syncNO. For example, curPage 0, syncNO 1 and 4 pages give page 1.
                        curPage = curPage + syncNO;
                        curPage = curPage % totalPageSize;
                    } else {
                        // The master steps by the group size: curPage 1, group size 2 and 5 pages
                        // give page 3.
                        curPage = curPage + mSyncGroup.size();
                        curPage = curPage % totalPageSize;
                    }
                }
                // Sends the page just computed together with pageSize and totalPageSize on every
                // request.
                return url + "&curPage=" + curPage + "&pageSize=" + pageSize + "&totalPageSize=" + totalPageSize;
            }

            @Override
            public boolean isCacheData() {
                /**缓存模式*/
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long dataSaveTime) {
                /**缓存时间在180s左右随机*/
                return Utils.getRandomMs(180, 50);
            }

            @Override
            public void noticeHeadquarterToUpdate() {
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }
        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public View onCreateBindViewHolder(CustomGridView parent, int position, View convertView, ViewGroup group, int real_position) {
                ViewHolder mHolder;
                // Views are inflated and styled only when no recycled view is given. Skin colours
                // and font sizes are set once per card, and recycled cards keep them through the
                // holder stored as the tag.
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    convertView = LayoutInflater.from(group.getContext()).inflate(R.layout.scheduleview_style_f_item, null);
                    mHolder.tv_doctorname = (TextView) convertView.findViewById(R.id.tv_doctorname);
                    mHolder.tv_doctortitle = (TextView) convertView.findViewById(R.id.tv_doctortitle);
                    mHolder.tv_deptname = (TextView) convertView.findViewById(R.id.tv_dept);
                    mHolder.tv_doctorinfo = (TextView) convertView.findViewById(R.id.tv_doctorinfo);//doctorinfo

                    mHolder.tv_schedule = (TextView) convertView.findViewById(R.id.tv_doctorschedule);//时间text
                    mHolder.iv_doctorimg = (ImageView) convertView.findViewById(R.id.iv_doctorimage);

                    mHolder.tv_doctorinfotitle = (TextView) convertView.findViewById(R.id.tv_doctor_info_title);
                    mHolder.tv_scheduletitle = (TextView) convertView.findViewById(R.id.tv_doctor_schedule_title);
                    mHolder.ll_doc = (LinearLayout) convertView.findViewById(R.id.ll_doc);

                    mHolder.auto_Scrollview = (AutoScrollView) convertView.findViewById(R.id.auto_scrollview);

                    // Brown skin swaps the card and title backgrounds and makes the header texts
                    // white. The schedule and info texts keep the layout's colours.
                    if ("brown".equalsIgnoreCase(skinColor)) {
                        mHolder.ll_doc.setBackground(getResources().getDrawable(R.drawable.scheduleview_style_a_item_button_bg_brown));
                        mHolder.tv_doctorinfotitle.setBackground(getResources().getDrawable(R.drawable.scheduleview_style_a_item_button_bg_brown));
                        mHolder.tv_scheduletitle.setBackground(getResources().getDrawable(R.drawable.scheduleview_style_a_item_button_bg_brown));
                        mHolder.tv_doctorname.setTextColor(Color.WHITE);
                        mHolder.tv_doctortitle.setTextColor(Color.WHITE);
                        mHolder.tv_deptname.setTextColor(Color.WHITE);
                        mHolder.tv_doctorinfotitle.setTextColor(Color.WHITE);
                        mHolder.tv_scheduletitle.setTextColor(Color.WHITE);
                    } else if ("deepblue".equalsIgnoreCase(skinColor)) {
                        mHolder.ll_doc.setBackground(getResources().getDrawable(R.drawable.scheduleview_style_a_item_button_bg_deep_blue));
                        mHolder.tv_doctorinfotitle.setBackground(getResources().getDrawable(R.drawable.scheduleview_style_a_item_button_bg_deep_blue));
                        mHolder.tv_scheduletitle.setBackground(getResources().getDrawable(R.drawable.scheduleview_style_a_item_button_bg_deep_blue));

                        convertView.setBackground(getResources().getDrawable(R.drawable.scheduleview_style_f_item_bg));

                        mHolder.tv_doctorname.setTextColor(Color.WHITE);
                        mHolder.tv_doctortitle.setTextColor(Color.WHITE);
                        mHolder.tv_deptname.setTextColor(Color.WHITE);
                        mHolder.tv_scheduletitle.setTextColor(Color.WHITE);
                        mHolder.tv_doctorinfotitle.setTextColor(Color.WHITE);
                        mHolder.tv_schedule.setTextColor(Color.WHITE);
                        mHolder.tv_doctorinfo.setTextColor(Color.WHITE);

                        mHolder.tv_schedule.setBackgroundColor(Color.parseColor("#004952"));
                        mHolder.auto_Scrollview.setBackgroundColor(Color.parseColor("#004952"));
                    }
                    // Below 10 the layout's sizes stay. At fontsize 20, the name and titles get 30
                    // sp and the other texts 24 sp.
                    if (fontsize >= 10) {
                        mHolder.tv_doctorname.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize * 1.5f);
                        mHolder.tv_doctortitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize * 1.2f);
                        mHolder.tv_deptname.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize * 1.2f);
                        mHolder.tv_doctorinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize * 1.2f);
                        mHolder.tv_schedule.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize * 1.2f);

                        mHolder.tv_scheduletitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize * 1.5f);
                        mHolder.tv_doctorinfotitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize * 1.5f);
                    }
                    // Schedule type "1" left-aligns the schedule text instead of using the
                    // layout's gravity.
                    if ("1".equalsIgnoreCase(scheduleType)) {
                        mHolder.tv_schedule.setGravity(Gravity.LEFT);
                    }
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                // A null item hides the card with INVISIBLE rather than GONE, so its grid cell
                // keeps its space on a partly filled page.
                Doctor doct = (Doctor) parent.getAdapter().getItem(position);
                if (doct != null) {
                    mHolder.tv_doctorname.setText(doct.getDoctorName());
                    mHolder.tv_doctortitle.setText(doct.getDoctorTitle());
                    mHolder.tv_deptname.setText(doct.getDepartmentName());
                    if (isShowScheduleTime) {
                        mHolder.tv_schedule.setVisibility(View.VISIBLE);
                        mHolder.tv_scheduletitle.setVisibility(View.VISIBLE);
                        // A null schedule is shown as empty text instead of "null".
                        mHolder.tv_schedule.setText("" + (doct.getSchedule() == null ? "" : doct.getSchedule()));
                    } else {
                        mHolder.tv_schedule.setVisibility(View.GONE);
                        mHolder.tv_scheduletitle.setVisibility(View.GONE);
                    }

                    // The info text is trimmed and then indented by four spaces; a null value
                    // yields only the indent.
                    String info_str = "    " + (doct.getDoctorInfo() == null ? "" : doct.getDoctorInfo()).trim();
                    mHolder.tv_doctorinfo.setText(info_str);

                    // Every bind restarts the info scroll, so a recycled card does not keep the
                    // previous doctor's scroll position.
                    mHolder.auto_Scrollview.setScrolled(true);
                    mHolder.auto_Scrollview.reset();
                    String img_url = doct.getDoctorImage();
                    // Without an image URL, the default head image is loaded directly. With one,
                    // the same image serves as placeholder and error image.
                    if (!TextUtils.isEmpty((img_url))) {
                        Picasso.get().load(img_url).placeholder(R.drawable.headimage).error(R.drawable.headimage).into(mHolder.iv_doctorimg);
                    } else {
                        Picasso.get().load(R.drawable.headimage).into(mHolder.iv_doctorimg);
                    }
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }

            @Override
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {

                // The resource is converted to pixels and truncated to an int.
                dgvp_grip_gap = (int) getResources().getDimension(R.dimen.scheduleview_styple_a_item_gap);

                if (dgvp_grip_gap < 1) dgvp_grip_gap = 1;

                // With width 1000, gap 12 and 3 columns: (1000 + 12) / 3 - 12 = 325 px per card.
                // Adding one gap first makes the cards and the gaps between them fill the width
                // exactly.
                item_width = (int) ((element.width + dgvp_grip_gap) / mNumCol - dgvp_grip_gap);
                item_height = (int) ((element.height + dgvp_grip_gap) / mNumRow - dgvp_grip_gap);

                mCustomGridView.setHorizontalSpacing(dgvp_grip_gap);
                mCustomGridView.setVerticalSpacing(dgvp_grip_gap);

                // The grid page time is set in seconds, so an interval of 15 gives 15.
                mCustomGridView.setOnePageTime(timeout / 1000);
                mCustomGridView.setMutilPageTime(timeout / 1000);
                mCustomGridView.setNumColRow(mNumCol, mNumRow);
                // Only the master sets pageSize, which getUrl sends on every request; 3 columns by
                // 2 rows gives 6.
                if (isMaster) {
                    //主屏设置该屏每页幻灯展示数量
                    pageSize = mNumCol * mNumRow;
                }
            }
        });
        // Full width, with height following the inflated content.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        addView(mView);
    }

    @Override
    public void play() {
        state = State.PLAYING;
        //执行同步请求
        mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
        mAsyncTaskSyncGroup.execute();
    }

    @Override
    public void stop() {
        // stop and pause only record the state; the grid and any pending requests are not touched
        // here.
        state = State.STOPED;

    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Renders the current view tree into the given canvas.
        draw(tempC);
    }

    @Override
    public void sendGetDataMsg(long delay, int what) {
        if (mCustomGridView != null) {

            // Only the delay is passed on to the grid; the what argument is not used here.
            mCustomGridView.sendGetDataMsg(delay);
            //非母屏,设置gridview最大容量
            if (!isMaster) {
                // A non-master screen raises the grid capacity to the inherited numCol by numRow
                // when the grid holds fewer items, so it can show a page as large as the master's.
                if (mCustomGridView.getmPageSize() < numCol * numRow) {
                    mCustomGridView.setNumColRow(numCol, numRow);
                }
            }
        }
    }

    @Override
    public void AsyncTaskSyncGroupCompleted(boolean isQueryOK) {
        // A failed query does nothing, so no data request starts from here.
        if (isQueryOK) {

            if ((mSyncGroup != null) && (mSyncGroup.size() > 1) && (!isMaster)) {
                //网络请求成功,如果不是母屏且存在同步组,停止自动翻页,等待母屏发送消息
                mCustomGridView.setIsTurnPage(false);
                startUdpReceive();
            } else if (isMaster) {
                //如果母屏存在同步组,发送UDP消息
                if ((mSyncGroup != null) && (mSyncGroup.size() > 1)) {
                    // A master in a group announces itself over UDP and waits 20 s before its
                    // first fetch; a master alone fetches after 1 s. A non-master screen without a
                    // larger group matches neither branch, so no data request is sent here.
                    sendUdpSync(true, "I'm testing!");
                    sendGetDataMsg(20000L, 1);
                } else {
                    sendGetDataMsg(1000, 1);//获取数据,多久之后
                }
            }

        }
    }

    /**
     * Holds the views found once per inflated card; it is stored as the card's tag and reused on
     * every later bind.
     */
    private class ViewHolder {
        TextView tv_doctorname;
        TextView tv_doctortitle;
        TextView tv_deptname;
        TextView tv_doctorinfo;
        TextView tv_schedule;
        ImageView iv_doctorimg;
        TextView tv_doctorinfotitle;
        TextView tv_scheduletitle;
        AutoScrollView auto_Scrollview;
        LinearLayout ll_doc;
    }

}
