/*
 * Shows a list as one vertical column inside a ScrollView, scrolls it a few pixels at a time and
 * fetches fresh data over HTTP from time to time. A fetch starts as a HANDLE_GET_DATA message,
 * goes through getData and OkHttpHelper, and its result is parsed and judged by
 * onRefreshDataCallBack. Lists given to setData reach refreshData and instanceViews through the
 * same Handler, which rebuild the item views and restart scrolling. The Runnable r, the Handler
 * messages and the touch handling all read and write the same scroll fields, such as currentY,
 * currentIndex, isbottom and isNeedScrolled. Views that share one parentElement restart together
 * through an EventBus ScrollViewEvent.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
 * T is the item type passed to setData and to the view holder; T2 is the parsed response type that
 * onRefreshDataCallBack builds and consumes.
 */
public class AutoVerticalScrollView<T, T2> extends ScrollView implements IAutoScrollView<T, T2> {
    public static final String TAG = AutoVerticalScrollView.class.getSimpleName();
    /**
     * These message codes, and the Runnable r, are handled by mHandle; the three values only need
     * to be distinct.
     */
    private static final int HANDLE_SET_DATA = 1;
    private static final int HANDLE_GET_DATA = 3;
    private static final int UPDATE_WITHOUT_INTERNET = 4;

    private static final long MSG_SET_DATA_DELAY = 0;
    private LinearLayout contentLayout;
    private Element element;
    private Element parentElement;

    /**
     * Guards the handler paths so that they call onInitAutoScrollViewParmas at most once;
     * setOnAutoScrollViewCallBack calls it without checking this flag.
     */
    private boolean isAlreadyInitParmas = false;
    /**
     * Set to true by the offline update and to false when a request is sent; while true, reaching
     * the bottom never schedules a fetch.
     */
    private boolean noHttp = false;
    /**
     * Milliseconds between fetches, counted from lastDataTime.
     */
    private long refreshTime = 20000; // 20 s
    private BaseAutoScrollView.OnAutoScrollViewCallBack mViewHolder;

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the view, so
     * messages and every run of r are processed one at a time on that thread.
     */
    private final Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_SET_DATA:
                    List<T> mData = (List<T>) msg.obj;
                    refreshData(mData);
                    break;
                case HANDLE_GET_DATA:
                    // Clears any other pending fetch, such as one queued by
                    // afterGetDataWithoutChanged, so two requests do not go out back to back.
                    if (mHandle != null) {
                        mHandle.removeMessages(HANDLE_GET_DATA);
                    }
                    // The first fetch lets the holder set spacing, locations and timing before any
                    // items are built.
                    if (!isAlreadyInitParmas && mViewHolder != null) {
                        isAlreadyInitParmas = true;
                        mViewHolder.onInitAutoScrollViewParmas(AutoVerticalScrollView.this);
                    }
                    getData();
                    Log.i(TAG, " 我发起请求数据啦... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                    break;
                case UPDATE_WITHOUT_INTERNET:
                    if (mHandle != null) {
                        mHandle.removeMessages(UPDATE_WITHOUT_INTERNET);
                    }
                    noHttp = true;
                    if (!isAlreadyInitParmas && mViewHolder != null) {
                        isAlreadyInitParmas = true;
                        mViewHolder.onInitAutoScrollViewParmas(AutoVerticalScrollView.this);
                    }
                    if (onRefreshDataCallBack != null) {
                        // An empty string is passed instead of a response body; whatever the
                        // callback returns is handled like a fetched result, with isSame set to
                        // false.
                        T2 retData = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), "");
                        if (retData != null) {
                            // A false return means no update follows, so the scroll cycle is
                            // resumed here; a true return leaves the resume to whatever applies
                            // the update.
                            boolean isUpdating = onRefreshDataCallBack.goToUpData(retData, false);
                            if (!isUpdating) {
                                afterGetDataWithoutChanged();
                            }
                        } else {
                            afterGetDataWithoutChanged();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Handles the outcome of the GET. Every failure, empty body or null parse ends in
     * afterGetDataWithoutChanged, so the scroll and refresh cycle keeps going.
     */
    private BaseCallback<String> callback = new BaseCallback<String>() {
        @Override
        public void onBeforeRequest(Request request) {
        }

        @Override
        public void onFailure(Request request, Exception e) {
            PlayerLogWriter.getLogWriter().log("==========>onFailure");
            afterGetDataWithoutChanged();
            PlayerLogWriter.getLogWriter().log(e);
        }

        @Override
        public void onSuccess(Request request, Response response, String resp, String message, String md5) {
            // Stamped on every success, even an empty one, which restarts the refresh countdown
            // used by r and by afterGetDataWithoutChanged.
            lastDataTime = System.currentTimeMillis();
            if (md5 != null && resp != null && resp.trim().length() > 0) {
                // isSame tells goToUpData whether the body hash matches the previous response; on
                // the first response md5_old is null, so it is false.
                boolean isSame = md5.equals(md5_old);
                md5_old = md5;

                if (onRefreshDataCallBack != null) {
                    T2 retData = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), resp);
                    if (retData != null) {
                        boolean isUpdating = onRefreshDataCallBack.goToUpData(retData, isSame);
                        if (!isUpdating) {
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
            PlayerLogWriter.getLogWriter().log("==========>onError");
            afterGetDataWithoutChanged();
            PlayerLogWriter.getLogWriter().log(e);
        }

        @Override
        public void onResponse(Response response) {
        }
    };

    /**
     * The two shorter constructors delegate here, so initView runs once for each instance.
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

    /**
     * A ScrollView takes a single child, so every item goes into contentLayout; for the same
     * reason removeAllViews is overridden to clear this layout and leave it attached.
     */
    private void initView() {
        contentLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams contentLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        this.addView(contentLayout, contentLp);
    }

    private List<T> mDatas = new ArrayList<T>();

    /**
     * A null or empty list leaves mDatas empty, and the rebuild then shows no items but still runs
     * the scroll restart logic.
     */
    private void refreshData(List<T> mData) {
        mDatas.clear();
        if (mData != null && mData.size() > 0) {
            mDatas.addAll(mData);
        }
        instanceViews();
    }


    /**
     * Returns without a request when no refresh callback is set or its URL is empty; exceptions
     * thrown while starting the request are only logged.
     */
    private synchronized void getData() {
        try {
            if (onRefreshDataCallBack != null) {
                String url = onRefreshDataCallBack.getUrl();
                if (TextUtils.isEmpty(url) || callback == null) {
                    return;
                }
                noHttp = false;
                OkHttpHelper.getInstance().get(url, this, callback);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }


    /**
     * Rebuilds every child from mDatas. Items are created only when a view holder is set. Blank
     * TextView spacers may go before the first item or after the last one, depending on
     * startLocation and stopLocation.
     */
    private void instanceViews() {
        removeAllViews();
        if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (mViewHolder != null) {
                    // startLocation 1 places the first item one full element height down, 2 places
                    // it half a height down, and 3 centres it. Example: height 600, first child
                    // 100, verticalSpace 10 gives a spacer of (600-100-20)/2 = 240 for case 3.
                    if (i == 0
                            && (startLocation >= 1 && startLocation <= 3)) {
                        if (element != null && element.getChildren() != null && !element.getChildren().isEmpty()) {
                            Element itemElement = element.getChildren().get(0);
                            android.view.View view = new TextView(getContext());
                            LinearLayout.LayoutParams layoutParams = null;
                            if (startLocation == 1) {
                                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, element.height);
                            } else if (startLocation == 2) {
                                int screenHeight = element.height;
                                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, screenHeight / 2);
                            } else if (startLocation == 3) {
                                int screenHeight = element.height;
                                int itemHeight = itemElement.height;
                                int itemSpaceHeight = verticalSpace * 2;
                                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (screenHeight - itemHeight - itemSpaceHeight) / 2);
                            }
                            contentLayout.addView(view, layoutParams);
                        }
                    }
                    android.view.View view = mViewHolder.onCreateBindViewHolder(AutoVerticalScrollView.this, contentLayout, i, mDatas.get(i));
                    LinearLayout.LayoutParams pt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Each item gets the same margins, so one item occupies its own height plus
                    // 2*verticalSpace; the spacer formulas above and below rely on this.
                    pt.rightMargin = horizontalSpace;
                    pt.leftMargin = horizontalSpace;
                    pt.topMargin = verticalSpace;
                    pt.bottomMargin = verticalSpace;
                    contentLayout.addView(view, pt);
                    // stopLocation 1 adds a full height of space after the last item, 2 lets the
                    // last item scroll to the top, and 3 lets it stop centred. With height 600,
                    // child 100 and space 10, case 2 adds 480 and case 3 adds 240.
                    if (i == mDatas.size() - 1
                            && (stopLocation >= 1 && stopLocation <= 4)) {
                        if (element != null && element.getChildren() != null && !element.getChildren().isEmpty()) {
                            android.view.View view1 = new TextView(getContext());
                            Element itemElement = element.getChildren().get(0);
                            LinearLayout.LayoutParams layoutParams = null;
                            if (stopLocation == 1) {
                                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, element.height);
                            } else if (stopLocation == 2) {
                                int screenHeight = element.height;
                                int itemHeight = itemElement.height;
                                int itemSpaceHeight = verticalSpace * 2;
                                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, screenHeight - itemHeight - itemSpaceHeight);
                            } else if (stopLocation == 3) {
                                int screenHeight = element.height;
                                int itemHeight = itemElement.height;
                                int itemSpaceHeight = verticalSpace * 2;
                                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (screenHeight - itemHeight - itemSpaceHeight) / 2);
                            } else if (stopLocation == 4) {
                                int screenHeight = element.height;
                                int itemHeight = itemElement.height;
                                int itemSpaceHeight = verticalSpace * 2;
                                // Pads only when the items are shorter than the view. With three
                                // items of 100+20 it adds 600-360 = 240; with five items 600 > 600
                                // is false, so no spacer is added.
                                if (screenHeight > (itemHeight + itemSpaceHeight) * mDatas.size()) {
                                    layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, screenHeight - (itemHeight + itemSpaceHeight) * mDatas.size());
                                }
                            }
                            if (layoutParams != null) {
                                contentLayout.addView(view1, layoutParams);
                            }
                        }
                    }
                }
            }
        }
        // currentY is -1 before any step. In that case, when the view sits at the top, or when
        // return-to-start is set, scrolling restarts from offset 0 and the count is cleared;
        // otherwise it resumes from the current offset after the usual pause.
        if (isRefreshReturnStartPos || currentY == -1 || getScrollY() == 0) {
            reset();
            startAutoScroll();
            scrollCount = 0;
            // While attached, this view also receives its own event, since parentElement is the
            // same object; the handler cancels the pending step and posts it again.
            EventBus.getDefault().post(new ScrollViewEvent(parentElement));
        } else {
            mHandle.removeCallbacks(r);
            afterGetDataWithoutChanged();
        }
    }


    @Override
    public void setOnAutoScrollViewCallBack(BaseAutoScrollView.OnAutoScrollViewCallBack viewHolder) {
        mViewHolder = viewHolder;
        if (mViewHolder != null) {
            mViewHolder.onInitAutoScrollViewParmas(this);
        }
    }

    @Override
    public void removeAllViews() {
        contentLayout.removeAllViews();
    }

    @Override
    public void setParentElement(Element element) {
        this.parentElement = element;
    }

    @Override
    public void setElement(Element element) {
        this.element = element;
    }

    private boolean isAlreadySize = false;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isAlreadySize = true;
    }

    private double x;
    private double y;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = ev.getX();
                y = ev.getY();
                if (type == 0) {
                    setScrolled(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                double moveY = ev.getY() - y;
                double moveX = ev.getX() - x;
                Log.d("dialog_layout", "moveY = " + moveY + "  moveX = " + moveX);
                // Both branches do the same thing, so the horizontal distance has no effect: any
                // vertical drift of more than 20 px stops the parent from stealing the gesture.
                if ((moveY > 20 || moveY < -20) && (moveX >= 50 || moveX <= -50)) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if ((moveY > 20 || moveY < -20)) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (type == 0) {
                    // Keeps r stepping on from the offset the user dragged to, rather than jumping
                    // back to the old target.
                    currentIndex = getScrollY();
                    setScrolled(true);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("dialog_layout", "onInterceptTouchEvent");
        return true;
    }

    public boolean isScrolled() {
        return isScrolled;
    }

    @Override
    public void setScrolled(boolean scrolled) {
        isScrolled = scrolled;
        if (isScrolled) {
            mHandle.removeCallbacks(r);
            startAutoScroll();
        }
    }

    @Override
    public void setScrollLoop(BaseAutoScrollView.ScrollLoop scrollLoop) {
        this.scrollLoop = scrollLoop;
    }

    @Override
    public void setStartLocation(int start) {
        startLocation = start;
        if (start != 0) {
            firstLastPauseTime = 100;
        }
    }

    @Override
    public void setStopLocation(int end) {
        stopLocation = end;
        if (end != 0) {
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
    public void setFirstLastPauseTime(long time) {
        firstLastPauseTime = time;
    }


    @Override
    public void setStepTime(long stepTime) {
        this.stepTime = stepTime;
    }


    @Override
    public void setStepSize(int size) {
        stepSize = size;
    }


    @Override
    public void setHorizontalSpace(int space) {
        this.horizontalSpace = space;
    }

    @Override
    public void setVerticalSpace(int space) {
        this.verticalSpace = space;
    }


    public void setType(int type) {
        // Only type 0 turns on the pause-on-touch behaviour; the default is -1.
        this.type = type;
    }

    @Override
    public void setRefreshTime(long time) {
        refreshTime = time;
    }


    /**
     * Callers remove a pending r first, because two posted copies would each post themselves again
     * and scroll at twice the speed.
     */
    private synchronized void startAutoScroll() {
        isbottom = false;
        isNeedScrolled = true;
        mHandle.postDelayed(r, firstLastPauseTime);
    }

    public synchronized void reset() {
        mHandle.removeCallbacks(r);
        // getScrollY is never negative, so -1 makes the next run of r step forward rather than
        // treat the view as already at the bottom.
        currentY = -1;
        currentIndex = 0;
        scrollTo(0, 0);
    }

    private int horizontalSpace = 0; // 单个item左右间距
    private int verticalSpace = 0; // 单个item上下间距
    /**
     * Milliseconds to wait at the top and at the bottom, and before the first step after a
     * restart.
     */
    private long firstLastPauseTime = 3000; // 循环时上下两次停顿时间
    private BaseAutoScrollView.ScrollLoop scrollLoop = BaseAutoScrollView.ScrollLoop.keepLoop; // 循环方式
    /**
     * Counts how many times the bottom was reached while a refresh callback is set; a restart from
     * the top sets it back to 0.
     */
    private int scrollCount = 2; // 滚动次数
    private int startLocation = 0;
    private int stopLocation = 0;
    private boolean isScrolled = true; // 是否滚动
    /**
     * Target offset for the next scrollTo, while currentY holds the offset seen on the previous
     * run.
     */
    private int currentIndex = 0; // 当前滚动位置
    private int stepSize = 1; // ScrollView滚动的步长(一次移动的像素)
    private long stepTime = 5; // ScrollView滚动的时间间隔(单位ms)
    private int currentY = -1; // 当前滚动的坐标
    private int type = -1; // 滚动类型

    /*自动滚动控制*/
    private Runnable r = new Runnable() {
        @Override
        public void run() {
            // Stops the chain when scrolling is disabled. ScrollView.scrollTo clamps to the
            // content, so once the offset stops changing between runs, the bottom has been
            // reached. Example: stepSize 1 and stepTime 5 move about 200 px per second.
            if (isScrolled) {
                if (currentY == getScrollY()) {//说明已经滚到最底部
                    if (!isbottom) {//刚到达底部
                        Log.i(TAG, " 我滚动到最后啦... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                        isbottom = true;
                        if (onRefreshDataCallBack != null) {
                            onRefreshDataCallBack.endScroll();
                            scrollCount++;
                        }
                        // In oneTimeAtStopLocation mode the first bottom ends scrolling, so
                        // afterGetDataWithoutChanged only schedules a refetch and does not post r.
                        if (scrollLoop == BaseAutoScrollView.ScrollLoop.oneTimeAtStopLocation) {
                            if (scrollCount >= 1) {
                                isNeedScrolled = false;
                            }
                        }
                        if (onRefreshDataCallBack != null && !noHttp) {
                            endScrollTime = System.currentTimeMillis();
                            // Example: with refreshTime 20000 and data fetched 15000 ms ago, 5000
                            // ms remain and scrolling resumes; if it was fetched 19500 ms ago, 500
                            // ms remain and a fetch starts at once.
                            long timeLeft = refreshTime - (System.currentTimeMillis() - lastDataTime);
                            if (timeLeft > 1000) {
                                Log.i(TAG, " 我滚 数据没有过期... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                                afterGetDataWithoutChanged();
                            } else {
                                Log.i(TAG, " 我滚 数据马上过期... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                                sendGetDataMsg(0);
                            }
                        } else {
                            if (isNeedScrolled) {
                                mHandle.postDelayed(r, firstLastPauseTime);
                            }
                        }
                    } else { //回到顶部，进行停顿
                        Log.i(TAG, " 我滚回到原点啦... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                        // The second run at an unchanged bottom offset jumps back to the top. The
                        // next run sees currentY, which still holds the old bottom offset, differ
                        // from 0, so stepping starts again. In oneTimeAtStartLocation mode it
                        // instead waits for a refetch.
                        isbottom = false;
                        currentIndex = 0;
                        scrollTo(0, 0);
                        isNeedScrolled = false;
                        if (scrollLoop == BaseAutoScrollView.ScrollLoop.oneTimeAtStartLocation && scrollCount >= 1) {
                            afterGetDataWithoutChanged();
                        } else {
                            mHandle.postDelayed(r, firstLastPauseTime);
                        }
                    }
                } else {
                    Log.i(TAG, " 我正在滚动中啦... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                    isNeedScrolled = true;
                    // currentY stores the offset from before this step; beginScroll fires only on
                    // the first step away from the top.
                    currentY = getScrollY();
                    currentIndex += stepSize;
                    scrollTo(0, currentIndex);
                    if (onRefreshDataCallBack != null && currentIndex == stepSize && currentY == 0) {
                        Log.i(TAG, " 我开始滚动啦... AutoVerticalScrollView=" + AutoVerticalScrollView.this.toString());
                        onRefreshDataCallBack.beginScroll();
                    }
                    mHandle.postDelayed(this, stepTime);
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);//注册
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);//取消注册
        // Drops every pending step and message and sets isScrolled to false, so a view attached
        // again stays still until setScrolled(true).
        if (r != null) {
            mHandle.removeCallbacks(r);
            mHandle.removeCallbacksAndMessages(null);
        }
        isScrolled = false;
        super.onDetachedFromWindow();
    }


    @Override
    public void setData(List<T> data) {
        // Only the latest pending list is applied; the list is copied into mDatas when the message
        // is handled, not at this call.
        mHandle.removeMessages(HANDLE_SET_DATA);
        Message msg = new Message();
        msg.what = HANDLE_SET_DATA;
        msg.obj = data;
        mHandle.sendMessage(msg);
    }

    @Override
    public void clearData() {
        setData(null);
    }

    @Override
    public void sendGetDataMsg(int delay) {
        // Before the first size change, a negative delay is replaced by 0.
        if (mHandle != null) {
            if (isAlreadySize) {
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, delay);
            } else {
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, delay > 0 ? delay : 0);
            }
        }
    }

    @Override
    public void sendGetDataMsgWithoutInternet(long delay) {
        if (mHandle != null) {
            if (isAlreadySize) {
                mHandle.sendEmptyMessageDelayed(UPDATE_WITHOUT_INTERNET, delay);
            } else {
                mHandle.sendEmptyMessageDelayed(UPDATE_WITHOUT_INTERNET, delay > 0 ? delay : 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollViewEvent(ScrollViewEvent event) {
        if (event != null) {
            if (event.parentElement != null && parentElement != null) {
                if (event.parentElement == parentElement) {
                    mHandle.removeCallbacks(r);
                    startAutoScroll();
                }
            }
        }
    }

    private boolean isbottom = false; // 已经滚动到底部
    private boolean isNeedScrolled = true;//判断当前列表是否允许滚动
    private BaseAutoScrollView.OnRefreshDataCallBack<T2> onRefreshDataCallBack;
    private String md5_old = null;
    private long endScrollTime;
    private long lastDataTime;
    private boolean isRefreshReturnStartPos = true;

    /**
     * Carries the parentElement whose views should restart scrolling together.
     */
    public static class ScrollViewEvent {
        Element parentElement;
        int eventType = 0;

        public ScrollViewEvent(Element element) {
            this.parentElement = element;
        }
    }

    /**
     * Resumes after a data cycle. While scrolling is allowed, it posts r after whatever remains of
     * the pause since endScrollTime, capped at the full pause; for example, a 3000 ms pause that
     * ended 1200 ms ago leaves 1800 ms, and a negative delay runs at once.
     */
    public void afterGetDataWithoutChanged() {
        long timeLeft = firstLastPauseTime - (System.currentTimeMillis() - endScrollTime);
        if (isNeedScrolled) {
            mHandle.postDelayed(r, timeLeft > firstLastPauseTime ? firstLastPauseTime : timeLeft);
        } else {
            if (onRefreshDataCallBack != null && !noHttp) {
                endScrollTime = System.currentTimeMillis();
                // Schedules one fetch for when the data expires. Example: with refreshTime 20000
                // and data fetched 5000 ms ago it waits 15000 ms; data that has already expired
                // waits the full 20000. The hasMessages check keeps pending fetches from stacking
                // up.
                long timeLeft2 = refreshTime - (System.currentTimeMillis() - lastDataTime);
                if (!mHandle.hasMessages(HANDLE_GET_DATA)) {
                    mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, timeLeft2 > refreshTime || timeLeft2 <= 0 ? refreshTime : timeLeft2);
                }
            }
        }
    }

    @Override
    public void setOnRefreshDataCallBack(BaseAutoScrollView.OnRefreshDataCallBack<T2> onRefreshDataCallBack) {
        this.onRefreshDataCallBack = onRefreshDataCallBack;
    }

    public BaseAutoScrollView.OnRefreshDataCallBack<T2> getOnRefreshDataCallBack() {
        return onRefreshDataCallBack;
    }

    @Override
    public void release() {
        if (mHandle != null) {
            mHandle.removeCallbacksAndMessages(null);
        }
    }

}
