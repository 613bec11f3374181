/*
 * Shows one horizontal row of item views built from a data list and pans it a few pixels at a time
 * on the main-thread Handler, pausing at each end, with an optional fetch of new data over HTTP
 * between passes. setData posts HANDLE_SET_DATA, whose handler copies the list in refreshData;
 * instanceViews then rebuilds the row and restarts the loop. A HANDLE_GET_DATA message runs
 * getData, whose callback passes the parsed body to OnRefreshDataCallBack.goToUpData; when nothing
 * changes, afterGetDataWithoutChanged schedules either the next scroll pass or the next fetch.
 * Spacing, location and pause setters must be called before data arrives, because instanceViews
 * and scrollRunnable read those fields.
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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
 * 横向自动滚动ScrollView，正常使用1.初始化 2.调用setElement、setOnAutoScrollViewCallBack、setScrolled，另外需要注意 的是 mAutoScorllView.setScrollLoop(BaseAutoScrollView.ScrollLoop)需要在此之前实现。
 * 需要注意的是该滚动自动处理空余部分 以及各重复的处理。
 *
 */
public class AutoHorizontalScrollView<T, T2> extends HorizontalScrollView implements IAutoScrollView<T, T2> {

    // 滚动次数
    private int scrollCount;
    // 滚动停留过间
    private long firstLastPauseTime ;
    /**
     * keepLoop by default. With oneTimeAtStopLocation, isScrolled2 is cleared at the right end;
     * with oneTimeAtStartLocation, the pass ends at the left once scrollCount is at least 1.
     */
    private BaseAutoScrollView.ScrollLoop scrollLoop;
    /**
     * Touch-down coordinates, kept so ACTION_MOVE can compute drag deltas from them.
     */
    private double x;
    private double y;
    /**
     * Master switch: scrollRunnable does nothing while this is false, so clearing it stops the
     * loop at its next tick.
     */
    private boolean isScrolled;
    /**
     * Holds the isScrolled value captured in onDetachedFromWindow, so onAttachedToWindow can
     * restart scrolling.
     */
    private boolean resumeScrollOnAttach = false;
    /**
     * Identity key for ScrollViewEvent. Views whose parentElement is the same object restart
     * together when any of them rebuilds its row.
     */
    private Element parentElement;
    private LinearLayout contentLayout;
    private static final int HANDLE_SET_DATA = 1;// handle 设置数据
    private static final int HANDLE_GET_DATA = 3;// handle 请求数据
    private static final int UPDATE_WITHOUT_INTERNET = 4;// handle 无网络时更新数据
    public static final String TAG = AutoHorizontalScrollView.class.getSimpleName();
    /**
     * Because this is zero, a non-positive delay given before the first size change becomes an
     * immediate message.
     */
    private static final long MSG_SET_DATA_DELAY = 0L;// 请求数据信息延时
    private BaseAutoScrollView.OnAutoScrollViewCallBack mViewHolder;// 回调
    private BaseAutoScrollView.OnRefreshDataCallBack<T2> onRefreshDataCallBack;
    private Element element;
    /**
     * Keeps the handler from calling onInitAutoScrollViewParmas more than once;
     * setOnAutoScrollViewCallBack calls it without checking this flag.
     */
    private boolean isAlreadyInitParmas = false; // 是已经初始化参数
    /**
     * Set when the right end is reached; afterGetDataWithoutChanged measures the remaining end
     * pause from this moment.
     */
    private long endScrollTime;// 滚动结束时间点
    /**
     * Set by UPDATE_WITHOUT_INTERNET and cleared when getData starts a request. While it is true,
     * reaching the right end never triggers a refresh.
     */
    private boolean noHttp = false;// 是否没有进行网络请求
    private long refreshTime;// 数据刷新频率
    /**
     * Time of the last successful response; a refresh is due once refreshTime minus the time since
     * then is 1000 ms or less.
     */
    private long lastDataTime;// 上一次到数据时间
    /**
     * A Handler built with no Looper argument binds to the constructing thread's looper, so all
     * messages and every scrollRunnable tick run on that thread.
     */
    private final Handler mHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_SET_DATA:
                    // setData puts the caller's list, possibly null, into obj; refreshData copies
                    // it into mDatas.
                    List<T> data = (List<T>) msg.obj;
                    refreshData(data);
                    break;
                case HANDLE_GET_DATA:
                    if (mHandle != null) {
                        // Drops any other queued fetch, so requests stacked by sendGetDataMsg and
                        // afterGetDataWithoutChanged collapse into this one.
                        mHandle.removeMessages(HANDLE_GET_DATA);
                    }
                    if (!isAlreadyInitParmas && mViewHolder != null) {
                        isAlreadyInitParmas = true;
                        mViewHolder.onInitAutoScrollViewParmas(AutoHorizontalScrollView.this);
                    }
                    getData();
                    break;
                case UPDATE_WITHOUT_INTERNET:
                    if (mHandle != null) {
                        mHandle.removeMessages(UPDATE_WITHOUT_INTERNET);
                    }
                    noHttp = true;
                    if (!isAlreadyInitParmas && mViewHolder != null) {
                        isAlreadyInitParmas = true;
                        mViewHolder.onInitAutoScrollViewParmas(AutoHorizontalScrollView.this);
                    }
                    if (null != onRefreshDataCallBack) {
                        // Offline, an empty string is parsed, and the callback decides whether any
                        // content comes back. A null result, or goToUpData returning false,
                        // resumes the scroll loop.
                        T2 t = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), "");
                        if (t != null) {
                            boolean flag = onRefreshDataCallBack.goToUpData(t, false);
                            if (!flag) {
                                afterGetDataWithoutChanged();
                            }
                        }else{
                            afterGetDataWithoutChanged();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * The only scroll loop; it reposts itself on mHandle. Every restart removes it first, so two
     * copies never tick at once.
     */
    private Runnable scrollRunnable;
    private int horizontalSpace = 0;// column之间的水平间隔
    private int verticalSpace = 0;// column之间的垂直间隔
    /**
     * With the defaults of 1 px every 5 ms, the row moves about 200 px per second.
     */
    private int stepSize;// 每多少像素滚动一次
    private long stepTime;// 每次滚动时消耗时间
    /**
     * scrollX seen on the previous tick. -1 means freshly reset, so the first tick can never look
     * like a stall.
     */
    private int currentX;
    private int type = -1;
    private List<T> mDatas;
    private boolean isAlreadySize = false; //是否已经改变了view的大小
    /**
     * Digest of the last accepted body; comparing against it produces the isSameData flag for
     * goToUpData.
     */
    private String md5_old = null;
    private boolean isRefreshReturnStartPos = true;// 刷新时是否需要从头开始滚动
    private int stopLocation;//位置【0：默认，1：落在中间，2：X留空滚动到头[由于X实际不和最后的item对齐，显示完会有一部分空余],3：[最后item右边和屏幕右边对其]，4：滚动到尾部】
    //位置【0：默认，1：当前size超过屏幕宽度[显示屏幕重复部分],2：当前size未超过屏幕宽度[左右留空，各占一半空余],3：当前size超过屏幕宽度[左边显示屏幕重复部分，右边和屏幕右起始点对齐]
    private int startLocation;// 滚动到起始位置时最左边的空余方式
    /**
     * Whether another pass is wanted. It is false after the jump back to the left and in
     * oneTimeAtStopLocation mode, and afterGetDataWithoutChanged uses it to choose between
     * reposting the loop and scheduling a fetch.
     */
    private boolean isScrolled2;//是否需要继续滚动
    /**
     * Alternates the end handling: the first stall is the right end, and the next stall after the
     * pause jumps back to the left.
     */
    private boolean isRight = false;// 是否已经滚到右侧
    private BaseCallback<String> callback = new BaseCallback<String>() {
        @Override
        public void onSuccess(Request request, Response response, String body, String bodyMD5) {
            lastDataTime = System.currentTimeMillis();
            // A response counts only when both the digest and a non-blank body are present;
            // anything else is treated as unchanged data.
            if (bodyMD5 != null && body != null && body.trim().length() > 0) {
                // Compared before md5_old is overwritten, so the flag reflects the previous body.
                boolean isSameData = bodyMD5.equals(md5_old);
                md5_old = bodyMD5;
                if (null != onRefreshDataCallBack) {
                    T2 t = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), body);
                    if (t != null) {
                        // On false the loop resumes here. On true, resuming is left to whatever
                        // the callback does next.
                        boolean flag = onRefreshDataCallBack.goToUpData(t, isSameData);
                        if (!flag) {
                            afterGetDataWithoutChanged();
                        }
                    }else{
                        afterGetDataWithoutChanged();
                    }
                }
            } else {
                afterGetDataWithoutChanged();
            }
        }

        @Override
        public void onBeforeRequest(Request request) {

        }

        @Override
        public void onFailure(Request request, Exception e) {
            // Failures and errors also resume the loop, so a failed fetch does not leave the row
            // frozen.
            ComponentLogWriter.getLogWriter().log("==========>onFailure");
            afterGetDataWithoutChanged();
            ComponentLogWriter.getLogWriter().log(e);
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            ComponentLogWriter.getLogWriter().log("==========>onError");
            afterGetDataWithoutChanged();
            ComponentLogWriter.getLogWriter().log(e);
        }

        @Override
        public void onResponse(final Response response) {

        }
    };

    public AutoHorizontalScrollView(Context context) {
        this(context, null);
    }

    public AutoHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults: refresh every 20000 ms and pause 3000 ms at each end.
        refreshTime = 20000;
        isScrolled = true;
        firstLastPauseTime = 3000;
        scrollLoop = BaseAutoScrollView.ScrollLoop.keepLoop;
        scrollCount = 2;
        startLocation = 0;
        stopLocation = 0;
        isScrolled = true;
        currentIndex = 0;
        stepSize = 1;
        stepTime = 5;
        currentX = -1;
        mDatas = new ArrayList<>();
        isAlreadySize = false;
        md5_old = null;
        isRefreshReturnStartPos = true;
        isRight = false;
        isScrolled2 = true;
        scrollRunnable = new Runnable() {

            @Override
            public void run() {
                if (isScrolled) {
                    // scrollTo clamps at the maximum scroll, so an unchanged scrollX since the
                    // last tick means the row reached its end. For content narrower than the view,
                    // this already happens on the second tick.
                    if (currentX == getScrollX()) {
                        if (!isRight) {
                            //到右侧
                            isRight = true;
                            if (onRefreshDataCallBack != null) {
                                onRefreshDataCallBack.endScroll();
                                // scrollCount only advances when a refresh callback is set.
                                scrollCount++;
                            }
                            if (scrollLoop == BaseAutoScrollView.ScrollLoop.oneTimeAtStopLocation && scrollCount >= 1) {
                                isScrolled2 = false;
                            }
                            if (onRefreshDataCallBack != null && !noHttp) {//动态数据，需要及时响应ui
                                endScrollTime = System.currentTimeMillis();
                                // Example: refreshTime 20000 with data 19500 ms old gives
                                // left_time 500, so fetch now. With data 10000 ms old, left_time
                                // is 10000 and the next pass runs instead.
                                long passTime = System.currentTimeMillis() - lastDataTime;
                                long left_time = refreshTime - passTime;
                                if (left_time <= 1000) {// 自动刷新
                                    sendGetDataMsg(0);
                                } else {// 不需要自动刷数据，可以进行下一个周期滚动
                                    afterGetDataWithoutChanged();
                                }
                            } else if (isScrolled2) {
                                // With no refresh callback, or offline, just pause at the right
                                // end. The next tick finds isRight set and takes the jump-back
                                // branch.
                                mHandle.postDelayed(this, firstLastPauseTime);
                            }
                        } else {
                            // 在左侧
                            isRight = false;
                            currentIndex = 0;
                            // Jumps to the left edge. currentX still holds the old end position,
                            // so the next tick sees movement and scrolls again.
                            scrollTo(0, 0);
                            isScrolled2 = false;
                            if (scrollLoop == BaseAutoScrollView.ScrollLoop.oneTimeAtStartLocation && scrollCount >= 1) {
                                // With isScrolled2 cleared, afterGetDataWithoutChanged schedules a
                                // fetch rather than another pass. It does neither if there is no
                                // callback or noHttp is set.
                                afterGetDataWithoutChanged();
                            } else {
                                mHandle.postDelayed(this, firstLastPauseTime);
                            }
                        }
                    } else {
                        //滚动中
                        isScrolled2 = true;
                        currentX = getScrollX();
                        // currentIndex is the requested position, tracked apart from getScrollX so
                        // clamping at the end shows up as a stall.
                        currentIndex += stepSize;
                        scrollTo(currentIndex, 0);
                        // beginScroll fires only on the first step away from 0: after one
                        // increment currentIndex equals stepSize and the previous position was 0.
                        if (onRefreshDataCallBack != null && currentIndex == stepSize && currentX == 0) {
                            onRefreshDataCallBack.beginScroll();
                        }
                        mHandle.postDelayed(this, stepTime);
                    }
                }
            }
        };
        initView();
    }

    /**
     * All item and spacer views go into one wrap-width horizontal LinearLayout, so the row can be
     * wider than the scroll view.
     */
    private void initView() {
        contentLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(contentLayout, layoutParams);
    }

    /**
     * A null or empty list leaves an empty row, and the loop still restarts.
     */
    private void refreshData(List<T> datas) {
        mDatas.clear();
        if (datas != null && datas.size() > 0) {
            mDatas.addAll(datas);
        }
        instanceViews();
    }
    /**
     * 请求数据
     */
    private synchronized void getData() {
        // A request starts only when the callback gives a non-empty URL; otherwise no response
        // callback follows.
        try {
            if (onRefreshDataCallBack != null) {
                String url = onRefreshDataCallBack.getUrl();
                if (!TextUtils.isEmpty(url) && callback != null) {
                    noHttp = false;
                    // This view is the request tag, which lets clearData cancel the call through
                    // OkHttpHelper.cancelCall(this).
                    OkHttpHelper.getInstance().get(url, this, callback);
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
    /**
     * 初始化Views
     */
    private void instanceViews() {
        // removeAllViews is overridden to clear only contentLayout, so the row container itself
        // stays attached.
        removeAllViews();
        if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                //TODO 处理中间的空余
                if (mViewHolder != null) {
                    // Leading spacer before the first item, sized from element.width and the first
                    // child element's width. Example with width 1000, child 200 and
                    // horizontalSpace 10: startLocation 1 gives 1000, 2 gives 500, and 3 gives
                    // (1000-200-20)/2 = 390.
                    if (i == 0 && startLocation >= 1 && startLocation <= 3 && element != null && element.getChildren() != null && !element.getChildren().isEmpty()) {
                        Element childElement = (Element) element.getChildren().get(0);
                        View mView = new TextView(getContext());
                        LinearLayout.LayoutParams layoutParams = null;
                        if (startLocation == 1) {
                            layoutParams = new LinearLayout.LayoutParams(element.width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else if (startLocation == 2) {
                            layoutParams = new LinearLayout.LayoutParams((element.width / 2), ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else if (startLocation == 3) {
                            int itemWidth = childElement.width;
                            layoutParams = new LinearLayout.LayoutParams(
                                    ((element.width - itemWidth - horizontalSpace * 2) / 2),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        contentLayout.addView(mView, layoutParams);
                    }
                    View mView = mViewHolder.onCreateBindViewHolder(AutoHorizontalScrollView.this, contentLayout, i, mDatas.get(i));
                    // Every item takes horizontalSpace on both sides, so one slot is its width
                    // plus 2*horizontalSpace; the spacer formulas below rely on this.
                    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((LinearLayout.LayoutParams) layoutParams).rightMargin = horizontalSpace;
                    ((LinearLayout.LayoutParams) layoutParams).leftMargin = horizontalSpace;
                    ((LinearLayout.LayoutParams) layoutParams).topMargin = verticalSpace;
                    ((LinearLayout.LayoutParams) layoutParams).bottomMargin = verticalSpace;
                    contentLayout.addView(mView, layoutParams);
                    // Trailing spacer after the last item. With the same numbers, stopLocation 2
                    // gives 780 and 3 gives 390. For 4 the padding is added only when the row is
                    // narrower than the element: three items fill 660, leaving 340.
                    if (i == mDatas.size() - 1 && stopLocation >= 1 && stopLocation <= 4 && element != null && element.getChildren() != null && !element.getChildren().isEmpty()) {
                        View mView2 = new TextView(getContext());
                        Element childElement = (Element) element.getChildren().get(0);
                        //TODO 处理中间的空余
                        LinearLayout.LayoutParams layoutParams2 = null;

                        if (stopLocation == 1) {
                            layoutParams2 = new LinearLayout.LayoutParams(element.width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else if (stopLocation == 2) {
                            layoutParams2 = new LinearLayout.LayoutParams(
                                    element.width - childElement.width - horizontalSpace * 2,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else if (stopLocation == 3) {
                            layoutParams2 = new LinearLayout.LayoutParams(((element.width - childElement.width - horizontalSpace * 2) / 2),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else if (stopLocation == 4 && element.width > (childElement.width + horizontalSpace * 2) * mDatas.size()) {
                            layoutParams2 = new LinearLayout.LayoutParams(
                                    (element.width - (childElement.width + horizontalSpace * 2) * mDatas.size()),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        if (layoutParams2 != null) {
                            contentLayout.addView(mView2, layoutParams2);
                        }

                    }
                }
            }
        }
        // Restart from the left when configured to, when the view was never scrolled (currentX
        // -1), or when it sits at 0; otherwise keep the position and resume.
        if(isRefreshReturnStartPos || currentX == -1 || getScrollX() == 0){
            reset();
            startAutoScroll();
            // Zeroed after startAutoScroll, which is safe because the runnable only runs after the
            // first pause.
            scrollCount = 0;
            // Restarts every registered view sharing this parentElement, this one included, so the
            // rows begin scrolling together.
            EventBus.getDefault().post(new ScrollViewEvent(parentElement));//不要屏蔽
        } else {
            mHandle.removeCallbacks(scrollRunnable);
            afterGetDataWithoutChanged();
        }
    }
    /**
     * 初始化滚动条
     */
    @Override
    public void setOnAutoScrollViewCallBack(BaseAutoScrollView.OnAutoScrollViewCallBack viewHolder) {
        // Called right away, so setters used inside the callback take effect before any data
        // arrives.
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
        parentElement = element;
    }
    @Override
    public void setElement(Element element) {
        this.element = element;
    }
    /**
     * 当ScroView Size 已经确定时
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isAlreadySize = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only type 0 pauses on touch-down and resumes from the dragged position when the finger
        // lifts.
        int Action = ev.getAction();
        switch (Action) {
            case MotionEvent.ACTION_DOWN:
                x = ev.getX();
                y = ev.getY();
                if (type == 0) {
                    setScrolled(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (type == 0) {
                    // Syncs the loop's target to where the finger left the row, so scrolling
                    // continues from there instead of jumping back.
                    currentIndex = getScrollX();
                    setScrolled(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                double moveY = ev.getY() - y;
                double moveX = ev.getX() - x;
                Log.d("dialog_layout", "moveY = " + moveY + "  moveX = " + moveX);
                //判断兄弟ListView用户是否滑动
                if (((moveY > 20) || (moveY < -20)) && (((moveX < 50) || (moveX > -50)))) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("dialog_layout", "onInterceptTouchEvent");
        // Always intercepting routes every touch, including those on item views, to onTouchEvent
        // above.
        return true;
    }
    public boolean isScrolled() {
        return isScrolled;
    }
    @Override
    public void setScrolled(boolean isScrolled) {
        // Enabling removes the pending tick and restarts after a pause; disabling only stops the
        // loop at its next tick.
        this.isScrolled = isScrolled;
        if(isScrolled){
            mHandle.removeCallbacks(scrollRunnable);
            startAutoScroll();
        }
    }
    public long getFirstLastPauseTime() {
        return firstLastPauseTime;
    }
    @Override
    public void setScrollLoop(BaseAutoScrollView.ScrollLoop scrollLoop) {
        this.scrollLoop = scrollLoop;
    }
    @Override
    public void setStartLocation(@IntRange(from = 0, to = 3) int startLocation) {
        this.startLocation = startLocation;
        // A non-zero spacer mode overrides the pause with 100 ms, so setFirstLastPauseTime must be
        // called after this to take effect.
        if (this.startLocation != 0) {
            firstLastPauseTime = 100; // 填充留空部分时，在左右停留100ms(children实际为TextView)
        }
    }
    @Override
    public void setStopLocation(@IntRange(from = 0, to = 3) int stopLocation) {
        // Same 100 ms override as setStartLocation; instanceViews handles values 1 to 4.
        this.stopLocation = stopLocation;
        if (this.stopLocation != 0) {
            firstLastPauseTime = 100;// 填充留空部分时，在左右停留100ms(children实际为TextView)
        }
    }
    @Override
    public void setRefreshReturnStartPos(boolean startPos) {
        this.isRefreshReturnStartPos = startPos;
    }
    @Override
    public void setFirstLastPauseTime(long mTime) {
        this.firstLastPauseTime = mTime;
    }
    @Override
    public void setStepTime(long time) {
        this.stepTime = time;
    }
    @Override
    public void setStepSize(int size) {
        this.stepSize = size;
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
    /**
     * 刷新频率，单位 ：ms
     *
     * @param time
     */
    @Override
    public void setRefreshTime(long time) {
        refreshTime = time;
    }
    private int currentIndex = 0;// 当前滚动位置
    /**
     * 开始自动滚动
     */
    private synchronized void startAutoScroll() {
        // Clears the end flags so the first stall counts as the right end again.
        isRight = false;//重置状态
        isScrolled2 = true;//重置状态
        mHandle.postDelayed(scrollRunnable, firstLastPauseTime);
    }
    /**
     * Removes the pending tick and returns to 0 with currentX -1, so the next tick counts as
     * movement.
     */
    public synchronized void reset() {
        mHandle.removeCallbacks(scrollRunnable);
        currentX = -1;
        currentIndex = 0;
        scrollTo(0, 0);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration pairs with unregister in onDetachedFromWindow; a registered view also
        // receives its own ScrollViewEvent.
        EventBus.getDefault().register(this);
        if (resumeScrollOnAttach) {
            resumeScrollOnAttach = false;
            setScrolled(true);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        if (scrollRunnable != null) {
            mHandle.removeCallbacks(scrollRunnable);
            // Also drops pending set-data, fetch and offline messages.
            mHandle.removeCallbacksAndMessages(null);
        }
        // After detaching, scrolling stays off until the view is attached again.
        resumeScrollOnAttach = isScrolled;
        isScrolled = false;
        super.onDetachedFromWindow();
    }
    @Override
    public void setData(List<T> data) {
        // Only the latest pending list is applied when several arrive before the handler runs.
        mHandle.removeMessages(HANDLE_SET_DATA);
        Message msg = new Message();
        msg.what = HANDLE_SET_DATA;
        msg.obj = data;
        mHandle.sendMessage(msg);
    }
    @Override
    public void clearData() {
        // Cancels the request, drops all queued work and posts an empty list. Forgetting md5_old
        // makes the next body count as new even if it matches.
        OkHttpHelper.cancelCall(this);
        mHandle.removeCallbacksAndMessages(null);
        setData(null);
        md5_old = null;
    }
    @Override
    public void sendGetDataMsg(int delay) {
        // Posts a HANDLE_GET_DATA message after the given delay in milliseconds.
        if (mHandle != null) {
            if (isAlreadySize) {
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, delay);
            } else {
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA,
                        delay > 0 ? delay : MSG_SET_DATA_DELAY);
            }
        }
    }

    /**
     * 没有可用网络
     *
     * @param delay
     */
    @Override
    public void sendGetDataMsgWithoutInternet(long delay) {
        // Posts an UPDATE_WITHOUT_INTERNET message after the given delay.
        if (mHandle != null) {
            if (isAlreadySize) {
                mHandle.sendEmptyMessageDelayed(UPDATE_WITHOUT_INTERNET, delay);
            } else {
                mHandle.sendEmptyMessageDelayed(UPDATE_WITHOUT_INTERNET,
                        delay > 0 ? delay : MSG_SET_DATA_DELAY);
            }
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollViewEvent(ScrollViewEvent event) {
        // Reference comparison: only views holding the very same Element object restart.
        if (event != null && event.parentElement != null && parentElement != null && event.parentElement == parentElement) {
            mHandle.removeCallbacks(scrollRunnable);
            startAutoScroll();
        }
    }
    /**
     * 处理没有数据变化的情况【等待滚动周期结束时，才进行继续滚动】
     */
    public void afterGetDataWithoutChanged() {
        // Example: with a 3000 ms pause and the end reached 1000 ms ago, the next pass waits 2000
        // ms. If that time has already passed, the negative delay runs the tick at once.
        long left_time = firstLastPauseTime - (System.currentTimeMillis() - endScrollTime);
        if (isScrolled2) {
            mHandle.postDelayed(scrollRunnable, left_time > firstLastPauseTime ? firstLastPauseTime : left_time);
        } else if (onRefreshDataCallBack != null && !noHttp) {
            endScrollTime = System.currentTimeMillis();
            long passTime = System.currentTimeMillis() - lastDataTime;
            left_time = refreshTime - passTime;
            // Example: with refreshTime 20000 and data 5000 ms old, fetch in 15000 ms. Values
            // outside 1..20000 fall back to refreshTime, and an already queued fetch is left as it
            // is.
            if (!mHandle.hasMessages(HANDLE_GET_DATA)) {
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA,
                        left_time > refreshTime || left_time <= 0 ? refreshTime : left_time);
            }
        }
    }
    @Override
    public void setOnRefreshDataCallBack(BaseAutoScrollView.OnRefreshDataCallBack<T2> callBack) {
        onRefreshDataCallBack = callBack;
    }
    /**
     * 获取刷新回调对象
     */
    public BaseAutoScrollView.OnRefreshDataCallBack<T2> getOnRefreshDataCallBack() {
        return onRefreshDataCallBack;
    }
    @Override
    public void release() {
        // Removes the scroll loop and every queued message.
        if (mHandle != null) {
            mHandle.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Carries the parentElement that groups views for a synchronized restart.
     */
    public static class ScrollViewEvent{

        Element parentElement;
        public ScrollViewEvent(Element element) {
            this.parentElement = element;
        }
        int eventType = 0;
    }
}
