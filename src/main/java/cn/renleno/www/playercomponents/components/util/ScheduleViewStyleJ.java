/*
 * Shows a paged table of doctor schedules. setElement reads layout and font options from the
 * element data, builds mCols side-by-side columns (each with a header and a list area mRows high),
 * then posts a delayed fetch to mHandler. The fetch callback stores the downloaded doctor list,
 * resets the mPosition cursor and posts a page message. Each page message re-arms itself after
 * mNextPageTime and calls nextPage, which fills the columns from the cursor onward. When the list
 * is used up or empty, nextPage cancels the page timer and posts a new fetch, so fetching and
 * paging alternate on mHandler until release clears its queue.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.medical.schedule.stylej.DoctorBeanJ;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

@SuppressLint("ViewConstructor")
public class ScheduleViewStyleJ extends ScheduleView {

    /**
     * Hash that came with the last accepted doctor list; a reply carrying the same value keeps the
     * current list instead of replacing it.
     */
    private String mMd5;

    /**
     * 向mHandler发送 获取科室的医生排班数据 消息的code
     */
    private final int GET_DOCTOR_DATA_CODE = 18;

    /**
     * 向mHandler发送 进行下一页内容排版的消息的code
     */
    private final int NEXT_PAGE_CODE = 33;

    /**
     * Context used for every inflation and for the views built in initView.
     */
    private Context mContext;

    /**
     * Set by play, pause and stop; the paging cycle on mHandler does not read it.
     */
    private cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;

    /**
     * 主线程消息队列
     */
    private Handler mHandler;

    /**
     * 医生排班数据的接口地址
     */
    private String mDoctorUrl;

    /**
     * LinearLayout数组，该数组长度为列数。代表每一列的内容容器。每个容器都是竖直排列的
     */
    private List<LinearLayout> mLLContentList = new ArrayList<>();

    /**
     * 代表排班控件的内容容器，该容器横向排列。多个表格就是往该容器里添加列数个LinearLayout对象
     */
    private LinearLayout mLLContent;

    /**
     * 排班表格的列数
     */
    private int mCols = 2;

    /**
     * 排班表格的每一列的行数
     */
    private int mRows = 5;

    /**
     * 表格之间的间隔
     */
    private int mTableSpace = 10;

    /**
     * 排班表格的每一行奇数行的背景颜色
     */
    private String mSingleRowColor = "#FFEBEE";

    /**
     * 排班表格的每一行偶数行的背景颜色
     */
    private String mDoubleRowColor = "#FFFFFF";

    /**
     * 表头中文字号
     */
    private int mHeadChineseFontSize = 30;

    /**
     * 表头英文字号
     */
    private int mHeadEnglishFontSize = 20;

    /**
     * 科室名称字号
     */
    private int mDeptFontSize = 30;

    /**
     * 医生姓名字号
     */
    private int mDoctorFontSize = 30;

    /**
     * 医生职称字号
     */
    private int mDoctorTitleFontSize = 20;

    /**
     * 剩余号源字号
     */
    private int mResidualFontSize = 20;

    /**
     * 剩余号源数值的字体颜色，-1 表示使用布局中的默认颜色
     */
    private int mResidualValueFontColor = -1;

    /**
     * 科室名称的显示方式：multiLine、singleLineTruncate、singleLineMarquee
     */
    private String mDeptNameTextLine;

    /**
     * Doctors in display order from the last fetch whose hash differed. It is null until the first
     * successful fetch, and nextPage treats null or empty as nothing to show.
     */
    private List<DoctorBeanJ> mDoctorList;

    /**
     * 用于记录播放的排班数据的位置。该值是播放排班数据时用的游标，渲染下一页时应该从
     * mDoctorList中取position之后位置开始的数据，这样可以保证排班不依赖于服务器数据就能不
     * 中断的一直播放，并且下一页排班总是记录上页排班数据的最后位置，能够完整的播放所有
     * 排班数据。
     */
    private int mPosition = -1;

    /**
     * 排班的渲染频率
     */
    private long mNextPageTime = 1 * 60 * 1000;

    /**
     * Set once release() has run; later messages are ignored.
     */
    private boolean mReleased;

    /**
     * 医生排班数据拉取 回调对象
     */
    private SimpleCallBack<List<DoctorBeanJ>> mDoctorSimpleCallBack = new SimpleCallBack<List<DoctorBeanJ>>() {

        // On a failed request the old list is kept. The cursor returns to the start and a page is
        // posted, which replays the cached list or, with no list yet, makes nextPage schedule
        // another fetch after mNextPageTime.
        @Override
        public void onFailure(Request request, Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            mPosition = -1;
            mHandler.sendEmptyMessage(NEXT_PAGE_CODE);
        }

        // Every reply rewinds the cursor to -1 so the next page starts at the first doctor,
        // whether or not the list itself was replaced.
        @Override
        public void onSuccess(Request request, Response response, List<DoctorBeanJ> doctorBeanJS, String md5) {
            mPosition = -1;
            // The list is replaced only when no hash is stored yet or the new hash differs; an
            // identical hash leaves the previous list in place.
            if (TextUtils.isEmpty(mMd5) || !mMd5.equals(md5)) {
                // 更新数据
                mDoctorList = doctorBeanJS;
                mMd5 = md5;
            }
            mHandler.sendEmptyMessage(NEXT_PAGE_CODE);
        }

        // Handled like onFailure: logs, rewinds the cursor and posts a page.
        @Override
        public void onError(Response response, int code, Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            mPosition = -1;
            mHandler.sendEmptyMessage(NEXT_PAGE_CODE);
        }
    };

    /**
     * Only sets up the message handler; no view is built and no fetch starts until setElement
     * runs.
     */
    public ScheduleViewStyleJ(Context context, String screenSplitLayoutStyle) {
        super(context, screenSplitLayoutStyle);
        mContext = context;

        // Handler(Callback) binds to the looper of the constructing thread, so fetch requests and
        // page rendering run on that thread in message order.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // After release, late messages, such as a page posted by a fetch callback that was
                // already in flight, are dropped here.
                if (mReleased) {
                    return false;
                }
                switch (msg.what) {
                    case GET_DOCTOR_DATA_CODE:
                        // 获取科室排班数据
                        OkHttpHelper.getInstance().get(mDoctorUrl, mDoctorSimpleCallBack);
                        break;
                    // Any pending page message is cancelled before one is scheduled mNextPageTime
                    // ahead, so at most one page timer is queued; nextPage may then cancel it
                    // again when the data runs out.
                    case NEXT_PAGE_CODE: {
                        // 渲染下一页内容
                        mHandler.removeMessages(NEXT_PAGE_CODE);
                        mHandler.sendEmptyMessageDelayed(NEXT_PAGE_CODE, mNextPageTime);
                        nextPage();
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Each option is parsed on its own. A missing or malformed value throws inside its try and
     * leaves the field at its default, so one bad key does not affect the others. The views are
     * built from mRows and mCols as read here.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            mRows = Integer.parseInt(element.getElementData().get("rows"));
        } catch (Exception ex) {
        }

        try {
            mCols = Integer.parseInt(element.getElementData().get("cols"));
        } catch (Exception ex) {
        }

        try {
            // The interval is given in seconds: "30" gives 30 * 1000 = 30000 ms between pages.
            mNextPageTime = Integer.parseInt(element.getElementData().get("interval")) * 1000;
        } catch (Exception ex) {
        }

        try {
            if (!TextUtils.isEmpty(element.getElementData().get("expertBackgroundColor")))
                mSingleRowColor = element.getElementData().get("expertBackgroundColor");
        } catch (Exception ex) {
        }

        try {
            if (!TextUtils.isEmpty(element.getElementData().get("expertBackgroundColorS")))
                mDoubleRowColor = element.getElementData().get("expertBackgroundColorS");
        } catch (Exception ex) {
        }

        try {
            mHeadChineseFontSize = Integer.parseInt(element.getElementData().get("headChineseFontSizeStyleJ"));
        } catch (Exception ex) {
        }

        try {
            mHeadEnglishFontSize = Integer.parseInt(element.getElementData().get("headEnglishFontSizeStyleJ"));
        } catch (Exception ex) {
        }

        try {
            mDeptFontSize = Integer.parseInt(element.getElementData().get("deptFontSizeStyleJ"));
        } catch (Exception ex) {
        }

        try {
            mDoctorFontSize = Integer.parseInt(element.getElementData().get("doctorFontSizeStyleJ"));
        } catch (Exception ex) {
        }

        try {
            mDoctorTitleFontSize = Integer.parseInt(element.getElementData().get("doctorTitleFontSizeStyleJ"));
        } catch (Exception ex) {
        }

        try {
            mResidualFontSize = Integer.parseInt(element.getElementData().get("residualFontSizeStyleJ"));
        } catch (Exception ex) {
        }

        try {
            // Stays at -1 when the key is missing or is not a color Color.parseColor accepts,
            // which makes getScheduleItemView keep the layout's own color.
            mResidualValueFontColor = Color.parseColor(element.getElementData().get("residualValueFontColorStyleJ"));
        } catch (Exception ex) {
        }

        try {
            mDeptNameTextLine = element.getElementData().get("deptNameTextLineStyleJ");
            // An empty or missing value falls back to a scrolling single line.
            if (TextUtils.isEmpty(mDeptNameTextLine)) {
                mDeptNameTextLine = "singleLineMarquee";
            }
        } catch (Exception ex) {
        }

        // The URL must be set before initView, because initView ends by queuing the first fetch.
        initUrl();
        initView();
    }

    private void initUrl() {
        // The schedule URL is the data provider's host followed by a fixed path and query.
        String mHttpHost = DataProviderUtil.getInstance().getDataProvider().getHttpHostNotWait();
        mDoctorUrl = mHttpHost + "/sw.aspx?responderId=Scheme" + "&action=GetScheme";
    }

    /**
     * 生成排班表格，该方法里生成了 mCols 个 LinearLayout对象，这些LinearLayout 的weight 属性 平均分配宽度。
     * 每个LinearLayout中先添加表头，再添加一个权重总和为 mRows 的竖直容器，用于显示每个医生的排班信息。
     */
    @SuppressLint("InflateParams")
    private void initView() {
        // Inflated without a parent; explicit layout params are set before the root is added to
        // this view.
        View mRootView = LayoutInflater.from(mContext).inflate(R.layout.scheduleview_style_j, null);
        mLLContent = (LinearLayout) mRootView.findViewById(R.id.schedule_style_j_content);

        for (int i = 0; i < mCols; ++i) {

            LinearLayout mLLCol = new LinearLayout(mContext);

            // Width 0 with weight 1 gives every column an equal share of the width; -1 is
            // MATCH_PARENT for the height.
            LinearLayout.LayoutParams mLPCol = new LinearLayout.LayoutParams(0, -1);
            mLPCol.weight = 1;
            mLLCol.setLayoutParams(mLPCol);
            mLLCol.setOrientation(LinearLayout.VERTICAL);

            // 获得标题
            View mTitleView = LayoutInflater.from(mContext).inflate(R.layout.scheduleview_style_j_item_title, null);
            ((TextView) mTitleView.findViewById(R.id.tv_title_dept)).setTextSize(mHeadChineseFontSize);
            ((TextView) mTitleView.findViewById(R.id.tv_title_dept_en)).setTextSize(mHeadEnglishFontSize);
            ((TextView) mTitleView.findViewById(R.id.tv_title_expert)).setTextSize(mHeadChineseFontSize);
            ((TextView) mTitleView.findViewById(R.id.tv_title_expert_en)).setTextSize(mHeadEnglishFontSize);
            ((TextView) mTitleView.findViewById(R.id.tv_title_number_source)).setTextSize(mHeadChineseFontSize);
            ((TextView) mTitleView.findViewById(R.id.tv_title_number_source_en)).setTextSize(mHeadEnglishFontSize);
            // Full width (-1, MATCH_PARENT) and wrap-content height (-2), so the header takes only
            // the space it needs and the list area below gets the rest.
            mTitleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            mLLCol.addView(mTitleView);

            LinearLayout mLLItems = new LinearLayout(mContext);
            mLLItems.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            mLLItems.setOrientation(LinearLayout.VERTICAL);
            // A weight sum of mRows, with each row view at weight 1, makes every row 1/mRows of
            // the area, so a column with fewer doctors leaves the rest blank instead of stretching
            // its rows.
            mLLItems.setWeightSum(mRows);
            // Kept in column order; nextPage fills these containers left to right.
            mLLContentList.add(mLLItems);
            mLLCol.addView(mLLItems);
            mLLContent.addView(mLLCol);

            // A spacer of mTableSpace pixels goes only between columns, not after the last one:
            // with 2 columns there is one spacer.
            if (i != mCols - 1) {
                View mSpace = new View(mContext);
                mSpace.setLayoutParams(new LinearLayout.LayoutParams(mTableSpace, -1));
                mLLContent.addView(mSpace);
            }
        }

        mRootView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        addView(mRootView);

        initData();
    }

    private void initData() {
        //延迟500ms发送获取排版数据的消息
        mHandler.sendEmptyMessageDelayed(GET_DOCTOR_DATA_CODE, 500);
    }

    /**
     * 进入下一页的内容排版
     */
    private void nextPage() {
        // When nothing is left to show, the pending page timer is cancelled and a fetch is sent,
        // right away after the last page or after mNextPageTime when there is no data. Every
        // fetch callback resets the cursor and posts a page, so the next page starts again from
        // the first doctor.
        if (mDoctorList == null || mDoctorList.size() == 0 || mDoctorList.size() == mPosition + 1) {
            mHandler.removeMessages(NEXT_PAGE_CODE);
            if (mDoctorList == null || mDoctorList.size() == 0) {
                mHandler.sendEmptyMessageDelayed(GET_DOCTOR_DATA_CODE, mNextPageTime);
            } else {
                mHandler.sendEmptyMessage(GET_DOCTOR_DATA_CODE);
            }
            return;
        }
        DoctorBeanJ mDoctorBeanJ;
        String mDeptName = null;
        // Each column is cleared and refilled from the cursor. A column stops at mRows rows, at
        // the end of the list, or at the first doctor of another department, so a department never
        // shares a column. Example with mRows 5, mCols 2 and departments A, A, A, B: the first
        // column shows three A rows, the second shows one B row, and mPosition ends at 3. The next
        // call sees size 4 == 3 + 1 and fetches again.
        for (LinearLayout linearLayout : mLLContentList) {
            linearLayout.removeAllViews();
            for (int i = 0; i < mRows; ++i) {
                // Once the list runs out, the remaining columns are cleared and left empty.
                if (mPosition + 1 == mDoctorList.size()) {
                    break;
                }
                mDoctorBeanJ = mDoctorList.get(mPosition + 1);
                // 每一列只显示同一科室的医生
                if (i == 0) {
                    mDeptName = mDoctorBeanJ.getDepartment_name();
                } else if (!mDeptName.equals(mDoctorBeanJ.getDepartment_name())){
                    break;
                }
                // The cursor moves only when a doctor is placed, so the doctor that ended a column
                // by a change of department starts the next column or page.
                ++mPosition;
                // Row colors alternate from the top of each column: i = 0, 2, 4 take
                // mSingleRowColor and i = 1, 3 take mDoubleRowColor.
                linearLayout.addView(getScheduleItemView(mDoctorBeanJ, i % 2 == 0 ? mSingleRowColor : mDoubleRowColor));
            }
        }
    }

    @SuppressLint("InflateParams")
    private View getScheduleItemView(DoctorBeanJ doctorBean, String color){

        View view = LayoutInflater.from(mContext).inflate(R.layout.scheduleview_style_j_item, null);
        TextView tvDepartment = (TextView) view.findViewById(R.id.tv_department);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvDoctorTitle = (TextView) view.findViewById(R.id.tv_doctor_title);
        TextView tvMorning = (TextView) view.findViewById(R.id.tv_morning);
        TextView tvMorningHint = (TextView) view.findViewById(R.id.tv_morning_hint);
        TextView tvAfternoon = (TextView) view.findViewById(R.id.tv_afternoon);
        TextView tvAfternoonHint = (TextView) view.findViewById(R.id.tv_afternoon_hint);
        tvDepartment.setText(doctorBean.getDepartment_name());
        tvDepartment.setTextSize(mDeptFontSize);
        tvName.setText(doctorBean.getDoctorName());
        tvName.setTextSize(mDoctorFontSize);
        tvDoctorTitle.setText(doctorBean.getLevel_name());
        tvDoctorTitle.setTextSize(mDoctorTitleFontSize);
        tvMorning.setText(doctorBean.getResourceAmount1());
        tvMorning.setTextSize(mResidualFontSize);
        tvAfternoon.setText(doctorBean.getResourceAmount2());
        tvAfternoon.setTextSize(mResidualFontSize);
        tvMorningHint.setTextSize(mResidualFontSize);
        tvAfternoonHint.setTextSize(mResidualFontSize);
        if (mResidualValueFontColor != -1) {
            tvMorning.setTextColor(mResidualValueFontColor);
            tvAfternoon.setTextColor(mResidualValueFontColor);
        }
        // An unparsable color is logged, and the row keeps the layout's background.
        try {
            view.setBackgroundColor(Color.parseColor(color));
        } catch (IllegalArgumentException ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        // multiLine and any unrecognized value keep the layout's own line mode. A marquee scrolls
        // only while the view is selected, hence setSelected(true), and a limit of -1 repeats it
        // forever.
        if (!"multiLine".equalsIgnoreCase(mDeptNameTextLine)) {
            if ("singleLineTruncate".equalsIgnoreCase(mDeptNameTextLine)) {
                tvDepartment.setSingleLine();
                tvDepartment.setEllipsize(TextUtils.TruncateAt.END);
            } else if ("singleLineMarquee".equalsIgnoreCase(mDeptNameTextLine)) {
                tvDepartment.setSingleLine();
                tvDepartment.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvDepartment.setMarqueeRepeatLimit(-1);
                tvDepartment.setSelected(true);
            }
        }
        // Height 0 with weight 1 takes one share of the mRows weight sum set in initView.
        LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(
                -1, 0);
        temp.weight = 1;
        view.setLayoutParams(temp);
        return view;
    }

    /**
     * Left empty; data loading here is driven by mHandler messages.
     */
    @Override
    public void sendGetDataMsg(long time, int code) {
    }

    @Override
    public void AsyncTaskSyncGroupCompleted(boolean completed) {
    }

    /**
     * play, pause and stop only record the state; paging and fetching continue on mHandler
     * regardless.
     */
    @Override
    public void play() {
        state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
    }

    @Override
    public void pause() {
        state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
    }

    @Override
    public void stop() {
        state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }

    /**
     * The flag makes the handler ignore anything still arriving, and clearing the queue drops
     * pending page and fetch messages. A request already sent can still complete, but the page it
     * posts is ignored.
     */
    @Override
    public void release() {
        super.release();
        mReleased = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        draw(tempC);
    }
}
