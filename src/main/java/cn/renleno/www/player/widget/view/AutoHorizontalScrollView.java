/*
 * Builds a horizontal row of views from a data list and scrolls it automatically a few pixels at a
 * time, pausing at each end, while refetching the data over HTTP on a timer. Data enters through
 * setData, which posts a message to mHandle; the handler rebuilds the children through the
 * view-holder callback and restarts the scroll loop in Runnable r. When r finds the end, it either
 * reposts itself after firstLastPauseTime or starts a fetch whose response is parsed and passed to
 * the refresh callback. afterGetDataWithoutChanged is the shared resume point after failures,
 * unchanged data and declined updates. Views that share a parent Element restart together through
 * an EventBus event. Scrolling and fetching are both scheduled on the one Handler, so detach,
 * clearData and release stop everything by clearing its queue.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自动水平移动ScrollView
 *
 */

public class AutoHorizontalScrollView<T, T2> extends HorizontalScrollView implements IAutoScrollView<T ,T2> {
    public static final String TAG = AutoHorizontalScrollView.class.getSimpleName();
    private BaseAutoScrollView.OnAutoScrollViewCallBack mViewHolder;
    private LinearLayout contentLayout;
    /**
     * Touch-down coordinates, kept so ACTION_MOVE can measure how far the finger has travelled
     * since the press.
     */
    private double x;
    private double y;
    /**
     * Set only by the handler's fetch paths, so onInitAutoScrollViewParmas runs once from there;
     * setOnAutoScrollViewCallBack calls it again independently.
     */
    private boolean isAlreadyInitParmas = false;
    /**
     * True after an offline update message and cleared whenever a real request is issued; while
     * true, reaching the end never schedules an HTTP fetch.
     */
    private boolean noHttp = false;
    private static final int HANDLE_SET_DATA = 1;
    private static final int HANDLE_GET_DATA = 3;
    private static final int UPDATE_WITHOUT_INTERNET = 4;
    private static final long MSG_SET_DATA_DELAY = 0L;
    /**
     * Interval in milliseconds between data requests, measured from lastDataTime, the time of the
     * last successful response.
     */
    private long refreshTime = 20000L;
    /**
     * The Handler is created with the no-argument constructor, so it runs on the looper of the
     * thread that constructs the view; every data change, fetch and scroll step runs there.
     */
    private final Handler mHandle = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_SET_DATA:
                    // The list comes from setData and may be null; refreshData treats null like an
                    // empty list.
                    List<T> data = (List<T>) msg.obj;
                    refreshData(data);
                    break;
                case HANDLE_GET_DATA:
                    // Dropping any other queued fetch first means several scheduling paths can
                    // race without causing duplicate requests.
                    if (mHandle != null) {
                        mHandle.removeMessages(HANDLE_GET_DATA);
                    }
                    if (!isAlreadyInitParmas) {
                        if (mViewHolder != null) {
                            isAlreadyInitParmas = true;
                            mViewHolder.onInitAutoScrollViewParmas(AutoHorizontalScrollView.this);
                        }
                    }
                    getData();
                    break;
                case UPDATE_WITHOUT_INTERNET:
                    if (mHandle != null) {
                        mHandle.removeMessages(UPDATE_WITHOUT_INTERNET);
                    }
                    // Marks offline mode so the end-of-scroll logic in r and
                    // afterGetDataWithoutChanged skip network scheduling.
                    noHttp = true;
                    if (!isAlreadyInitParmas) {
                        if (mViewHolder != null) {
                            isAlreadyInitParmas = true;
                            mViewHolder.onInitAutoScrollViewParmas(AutoHorizontalScrollView.this);
                        }
                    }
                    if (onRefreshDataCallBack != null) {
                        // In offline mode the callback receives an empty string instead of a
                        // response body, so its parser must cope with that input. Updating with
                        // isSameData false forces the update path; if the callback declines or
                        // cannot parse, scrolling simply resumes.
                        T2 t = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), "");
                        if (t != null) {
                            boolean flag = onRefreshDataCallBack.goToUpData(t, false);
                            if (!flag) {
                                afterGetDataWithoutChanged();
                            }
                        }
                        else {
                            afterGetDataWithoutChanged();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * element
     */
    private Element element;

    /**
     * 平行列表的附属父亲
     */
    private Element parentElement;

    /**
     * 水平间距
     */
    private int horizontalSpace = 0;
    /**
     * 垂直间距
     */
    private int verticalSpace = 0;
    /**
     * 首尾停顿时间，单位毫秒
     */
    private long firstLastPauseTime = 3000;
    /**
     * ScrollLoop.keepLoop为循环滚动
     * ScrollLoop.oneTimeAtStartLocation在起始位罝，只循环一次
     * ScrollLoop.oneTimeAtStopLocation在结束位罝，只循环一次
     */
    private BaseAutoScrollView.ScrollLoop scrollLoop = BaseAutoScrollView.ScrollLoop.keepLoop;
    /**
     * 滚动到结束位置的次数
     */
    private int scrollCount = 2;
    /**
     * 起始位罝
     */
    private int startLocation = 0;
    /**
     * 结束位罝
     */
    private int stopLocation = 0;
    /**
     * 是否在滚动
     */
    private boolean isScrolled = true;
    /**
     * 重新附加到窗口时是否恢复滚动
     */
    private boolean resumeScrollOnAttach = false;
    /**
     * 当前滚动的偏移量
     */
    private int currentIndex = 0;
    /**
     * 滚动的加量pixel
     */
    private int stepSize = 1;
    /**
     * 滚动的步进，单位毫秒
     */
    private long stepTime = 5;
    /**
     * 保存当前滚动的偏移量
     */
    private int currentX = -1;

    /**
     * 当前的静态或者动态
     */
    private int type = -1;
    /**
     * 数据源
     */
    private List<T> mDatas = new ArrayList<T>();

    /**
     * Set by onSizeChanged once the view has been laid out; the send methods consult it, but a
     * non-positive delay ends up as zero either way.
     */
    private boolean isAlreadySize = false;

    /**
     * Hash of the last response body, compared with the next one to tell goToUpData whether the
     * data really changed; clearData resets it so the next response counts as new.
     */
    private String md5_old = null;

    /**
     * 刷新数据后是否需要回到起始位罝
     */
    private boolean isRefreshReturnStartPos = true;

    /**
     * True while r is at the end position: the first stall sets it and the next stall jumps back
     * to offset 0.
     */
    private boolean isRight = false;

    /**
     * 是否需要滚动
     */
    private boolean isNeedScrolled = true;
    /**
     * 最后一次数据请求的时间
     */
    private long lastDataTime;

    /**
     * 全文结束滚动时间
     */
    private long endScrollTime;

    /**
     * 初始化
     *
     * @param context context
     */
    public AutoHorizontalScrollView(Context context) {
        this(context, null);
    }

    public AutoHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //初始化线性布局
        contentLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(contentLayout, layoutParams);
    }

    /**
     * 刷新数据
     *
     * @param mDatas 绑定的集合
     */
    private void refreshData(List<T> mDatas) {
        //清空数据
        this.mDatas.clear();
        //添加源数据
        if (mDatas != null && mDatas.size() > 0) {
            this.mDatas.addAll(mDatas);
        }
        //初始化视图
        instanceViews();
    }

    /**
     * Does nothing without a callback or with an empty URL, so no response arrives and nothing
     * reschedules the loop. The view itself is passed as the request owner, the same object
     * clearData gives to OkHttpHelper.cancelCall.
     */
    private synchronized void getData() {
        try {
            if (onRefreshDataCallBack != null) {
                String url = onRefreshDataCallBack.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                if (callback != null) {
                    noHttp = false;
                    OkHttpHelper.getInstance().get(url, this, callback);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }


    /**
     * 初始化视图
     */
    private void instanceViews() {
        //清空视图重走遍历流程
        removeAllViews();
        //遍历集合
        if (mDatas != null) {
            // Children are added to contentLayout in list order, and the optional spacer TextViews
            // go before the first item and after the last. Every view is skipped when mViewHolder
            // is null.
            for (int i = 0; i < mDatas.size(); i++) {
                if (mViewHolder != null) {
                    //开始
                    if (i == 0) {
                        // The leading spacer's width depends on startLocation. For example, with
                        // element.width 1000, child width 200 and horizontalSpace 10, value 1
                        // gives 1000, value 2 gives 500, and value 3 gives (1000 - 200 - 20) / 2 =
                        // 390, which centres the first item.
                        if (startLocation >= 1 && startLocation <= 3) {
                            if (element != null && element.getChildren() != null && !element.getChildren().isEmpty()) {
                                Element childElement = element.getChildren().get(0);
                                View mView = new TextView(getContext());
                                LinearLayout.LayoutParams layoutParams1 = null;
                                if (startLocation == 1) {
                                    layoutParams1 = new LinearLayout.LayoutParams(element.width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                                else if (startLocation == 2) {
                                    layoutParams1 = new LinearLayout.LayoutParams(element.width / 2,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                                else if (startLocation == 3) {
                                    layoutParams1 = new LinearLayout.LayoutParams((element.width - childElement.width - horizontalSpace * 2) / 2,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                                contentLayout.addView(mView, layoutParams1);
                            }
                        }
                    }
                    //每次清空数据，重走绑定流程
                    View mView = mViewHolder.onCreateBindViewHolder(this, contentLayout, i, mDatas.get(i));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.topMargin = verticalSpace;
                    layoutParams.bottomMargin = verticalSpace;
                    contentLayout.addView(mView, layoutParams);
                    //结束
                    if (i == mDatas.size() - 1) {
                        // The trailing spacer sets how far the row can scroll past the last item.
                        // Value 4 fills only the space left over after all items: with width 1000,
                        // 3 items, child width 200 and spacing 10, that is 1000 - 220 * 3 = 340.
                        // If the items already fill the width, no spacer is added.
                        if (stopLocation >= 1 && stopLocation <= 4) {
                            if (element != null && element.getChildren() != null && !element.getChildren().isEmpty()) {
                                View mView1 = new TextView(getContext());
                                Element childElement = element.getChildren().get(0);
                                LinearLayout.LayoutParams layoutParams2 = null;
                                if (stopLocation == 1) {
                                    layoutParams2 = new LinearLayout.LayoutParams(element.width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                                else if (stopLocation == 2) {
                                    layoutParams2 = new LinearLayout.LayoutParams(element.width - childElement.width - horizontalSpace * 2,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                                else if (stopLocation == 3) {
                                    layoutParams2 = new LinearLayout.LayoutParams((element.width - childElement.width - horizontalSpace * 2) / 2,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                                else if (stopLocation == 4 &&
                                        element.width > (childElement.width + horizontalSpace * 2) * mDatas.size()) {
                                    layoutParams2 = new LinearLayout.LayoutParams(element.width - (childElement.width + horizontalSpace * 2) * mDatas.size(),
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                                if (layoutParams2 != null) {
                                    contentLayout.addView(mView1, layoutParams2);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The scroll restarts from zero after a refresh when configured to, or when the view was
        // reset or already sits at offset 0. Otherwise the scroll continues from the current
        // offset, and the pending r is removed first so two copies never run.
        if (isRefreshReturnStartPos || currentX == -1 || getScrollX() == 0) {
            //重置参数，重新开始
            reset();
            startAutoScroll();
            // Set after startAutoScroll, but r is only posted with a delay, so the counter is zero
            // before the first end-of-scroll check.
            scrollCount = 0;
            //通知同一父元素下的滚动视图重新开始滚动
            EventBus.getDefault().post(new ScrollViewEvent(parentElement));
        } else {
            mHandle.removeCallbacks(r);
            afterGetDataWithoutChanged();
        }
    }

    @Override
    public void setOnAutoScrollViewCallBack(BaseAutoScrollView.OnAutoScrollViewCallBack mViewHolder) {
        // The parameter hook is called immediately on registration, so the callback can configure
        // spacing, step size and similar settings before any data arrives.
        this.mViewHolder = mViewHolder;
        if (this.mViewHolder != null) {
            this.mViewHolder.onInitAutoScrollViewParmas(AutoHorizontalScrollView.this);
        }
    }

    @Override
    public void removeAllViews() {
        // Clears only the item row; the LinearLayout itself stays attached as the scroll view's
        // single child.
        contentLayout.removeAllViews();
    }

    @Override
    public void setParentElement(Element parentElement) {
        this.parentElement = parentElement;
    }

    @Override
    public void setElement(Element element) {
        this.element = element;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isAlreadySize = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Automatic scrolling pauses during touches only when type is 0; other type values let it
        // keep running under the finger.
        int Action = event.getAction();
        switch (Action) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                if (type == 0) {
                    setScrolled(false);//停止
                }
                break;
            case MotionEvent.ACTION_MOVE:
                double moveY = event.getY() - y;
                double moveX = event.getX() - x;
                Log.d("dialog_layout", "moveY = " + moveY + "  moveX = " + moveX);
                // A mostly vertical drag, more than 20 px vertically and less than 50 px
                // horizontally, stops the parent from intercepting, so the parent cannot steal it.
                if (moveY > 20 || moveY < -20) {
                    if (moveX < 50 && moveX > -50) {
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (type == 0) {
                    // Resumes from wherever the user dragged to, not from the old automatic
                    // offset.
                    currentIndex = getScrollX();
                    setScrolled(true);//开始
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("dialog_layout", "onInterceptTouchEvent");
        // Returning true sends every touch sequence to this view's onTouchEvent, so child item
        // views never receive touches.
        return true;
    }

    public boolean isScrolled() {
        return isScrolled;
    }

    @Override
    public void setScrolled(boolean isScrolled) {
        // Setting false only clears the flag; r checks it on its next run and stops reposting.
        // Setting true restarts after the first-last pause.
        this.isScrolled = isScrolled;
        if (isScrolled) {
            mHandle.removeCallbacks(r);
            startAutoScroll();
        }
    }

    @Override
    public void setScrollLoop(BaseAutoScrollView.ScrollLoop ScrollLoop) {
        this.scrollLoop = ScrollLoop;
    }

    @Override
    public void setStartLocation(int startLocation) {
        this.startLocation = startLocation;
        // A non-zero location shortens the pause to 100 ms. Calling setFirstLastPauseTime
        // afterwards overrides this, and calling it before gets overwritten.
        if (this.startLocation != 0) {
            //设置了空白位罝时缩短首尾停顿时间
            firstLastPauseTime = 100;
        }
    }

    @Override
    public void setStopLocation(int stopLocation) {
        this.stopLocation = stopLocation;
        if (this.stopLocation != 0) {
            //设置了空白位罝时缩短首尾停顿时间
            firstLastPauseTime = 100;
        }
    }

    @Override
    public void setRefreshReturnStartPos(boolean isRefreshReturnStartPos) {
        this.isRefreshReturnStartPos = isRefreshReturnStartPos;
    }

    public long getFirstLastPauseTime() {
        return firstLastPauseTime;
    }

    @Override
    public void setFirstLastPauseTime(long firstLastPauseTime) {
        this.firstLastPauseTime = firstLastPauseTime;
    }

    @Override
    public void setStepTime(long stepTime) {
        this.stepTime = stepTime;
    }

    @Override
    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    @Override
    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    @Override
    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    /**
     * 开启滚动
     */
    synchronized private void startAutoScroll() {
        // Clears the end-of-row state so the first run of r treats the view as moving; r first
        // fires after the pause at the start.
        isRight = false;
        isNeedScrolled = true;
        mHandle.postDelayed(r, firstLastPauseTime);
    }

    /**
     * 重置滚动
     */
    synchronized public void reset() {
        mHandle.removeCallbacks(r);
        // A value of -1 can never equal a scroll offset, so the next run of r always takes the
        // step branch instead of detecting an end.
        currentX = -1;
        currentIndex = 0;
        scrollTo(currentIndex, 0);
    }

    /**
     * 回调
     */
    private Runnable r = new Runnable() {
        @Override
        public void run() {
            if (isScrolled) {
                // The end is detected when the previous scrollTo left the offset unchanged,
                // because the scroll view clamps scrollTo at its maximum. The first run after a
                // reset never matches, since currentX is -1.
                if (currentX == getScrollX()) {
                    // 当前没动，说明移动到底部了
                    if (!isRight) {
                        isRight = true;
                        if(onRefreshDataCallBack != null){
                            onRefreshDataCallBack.endScroll();
                            scrollCount++;
                        }

                        // In stop-location mode, further scrolling is disabled after the first
                        // arrival at the end, so the row stays at the end.
                        if (scrollLoop == BaseAutoScrollView.ScrollLoop.oneTimeAtStopLocation &&
                                scrollCount >= 1) {
                            isNeedScrolled = false;
                        }
                        if (onRefreshDataCallBack != null && !noHttp) {
                            endScrollTime = System.currentTimeMillis();
                            long passTime = System.currentTimeMillis() - lastDataTime;
                            long leftTime = (refreshTime - passTime);
                            // If less than one second remains before the next refresh is due, the
                            // fetch starts now. For example, with refreshTime 20000 and 19500 ms
                            // passed, leftTime is 500. Otherwise scrolling resumes after the
                            // remaining pause.
                            if (leftTime <= 1000) {
                                sendGetDataMsg(0);
                            } else {
                                afterGetDataWithoutChanged();
                            }
                        }
                        else if (isNeedScrolled) {
                            mHandle.postDelayed(this, firstLastPauseTime);
                        }
                    } else {
                        // 返回起始位置
                        isRight = false;
                        currentIndex = 0;
                        scrollTo(currentIndex, 0);
                        isNeedScrolled = false;
                        // In start-location mode, once an end has been reached the loop stops here
                        // at the start and falls through to fetch scheduling.
                        if (scrollLoop == BaseAutoScrollView.ScrollLoop.oneTimeAtStartLocation &&
                                scrollCount >= 1 ) {
                            afterGetDataWithoutChanged();
                        }
                        else {
                            mHandle.postDelayed(this, firstLastPauseTime);
                        }
                    }
                } else {
                    // Records the offset before stepping so the next run can compare against it.
                    // For example, with stepSize 1 and stepTime 5 the row moves one pixel every 5
                    // ms.
                    isNeedScrolled = true;
                    currentX = getScrollX();
                    // 偏移
                    currentIndex += stepSize;
                    scrollTo(currentIndex, 0);
                    if(onRefreshDataCallBack != null){
                        // This pair of values only holds on the first step after starting from
                        // offset 0, so beginScroll fires once per pass.
                        if(currentIndex == stepSize && currentX == 0){
                            onRefreshDataCallBack.beginScroll();
                        }
                    }
                    mHandle.postDelayed(this, stepTime);
                }
            }
        }
    };

    /**
     * AutoHorizontalScrollView的滚动事件
     *
     *
     */
    public static class ScrollViewEvent {
        /**
         * 当前滚动类型
         */
        int eventType = 0;
        /**
         * 父亲的Element
         */
        Element parentElement;
        /**
         * Identifies which group of views should restart, by the identity of their shared parent
         * Element.
         */
        public ScrollViewEvent(Element parentElement) {
            this.parentElement = parentElement;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here, balanced by unregistration on detach, means only attached views
        // receive restart events.
        EventBus.getDefault().register(this);
        if (resumeScrollOnAttach) {
            resumeScrollOnAttach = false;
            setScrolled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        if (r != null) {
            mHandle.removeCallbacks(r);
            // Clears every queued scroll step and fetch message, so nothing runs while the view is
            // detached.
            mHandle.removeCallbacksAndMessages(null);
        }
        // Remembers whether scrolling was active so onAttachedToWindow can restart it with the
        // usual pause.
        resumeScrollOnAttach = isScrolled;
        isScrolled = false;
        super.onDetachedFromWindow();
    }

    /**
     * 设置数据
     *
     * @param mDatas 数据源
     */
    @Override
    public void setData(List<T> mDatas) {
        // Only the latest list is kept if setData is called several times before the handler runs.
        // The list is copied into mDatas when the message is handled.
        mHandle.removeMessages(HANDLE_SET_DATA);
        Message msg = new Message();
        msg.what = HANDLE_SET_DATA;
        msg.obj = mDatas;
        mHandle.sendMessage(msg);
    }

    @Override
    public void clearData() {
        // Cancels the in-flight request, drops every pending step and fetch, then posts an empty
        // list, which clears the children and restarts from offset 0.
        OkHttpHelper.cancelCall(this);
        mHandle.removeCallbacksAndMessages(null);
        setData(null);
        md5_old = null;
    }
    
    @Override
    public void sendGetDataMsg(int time) {
        if (mHandle != null) {
            if (isAlreadySize) {
                // The delay is in milliseconds. A non-positive delay in the unsized branch becomes
                // MSG_SET_DATA_DELAY, which is zero.
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, time);
            }
            else {
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, time > 0 ? time : MSG_SET_DATA_DELAY);
            }
        }
    }

    @Override
    public void sendGetDataMsgWithoutInternet(long leftTime){
        if (mHandle != null) {
            if (isAlreadySize) {
                // Schedules the offline update through the same handler, with the same delay rules
                // as sendGetDataMsg.
                mHandle.sendEmptyMessageDelayed(UPDATE_WITHOUT_INTERNET, leftTime);
            }
            else {
                mHandle.sendEmptyMessageDelayed(UPDATE_WITHOUT_INTERNET, leftTime > 0 ? leftTime : MSG_SET_DATA_DELAY);
            }
        }
    }

    private BaseCallback<String> callback = new BaseCallback<String>() {

        @Override
        public void onBeforeRequest(Request request) {
        }

        @Override
        public void onFailure(Request request, Exception e) {
            PlayerLogWriter.getLogWriter().log("==========>onFailure");
            // Failure and error responses both resume scrolling or reschedule the fetch, so a
            // network problem does not stop the loop.
            afterGetDataWithoutChanged();
            PlayerLogWriter.getLogWriter().log(e);
        }

        @Override
        public void onSuccess(Request request, Response response, String json, String str, String md5) {
            // Recorded before validation, so even an empty body restarts the refresh interval.
            lastDataTime = System.currentTimeMillis();
            if (md5 != null && json != null && json.trim().length() > 0) {
                // Compares against the previous hash before overwriting it, so the first response,
                // or the first after clearData, always counts as changed.
                boolean isSameData = md5.equals(md5_old);
                md5_old = md5;
                if (onRefreshDataCallBack != null) {
                    T2 t = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), json);
                    if (t != null) {
                        // If the callback returns false, it is not applying an update itself, so
                        // scrolling is resumed here.
                        boolean flag = onRefreshDataCallBack.goToUpData(t, isSameData);
                        if (!flag) {
                            afterGetDataWithoutChanged();
                        }
                    }
                    else {
                        afterGetDataWithoutChanged();
                    }
                }
            }
            else {
                afterGetDataWithoutChanged();
            }
        }

        @Override
        public void onResponse(Response response) {

        }

        @Override
        public void onError(Response response, int code, Exception e) {
            PlayerLogWriter.getLogWriter().log("==========>onError");
            afterGetDataWithoutChanged();
            PlayerLogWriter.getLogWriter().log(e);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollViewEvent(ScrollViewEvent event) {
        if (event != null) {
            if (event.parentElement != null && parentElement != null) {
                // Matches by reference, not by equality. When attached, the posting view also
                // receives its own event and reposts r with the same pause.
                if (event.parentElement == parentElement) {
                    mHandle.removeCallbacks(r);
                    startAutoScroll();
                }
            }
        }
    }

    /**
     * 获取数据后,没有数据变化
     */
    public void afterGetDataWithoutChanged() {
        //计算剩余没有完成的停顿时间，然后继续滚动
        long leftTime = (firstLastPauseTime - (System.currentTimeMillis() - endScrollTime));
        if (isNeedScrolled) {
            mHandle.postDelayed(r, leftTime > firstLastPauseTime ? firstLastPauseTime : leftTime);
        }
        else if (onRefreshDataCallBack != null && !noHttp) {
            endScrollTime = System.currentTimeMillis();
            long passTime = System.currentTimeMillis() - lastDataTime;
            leftTime = (refreshTime - passTime);
            if (!mHandle.hasMessages(HANDLE_GET_DATA))
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, leftTime > refreshTime || leftTime <= 0 ? refreshTime : leftTime);
        }
    }

    /**
     * 回调设置
     *
     * @param onRefreshDataCallBack 复写的回调
     */
    @Override
    public void setOnRefreshDataCallBack(BaseAutoScrollView.OnRefreshDataCallBack<T2> onRefreshDataCallBack) {
        // Supplies the URL, parser, update hook and the beginScroll and endScroll notifications.
        // Without it the view never fetches and only loops through its scroll.
        this.onRefreshDataCallBack = onRefreshDataCallBack;
    }

    private BaseAutoScrollView.OnRefreshDataCallBack<T2> onRefreshDataCallBack;

    public BaseAutoScrollView.OnRefreshDataCallBack<T2> getOnRefreshDataCallBack() {
        return onRefreshDataCallBack;
    }

    @Override
    public void release() {
        if (mHandle != null) {
            // Stops every scroll step and data message but keeps the views and the EventBus
            // registration.
            mHandle.removeCallbacksAndMessages(null);
        }
    }
}
