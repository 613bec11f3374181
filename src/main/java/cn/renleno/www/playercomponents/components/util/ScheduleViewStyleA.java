/*
 * Shows doctor schedules as a paged grid of cards, fetched page by page from a configured URL.
 * setElement reads the display options from the element data and builds the base request URL, then
 * initView inflates the layout and registers two grid callbacks: one builds each page request and
 * applies responses, the other sizes the grid and binds doctor cards. The inherited paging fields
 * (curPage, totalPageSize, pageSize, numCol, numRow) are shared between those callbacks and the
 * sync methods. play starts the sync-group task, and AsyncTaskSyncGroupCompleted then chooses
 * between the master path, which fetches pages, and the slave path, which waits for UDP sync.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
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

public class ScheduleViewStyleA extends ScheduleView {

    private Context mContext;
    private ProgressBar mProgressbar;
    private TextView mTvNoData, scheduleTip;
    private CustomGridView<Doctor, StyleAScheduleModel> mCustomGridView;
    /**
     * Only play, stop and pause set this lifecycle state, and nothing shown here reads it.
     */
    State state = State.NONE;
    private String url;
    /**
     * Page interval in milliseconds. The "interval" value is given in seconds, and the code
     * multiplies it by 1000 to get this number.
     */
    private int timeout = 10000;
    private boolean isShowScheduleTime = true;
    private boolean isShowRoomAddress = true;
    /**
     * These size and count defaults are placeholders that onInitCustomGridViewParmas overwrites
     * before cells are bound. img_width and img_height also size the Picasso resize.
     */
    private int item_width = 20;
    private int item_height = 20;
    private int img_width = 10;
    private int img_height = 10;
    private int dgvp_col_count = 1;
    private int dgvp_row_count = 1;
    private int dgvp_grip_gap = 12;
    private boolean isToday = false;
    private boolean isExpert = false;
    private int fontsize = 0;
    /**
     * Grid size taken from the configuration; 0 means the grid size is worked out from the
     * element's size. Values below 1 are forced to 0, so "cols"="-2" becomes 0, while input that
     * cannot be parsed keeps the current value.
     */
    private int mNumCol = 0;
    private int mNumRow = 0;

    public ScheduleViewStyleA(Context context, String style) {
        super(context,style);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setElement(Element element) {
        try {
            // The base class must set up first, because docType, mStyle and skinColor, used
            // further down, are read from its state.
            super.setElement(element);
            ElementData elementData = element.getElementData();

            try {
                isShowScheduleTime = Boolean.parseBoolean(elementData.get("isShowScheduleTime"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            // Unlike the other options, a failure here is swallowed without being logged, and the
            // previous value stays in place.
            try {
                isShowRoomAddress = Boolean.parseBoolean(elementData.get("isShowRoomAddress"));
            } catch (Exception ex) {
            }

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

            // A docType naming expert doctors without "All" forces expert mode, even over an
            // explicit "Expert"=false.
            if (docType != null && docType.contains("ExpertDoctor") && (!docType.contains("All"))) {
                isExpert = true;
            }
            try {
                fontsize = Integer.parseInt(elementData.get("fontsize"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            url = elementData.get("url");

            // The literal text "null" counts as no URL. In that case url stays null, and the page
            // requests built later will contain the text "null".
            if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
                // The request carries the display options. The schedule-time flag is sent as 1 for
                // shown and 2 for hidden, not 0 and 1.
                url = url.trim() +
                        "&action=" + mStyle +
                        "&DeviceId=" + element.getDataProvider().getDeviceId() +
                        "&isShowScheduleTime=" + (isShowScheduleTime ? 1 : 2) +
                        "&IsToday=" + (isToday ? "true" : "false") +
                        "&Expert=" + (isExpert ? "true" : "false") +
                        "&docType=" + docType;

            } else {
                url = null;
            }
            try {
                // For example, interval "15" gives 15000 ms. A missing or bad value keeps the
                // 10000 ms default.
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                mNumCol = Integer.parseInt(elementData.get("cols"));
                if (mNumCol < 1) {
                    mNumCol = 0;
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                mNumRow = Integer.parseInt(elementData.get("rows"));
                if (mNumRow < 1) {
                    mNumRow = 0;
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            // The view is built only after every option above is parsed, because the layout and
            // cell callbacks read fontsize, timeout and the grid counts.
            initView(element);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    private void initView(Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.scheduleview_style_a, null);
        // Any skin other than "default" gets a transparent layout background.
        if (!"default".equalsIgnoreCase(skinColor)) {
            mView.findViewById(R.id.background).setBackgroundColor(Color.TRANSPARENT);
        }

        mProgressbar = (ProgressBar) mView.findViewById(R.id.schedule_style_a_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.schedule_style_a_tvNoData);
        scheduleTip = (TextView) mView.findViewById(R.id.schedule_style_tip);

        scheduleTip.setVisibility(View.VISIBLE);
        if (hidePageNum) {
            scheduleTip.setVisibility(GONE);
        }
        // The page tip is drawn 1.2 times the configured font size. With the default fontsize of 0
        // this sets a size of 0.
        scheduleTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1.2f * fontsize);
        mCustomGridView = (CustomGridView<Doctor, StyleAScheduleModel>) mView.findViewById(R.id.cgv_docts);

        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAScheduleModel>() {
            @Override
            public String getUrl() {
                // Works out the next page before each request. A single player steps one page. A
                // non-master in a group of more than one steps by syncNO, and otherwise the step
                // is the group size. For example, a master in a group of 3 at curPage 1 with
                // totalPageSize 5 goes to (1+3)%5 = 4.
                if (mSyncGroup == null || mSyncGroup.size() == 0) {
                    curPage++;
                    curPage = curPage % totalPageSize;
                } else {
                    if (!isMaster && mSyncGroup.size() > 1) {
                        curPage += syncNO;
                        curPage = curPage % totalPageSize;
                    } else {
                        curPage += mSyncGroup.size();
                        curPage = curPage % totalPageSize;
                    }
                }
                // The paging state is appended to the base URL built in setElement on every
                // request.
                return url + "&curPage=" + curPage + "&pageSize=" + pageSize + "&totalPageSize=" + totalPageSize
                        + "&scheduleType=" + scheduleType;
            }

            @Override
            public boolean beforeNextPage() {
                // Returns false here; what CustomGridView does with this value is not shown.
                return false;
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            @Override
            public boolean goToUpData(StyleAScheduleModel tag, boolean isSameData) {
                try {
                    // A response whose check code does not match the model's tag is rejected, and
                    // the grid is not touched.
                    if (!StyleAScheduleModel.Tag.equalsIgnoreCase(tag.getCheckCode())) {
                        return false;
                    }
                    // The server's page number replaces the one guessed in getUrl, which keeps the
                    // players in a group aligned with the response.
                    curPage = tag.getCurPage();
                    int syncGroupSize = mSyncGroup == null ? 1 : mSyncGroup.size();
                    // A reported total of 0 is raised to 1, so that curPage % totalPageSize in
                    // getUrl never divides by zero after a response has been applied.
                    if (tag.getTotalSize() == 0) {
                        tag.setTotalSize(1);
                    }
                    totalPageSize = tag.getTotalSize();
                    List<Doctor> docts = tag.getDoctors();
                    // Shown one-based, so curPage 0 of 3 pages reads "1/3".
                    scheduleTip.setText((curPage + 1) + "/" + totalPageSize);
                    if (docts != null) {
                        // The sync message is sent before the same-data check, so other players
                        // are still told about the page even when this grid does not redraw.
                        sendUdpSync(false, null);
                        if (isSameData) {
                            return false;
                        }

                        if (mProgressbar != null)
                            mProgressbar.setVisibility(View.GONE);

                        // The empty-list message shows only when the response holds an empty
                        // doctor list. A null list skips this block, and the method returns false.
                        if (docts.size() > 0 || mTvNoData == null) {
                            mTvNoData.setVisibility(View.GONE);
                        } else {
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                        if (mCustomGridView != null) {
                            mCustomGridView.setData(docts);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
                return false;
            }

            @Override
            public StyleAScheduleModel fromJsonString(Gson gson, String json) {
                // A JSON parse failure is swallowed and null comes back, so the caller has to
                // handle a null model.
                StyleAScheduleModel bae = null;
                try {
                    bae = gson.fromJson(json, new TypeToken<StyleAScheduleModel>() {
                    }.getType());
                } catch (Exception ex) {
                }
                return bae;
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long data) {
                return Utils.getRandomMs(180,50);
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public void noticeHeadquarterToUpdate() {

            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list) {

            }
        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View convertView, ViewGroup parent, int realPosition) {
                ViewHolder mHolder;
                // Standard view recycling: a new cell is inflated and its child views are stored
                // in a ViewHolder tag. A recycled cell reuses its holder, so skin, font and image
                // size apply only when a cell is first created.
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    if ("brown".equalsIgnoreCase(skinColor)) {
                        convertView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.scheduleview_style_a_item_brown, null);
                    } else {
                        convertView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.scheduleview_style_a_item, null);
                    }
                    mHolder.tv_doctorname = (TextView) convertView.findViewById(R.id.tv_doctorname);
                    mHolder.tv_doctortitle = (TextView) convertView.findViewById(R.id.tv_doctortitle);
                    mHolder.tv_deptname = (TextView) convertView.findViewById(R.id.tv_dept);
                    mHolder.tv_doctorinfo = (TextView) convertView.findViewById(R.id.tv_doctorinfo);
                    mHolder.tv_schedule = (TextView) convertView.findViewById(R.id.tv_doctorschedule);
                    mHolder.tvRoomAddress = (TextView) convertView.findViewById(R.id.tvRoomAddress);
                    mHolder.iv_doctorimg = (ImageView) convertView.findViewById(R.id.iv_doctorimage);
                    if ("deepblue".equalsIgnoreCase(skinColor)) {
                        mHolder.tv_doctorname.setBackground(getResources().getDrawable(R.drawable.scheduleview_style_a_item_button_bg_deep_blue));
                        mHolder.tv_doctortitle.setBackground(getResources().getDrawable(R.drawable.scheduleview_style_a_item_button_bg_deep_blue));
                        mHolder.tv_deptname.setBackground(getResources().getDrawable(R.drawable.scheduleview_style_a_item_button_bg_deep_blue));
                        mHolder.tv_doctorname.setTextColor(Color.WHITE);
                        mHolder.tv_doctortitle.setTextColor(Color.WHITE);
                        mHolder.tv_deptname.setTextColor(Color.WHITE);
                    }
                    // Font sizes below 10, including the default 0, keep the sizes set in the
                    // layout.
                    if (fontsize >= 10) {
                        mHolder.tv_doctorname.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                        mHolder.tv_doctortitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                        mHolder.tv_deptname.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                        mHolder.tv_doctorinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                        mHolder.tv_schedule.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                        mHolder.tvRoomAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    }
                    // The image size comes from onInitCustomGridViewParmas, so that method must
                    // run before the cells are created. The layout params are changed in place.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.iv_doctorimg.getLayoutParams();
                    params.width = img_width;
                    params.height = img_height;
                    mHolder.auto_Scrollview = (AutoScrollView) convertView.findViewById(R.id.auto_scrollview);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                Doctor doct
                        = (Doctor) mCustomGridView.getAdapter().getItem(position);
                if (doct != null) {
                    mHolder.tv_doctorname.setText(doct.getDoctorName());
                    mHolder.tv_doctortitle.setText(doct.getDoctorTitle());
                    mHolder.tv_deptname.setText(doct.getDepartmentName());
                    if (isShowScheduleTime) {
                        mHolder.tv_schedule.setVisibility(VISIBLE);
                        // The label prefix is fixed text, and a null schedule shows as the bare
                        // prefix.
                        mHolder.tv_schedule.setText("\u51fa\u8bca: " + (doct.getSchedule() == null ? "" : doct.getSchedule()));
                    } else {
                        mHolder.tv_schedule.setVisibility(GONE);
                    }
                    if (isShowRoomAddress) {
                        mHolder.tvRoomAddress.setVisibility(View.VISIBLE);
                        mHolder.tvRoomAddress.setText("\u51fa\u8bca\u533a\u57df: " + (doct.getRoomAddress() == null ? "" : doct.getRoomAddress()));
                    } else {
                        mHolder.tvRoomAddress.setVisibility(View.GONE);
                    }
                    String info_str = "\u7b80\u4ecb: " + (doct.getDoctorInfo() == null ? ""
                            : doct.getDoctorInfo()).trim();
                    mHolder.tv_doctorinfo.setText(info_str);
                    // A recycled cell may hold a scroll position left from an earlier doctor, so
                    // scrolling is turned on and reset each time a cell is bound.
                    mHolder.auto_Scrollview.setScrolled(true);
                    mHolder.auto_Scrollview.reset();
                    String img_url = doct.getDoctorImage();
                    if (!TextUtils.isEmpty(img_url)) {
                        // Remote images are resized to the computed image size. The default head
                        // image shows while loading and also on failure.
                        Picasso.get().load(img_url).placeholder(R.drawable.headimage).error(R.drawable.headimage).resize(img_width, img_height).into(mHolder.iv_doctorimg);
                    } else {
                        Picasso.get().load(R.drawable.headimage).resize(img_width, img_height).into(mHolder.iv_doctorimg);
                    }
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    // An empty slot stays INVISIBLE rather than GONE, so it still takes up its
                    // grid position and the layout does not shift.
                    convertView.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }

            @Override
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridViewPager) {
                // The item size and gap start from dimension resources and are then fitted to the
                // element's size.
                item_width = (int) getResources()
                        .getDimension(R.dimen.scheduleview_styple_a_item_widht);
                item_height = (int) getResources()
                        .getDimension(R.dimen.scheduleview_styple_a_item_height);
                dgvp_grip_gap = (int) getResources()
                        .getDimension(R.dimen.scheduleview_styple_a_item_gap);
                // For each count, a quarter item of slack is added before dividing. For example,
                // with width 1000, item 300 and gap 12: (1000+12+75)/312 = 3 columns. Each count
                // is at least 1.
                dgvp_col_count = (element.width + dgvp_grip_gap + item_width / 4) / (item_width + dgvp_grip_gap);
                dgvp_row_count = (element.height + dgvp_grip_gap + item_height / 4) / (item_height + dgvp_grip_gap);
                if (dgvp_col_count < 1) dgvp_col_count = 1;
                if (dgvp_row_count < 1) dgvp_row_count = 1;
                if (dgvp_grip_gap < 1) dgvp_grip_gap = 1;
                // The item size is stretched to fill the area. With the values above,
                // (1000+12)/3-12 = 325.
                item_width = (element.width + dgvp_grip_gap) / dgvp_col_count - dgvp_grip_gap;
                item_height = (element.height + dgvp_grip_gap) / dgvp_row_count - dgvp_grip_gap;
                // Narrow cells take the image size from the width and wide cells from the height,
                // with a 5:6 width-to-height ratio either way. For example, 325 wide by 400 high
                // gives 2275 < 4000, so the image is 130 by 156.
                if (item_width * 7 < item_height * 10) {
                    img_width = item_width * 8 / 20;
                    img_height = img_width * 6 / 5;
                } else {
                    img_height = item_height / 2;
                    img_width = img_height * 5 / 6;
                }
                mCustomGridViewPager.setHorizontalSpacing(dgvp_grip_gap);
                mCustomGridViewPager.setVerticalSpacing(dgvp_grip_gap);
                mCustomGridViewPager.setOnePageTime(timeout / 1000);
                mCustomGridViewPager.setMutilPageTime(timeout / 1000);
                // The grid counts change only when the new capacity is no smaller than the current
                // numCol*numRow. numCol and numRow always store the automatically computed counts,
                // even when configured counts are applied to the grid.
                if (dgvp_col_count * dgvp_row_count >= numCol * numRow) {
                    if (mNumCol == 0 && mNumRow == 0) {
                        mCustomGridViewPager.setNumColRow(dgvp_col_count, dgvp_row_count);
                    } else {
                        mCustomGridViewPager.setNumColRow(mNumCol, mNumRow);
                    }
                    numCol = dgvp_col_count;
                    numRow = dgvp_row_count;
                    // Only the master sets pageSize, and this is the page size sent in each
                    // request.
                    if (isMaster) {
                        if (mNumCol == 0 && mNumRow == 0) {
                            pageSize = dgvp_col_count * dgvp_row_count;
                        } else {
                            pageSize = mNumCol * mNumRow;
                        }
                    }
                }
            }
        });

        LayoutParams lparams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);

        addView(mView);
    }

    @Override
    public void play() {
        // State is set before the sync-group task starts. When the task finishes, the next step is
        // decided in AsyncTaskSyncGroupCompleted.
        state = State.PLAYING;
        mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
        mAsyncTaskSyncGroup.execute();
    }

    @Override
    public void stop() {
        // Stopping and pausing only record the state; the grid's own timers are left alone.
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
        // Renders the whole view hierarchy into the given canvas, for a screen capture.
        draw(tempC);
    }

    @Override
    public void sendGetDataMsg(long sleep, int syncState) {
        if (mCustomGridView != null) {
            mCustomGridView.sendGetDataMsg(sleep);
            // A slave whose grid page is smaller than the agreed numCol*numRow has its column and
            // row counts set again.
            if (!isMaster && mCustomGridView.getmPageSize() < numCol * numRow) {
                //slaver
                mCustomGridView.setNumColRow(numCol, numRow);
            }
        }
    }

    @Override
    public void AsyncTaskSyncGroupCompleted(boolean result) {
        // A failed sync-group lookup leaves the grid idle, and no fetch is scheduled.
        if (result) {
            if (mSyncGroup != null && mSyncGroup.size() > 1 && !isMaster) {
                //slave
                mCustomGridView.setIsTurnPage(false);
                startUdpReceive();
            } else if (isMaster) {
                if (mSyncGroup != null && mSyncGroup.size() > 1) {
                    // A master with peers announces itself first and waits 20000 ms before its
                    // first fetch, which gives the slaves time to start listening. A master on its
                    // own waits 1000 ms.
                    sendUdpSync(true, "I'm testing!");
                    sendGetDataMsg(20000, 1);
                } else {
                    sendGetDataMsg(1000, 1);
                }
            }
        }
    }

    /**
     * Cached child views of one grid cell, stored as the cell's tag so that recycled cells skip
     * the findViewById lookups.
     */
    private class ViewHolder {
        ImageView iv_doctorimg;
        TextView tv_doctorname;
        TextView tv_doctortitle, tv_deptname;
        TextView tv_doctorinfo;
        TextView tv_schedule, tvRoomAddress;
        AutoScrollView auto_Scrollview;
    }
}
