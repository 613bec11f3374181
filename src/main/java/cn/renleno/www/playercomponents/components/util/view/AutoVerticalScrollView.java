/*
 * Shows a vertical column of item views built by a callback and scrolls it upward a few pixels at
 * a time on a Handler, pausing at the bottom and at the top before it loops, stops or refetches.
 * setData queues a message, so the list swap and the view rebuild run later on that Handler. A
 * HANDLE_GET_DATA message fetches the callback's URL with OkHttpHelper and passes the parsed
 * result to OnRefreshDataCallBack.goToUpData. scrollRunnable drives the motion and, at each
 * bottom, decides whether the data is close to its refreshTime age and a fetch is due.
 * afterGetDataWithoutChanged resumes scrolling or schedules the next fetch whenever no new data
 * was applied. Views that share a parent Element restart their scrolling together through a
 * ScrollViewEvent posted on the default EventBus.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:垂直循环滚动列表
 */

public class AutoVerticalScrollView<T, T2> extends ScrollView implements IAutoScrollView<T, T2> {

    public static final String TAG = AutoVerticalScrollView.class.getSimpleName();
    /**
     * Builds each item view and receives the parameter hook; items are created only while it is
     * set.
     */
    private BaseAutoScrollView.OnAutoScrollViewCallBack mViewHolder;
    private LinearLayout contentLayout;

    /**
     * Supplies the URL, the parsing and the update hooks; while it is null no fetch happens, and
     * scroll ends only repost the step.
     */
    private BaseAutoScrollView.OnRefreshDataCallBack<T2> onRefreshDataCallBack;

    /**
     * 标记是否已经初始化参数
     */
    private boolean isAlreadyInitParmas = false;

    /**
     * True after an offline update message; while it is set, scroll ends never trigger a fetch.
     */
    private boolean noHttp = false;


    /**
     * Maximum age of fetched data in milliseconds, measured from lastDataTime; 20000 means data is
     * refetched about every 20 seconds.
     */
    private long refreshTime = 20000;

    /**
     * 设置数据
     */
    private static final int HANDLE_SET_DATA = 1;
    /**
     * 数据过期,需要重新获取
     */
    private static final int HANDLE_GET_DATA = 3;

    /**
     * 无网络更新msg
     */
    private static final int UPDATE_WITHOUT_INTERNET = 4;
    /**
     * Every timer in the view goes through this Handler: the three message codes and
     * scrollRunnable share its queue, so removeCallbacksAndMessages(null) stops scrolling and
     * pending fetches at once. The no-argument constructor binds it to the looper of the thread
     * that creates the view.
     */
    private final Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_SET_DATA:
                    // The cast is unchecked; setData is the only sender, and it puts its List<T>,
                    // or null from clearData, in obj.
                    List<T> data = (List<T>) msg.obj;
                    refreshData(data);
                    break;
                case HANDLE_GET_DATA:
                    if (mHandle != null) {
                        // Drops other queued fetch requests, so repeated sendGetDataMsg calls
                        // collapse into this one request.
                        mHandle.removeMessages(HANDLE_GET_DATA);
                    }
                    // The first fetch or offline update lets the view-holder callback apply its
                    // parameters once; isAlreadyInitParmas is set only in these two handler
                    // branches.
                    if (!isAlreadyInitParmas) {
                        if (mViewHolder != null) {
                            isAlreadyInitParmas = true;
                            mViewHolder.onInitAutoScrollViewParmas(AutoVerticalScrollView.this);
                        }
                    }
                    getData();//获取数据
                    Log.i(TAG, " 我发起请求数据啦... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                    break;
                case UPDATE_WITHOUT_INTERNET:
                    if (mHandle != null) {
                        mHandle.removeMessages(UPDATE_WITHOUT_INTERNET);
                    }
                    // Makes scrollRunnable and afterGetDataWithoutChanged skip their refresh
                    // checks, so no fetch is scheduled until getData clears the flag when it sends
                    // a request.
                    noHttp = true;

                    if (!isAlreadyInitParmas) {
                        if (mViewHolder != null) {
                            isAlreadyInitParmas = true;
                            mViewHolder.onInitAutoScrollViewParmas(AutoVerticalScrollView.this);
                        }
                    }

                    if (onRefreshDataCallBack != null) {
                        // Offline, the callback builds its result from an empty string instead of
                        // a response body, and isSameData is passed as false; a null result or a
                        // false goToUpData resumes scrolling through afterGetDataWithoutChanged.
                        T2 t = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), "");
                        if (t != null) {
                            boolean flag = onRefreshDataCallBack.goToUpData(t, false);
                            if (!flag) {
                                afterGetDataWithoutChanged();
                            }
                        } else {
                            afterGetDataWithoutChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 水平间距
     */
    private int horizontalSpace = 0;
    /**
     * 垂直间距
     */
    private int verticalSpace = 0;

    /**
     * 滚动开始和结束时停留的时间
     */
    private long firstLastPauseTime = 3 * 1000;

    /**
     * 循环方式及滚动的次数
     */
    private BaseAutoScrollView.ScrollLoop scrollLoop = BaseAutoScrollView.ScrollLoop.keepLoop;
    /**
     * Number of completed passes to the bottom, counted only while a refresh callback is set; the
     * oneTime loop modes stop once it reaches 1, and instanceViews resets it to 0 on a restart.
     */
    private int scrollCount = 2;

    /**
     * Codes for blank spacer rows added before the first item and after the last one; 0 adds none,
     * and instanceViews derives the heights.
     */
    private int startLocation = 0;
    private int stopLocation = 0;

    /**
     * 控制滚动间隔时间
     */
    private long endScrollTime;
    /**
     * Time in milliseconds of the last successful response; it stays 0 until one arrives, so the
     * first age check treats the data as expired.
     */
    private long lastDataTime;
    /**
     * 是否允许滚动
     */
    private boolean isScrolled = true;

    // 当前滚动位置
    private int currentIndex = 0;

    //单位滚动的像素数
    private int stepSize = 1;

    /**
     * Delay in milliseconds between scroll steps; with the default stepSize of 1 pixel every 5 ms,
     * the content moves about 200 pixels per second.
     */
    private long stepTime = 5;

    //当前的滚动位置
    private int currentY = -1;

    /**
     * 是否是左右滚动
     */
    private int type = -1;
    /**
     * 数据列表
     */
    private List<T> mDatas = new ArrayList<>();

    /**
     * Set by the first onSizeChanged and never cleared; the two send methods use it only to decide
     * whether a negative delay becomes 0.
     */
    private boolean isAlreadySize = false;
    /**
     * 获取url返回的数据md5
     */
    private String md5_old = null;
    /**
     * When true, each rebuilt list starts again from the top; when false, a list rebuilt
     * mid-scroll keeps its position.
     */
    private boolean isRefreshReturnStartPos = true;


    /**
     * All constructors end here, so the single LinearLayout child exists before any data is set.
     */
    public AutoVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public AutoVerticalScrollView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // The ScrollView holds only this vertical LinearLayout; items and spacers are added to it,
        // never to the ScrollView itself.
        contentLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(contentLayout, layoutParams);
    }

    /**
     * Copies the incoming items into the view's own list, so later additions to or removals from
     * the caller's list do not reach mDatas; null or empty input leaves the list empty, and the
     * rebuild shows no items.
     */
    private void refreshData(List<T> mDatas) {
        this.mDatas.clear();
        if (mDatas != null && mDatas.size() > 0) {
            this.mDatas.addAll(mDatas);
        }
        instanceViews();
    }


    /**
     * Sends a request only when the refresh callback gives a non-empty URL; otherwise this method
     * schedules nothing. Results return through callback, and exceptions are only logged.
     */
    private synchronized void getData() {
        try {
            if (onRefreshDataCallBack != null) {
                String url = onRefreshDataCallBack.getUrl();
                if (!TextUtils.isEmpty(url) && callback != null) {
                    noHttp = false;
                    OkHttpHelper.getInstance().get(url, this, callback);
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void instanceViews() {
        // Calls the overridden removeAllViews, which empties contentLayout instead of detaching it
        // from the ScrollView.
        removeAllViews();
        if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {

                // Items are built only while a view-holder callback is set; without one the
                // container stays empty.
                if (mViewHolder != null) {
                    if (i == 0) {
                        // Leading spacer: code 1 gives it element.height and code 2 half of that,
                        // while code 3 centers the first item. For example, height 300, first
                        // child 40 and verticalSpace 10 give (300 - 40 - 20) / 2 = 120 pixels. The
                        // first child element's height is taken as the item height in these
                        // formulas.
                        if (startLocation >= 1 && startLocation <= 3 && element != null && element
                                .getChildren() != null && !element.getChildren().isEmpty()) {
                            Element childElement = (Element) element.getChildren().get(0);
                            View mView = new TextView(getContext());
                            LinearLayout.LayoutParams layoutParams = null;
                            if (startLocation == 1) {
                                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                        .WRAP_CONTENT, element.height);
                            } else if (startLocation == 2) {
                                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                        .WRAP_CONTENT, element.height / 2);
                            } else if (startLocation == 3) {
                                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                        .WRAP_CONTENT, (element.height - childElement.height - verticalSpace * 2) / 2);
                            }
                            contentLayout.addView(mView, layoutParams);
                        }
                    }


                    // Each item gets horizontalSpace on both sides and verticalSpace above and
                    // below, so one item slot is its height plus 2 * verticalSpace.
                    View mView = mViewHolder.onCreateBindViewHolder(this, contentLayout, i, mDatas.get(i));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = horizontalSpace;
                    layoutParams.leftMargin = horizontalSpace;
                    layoutParams.topMargin = verticalSpace;
                    layoutParams.bottomMargin = verticalSpace;
                    contentLayout.addView(mView, layoutParams);


                    if (i == mDatas.size() - 1) {
                        // Trailing spacer: code 1 adds element.height, code 2 adds element.height
                        // minus one item slot, and code 3 adds half of that. Code 4 pads a short
                        // list to fill the element: with height 300, item 40, verticalSpace 10 and
                        // 3 items, 300 > 60 * 3, so 120 pixels are added.
                        if (stopLocation >= 1 && stopLocation <= 4 && element != null && element
                                .getChildren() != null && !element.getChildren().isEmpty()) {
                            View mView2 = new TextView(getContext());
                            Element childElement = (Element) element.getChildren().get(0);
                            LinearLayout.LayoutParams layoutParams2 = null;
                            if (stopLocation == 1) {
                                layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                        .WRAP_CONTENT, element.height);
                            } else if (stopLocation == 2) {
                                layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                        .WRAP_CONTENT, element.height - childElement.height - verticalSpace * 2);
                            } else if (stopLocation == 3) {
                                layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                        .WRAP_CONTENT, (element.height - childElement.height - verticalSpace * 2) / 2);
                            } else if (stopLocation == 4) {
                                // When the items already fill the height or exceed it, no trailing
                                // spacer is added.
                                if (element.height > (childElement.height + verticalSpace * 2) * mDatas.size()) {
                                    layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                            .WRAP_CONTENT, element.height - (childElement.height + verticalSpace * 2)
                                            * mDatas.size());
                                }
                            }
                            if (layoutParams2 != null) {
                                contentLayout.addView(mView2, layoutParams2);
                            }

                        }
                    }

                }

            }
        }


        // A full restart happens when the option asks for it, when the view has not stepped since
        // the last reset (currentY is -1), or when it sits at the top. Otherwise the queued step
        // is removed, and scrolling resumes from the current offset.
        if (isRefreshReturnStartPos || currentY == -1 || getScrollY() == 0) {
            reset();
            startAutoScroll();
            // Cleared after the runnable is posted; the first step runs only after the pause, so
            // it already sees the new count.
            scrollCount = 0;
            //同步父组件
            EventBus.getDefault().post(new ScrollViewEvent(parentElement));
        } else {
            mHandle.removeCallbacks(scrollRunnable);
            afterGetDataWithoutChanged();
        }
    }


    @Override
    public void setOnAutoScrollViewCallBack(BaseAutoScrollView.OnAutoScrollViewCallBack mViewHolder) {
        // Parameters set by the callback here are read when instanceViews next builds items.
        this.mViewHolder = mViewHolder;
        if (mViewHolder != null) {
            mViewHolder.onInitAutoScrollViewParmas(this);
        }
    }

    /**
     * Overridden so that clearing the view empties only the item container; the ScrollView keeps
     * contentLayout as its one child.
     */
    @Override
    public void removeAllViews() {
        contentLayout.removeAllViews();
    }


    /**
     * Groups views for restarts: ScrollViewEvent receivers compare it with ==, not equals.
     */
    private Element parentElement;
    /**
     * Supplies element.height and its first child's height for the spacer sizes; spacers are
     * skipped while it is null or has no children.
     */
    private Element element;

    /**
     * 设置父组件元素
     *
     * @param parentElement
     */
    @Override
    public void setParentElement(Element parentElement) {
        this.parentElement = parentElement;
    }

    @Override
    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * 大小改变监听
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isAlreadySize = true;
    }

    /**
     * Position of the last ACTION_DOWN, used to measure the drag distance in ACTION_MOVE.
     */
    private double x, y;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int Action = event.getAction();
        switch (Action) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                // With type 0, a touch pauses auto-scroll until the finger lifts or the gesture is
                // cancelled.
                if (type == 0) {//水平滚动
                    setScrolled(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                double moveY = event.getY() - y;
                double moveX = event.getX() - x;
                Log.d("dialog_layout", "moveY = " + moveY + "  moveX = " + moveX);

                // A vertical drag of more than 20 pixels asks the parent to stop intercepting, so
                // this view keeps the gesture.
                if (moveY > 20 || moveY < -20) {
                    if (moveX < 50 || moveX > -50) {
                        if (getParent() != null)
                            getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (type == 0) {//水平滚动
                    // Continues from where the user left the content, because each step scrolls to
                    // currentIndex plus stepSize.
                    currentIndex = getScrollY();
                    setScrolled(true);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //表示把所有触摸屏蔽掉
        Log.d("dialog_layout", "onInterceptTouchEvent");
        // Item views therefore never get touch events; every gesture reaches onTouchEvent above.
        return true;
    }


    public boolean isScrolled() {
        return isScrolled;
    }

    /**
     * Disabling only clears the flag: a queued scrollRunnable then runs once, does nothing and
     * does not repost itself.
     */
    @Override
    public void setScrolled(boolean isScrolled) {
        this.isScrolled = isScrolled;
        // Enabling removes a run that may already be queued and schedules a new one after the
        // pause.
        if (this.isScrolled) {
            mHandle.removeCallbacks(scrollRunnable);
            this.startAutoScroll();
        }
    }

    @Override
    public void setScrollLoop(BaseAutoScrollView.ScrollLoop scrollLoop) {
        this.scrollLoop = scrollLoop;
    }

    @Override
    public void setStartLocation(@IntRange(from = 0, to = 3) int startLocation) {
        this.startLocation = startLocation;
        // Any leading spacer shortens both end pauses to 100 ms; a later setFirstLastPauseTime
        // call overrides this, so call order matters.
        if (this.startLocation != 0) {
            firstLastPauseTime = 100;
        }
    }

    @Override
    public void setStopLocation(@IntRange(from = 0, to = 3) int stopLocation) {
        this.stopLocation = stopLocation;
        if (this.stopLocation != 0) {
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
     * Does not remove a runnable that is already queued; its callers (instanceViews after reset,
     * setScrolled, onScrollViewEvent) remove it first, so only one chain of steps runs.
     */
    private synchronized void startAutoScroll() {
        /**是否触底标志位**/
        isbottom = false;
        //是否需要滚动标志位
        isNeedScrolled = true;

        mHandle.postDelayed(scrollRunnable, firstLastPauseTime);
    }

    /**
     * 停止滚动
     */
    public synchronized void reset() {
        mHandle.removeCallbacks(scrollRunnable);
        // -1 never equals getScrollY, so the next run takes a step instead of treating the view as
        // stopped.
        currentY = -1;
        currentIndex = 0;
        scrollTo(0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts while the view is attached, so only attached views react to
        // ScrollViewEvent, including the view that posts it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        //移除滚动任务
        if (scrollRunnable != null) {
            mHandle.removeCallbacks(scrollRunnable);
            // Also drops queued fetch and data messages, so a list passed to setData just before
            // detaching is never applied.
            mHandle.removeCallbacksAndMessages(null);
        }
        // Nothing sets the flag back on attach; scrolling stays off until setScrolled(true) is
        // called.
        isScrolled = false;
        super.onDetachedFromWindow();
    }


    @Override
    public void setData(List<T> datas) {
        // Only the newest list waits in the queue; the rebuild happens later on the handler
        // thread, never inside this call.
        mHandle.removeMessages(HANDLE_SET_DATA);
        Message msg = new Message();
        msg.what = HANDLE_SET_DATA;
        msg.obj = datas;
        mHandle.sendMessage(msg);
    }

    @Override
    public void clearData() {
        // A null list clears mDatas and rebuilds an empty container, which also restarts or
        // resumes scrolling.
        setData(null);
    }

    /**
     * 通知去获取最新数据
     *
     * @param time 延迟多少毫秒
     */
    @Override
    public void sendGetDataMsg(int time) {
        // Queued fetches collapse when handled, since HANDLE_GET_DATA removes the other messages
        // of its kind.
        if (mHandle != null) {
            if (isAlreadySize) {
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, time);
            } else {
                // Before the first size change, a negative delay is turned into 0; after it, the
                // value is passed as given.
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, time > 0 ? time : 0);
            }
        }
    }

    @Override
    public void sendGetDataMsgWithoutInternet(long time) {
        if (mHandle != null) {
            if (isAlreadySize) {
                mHandle.sendEmptyMessageDelayed(UPDATE_WITHOUT_INTERNET, time);
            } else {
                mHandle.sendEmptyMessageDelayed(UPDATE_WITHOUT_INTERNET, time <= 0 ? 0 : time);
            }
        }
    }

    /**
     * Restarts the pause-then-scroll cycle for every view that shares the poster's parent Element,
     * so siblings rebuilt at different times begin together; the scroll offset is not reset here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollViewEvent(ScrollViewEvent event) {
        // 开始自动滚动能力
        if (event != null && event.parentElement != null && parentElement != null) {
            // Reference comparison: a different Element object with equal contents does not match.
            if (event.parentElement == parentElement) {
                mHandle.removeCallbacks(scrollRunnable);
                startAutoScroll();
            }
        }
    }

    /**
     * One step per run: while the offset still changes, it scrolls stepSize pixels and reposts
     * after stepTime. ScrollView clamps scrollTo to the content, so at the bottom getScrollY stops
     * changing and equals currentY from the previous run, which marks the end.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {

            if (isScrolled) {
                if (currentY == getScrollY()) {//滚动停止
                    // First stop at the bottom: the end is reported, and the content rests for the
                    // pause or until new data arrives.
                    if (!isbottom) {//未置底
                        Log.i(TAG, " 我滚动到最后啦... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                        isbottom = true;
                        if (onRefreshDataCallBack != null) {
                            onRefreshDataCallBack.endScroll();
                            scrollCount++;
                        }

                        // oneTimeAtStopLocation stops after the first pass and leaves the content
                        // at the bottom.
                        if (scrollLoop == BaseAutoScrollView.ScrollLoop.oneTimeAtStopLocation) {
                            if (scrollCount >= 1) {
                                isNeedScrolled = false;
                            }
                        }
                        if (onRefreshDataCallBack != null && !noHttp) {
                            endScrollTime = System.currentTimeMillis();
                            // Age check: with refreshTime 20000 and 19500 ms since the last
                            // response, 500 ms are left, which is at most 1000, so fresh data is
                            // fetched now instead of after another pass.
                            long passTime = System.currentTimeMillis() - lastDataTime;
                            if (refreshTime - passTime <= 1000) {//数据过期
                                //滚动停止，发出消息去拿最新数据
                                Log.i(TAG, " 我滚 数据马上过期... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                                sendGetDataMsg(0);
                            } else {
                                Log.i(TAG, " 我滚 数据没有过期... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                                // Resumes after the rest of the pause; in oneTimeAtStopLocation
                                // mode it instead schedules the next fetch for when the data
                                // expires.
                                afterGetDataWithoutChanged();
                            }
                        } else {
                            //没有后台服务
                            //重新执行该runnable
                            if (isNeedScrolled) mHandle.postDelayed(this, firstLastPauseTime);
                        }

                    } else {//已经置底，置回原点
                        // Second run at the bottom, after the pause: the content jumps back to the
                        // top.
                        Log.i(TAG, " 我滚回到原点啦... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                        //置底标志位取反
                        isbottom = false;
                        currentIndex = 0;
                        scrollTo(0, 0);
                        // With the flag false, afterGetDataWithoutChanged schedules only a fetch
                        // and no scroll step; the next scrolling step sets it true again.
                        isNeedScrolled = false;

                        // oneTimeAtStartLocation ends after one pass with the content at the top;
                        // only the refresh timer keeps running.
                        if (scrollLoop == BaseAutoScrollView.ScrollLoop.oneTimeAtStartLocation) {
                            if (scrollCount >= 1) {
                                afterGetDataWithoutChanged();
                                return;
                            }
                        }

                        // After this pause, currentY still holds the bottom offset while
                        // getScrollY is 0, so the next run takes a step and, since it starts from
                        // 0, fires beginScroll.
                        mHandle.postDelayed(this, firstLastPauseTime);
                    }

                } else {//滚动中
                    Log.i(TAG, " 我正在滚动中啦... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                    isNeedScrolled = true;
                    currentY = getScrollY();
                    // currentIndex is the target offset: it grows by stepSize on each run, even
                    // past the clamp, and returns to 0 at the top.
                    currentIndex = currentIndex + stepSize;
                    scrollTo(0, currentIndex);
                    // True when this step starts at offset 0 from currentIndex 0, as right after a
                    // reset or the jump back to the top; with stepSize 1, currentY is 0 and
                    // currentIndex becomes 1.
                    if (onRefreshDataCallBack != null && currentIndex == stepSize && currentY == 0) {
                        //开始滚动
                        Log.i(TAG, " 我开始滚动啦... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                        onRefreshDataCallBack.beginScroll();
                    }

                    mHandle.postDelayed(this, stepTime);
                }
            }
        }

    };


    /**
     * Response handler for getData: failure, error, an empty body, a null parse result and a false
     * goToUpData all call afterGetDataWithoutChanged, so scrolling or the refresh timer continues.
     */
    private BaseCallback<String> callback = new BaseCallback<String>() {
        @Override
        public void onBeforeRequest(Request request) {

        }

        @Override
        public void onFailure(Request request, Exception e) {
            ComponentLogWriter.getLogWriter().log("==========>onFailure");
            afterGetDataWithoutChanged();
            ComponentLogWriter.getLogWriter().log(e);
        }

        @Override
        public void onResponse(Response response) {

        }

        @Override
        public void onSuccess(Request request, Response response, String res, String md5) {

            // Marks the data as fresh on any success, even with an empty body, which restarts the
            // refreshTime countdown.
            lastDataTime = System.currentTimeMillis();
            if (md5 != null && res != null && res.trim().length() > 0) {
                // The first response never counts as the same data, because md5_old starts as
                // null.
                boolean isSameData = md5.equals(md5_old);
                md5_old = md5;
                if (onRefreshDataCallBack != null) {
                    T2 t = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), res);
                    if (t != null) {
                        boolean flag = onRefreshDataCallBack.goToUpData(t, isSameData);
                        if (!flag) {//如果外层没有通知去更新
                            afterGetDataWithoutChanged();
                        }
                    } else {
                        afterGetDataWithoutChanged();
                    }
                }
            } else {
                afterGetDataWithoutChanged();
            }
        }

        @Override
        public void onError(Response response, int errorCode, Exception e) {
            ComponentLogWriter.getLogWriter().log("==========>onError");
            afterGetDataWithoutChanged();
            ComponentLogWriter.getLogWriter().log(e);
        }
    };

    /**
     * 是否已滚动到底部
     */
    private boolean isbottom = false;
    /**
     * 是否需要滚动
     */
    private boolean isNeedScrolled = true;

    /**
     * 数据无变化，后续处理
     */
    public void afterGetDataWithoutChanged() {
        // Remaining pause since endScrollTime: a 3000 ms pause with 1200 ms already passed leaves
        // 1800 ms. The delay is capped at the full pause, and a negative value, such as when
        // endScrollTime is still 0, makes the step run at once.
        long leftTime = firstLastPauseTime - (System.currentTimeMillis() - endScrollTime);

        //重新执行该runnable
        if (isNeedScrolled) {
            mHandle.postDelayed(scrollRunnable, leftTime > firstLastPauseTime ? firstLastPauseTime : leftTime);
        } else {
            if (onRefreshDataCallBack != null && !noHttp) {//保证有后台服务
                //刷新更新超时
                endScrollTime = System.currentTimeMillis();
                long passTime = System.currentTimeMillis() - lastDataTime;
                leftTime = refreshTime - passTime;
                // Skips scheduling while a fetch is already queued, so refresh timers do not
                // stack.
                if (!mHandle.hasMessages(HANDLE_GET_DATA)) {
                    // Waits out the rest of refreshTime: 20000 with 15000 ms passed gives 5000 ms.
                    // Data that has already expired, for example with 25000 ms passed, waits a
                    // full refreshTime.
                    mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, leftTime > refreshTime || leftTime <= 0 ? refreshTime : leftTime);
                }
            }
        }
    }


    /**
     * 设置刷新数据回调
     *
     * @param onRefreshDataCallBack
     */
    @Override
    public void setOnRefreshDataCallBack(BaseAutoScrollView.OnRefreshDataCallBack<T2> onRefreshDataCallBack) {
        this.onRefreshDataCallBack = onRefreshDataCallBack;
    }

    public BaseAutoScrollView.OnRefreshDataCallBack<T2> getOnRefreshDataCallBack() {
        return onRefreshDataCallBack;
    }

    /**
     * Carries the parent Element that receivers match by reference to decide whether to restart
     * their scrolling.
     */
    public static class ScrollViewEvent {
        /**
         * 父级元素
         */
        Element parentElement;

        /**
         * 事件类型
         */
        int eventType = 0;

        public ScrollViewEvent(Element parentElement) {
            this.parentElement = parentElement;
        }
    }

    /**
     * Cancels scrolling and every queued fetch or data message; the EventBus registration is left
     * to onDetachedFromWindow.
     */
    @Override
    public void release() {
        if (mHandle != null) {
            mHandle.removeCallbacksAndMessages(null);
        }
    }


}
