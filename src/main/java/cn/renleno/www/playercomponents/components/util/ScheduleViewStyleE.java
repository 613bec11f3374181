/*
 * Shows a doctor schedule as a paged grid, with one title cell per grid column above it and an
 * optional pager line. setElement reads the element's settings, builds the base request URL and
 * calls initView. initView inflates the layout and gives the CustomGridView two callbacks: one
 * builds each page URL, parses the JSON reply and pushes the doctor list into the grid, and the
 * other binds each Doctor into a cell. play starts a sync-group task, and its result decides
 * whether this screen listens for UDP page sync or schedules the data requests itself. The
 * callbacks share curPage, totalPageSize and pageSize, which are inherited from the base view.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.schedule.stylee.Doctor;
import cn.renleno.www.models.medical.schedule.stylee.StyleEScheduleModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ScheduleViewStyleE extends ScheduleView {
    /**
     * Set by play, stop and pause, and nothing else here reads it.
     */
    State state = State.NONE;
    private Context mContext;
    /**
     * Delay between page turns in milliseconds, returned by timeOfNextPage; the "interval" setting
     * in seconds replaces it, so 15 becomes 15000.
     */
    private int timeout = 10000;
    private String url;
    private LinearLayout ll_title;
    /**
     * Grid size; setElement clamps both values to at least 1, and on the master their product
     * becomes pageSize, e.g. 2 columns by 7 rows gives 14.
     */
    private int mNumCol = 1;
    private int mNumRow = 7;
    @SuppressWarnings("unused")
    private boolean isShowScheduleTime = true;
    private boolean isToday = false;
    private boolean isExpert = false;
    private boolean isShowTitle = false;
    private TextView tv_pager;
    private int fontsize = 30;
    /**
     * Pixel width of the department, doctor and title cells, equal to fontsize*8 dp, so the
     * default 30 gives 240 dp; setElement recomputes it only when a new fontsize parses.
     */
    private int fontsize6 = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, (fontsize * 8),
            getResources().getDisplayMetrics());
    private CustomGridView<Doctor, StyleEScheduleModel> mCustomGridView;

    private ProgressBar mProgressbar ;
    private TextView mTvNoData ;

    public ScheduleViewStyleE(Context context, String style) {
        super(context, style);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Each setting is parsed in its own try, so a bad value keeps only that setting's default
     * while the rest still apply. Boolean.parseBoolean never throws and returns false for a
     * missing key, so each absent flag ends up false.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            super.setElement(element);

            ElementData elementData = element.getElementData();


            try {
                isShowScheduleTime = Boolean.parseBoolean(elementData
                        .get("isShowScheduleTime"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                isToday = Boolean.parseBoolean(elementData
                        .get("IsToday"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                isExpert = Boolean.parseBoolean(elementData
                        .get("Expert"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                isShowTitle = Boolean.parseBoolean(elementData
                        .get("isShowTitle"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // An ExpertDoctor docType without "All" forces expert mode, even when the Expert
            // setting is false.
            if(docType != null && docType.contains("ExpertDoctor") && !docType.contains("All")){
                isExpert = true;
            }
            // fontsize6 is recomputed only after fontsize parses, so the two values always match.
            try {
                fontsize = Integer.parseInt(elementData
                        .get("fontsize"));
                fontsize6 = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, (fontsize * 8),
                        getResources().getDisplayMetrics());
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            url = elementData
                    .get("url");
            // An empty URL or the literal text "null" leaves url null; otherwise the query gains
            // action, DeviceId, IsToday, Expert and docType, and getUrl later appends the paging
            // parameters.
            if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null"))
                url = url.trim() + "&action=" + mStyle + "&DeviceId="
                        + element.getDataProvider().getDeviceId()
                        + "&IsToday=" + (isToday ? "true" : "false")
                        + "&Expert=" + (isExpert ? "true" : "false")
                        + "&docType=" + docType;
            else {
                url = null;
            }
            try {
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            // A value of "0" or a negative number becomes 1, while text that is not a number keeps
            // the previous value (1 column and 7 rows by default).
            try {
                mNumCol = Integer.parseInt(elementData
                        .get("cols"));
                if (mNumCol < 1) {
                    mNumCol = 1;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                mNumRow = Integer.parseInt(elementData
                        .get("rows"));
                if (mNumRow < 1) {
                    mNumRow = 1;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // The views are built only after all settings are read, because the title cells and
            // the grid use mNumCol, fontsize and isShowTitle.
            initView(element);
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(final Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.scheduleview_style_e, null);
        //分页文本显示view
        tv_pager=(TextView)mView.findViewById(R.id.tv_pager);
        //标题部分
        ll_title = (LinearLayout) mView.findViewById(R.id.ll_title);
        // Clears any existing title cells before one cell per column is added, so the headers line
        // up with the grid columns; their text is 1.2 times fontsize, so 30 becomes 36.
        ll_title.removeAllViews();
        //标题部分根据滚动列数循环添加标题
        for (int i = 0; i < mNumCol; i++) {
            LinearLayout linearLayout = getTitleCellView((int) (fontsize * 1.2f), fontsize6, LayoutParams.MATCH_PARENT);
            ll_title.addView(linearLayout);
        }
        //设置分页栏高度,计算文字大小
        int hi  = (int) Utils.calTvHeight(tv_pager);
        Utils.autoSetTextSize(tv_pager, (int)(hi * 0.9f));
        ViewGroup.LayoutParams layoutParams = tv_pager.getLayoutParams();
        layoutParams.height = hi;
        tv_pager.setLayoutParams(layoutParams);
        if (hidePageNum) {
            tv_pager.setVisibility(GONE);
        }

        //子列表view
        mProgressbar = (ProgressBar) mView
                .findViewById(R.id.schedule_style_e_progressbar);
        mTvNoData = (TextView) mView
                .findViewById(R.id.schedule_style_e_tvNoData);
        mCustomGridView = (CustomGridView<Doctor, StyleEScheduleModel>) mView.findViewById(R.id.cgv_docts);
        // Data side of the grid: builds each request URL, parses the reply and decides whether the
        // grid refreshes.
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleEScheduleModel>() {
            @Override
            public boolean goToUpData(StyleEScheduleModel model, boolean isSameData) {
                boolean result = false;
                try {
                    // A reply is accepted only if its check code equals StyleEScheduleModel.Tag;
                    // any other reply returns false and leaves the view unchanged.
                    if (StyleEScheduleModel.Tag.equalsIgnoreCase(model.getCheckCode())) {
                        curPage = model.getCurPage();
                        int syncSize = 1;
                        if (mSyncGroup != null)
                            syncSize = mSyncGroup.size();
                        //处理总页数
                        if (model.getTotalPage() == 0) {
                            model.setTotalPage(1);
                        }
                        totalPageSize = model.getTotalPage();

                        List<Doctor> docts = model.getDoctors();
                        // The page is shown 1-based, so curPage 0 is displayed as page 1.
                        tv_pager.setText("当前页:" + (curPage + 1) + "   每页大小:" + pageSize + "   总页数:" + totalPageSize);

                        if (docts != null) {
                            // The sync message is sent for every reply that has a doctor list,
                            // even when the data is unchanged.
                            sendUdpSync(false, null);
                            // When the data is unchanged, the progress bar, no-data text and grid
                            // are left alone and the method returns false.
                            if (!isSameData) {
                                if (mProgressbar != null) {
                                    mProgressbar.setVisibility(GONE);
                                }
                                // 如果没有数据，显示无数据;否则就显示他本身
                                if (docts.size() <= 0 && mTvNoData != null) {
                                    mTvNoData.setVisibility(VISIBLE);
                                } else {
                                    mTvNoData.setVisibility(GONE);
                                }
                                //如果子列表存在,则通知刷新
                                if (mCustomGridView != null) {
                                    mCustomGridView.setData(docts);
                                }
                                result = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    result = false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return result;
            }

            @Override
            public StyleEScheduleModel fromJsonString(Gson mGson, String result) {
                StyleEScheduleModel t = null;
                try {
                    t = (StyleEScheduleModel) mGson.fromJson(result, new TypeToken<StyleEScheduleModel>() {
                    }.getType());
                } catch (Exception e) {

                }
                return t;
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public String getUrl() {
                String url2 = "";
                if (mSyncGroup == null || mSyncGroup.size() == 0) {
                    curPage++;
                    curPage = curPage % totalPageSize;
                } else {
                    //多机组场景下，从机每次按自己的同步序号翻页
                    if (!isMaster && mSyncGroup.size() > 1) {
                        curPage += syncNO;
                        curPage = curPage % totalPageSize;
                    } else {
                        curPage += mSyncGroup.size();
                        curPage = curPage % totalPageSize;
                    }
                }

                url2 = url + "&curPage=" + curPage + "&pageSize="
                        + pageSize + "&totalPageSize=" + totalPageSize
                        + "&scheduleType=" + scheduleType;
                return url2;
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
                return true;
            }

            @Override
            public long cacheDataExpiredTime(long cacheStartTime) {
                //随机缓存有效期
                return Utils.getRandomMs(3600, 1800);
            }

            @Override
            public void showPager(int totalPageSize, int curPage, int pageSize,
                                  int totalCount, List list) {

            }
        });

        //控件内部view显示
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
            @Override
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                // Only the master derives pageSize from the grid size; the other screens keep the
                // pageSize they already have.
                if (isMaster) {
                    pageSize = mNumCol * mNumRow;
                }
                mCustomGridView.setNumColRow(mNumCol, mNumRow);
            }

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View convertView, ViewGroup parent, int gridPosition) {
                ViewHolder mHolder;
                // The holder and all size settings are applied only when a cell is first inflated;
                // a recycled cell keeps them and only gets new text.
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheduleview_style_e_item, null);
                    mHolder.col_kept_item = (TextView) convertView.findViewById(R.id.col_kept_item);
                    mHolder.col_expert_item = (TextView) convertView.findViewById(R.id.col_expert_item);
                    mHolder.col_title_item = (TextView) convertView.findViewById(R.id.col_title_item);
                    mHolder.col_detail_item = (TextView) convertView.findViewById(R.id.col_detail_item);
                    if (!isShowTitle) {
                        mHolder.col_title_item.setVisibility(GONE);
                    }
                    // A fontsize below 10 keeps the text sizes and widths set in the layout.
                    if (fontsize >= 10) {      //字号从设置中获取
                        mHolder.col_kept_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                        mHolder.col_expert_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                        mHolder.col_title_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                        mHolder.col_detail_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                        //设置字号同时放大view，免得字号太大时显示不全：
                        setViewLayoutWidthHeight(mHolder.col_kept_item, fontsize6, LayoutParams.MATCH_PARENT);
                        setViewLayoutWidthHeight(mHolder.col_expert_item, fontsize6, LayoutParams.MATCH_PARENT);
                        setViewLayoutWidthHeight(mHolder.col_title_item, fontsize6, LayoutParams.MATCH_PARENT);
                    }

                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                //从自定义列表获取数据源
                Doctor doct = (Doctor) mCustomGridView.getAdapter().getItem(position);
                // A null item hides the cell with INVISIBLE, which keeps its space, so the rest of
                // the grid does not shift.
                if (doct != null) {
                    mHolder.col_kept_item.setText(doct.getDepartmentName());
                    mHolder.col_expert_item.setText(doct.getDoctorName());
                    mHolder.col_title_item.setText(doct.getDoctorTitle());
                    mHolder.col_detail_item.setText(doct.getWorkSessionName());
                    convertView.setVisibility(VISIBLE);
                } else {
                    convertView.setVisibility(INVISIBLE);
                }
                return convertView;
            }
        });

        //本身的view
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(lparams);

        this.addView(mView);
    }

    /**
     * Holds one cell's four text views so a recycled cell does not look them up again.
     */
    private class ViewHolder {
        TextView col_kept_item;
        TextView col_expert_item;
        TextView col_title_item;
        TextView col_detail_item;
    }


    /**
     * setTextSize(float) is in sp. A width of 0 with weight 1 splits ll_title evenly among the
     * columns, and each cell gets a 6 dp margin on both sides.
     */
    private LinearLayout getTitleCellView(int fontSize, int width, int height) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mView = (LinearLayout) mInflater.inflate(R.layout.scheduleview_style_e_title, null);
        TextView tv_col_expert = (TextView) mView.findViewById(R.id.col_expert);
        TextView tv_col_title = (TextView) mView.findViewById(R.id.col_title);
        TextView tv_col_dept = (TextView) mView.findViewById(R.id.col_kept);
        TextView col_detail = (TextView) mView.findViewById(R.id.col_detail);
        tv_col_expert.setTextSize(fontSize);
        tv_col_title.setTextSize(fontSize);
        if (!isShowTitle) {
            tv_col_title.setVisibility(GONE);
        }
        tv_col_dept.setTextSize(fontSize);
        col_detail.setTextSize(fontSize);
        setViewLayoutWidthHeight(tv_col_dept, width, height);
        setViewLayoutWidthHeight(tv_col_expert, width, height);
        setViewLayoutWidthHeight(tv_col_title, width, height);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        float margin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());   //标题两边留边距
        lp.setMargins((int) margin, 0, (int) margin, 0);
        mView.setLayoutParams(lp);
        return mView;
    }


    /**
     * The view must already have layout params, which views inflated inside a layout do; both
     * sizes are overwritten.
     */
    private void setViewLayoutWidthHeight(View v, int width, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
    }


    @Override
    public void play() {
        state = State.PLAYING;
        mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
        mAsyncTaskSyncGroup.execute();

    }

    /**
     * Only the state changes here; stop does not touch the grid or the sync task.
     */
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
        draw(tempC);
    }


    @Override
    public void AsyncTaskSyncGroupCompleted(boolean isSyncSuccess) {

        //如果这里得到的同步是成功的，那么进行网络传输同步
        if (isSyncSuccess) {
            //如果这里的同步组不为空，并且组员在两个以上，就进行UDPSocket同步
            if (mSyncGroup != null && mSyncGroup.size() > 1 && !isMaster) {
                //如果是从机则接受广播
                mCustomGridView.setIsTurnPage(false);
                startUdpReceive();
            } else {
                //如果是主机则发送同步信息
                if (isMaster) {
                    if (mSyncGroup != null && mSyncGroup.size() > 1) {
                        sendUdpSync(true, "I'm testing!");
                        sendGetDataMsg(1000 * 20, 1);
                    } else {
                        sendGetDataMsg(1000, 1);
                    }
                }
            }
        }
    }

    @Override
    public void sendGetDataMsg(long interval, int what){
        if(mCustomGridView!=null) {
            mCustomGridView.sendGetDataMsg(interval);
            if(!isMaster && mCustomGridView.getmPageSize() < (numCol * numRow)){
                mCustomGridView.setNumColRow(numCol, numRow);
            }
        }
    }


}
