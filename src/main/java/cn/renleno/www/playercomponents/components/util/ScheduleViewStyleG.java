/*
 * Shows a hospital department schedule as a paged list, one row per department with a morning and
 * an afternoon time section and the doctors in each. setElement reads the element's settings and
 * then calls initView, which inflates the layout and wires two callbacks into the CustomGridView:
 * one builds page URLs and applies the parsed DoctorScheduleModel1, the other binds each
 * department row. play first fetches the sync group, and AsyncTaskSyncGroupCompleted then decides
 * whether this unit pages by itself or waits for UDP sync. curPage, totalPageSize and pageSize are
 * shared between the paging callback, the tip label and the inherited sync logic.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.shedule.styleg.Dept;
import cn.renleno.www.models.medical.shedule.stylebc.Doct;
import cn.renleno.www.models.medical.shedule.styleg.DoctorScheduleModel1;
import cn.renleno.www.models.medical.shedule.styleg.TimeSection;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ScheduleViewStyleG extends ScheduleView {
    /**
     * Set by play, stop and pause; none of the shown methods reads it.
     */
    State state = State.NONE;
    private CustomGridView<Dept, DoctorScheduleModel1> mCustomGridView;
    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    private TextView scheduleTip;

    private String url;
    /**
     * Page interval in milliseconds; the grid receives it divided by 1000, so the 10000 default
     * gives 10 seconds per page.
     */
    private int timeout = 10000;

    /**
     * True when the "Expert" setting parses as true, or when docType names expert doctors and does
     * not contain "All"; sent to the server as the Expert query parameter.
     */
    private boolean isExpert = false;

    private int item_width = 20;
    private int item_height = 20;
    private int img_width = 10;
    private int img_height = 10;
    private int dgvp_col_count = 2;
    private int dgvp_row_count = 3;
    private int dgvp_grip_gap = 12;
    private int fontsize=20;
    private int mNumCol = 0;// 渲染的列数
    private int mNumRow = 0;// 渲染的行数
    private Context mContext;

    /**
     * Vertical orientation so that the single inflated schedule view fills the component from the
     * top.
     */
    public ScheduleViewStyleG(Context context, String style) {
        super(context, style);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setElement(Element e) {
        // Any failure while reading settings or building views is logged, and the component stays
        // without a grid.
        try {
            super.setElement(e);
            final ElementData elementData = e.getElementData();

            try {
                // Boolean.parseBoolean returns false for null or any text other than "true" in any
                // case, so a missing setting leaves the flag false.
                isExpert = Boolean.parseBoolean(elementData.get("Expert"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            if (docType!=null&&docType.contains("ExpertDoctor")&&!docType.contains("All")){
                isExpert=true;
            }
            try {
                fontsize = Integer.parseInt(elementData.get("fontsize"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            // Font sizes below 10 are raised to 10; the page tip uses 1.2 times this size, so 10
            // gives 12sp.
            if (fontsize<10){
                fontsize=10;
            }
            url = elementData.get("url");
            // An empty value or the literal text "null" turns off remote loading by storing a null
            // url.
            if ((TextUtils.isEmpty(url)) || (url.equalsIgnoreCase("null"))) {
                url = null;
            } else {
                // The base url gets the style, device id and expert flag appended, e.g.
                // "...&action=<style>&DeviceId=<id>&Expert=false"; getUrl later adds the paging
                // parameters.
                url = url.trim()+"&action="+mStyle+"&DeviceId="+e.getDataProvider().getDeviceId()+"&Expert="+(isExpert?"true":"false");
            }
            try {
                // "interval" is given in seconds, so "15" makes timeout 15000 ms; a missing or bad
                // value keeps 10000.
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                mNumCol = Integer.parseInt(elementData.get("cols"));
                // Zero or negative counts are stored as 0; a parse failure leaves the previous
                // value.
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

            // Must run after all settings are read, because initView and its callbacks use
            // fontsize, timeout and mNumRow.
            initView(e);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }

    }

    private void initView(Element e) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.scheduleview_style_d, null);
        mProgressbar = (ProgressBar) mView
                .findViewById(R.id.schedule_style_d_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.schedule_style_d_tvNoData);

        scheduleTip = (TextView) mView.findViewById(R.id.schedule_style_tip);
        // The tip shows the "page/total" text and is hidden when hidePageNum is set.
        scheduleTip.setVisibility(View.VISIBLE);
        scheduleTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize * 1.2F);
        if (hidePageNum){
            scheduleTip.setVisibility(View.GONE);
        }
        mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_docts);
        // The grid calls getUrl to build each request, fromJsonString to parse it, and goToUpData
        // to apply the result; a false return means the views were not changed.
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<DoctorScheduleModel1>() {

            @Override
            public boolean goToUpData(DoctorScheduleModel1 bean, boolean isSameData) {

                try {
                    //首先判断返回的数据
                    if (!DoctorScheduleModel1.Tag.equalsIgnoreCase(bean.getCheckCode())) {//非期望返回的数据
                        return false;
                    }
                    curPage = (bean.getCurPage());
                    int mgSize = 1;
                    if (mSyncGroup != null) {
                        mgSize = mSyncGroup.size();
                    }
                    // A total of 0 is stored as 1 so the modulo in getUrl never divides by zero.
                    if(bean.getTotalPage() == 0){
                        bean.setTotalPage(1);
                    }

                    totalPageSize =( bean.getTotalPage());
                    List<Dept> data = bean.getDeptList();
                    String pageInfo = "当前页:" + (curPage + 1) + "   每页大小:" + pageSize + "   总页数:" + totalPageSize;
                    // curPage counts from 0, so curPage 0 with 4 pages shows "1/4".
                    scheduleTip.setText((curPage + 1) + "/" + totalPageSize);
                    if (data != null) {
                        bean.init();
                        // The sync message goes out before the same-data check, so group members
                        // are notified even when the page content is unchanged.
                        sendUdpSync(false, null);

                        // Unchanged data returns false and leaves the progress bar, no-data label
                        // and grid as they are.
                        if (isSameData) return false;

                        if (mProgressbar != null) {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        // An empty department list shows the no-data label; any other size hides
                        // it.
                        if (data.size() <= 0 && mTvNoData != null) {
                            mTvNoData.setVisibility(View.VISIBLE);
                        } else {
                            mTvNoData.setVisibility(View.GONE);
                        }
                        if (mCustomGridView != null) {
                            mCustomGridView.setData(data);
                        }
                    } else {
                        // A response without a department list counts as not applied.
                        return false;
                    }
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                    return false;
                }
                // Reached only when a new department list was handed to the grid.
                return true;

            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list) {

            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public String getUrl() {
                // Each call moves curPage forward and wraps it by totalPageSize, then puts page,
                // page size and schedule type into the URL.
                String suburl=null;
                if(mSyncGroup == null||mSyncGroup.size()==0){
                    // Without a sync group the step is 1: curPage 2 with 3 pages becomes 3 % 3 =
                    // 0, so paging wraps to the first page.
                    curPage +=1;
                    curPage = curPage%totalPageSize;
                    suburl= url + "&curPage=" + curPage + "&pageSize=" + pageSize + "&scheduleType=" + scheduleType;
                }else {
                    // A non-master in a group of two or more steps by its syncNO; any other unit
                    // steps by the group size, e.g. a group of 3 moves curPage 0 to 3, wrapped by
                    // totalPageSize.
                    if(!isMaster&&mSyncGroup.size()>1){
                        curPage +=syncNO;
                        curPage = curPage%totalPageSize;
                    }else {
                        curPage += mSyncGroup.size();
                        curPage = curPage%totalPageSize;
                    }
                    suburl = url + "&curPage=" + curPage + "&pageSize=" + pageSize + "&scheduleType=" + scheduleType;
                }
                return suburl;
            }

            @Override
            public DoctorScheduleModel1 fromJsonString(Gson gson, String jsonString) {
                DoctorScheduleModel1 bean = null;
                try {
                    // Parse errors are swallowed and null is returned, which goToUpData then
                    // rejects.
                    bean = gson.fromJson(jsonString, new TypeToken<DoctorScheduleModel1>() {
                    }.getType());
                } catch (Exception e) {
                }
                return bean;
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long lastDataTime) {
                return Utils.getRandomMs(60,10);
            }

            @Override
            public void noticeHeadquarterToUpdate() {

            }
        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public View onCreateBindViewHolder(CustomGridView customGridView, int position, View convertView, ViewGroup parent, int realPosition) {
                ViewHolder mHolder;
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheduleview_style_g_item,
                            null);
                    mHolder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
                    mHolder.tv_am = (TextView) convertView.findViewById(R.id.tv_am);
                    mHolder.tv_pm = (TextView) convertView.findViewById(R.id.tv_pm);
                    mHolder.tv_am_doctor = (TextView) convertView.findViewById(R.id.tv_am_doctor);
                    mHolder.tv_pm_doctor = (TextView) convertView.findViewById(R.id.tv_pm_doctor);

                    mHolder.tv_dept.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    mHolder.tv_am.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    mHolder.tv_pm.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    mHolder.tv_am_doctor.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    mHolder.tv_pm_doctor.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);

                    // 按固定字数确定科室、上午、下午列的宽度
                    ViewGroup.LayoutParams lp=mHolder.tv_dept.getLayoutParams();
                    // Widths are measured after setTextSize, so they scale with fontsize: five
                    // characters for the department column, three for each time column.
                    lp.width= Utils.getTextViewWidthByContent(mHolder.tv_dept,"我我我我我");
                    mHolder.tv_dept.setLayoutParams(lp);

                    lp=mHolder.tv_am.getLayoutParams();
                    lp.width=Utils.getTextViewWidthByContent(mHolder.tv_am,"我我我");
                    mHolder.tv_am.setLayoutParams(lp);

                    lp=mHolder.tv_pm.getLayoutParams();
                    lp.width=Utils.getTextViewWidthByContent(mHolder.tv_pm,"我我我");
                    mHolder.tv_pm.setLayoutParams(lp);

                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }

                // Even and odd positions get two different background colors on the department
                // cell.
                if (position % 2 == 0) {
                    mHolder.tv_dept.setBackgroundColor(Color.parseColor("#9ED3D7"));
                } else {
                    mHolder.tv_dept.setBackgroundColor(Color.parseColor("#BBFCBC"));
                }
                // A null item hides the row with INVISIBLE, which keeps its space in the grid.
                Dept dept = (Dept) customGridView.getAdapter().getItem(position);
                if (dept != null) {

                    List<TimeSection> timeSections = dept.getTimeSections();
                    // 科室名称
                    mHolder.tv_dept.setText(dept.getDeptName());
                    // 上午时间段
                    if (timeSections != null && timeSections.size() > 0) {
                        // The first time section fills the morning columns; without one both
                        // morning fields are cleared.
                        mHolder.tv_am.setText(timeSections.get(0).getName());
                        List<Doct> amDocts = timeSections.get(0).getDoctList();
                        String amDoctors = "";

                        if (amDocts != null) {
                            for (Doct doct : amDocts) {
                                if (doct != null) {

                                    // Each morning doctor adds its name and a bracketed title when
                                    // present, then two spaces, e.g. "Name(Title)  "; an empty
                                    // name still adds its title.
                                    amDoctors += (!TextUtils
                                            .isEmpty(doct.getDoctorName()) ? doct
                                            .getDoctorName() : "")
                                            + ((!TextUtils.isEmpty(doct
                                            .getDoctorTitle())) ? ("("
                                            + doct.getDoctorTitle() + ")") : "")
                                            + "  ";
                                }

                            }
                        }
                        // trim removes the trailing two spaces left by the last doctor.
                        mHolder.tv_am_doctor.setText(amDoctors.trim());
                    } else {
                        mHolder.tv_am.setText("");
                        mHolder.tv_am_doctor.setText("");
                    }
                    // 下午时间段
                    if (timeSections != null && timeSections.size() > 1) {
                        // The second time section fills the afternoon columns; fewer than two
                        // sections clears them.
                        mHolder.tv_pm.setText(timeSections.get(1).getName());
                        List<Doct> pmDocts = timeSections.get(1).getDoctList();
                        String pmDoctors = "";
                        if (pmDocts != null) {
                            for (Doct doct : pmDocts) {
                                // Afternoon doctors with an empty name are skipped entirely, and
                                // names are trimmed before the title is added.
                                if (doct != null
                                        && !TextUtils.isEmpty(doct
                                        .getDoctorName())) {
                                    pmDoctors += doct.getDoctorName().trim()
                                            + ((!TextUtils.isEmpty(doct
                                            .getDoctorTitle())) ? ("("
                                            + doct.getDoctorTitle() + ")") : "")
                                            + "  ";
                                }
                            }
                        }
                        mHolder.tv_pm_doctor.setText(pmDoctors.trim());
                    } else {
                        mHolder.tv_pm.setText("");
                        mHolder.tv_pm_doctor.setText("");
                    }
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }

            @Override
            public void onInitCustomGridViewParmas(CustomGridView customGridView) {
                // Both single-page and multi-page display times take the interval in seconds.
                customGridView.setOnePageTime(timeout / 1000);
                customGridView.setMutilPageTime(timeout / 1000);
                // One column by mNumRow rows, so pageSize equals the row count and is sent in
                // every page URL.
                customGridView.setNumColRow(1, mNumRow);
                pageSize = mNumRow * 1;
            }
        });
        // Full width with height from content, then added to this vertical layout.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        addView(mView);
    }

    /**
     * Holds the five text views of one row so reused row views skip findViewById.
     */
    private class ViewHolder {
        TextView tv_dept, tv_am, tv_pm, tv_am_doctor, tv_pm_doctor;
    }

    @Override
    public void play() {
        // Data loading does not start here; it begins in AsyncTaskSyncGroupCompleted once the sync
        // group has been fetched.
        state = State.PLAYING;
        mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
        mAsyncTaskSyncGroup.execute();//获取同步组
    }

    @Override
    public void stop() {
        // Only the state field changes; the grid's scheduled requests are not touched here.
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
        // Draws this view and its children onto the given canvas.
        draw(tempC);
    }

    @Override
    public void sendGetDataMsg(long time, int what) {
        if (mCustomGridView != null) {
            // Passes only the delay to the grid; the what argument is not used.
            mCustomGridView.sendGetDataMsg(time);//开始获取数据

            // A non-master whose grid page holds fewer than numCol * numRow items resizes it to
            // one column of that many rows.
            if (!isMaster && mCustomGridView.getmPageSize() < numCol * numRow) {
                mCustomGridView.setNumColRow(1, numCol * numRow);//从站重新设置显示条数
            }
        }
    }

    @Override
    public void AsyncTaskSyncGroupCompleted(boolean result) {
        // A failed sync group fetch starts nothing; a non-master whose group has one member or
        // none takes neither branch either.
        if (result) {//获取到同步组了
            if (mSyncGroup != null && mSyncGroup.size() > 1 && !isMaster) {
                // A non-master in a group stops turning its own pages and receives pages through
                // UDP.
                mCustomGridView.setIsTurnPage(false);//关闭自动翻页
                startUdpReceive();
            } else if (isMaster) {
                if (mSyncGroup != null && mSyncGroup.size() > 1) {
                    // A master with a group sends a test message and waits 20 seconds before
                    // requesting data; a master alone waits 1 second.
                    sendUdpSync(true, "I'm testing!");//发送udp测试
                    this.sendGetDataMsg(20000, 1);//20秒后开始请求数据
                } else {
                    this.sendGetDataMsg(1000, 1);//1秒后就开始请求数据
                }
            }
        }
    }
}
