/*
 * Shows a paged grid of doctor schedule cards. setElement reads rows, columns, page interval and
 * font sizes from the element settings, builds the request URL template, then inflates a layout
 * whose CustomGridView pulls its data through callbacks. For each request the refresh callback
 * asks getNextDoctorUrl for a URL, parses the JSON reply into a ScheduleStyleKModel (recording the
 * total page count), and pushes the doctor list into the grid only when it differs from what is
 * shown. The grid callback sets the column and row count and binds each cell through a cached
 * ViewHolder.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.schedule.stylek.DoctorBeanK;
import cn.renleno.www.models.medical.schedule.stylek.ScheduleStyleKModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 排班组件_K
 */
@SuppressLint("ViewConstructor")
public class ScheduleViewStyleK extends ScheduleView {
    private ProgressBar mProgressbar;
    private CustomGridView<DoctorBeanK,List<DoctorBeanK>> mCustomGridView;
    private Context mContext;
    /**
     * mCols times mRows is also the page size sent to the server, so a 2 by 5 grid requests 10
     * doctors per page.
     */
    private int mCols = 2; // 列
    private int mRows = 5; // 行
    /**
     * Milliseconds; the configured interval is in seconds and is multiplied by 1000 in setElement.
     */
    private int mNextPageTime = 60 * 1000; // 翻页时间

    private int mDeptNameFontSize = 20;
    private int mDoctorNameFontSize = 30;
    private int mDoctorTitleFontSize = 20;
    private int mTimeFontSize = 25;
    private int mDoctorInfoFontSize = 20;
    /**
     * mTotalPageSize stays -1 until the first reply is parsed, so the first URL asks for page 0: 0
     * >= -1 - 1 resets mCurrentPage to 0.
     */
    private int mCurrentPage = 0;
    private int mTotalPageSize = -1;
    private String mDoctorUrl;
    private String mServerAddress;

    /**
     * Only play, stop and pause change this value; nothing in this class reads it.
     */
    State state = State.NONE;

    public ScheduleViewStyleK(Context context, String data) {
        super(context, data);
        this.mContext = context;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Each setting is parsed on its own, so a missing or non-numeric value makes parseInt
        // throw, and the empty catch keeps that field's default without affecting the others.
        try {
            mRows = Integer.parseInt(element.getElementData().get("rows"));
        } catch (Exception e) {
        }
        try {
            mCols = Integer.parseInt(element.getElementData().get("cols"));
        } catch (Exception e) {
        }
        try {
            // For example, an interval of "30" gives 30000 ms between pages.
            mNextPageTime = Integer.parseInt(element.getElementData().get("interval")) * 1000;
        } catch (Exception e) {
        }
        try {
            mDeptNameFontSize = Integer.parseInt(element.getElementData().get("deptNameFontSizeStyleK"));
        } catch (Exception e) {
        }
        try {
            mDoctorNameFontSize = Integer.parseInt(element.getElementData().get("doctorNameFontSizeStyleK"));
        } catch (Exception e) {
        }
        try {
            mDoctorTitleFontSize = Integer.parseInt(element.getElementData().get("doctorTitleFontSizeStyleK"));
        } catch (Exception e) {
        }
        try {
            mTimeFontSize = Integer.parseInt(element.getElementData().get("timeFontSizeStyleK"));
        } catch (Exception e) {
        }
        try {
            mDoctorInfoFontSize = Integer.parseInt(element.getElementData().get("doctorInfoFontSizeStyleK"));
        } catch (Exception e) {
        }
        // initUrl must run first, because initView starts a data request that reads mDoctorUrl,
        // and cell binding reads mServerAddress.
        initUrl(); // 初始化链接
        initView(); // 初始化 view
    }

    private void initUrl() {
        mServerAddress = DataProviderUtil.getInstance().getDataProvider().getHttpHostNotWait();
        // The two %s slots are filled by getNextDoctorUrl with the page index and the page size.
        mDoctorUrl = mServerAddress + "/sw.aspx?responderId=Scheme&action=GetDoctor" + "&page=%s&pageSize=%s";
    }

    private void initView() {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.scheduleview_style_k, null);
        mProgressbar = (ProgressBar) mView.findViewById(R.id.schedule_style_d_progressbar);
        mCustomGridView = (CustomGridView<DoctorBeanK, List<DoctorBeanK>>) mView.findViewById(R.id.cgv_docts);

        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<List<DoctorBeanK>>() {

            @Override
            public boolean goToUpData(List<DoctorBeanK> model, boolean isSameData) {
                // Returning false when the data is unchanged leaves the current cells as they are;
                // true is returned only after new data has been set.
                if (isSameData) {
                    return false;
                } else {
                    try {
                        // The progress bar is hidden on the first reply that differs from the
                        // shown data.
                        if(mProgressbar != null){
                            mProgressbar.setVisibility(View.GONE);
                        }

                        if(mCustomGridView != null){
                            mCustomGridView.setData(model);
                        }

                        return true;
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }

                return false;
            }

            @Override
            public List<DoctorBeanK> fromJsonString(Gson gson, String mString) {
                List<DoctorBeanK> data;
                try {
                    ScheduleStyleKModel scheduleStyleKModel = gson.fromJson(mString, ScheduleStyleKModel.class);
                    // This side effect is what lets getNextDoctorUrl wrap around; after a parse
                    // failure the count keeps its previous value and null is returned after
                    // logging.
                    mTotalPageSize = scheduleStyleKModel.getTotalPage();
                    data = scheduleStyleKModel.getDoctorList();
                    return data;
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return null;
            }

            @Override
            public String getUrl() {
                return getNextDoctorUrl();
            }

            @Override
            public long timeOfNextPage() {
                return mNextPageTime;
            }

            // The remaining callbacks opt out of their features: no extra step before a page
            // change, no outside updates, no caching and no pager display.
            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public void noticeHeadquarterToUpdate() {

            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long time) {
                return 0;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list) {

            }
        });

        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public void onInitCustomGridViewParmas(CustomGridView customGridView) {
                // Sets the grid to mCols by mRows cells with a one-pixel black border.
                customGridView.setNumColRow(mCols, mRows);
                customGridView.setBorder("#000000", 1);
            }

            @Override
            public View onCreateBindViewHolder(CustomGridView customGridView, int position, View convertView, ViewGroup parent, int realPosition) {
                // A new cell inflates its layout, stores the looked-up views in a ViewHolder tag
                // and applies the font sizes once; a reused cell takes the holder back from its
                // tag.
                ViewHolder mHolder = null;
                if (convertView == null) {
                    mHolder = new ViewHolder();

                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheduleview_style_k_item, null);

                    mHolder.ivDoctorImg = (ImageView) convertView.findViewById(R.id.iv_head_image);
                    mHolder.tvDoctorName = (TextView) convertView.findViewById(R.id.tv_doctor_name);
                    mHolder.tvDeptName = (TextView) convertView.findViewById(R.id.tv_dept_name);
                    mHolder.tvDoctorTitle = (TextView) convertView.findViewById(R.id.tv_doctor_title);

                    mHolder.tvDoctorTime = (TextView) convertView.findViewById(R.id.tv_doctor_time);

                    mHolder.asvDoctorInfo = (AutoScrollView) convertView.findViewById(R.id.asv_doctor_info);
                    mHolder.tvDoctorInfo = (TextView) convertView.findViewById(R.id.tv_doctor_info);

                    mHolder.tvDoctorName.setTextSize(mDoctorNameFontSize);
                    mHolder.tvDeptName.setTextSize(mDeptNameFontSize);
                    mHolder.tvDoctorTitle.setTextSize(mDoctorTitleFontSize);

                    mHolder.tvDoctorTime.setTextSize(mTimeFontSize);

                    mHolder.tvDoctorInfo.setTextSize(mDoctorInfoFontSize);

                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }

                // When the adapter has no doctor for this position, for example on a last page
                // that is only partly filled, the cell is made invisible but keeps its slot in the
                // grid.
                final DoctorBeanK doctor = (DoctorBeanK) customGridView.getAdapter().getItem(position);
                if (doctor != null) {

                    // The head image URL is the server address joined to the doctor's relative
                    // image path; when the address is empty, only the bundled placeholder is
                    // loaded.
                    if(!TextUtils.isEmpty(mServerAddress)){
                        Picasso.get().load(mServerAddress + doctor.getDoctorHeadImageUrl())
                                .placeholder(R.drawable.schedule_stylek_headimage)
                                .error(R.drawable.schedule_stylek_headimage)
                                .transform(Utils.getTransformation(mHolder.ivDoctorImg)).into(mHolder.ivDoctorImg);
                    }else {
                        Picasso.get().load(R.drawable.schedule_stylek_headimage)
                                .transform(Utils.getTransformation(mHolder.ivDoctorImg)).into(mHolder.ivDoctorImg);
                    }

                    mHolder.tvDoctorName.setText(doctor.getName());
                    mHolder.tvDoctorTitle.setText(doctor.getLevel_name());
                    mHolder.tvDeptName.setText(doctor.getDepartment_name());
                    mHolder.tvDoctorInfo.setText(doctor.getGood_at());
                    mHolder.tvDoctorTime.setText(doctor.getClinicTime());

                    // The scrolling text is reset so that a reused cell starts the new doctor's
                    // text from the beginning.
                    mHolder.asvDoctorInfo.setScrolled(true);
                    mHolder.asvDoctorInfo.reset();

                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.INVISIBLE);
                }

                return convertView;
            }

        });

        mCustomGridView.setOnePageTime(3);
        mCustomGridView.setMutilPageTime(3);

        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.addView(mView);

        // Starts the grid's first data request, which calls back into getUrl.
        mCustomGridView.sendGetDataMsg(500);
    }

    @Override
    public void play() {
        // play runs a new AsyncTaskSyncGroup each time, while stop and pause only record the
        // state.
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
        super.release();
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Renders this view's current content into the canvas the caller supplies.
        this.draw(tempC);
    }

    /**
     * Paging and loading run through the grid's callbacks, so this override and sendGetDataMsg
     * below do nothing.
     */
    @Override
    public void AsyncTaskSyncGroupCompleted(boolean allSuccess) {

    }

    @Override
    public void sendGetDataMsg(long delayMills, int pageNum) {

    }

    /**
     * Steps to the next page and wraps to 0 after the last one; with 3 total pages the calls give
     * pages 1, 2, 0, 1. When there is only one page, 0 >= 0 keeps every request at page 0. A 2 by
     * 5 grid on page 1 produces page=1&pageSize=10.
     */
    public String getNextDoctorUrl() {
        if (mCurrentPage >= mTotalPageSize - 1) {
            mCurrentPage = 0;
        } else {
            mCurrentPage++;
        }
        return String.format(mDoctorUrl, mCurrentPage, mCols * mRows);
    }

    /**
     * Holds a cell's child views so that reused cells skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView ivDoctorImg;
        TextView tvDoctorName;
        TextView tvDeptName;
        TextView tvDoctorTitle;

        TextView tvDoctorTime;

        AutoScrollView asvDoctorInfo;
        TextView tvDoctorInfo;
    }

}
