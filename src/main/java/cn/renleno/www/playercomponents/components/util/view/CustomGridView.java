/*
 * Shows a list of items as pages of mNumCol by mNumRow cells, turns to the next page on a timer,
 * and refetches the list from a URL at the end of a page cycle. A fetch goes from the
 * HANDLE_GET_DATA message to getData, then to the OkHttp or cached answer, and then to the
 * BaseCallback field. That field parses the body with OnRefreshDataCallBack.fromJsonString and
 * passes the result to goToUpData. Lists given to setData are applied by refreshData, which picks
 * the page and starts the timer. Data changes, page turns and fetches run as messages on mHandle,
 * so they happen one at a time on that handler's thread. CustomBaseAdapter always reports a full
 * page of cells and asks OnCustomGridViewCallBack to bind each one, sized to fill the grid, and
 * dispatchDraw adds the border lines set by setBorder.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 自定义分页功能的GridView
 * 为条目的绘制增加接口，让用户可以通过自定义的方式来决定每个条目的内容和样式
 *
 */
public class CustomGridView<T1, T2> extends GridView {

    /**
     * Message codes handled by mHandle. HANDLE_NEXT_PAGE is the page timer, HANDLE_SET_DATA and
     * HANDLE_UPDATE_DATA change mDatas, and HANDLE_GET_DATA and UPDATE_WITHOUT_INTERNET start a
     * fetch or an offline update.
     */
    private static final int HANDLE_NEXT_PAGE = 1;
    private static final int HANDLE_SET_DATA = 2;
    private static final int HANDLE_GET_DATA = 3;
    private static final long MSG_SET_DATA_DELAY = 0;
    private static final int UPDATE_WITHOUT_INTERNET = 4;
    private static final int HANDLE_UPDATE_DATA = 5;

    private static final int DEFAULT_NUM_COL = 1;
    private static final int DEFAULT_NUM_ROW = 1;
    private int mNumCol = DEFAULT_NUM_COL;// 列数
    private int mNumRow =DEFAULT_NUM_ROW;// 行数
    private List<T1> mDatas = new ArrayList<T1>();// 数据 列表
    /**
     * Zero-based page index. It is -1 after a row or column change, so the increment in
     * refreshData lands on page 0.
     */
    private int mCurPage = -1;// 当前页
    /**
     * Kept equal to mNumCol * mNumRow by each setter. It is also the adapter count, so every page
     * has this many cells even when fewer items remain.
     */
    private int mPageSize = mNumCol * mNumRow;
    /**
     * Recomputed only in refreshData; it is 0 for an empty list.
     */
    private int mTotalPage = 1;// 总页数

    /**
     * Set by the offline message and cleared by each URL fetch in getData. While it is true,
     * nextPage never starts a refetch at the end of a cycle.
     */
    private boolean noHttp = false;
    private boolean returnFirstPageWhenRefresh = false;
    /**
     * Becomes true on the first onSizeChanged. After that, HANDLE_NEXT_PAGE is ignored while the
     * view is detached.
     */
    private boolean isAlreadySize = false;
    /**
     * Makes sure onInitCustomGridViewParmas is called at most once, on the first fetch or offline
     * message.
     */
    private boolean isAlreadyInitParmas = false;
    /**
     * Page interval in ms, 5 s until setOnRefreshDataCallBack replaces it with the callback's
     * timeOfNextPage().
     */
    private long timeOfNextPage = 5 * 1000;
    /**
     * MD5 of the last accepted body, used to tell goToUpData whether the data repeats. clearData
     * resets it.
     */
    private String md5_old = null;
    /**
     * When false, nextPage stays on page 0 and treats every tick as the end of a cycle.
     */
    private boolean isTurnPage = true;//是否翻页
    /**
     * Copied from isCacheData() of the callback. It turns on dataCache and keeps the normal page
     * delay in refreshData even for a single page.
     */
    private boolean isCached = false;

    private int borderSize = 1;// 格子边框值
    private String borderColor;
    private Paint borderPaint; //边框画笔

    private OnRefreshDataCallBack<T2> onRefreshDataCallBack;
    private CustomBaseAdapter mAdapter;
    private OnCustomGridViewCallBack mViewHolder;

    /**
     * Receives both OkHttp results and cache hits; a cache hit passes a null request and response.
     * Any path that does not end in a true goToUpData calls afterGetDataWithoutChanged, so the
     * page timer keeps running.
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
        public void onSuccess(Request request, Response response, String json, String md5) {
            // A null MD5 or a blank body counts as a failed fetch.
            if (md5 != null && json != null && json.trim().length() > 0) {

                // A cache hit has a null request, so replaying an entry neither stores it again
                // nor pushes back its expiry.
                if (isCached && request != null) {
                    String url = request.url().url().toString();
                    dataCache.setData(url, json);
                }

                // Compared before md5_old is overwritten. The first answer after clearData, when
                // md5_old is null, is therefore always reported as new.
                boolean isSameData = md5.equals(md5_old);
                md5_old = md5;

                if (onRefreshDataCallBack != null) {
                    // A null result from the parser keeps the current data and only restarts the
                    // timer.
                    T2 data = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), json);
                    if (data == null)
                    {
                        afterGetDataWithoutChanged();
                        return;
                    }

                    // A false result means the data was not applied, so the current pages keep
                    // turning.
                    boolean flag = onRefreshDataCallBack.goToUpData(data, isSameData);

                    Log.e("okhttp", "goToUpData flag " + flag);
                    if (!flag) {
                        afterGetDataWithoutChanged();
                    }
                }
            } else {
                afterGetDataWithoutChanged();
            }
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            ComponentLogWriter.getLogWriter().log("==========>onError");
            afterGetDataWithoutChanged();
            ComponentLogWriter.getLogWriter().log(e);
        }
    };
    private DataCache dataCache = new DataCache();

    public void setReturnFirstPageWhenRefresh(boolean val) {
        this.returnFirstPageWhenRefresh = val;
    }

    /**
     * Queues a fetch after time ms. Before the first layout a negative delay is sent as 0;
     * afterwards it is passed as is, and Handler treats a negative delay as 0 anyway.
     */
    public void sendGetDataMsg(long time) {
        Log.e("okhttp", "sendGetDataMsg time "+time);
        if (mHandle != null) {
            if (isAlreadySize) {
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, time);
            } else {
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, time <= 0 ? 0 : time);
            }
        }
    }

    /**
     * Same scheduling as sendGetDataMsg, but the message runs the offline update, which builds
     * data from an empty string.
     */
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
     * Asks the callback for the URL on every fetch, so the URL may change between fetches. With
     * caching on, a live entry is replayed straight into callback.onSuccess with its own MD5 and
     * no request. Otherwise OkHttp fetches the URL, with this view passed as the same object later
     * given to OkHttpHelper.cancelCall. An empty URL or a missing callback schedules nothing here.
     */
    private synchronized void getData() {
        try {
            if (onRefreshDataCallBack != null) {
                String url = onRefreshDataCallBack.getUrl();
                ComponentLogWriter.getLogWriter().log("CustomGridView getData " + url);
                if (!TextUtils.isEmpty(url) && callback != null) {
                    // A real URL fetch lets nextPage refetch again after an offline update set
                    // noHttp.
                    noHttp = false;
                    if (isCached) {
                        String data = dataCache.getData(url);
                        if (!TextUtils.isEmpty(data)) {
                            String md5 = Utils.getMd5(data);
                            callback.onSuccess(null, null, data, md5);
                            return;
                        }
                    }
                    OkHttpHelper.getInstance().get(url, this, callback);
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    public CustomGridView(Context context) {
        super(context);
        initCustomGridView();
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomGridView();
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomGridView();
    }

    /**
     * setNumColumns(1) goes through the override below, so the page size starts at 1 * mNumRow and
     * mCurPage at -1. The grid itself is not focusable, and getView also removes focus from each
     * cell.
     */
    private void initCustomGridView() {

        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setNumColumns(1);
        setFocusable(false);
    }

    public int getmPageSize() {
        return mPageSize;
    }

    public int getmNumCol() {
        return mNumCol;
    }

    public int getmNumRow() {
        return mNumRow;
    }

    /**
     * 设置列数
     *
     * @param numColumns 要设置的列数
     */
    @Override
    public void setNumColumns(int numColumns) {
        // Values below 1 are ignored entirely. A valid change resets the page to -1; mTotalPage
        // stays as it is until the next setData.
        if (numColumns >= 1) {
            mNumCol = numColumns;
            mPageSize = mNumCol * mNumRow;
            mCurPage = -1;
            super.setNumColumns(numColumns);
        }
    }

    /**
     * 设置行列数
     *
     * @param numCol 要设置的列数
     * @param numRow 要设置的行数
     */
    public void setNumColRow(int numCol, int numRow) {
        // Computed from the old values before they are replaced. Unlike setNumColumns, counts
        // below 1 are clamped to 1 here instead of being ignored.
        boolean onlyRowCountChanged = (mNumCol == numCol && mNumRow != numRow);

        mNumCol = numCol >= 1 ? numCol : 1;
        mNumRow = numRow >= 1 ? numRow : 1;

        // GridView.setNumColumns only requests a layout when the count differs. Setting mNumCol +
        // 1 first and then mNumCol forces a relayout, in which getView resizes the cells to the
        // new row height. Both calls go to super, skipping the reset in the override.
        if (onlyRowCountChanged) {
            super.setNumColumns(mNumCol + 1);
        }

        mPageSize = mNumCol * mNumRow;
        mCurPage = -1;

        super.setNumColumns(mNumCol);
    }

    /**
     * The list is applied later by refreshData, on the handler's thread. A setData still queued is
     * dropped, so only the latest list wins. mDatas copies the elements only when the message
     * runs, so changes the caller makes before then are included. A null list clears the grid.
     */
    public void setData(List<T1> datas) {
        mHandle.removeMessages(HANDLE_SET_DATA);
        Message msg = new Message();
        msg.what = HANDLE_SET_DATA;
        msg.obj = datas;
        mHandle.sendMessage(msg);
    }

    public void updateData(int position, T1 data) {
        // An earlier queued update carrying this same item is dropped; updates for other items stay
        // queued. The position indexes the whole list, not the page.
        mHandle.removeMessages(HANDLE_UPDATE_DATA, data);
        Message msg = new Message();
        msg.what = HANDLE_UPDATE_DATA;
        msg.arg1 = position;
        msg.obj = data;
        mHandle.sendMessage(msg);
    }

    /**
     * Returns the internal list itself. Changes made through it skip the page count and adapter
     * refresh that refreshData does.
     */
    public List<T1> getDatas() {
        return mDatas;
    }

    /**
     * Cancels this view's requests and queued page and fetch messages, then queues an empty list.
     * When that message runs, refreshData sets mTotalPage to 0 and starts the page timer again.
     * md5_old is cleared so the next answer counts as new.
     */
    public void clearData() {
        Log.e("okhttp", "CustomGridView clearData ");
        OkHttpHelper.cancelCall(this);
        stopPaging();
        setData(null);
        md5_old = null;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

    public int getCurPage() {
        return mCurPage;
    }

    /**
     * Applies a new list and keeps the rotation going instead of jumping back to the start.
     */
    private void refreshData(List<T1> datas) {

        mHandle.removeMessages(HANDLE_NEXT_PAGE);
        mDatas.clear();
        if (datas != null && datas.size() > 0) {
            mDatas.addAll(datas);
        }
        // Ceiling division: 7 items with a page size of 3 gives (7 + 2) / 3 = 3 pages; 0 items
        // gives 0.
        mTotalPage = (mDatas.size() + mPageSize - 1) / mPageSize;
        // Moves one page forward and wraps. With 3 pages, index 1 becomes 2, and index 2 becomes 3
        // and then 0. Coming from -1, the index becomes 0.
        mCurPage += 1;
        if (mCurPage >= mTotalPage || mCurPage <= 0) {
            mCurPage = 0;
        }

        if (returnFirstPageWhenRefresh) {
            mCurPage = 0;
        }

        // The first list creates and attaches the adapter. Later lists tell the callback first and
        // then the adapter.
        if (mAdapter == null) {
            mAdapter = new CustomBaseAdapter();
            setAdapter(mAdapter);
        } else if (mAdapter != null) {
            if (onRefreshDataCallBack != null) {
                onRefreshDataCallBack.notifyDataSetChanged();
            }
            mAdapter.notifyDataSetChanged();
        }

        if (onRefreshDataCallBack != null) {
            // The page number is reported 1-based, and as 0 when there is no data.
            onRefreshDataCallBack.showPager(mTotalPage, mDatas.isEmpty() ? 0 : mCurPage + 1, mPageSize, mDatas.size(), mDatas);
        }

        // Cleared right before re-arming, so only one page message is pending.
        mHandle.removeMessages(HANDLE_NEXT_PAGE);
        // With several pages, or with caching on, the next tick comes after timeOfNextPage;
        // otherwise it comes 50 ms later.
        if (mTotalPage > 1 || isCached) {
            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
        } else {
            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage + 50);
        }
    }

    public void setIsTurnPage(boolean isTurnPage){
        this.isTurnPage=isTurnPage;
    }

    /**
     * Refetch interval in seconds for a single page. setOnePageTime overwrites it, so the reset in
     * nextPage restores the new value, not 25.
     */
    private int DEFAULT_ONE_PAGE_TIME = 25;
    private long onePageTime = DEFAULT_ONE_PAGE_TIME * 1000;

    /**
     * The value is in seconds. The product is computed as an int, so values above 2,147,483 wrap
     * before they are widened to long.
     */
    public void setOnePageTime(int time) {
        DEFAULT_ONE_PAGE_TIME = time;
        onePageTime = DEFAULT_ONE_PAGE_TIME * 1000;
    }

    /**
     * Refetch interval in seconds when there are several pages; nextPage restores mutilPageTime
     * from it.
     */
    private int DEFAULT_MUTIL_PAGE_TIME = 60;
    private long mutilPageTime = DEFAULT_MUTIL_PAGE_TIME * 1000;

    public void setMutilPageTime(int time) {
        DEFAULT_MUTIL_PAGE_TIME = time;
        mutilPageTime = DEFAULT_MUTIL_PAGE_TIME * 1000;
    }

    /**
     * Time of the last refetch started by nextPage; at first it is the construction time.
     */
    private long lastRefreshDataTime = new Date().getTime();

    /**
     * Runs on each page tick. Going past the last page, or any tick while turning is off, ends a
     * cycle. At that point a refetch starts if HTTP is allowed and one of these holds: caching is
     * on; there are several pages and mutilPageTime has passed; or onePageTime has passed with at
     * most one page or with turning off. Example: 3 pages, 5 s ticks and 60 s give a cycle end
     * every 15 s, but a refetch only once 60 s have passed; the other cycle ends wrap to page 0.
     */
    private void nextPage() {
        Log.e("okhttp", "CustomGridView nextPage");
        mHandle.removeMessages(HANDLE_NEXT_PAGE);

        mCurPage++;
        if(!isTurnPage){
            mCurPage=0;
        }

        if (mCurPage >= mTotalPage ||!isTurnPage) {

            if (!noHttp && (isCached || (mTotalPage > 1 && Utils.absOfTimeDiff(lastRefreshDataTime) >= mutilPageTime) ||
                    (Utils.absOfTimeDiff(lastRefreshDataTime) >= onePageTime&&(mTotalPage <= 1||!isTurnPage)))) {
                mutilPageTime = DEFAULT_MUTIL_PAGE_TIME * 1000;
                onePageTime = DEFAULT_ONE_PAGE_TIME * 1000;
                // The next interval is measured from the moment this refetch starts.
                lastRefreshDataTime = new Date().getTime();
                mHandle.removeMessages(HANDLE_NEXT_PAGE);

                // Neither return queues a page message here. The timer restarts when the result
                // reaches refreshData or afterGetDataWithoutChanged.
                if (onRefreshDataCallBack != null&& onRefreshDataCallBack.isUpdateByOutside()) {
                    onRefreshDataCallBack.noticeHeadquarterToUpdate();
                    return;
                }
                Log.e("okhttp", "nextPage sendGetDataMsg ");
                sendGetDataMsg(0);
                return;
            } else {
                // Without a refetch, the callback hears that the cycle ended and the code falls
                // through to wrap to page 0.
                if (onRefreshDataCallBack != null) {
                    onRefreshDataCallBack.showLastPageComplete();
                }
            }

        }

        if(!isTurnPage){
            mCurPage=0;
        }
        // 如果只有一页则不进行翻页控制
        if (mTotalPage <= 1 || mCurPage >= mTotalPage || mCurPage <= 0) {
            mCurPage = 0;
        }
        if (onRefreshDataCallBack != null) {
            onRefreshDataCallBack.showPager(mTotalPage, mDatas.isEmpty() ? 0 : mCurPage + 1, mPageSize, mDatas.size(), mDatas);
        }
        // With a single page the cells do not change, so no redraw is asked for.
        if (mAdapter != null && mTotalPage > 1) {
            if (onRefreshDataCallBack != null) {
                onRefreshDataCallBack.notifyDataSetChanged();
            }
            mAdapter.notifyDataSetChanged();
        }
        // Unlike refreshData, the next tick here always uses timeOfNextPage without the extra 50
        // ms.
        mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
    }


    /**
     * Keeps the current data and resumes paging after a fetch brought nothing usable. nextPage
     * returns before a refetch with the index past the last page, for example 3 of 3, so the index
     * is wrapped to 0 and redrawn here.
     */
    public void afterGetDataWithoutChanged() {

        mHandle.removeMessages(HANDLE_NEXT_PAGE);

        if (mCurPage >= mTotalPage) {
            mCurPage = 0;

            if (mAdapter != null && mTotalPage > 1) {
                if (onRefreshDataCallBack != null) {
                    onRefreshDataCallBack.notifyDataSetChanged();
                }
                mAdapter.notifyDataSetChanged();
            }
            if (onRefreshDataCallBack != null) {
                onRefreshDataCallBack.showPager(mTotalPage, mDatas.isEmpty() ? 0 : mCurPage + 1, mPageSize, mDatas.size(), mDatas);
            }

        }

        // Ignores isCached, unlike refreshData: a single page always waits the extra 50 ms.
        if (mTotalPage>1) {
            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
        } else {
            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage + 50);
        }
    }

    /**
     * 停止翻页
     */
    public void stopPaging() {
        // Only page and fetch messages are removed; queued offline, set and update messages still
        // run.
        mHandle.removeMessages(HANDLE_NEXT_PAGE);
        mHandle.removeMessages(HANDLE_GET_DATA);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // From now on, HANDLE_NEXT_PAGE is dropped whenever the view is detached.
        isAlreadySize = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels requests and drops queued messages so nothing pages or fetches while detached.
        OkHttpHelper.cancelCall(this);
        if (mHandle != null) {
            mHandle.removeMessages(HANDLE_GET_DATA);
            mHandle.removeMessages(UPDATE_WITHOUT_INTERNET);
            mHandle.removeMessages(HANDLE_SET_DATA);
            mHandle.removeMessages(HANDLE_NEXT_PAGE);
        }
    }

    /**
     * 提供给外部的接口，当条目的View被捆绑的时候
     */
    public interface OnCustomGridViewCallBack {
        /**
         * Called once, on the first fetch or offline message and before that fetch, so rows and
         * columns can be set up there.
         */
        void onInitCustomGridViewParmas(CustomGridView listView);

        /**
         * @param customGridView 视图的GridView
         * @param itemIndex    条目在当前页中的下标
         * @param itemView     可复用的条目View
         * @param parent       父视图
         * @param spareData    条目在数据列表中的下标
         * @return 条目的View
         */
        View onCreateBindViewHolder(CustomGridView customGridView, int itemIndex, View itemView, ViewGroup parent, int spareData);
    }

    public void setOnCustomGridViewCallBack(OnCustomGridViewCallBack vh) {
        mViewHolder = vh;
    }

    /**
     * 每项被载入时执行这个回调
     */
    public class CustomBaseAdapter extends BaseAdapter {

        /**
         * Always a full page, so getView is also called for cells past the end of the data on the
         * last page.
         */
        @Override
        public int getCount() {
            return mPageSize;
        }

        /**
         * Maps a page cell to the whole list: page 2, page size 3, position 1 gives index 7. Out
         * of range gives null.
         */
        @Override
        public Object getItem(int position) {
            Object obj = null;
            try {
                if (mCurPage * mPageSize + position < mDatas.size())
                    obj = mDatas.get(mCurPage * mPageSize + position);
            } catch (Exception e) {

            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads GridView's private spacing fields by reflection from the superclass of the
            // parent's class. If that fails, both spacings stay 0.
            GridView cusGridView = (GridView) parent;

            int mHorizontalSpacing = 0, mVerticalSpacing = 0;
            try {
                Field heightSpacing = cusGridView.getClass().getSuperclass().getDeclaredField("mHorizontalSpacing");
                heightSpacing.setAccessible(true);
                mHorizontalSpacing = heightSpacing.getInt(cusGridView);
                heightSpacing = cusGridView.getClass().getSuperclass().getDeclaredField("mVerticalSpacing");
                heightSpacing.setAccessible(true);
                mVerticalSpacing = heightSpacing.getInt(cusGridView);
            } catch (Exception e) {
            }

            // Splits the free space evenly. Width 1000, padding 1 + 1, 3 columns and spacing 1
            // give (1000 - 2 - 2) / 3 = 332.
            int columnWidth = (cusGridView.getWidth() - cusGridView.getPaddingLeft() - cusGridView.getPaddingRight() - (mNumCol - 1) * mHorizontalSpacing) / mNumCol;
            int columnHeight = (cusGridView.getHeight() - cusGridView.getPaddingTop() - cusGridView.getPaddingBottom() - (mNumRow - 1) * mVerticalSpacing) / mNumRow;

            if (mViewHolder != null) {
                // Passes both the page-relative position and the index in the whole list; that
                // index can be at or past the list size on the last page.
                View view = mViewHolder.onCreateBindViewHolder(CustomGridView.this, position, convertView, parent, mCurPage * mPageSize + position);
                // A missing view is replaced by an empty one so the cell keeps its place.
                if (view == null) {
                    view = new View(parent.getContext());
                }
                // Cells lose focus so the grid's items never take focus.
                if (view != null && view.isFocusable()) {
                    view.setFocusable(false);
                }

                // Existing params are resized in place; new ones are AbsListView.LayoutParams, the
                // type GridView children use.
                ViewGroup.LayoutParams mParams = view.getLayoutParams();
                if (mParams != null) {
                    mParams.height = columnHeight;
                    mParams.width = columnWidth;
                } else {
                    mParams = new AbsListView.LayoutParams(columnWidth, columnHeight);
                    view.setLayoutParams(mParams);
                }
                return view;
            }

            return null;
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the view, so every message below
     * runs there, one after another.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_NEXT_PAGE://下一页
                    // Once laid out and then detached, the view stops here: neither a late answer,
                    // a cancelled request nor clearData starts paging or fetching again.
                    if (isAlreadySize && !isAttachedToWindow()) {
                        break;
                    }
                    if (onRefreshDataCallBack != null) {
                        // A true result stops paging: the page message is not re-armed here, only
                        // by a later refreshData or afterGetDataWithoutChanged.
                        if (onRefreshDataCallBack.beforeNextPage()) {
                            if (mHandle != null)
                                mHandle.removeMessages(HANDLE_NEXT_PAGE);
                            break;
                        }
                    }
                    nextPage();
                    break;
                case HANDLE_SET_DATA://数据设置
                    List<T1> datas = (List<T1>) msg.obj;
                    refreshData(datas);
                    break;
                case HANDLE_GET_DATA:
                    // Fetch messages queued in the meantime are dropped, so one fetch serves them
                    // all.
                    if (mHandle != null)
                        mHandle.removeMessages(HANDLE_GET_DATA);
                    if (!isAlreadyInitParmas && mViewHolder != null) {
                        isAlreadyInitParmas = true;
                        mViewHolder.onInitCustomGridViewParmas(CustomGridView.this);
                    }
                    getData();
                    break;
                case UPDATE_WITHOUT_INTERNET:
                    if (mHandle != null)
                        mHandle.removeMessages(UPDATE_WITHOUT_INTERNET);
                    // Offline mode: the callback builds data from an empty string, and noHttp
                    // blocks refetching until a URL fetch clears it.
                    noHttp = true;
                    if (!isAlreadyInitParmas && mViewHolder != null) {
                        isAlreadyInitParmas = true;
                        mViewHolder.onInitCustomGridViewParmas(CustomGridView.this);
                    }
                    if (onRefreshDataCallBack != null) {

                        T2 data = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), "");
                        if (data != null) {
                            // An offline update is never reported as the same data.
                            boolean flag = onRefreshDataCallBack.goToUpData(data, false);
                            if (!flag) {
                                afterGetDataWithoutChanged();
                            }
                        } else {
                            afterGetDataWithoutChanged();
                        }
                    }
                    break;
                case HANDLE_UPDATE_DATA:
                    int position = msg.arg1;
                    Object odata = msg.obj;
                    // Positions outside the list are ignored; the list size never changes here.
                    if (mDatas != null && mDatas.size() > position && position >= 0) {
                        mDatas.set(position, (T1) odata);

                        if (mAdapter != null) {
                            if (onRefreshDataCallBack != null) {
                                onRefreshDataCallBack.notifyDataSetChanged();
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Returns only the grid's own adapter, which is null until the first setData is handled.
     */
    @Override
    public CustomBaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Draws cell borders over the children after they are drawn. Nothing is drawn without a color,
     * a paint, children or data.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int childCount = getChildCount();
        if (TextUtils.isEmpty(borderColor) || childCount <= 0 || borderPaint == null || mDatas.size() <= 0) {
            return;
        }

        if (mCurPage != -1) {
            // On the last page, only cells that hold data get borders. With 7 items and 6 cells, 7
            // % 6 = 1 cell is bordered; with 6 items the remainder is 0, so all cells are. The
            // result is capped at the child count.
            if (mCurPage >= mTotalPage - 1) {
                childCount = mDatas.size() % childCount;
                if (childCount == 0) {
                    childCount = getCount();
                }
                if (childCount > getChildCount()) {
                    childCount = getChildCount();
                }
            }
        }

        for (int index = 0; index < childCount; index++){
            View cellView = getChildAt(index);
            // Cells in the first row get a top line at borderSize / 2, in the middle of the
            // padding that setBorder adds. Lines run borderSize past the cell edges so they also
            // cover the gaps between cells.
            if (index < mNumCol) {
                //画上分割线
                float x = cellView.getLeft()-borderSize;
                float y = borderSize / 2.0F;
                float stopX = cellView.getRight()+borderSize;
                float stopY = borderSize / 2.0F;
                canvas.drawLine(x, y, stopX, stopY, borderPaint);
            }
            // Cells in the first column get a left line in the left padding; every cell gets a
            // right and a bottom line in the gap after it.
            if (index % mNumCol == 0) {
                //画左分割线
                float x = borderSize / 2.0F;
                float y = cellView.getTop()-borderSize;
                float stopX = borderSize / 2.0F;
                float stopY = cellView.getBottom()+borderSize;
                canvas.drawLine(x, y, stopX, stopY, borderPaint);
            }
            //画右分割线
            canvas.drawLine(cellView.getRight() + borderSize / 2.0F, cellView.getTop() - borderSize, cellView.getRight() + borderSize / 2.0F, cellView.getBottom() + borderSize, borderPaint);
            //画下分割线
            canvas.drawLine(cellView.getLeft() - borderSize, cellView.getBottom() + borderSize / 2.0F, cellView.getRight() + borderSize,cellView.getBottom() + borderSize / 2.0F, borderPaint);

        }
    }


    /**
     * 设置单元格边框
     *
     * @param borderColor 边框颜色值
     * @param borderSize  边框宽度
     */
    public void setBorder(String borderColor, int borderSize) {
        // Spacing and padding equal the border width, so the lines fit the gaps. A size of 2 gives
        // 2 px gaps, 2 px padding and a stroke centred 1 px in. Color.parseColor throws
        // IllegalArgumentException on a color it does not recognise.
        this.borderColor = borderColor;
        this.borderSize = borderSize;
        if (!TextUtils.isEmpty(borderColor) && borderSize > 0) {
            borderPaint = new Paint();
            borderPaint.setColor(Color.parseColor(borderColor));
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(borderSize);
            setHorizontalSpacing(borderSize);
            setVerticalSpacing(borderSize);
            setPadding(borderSize, borderSize, borderSize, borderSize);
        } else {
            // No lines are drawn and the padding is removed, but the spacing still follows
            // borderSize.
            borderPaint = null;
            setHorizontalSpacing(borderSize);
            setVerticalSpacing(borderSize);
            setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Per-URL response cache with an expiry time for each entry. map_time keeps insertion order,
     * and storing a URL again does not move it, so "oldest" means first stored.
     */
    public class DataCache {
        private Map<String, String> map_value = new HashMap<>();
        private LinkedHashMap<String, Long> map_time = new LinkedHashMap<>();
        private LinkedHashMap<String, Long> map_time_expired = new LinkedHashMap<>();

        public synchronized String getData(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            long now = System.currentTimeMillis();
            String result = null;
            List<String> needRemoveList = new ArrayList<>();
            //超时缓存
            for (Map.Entry<String, Long> entry : map_time.entrySet()) {
                Long value = entry.getValue();
                String key = entry.getKey();
                Long time_expired = map_time_expired.get(key);
                // An entry is purged when a time is missing, its expiry has passed, or its stored
                // time lies in the future.
                if (value == null || time_expired == null || (now - time_expired > 0) || (now - value < 0)) {
                    needRemoveList.add(key);
                }
            }
            for (String key : needRemoveList) {
                map_time.remove(key);
                map_value.remove(key);
                map_time_expired.remove(key);
            }
            needRemoveList.clear();
            //缓存超过40个url时移除最早的，只保留30个
            int removeCount = 30;
            int count = map_time.size() - removeCount;
            // Trims only when there are more than 40 entries: 41 gives 41 - 30 = 11 oldest
            // removed, leaving 30.
            if (count > 10) {
                for (Map.Entry<String, Long> entry : map_time.entrySet()) {
                    if (count > 0) {
                        count--;
                        String key = entry.getKey();
                        needRemoveList.add(key);
                    } else {
                        break;
                    }
                }
                for (String key : needRemoveList) {
                    map_time.remove(key);
                    map_value.remove(key);
                    map_time_expired.remove(key);
                }
                needRemoveList.clear();
            }
            if (map_value.containsKey(url)) {
                result = map_value.get(url);
                Long time = map_time.get(url);
                Long time_expired = map_time_expired.get(url);
                // The check at lookup also drops an empty value and one whose expiry equals now;
                // the purge above only drops expiries already passed.
                if (TextUtils.isEmpty(result) || time == null || time_expired == null || (now - time < 0) || now - time_expired >= 0) {
                    map_time.remove(url);
                    map_value.remove(url);
                    map_time_expired.remove(url);
                    result = null;
                }
            }
            return result;
        }

        /**
         * The callback gets the store time and returns the lifetime in ms. A result of 0 or less,
         * or no callback, falls back to Utils.getRandomMs(3600, 1800).
         */
        public void setData(String url, String data) {
            long now = System.currentTimeMillis();
            map_time.put(url, now);
            long timediff = 0;
            if (onRefreshDataCallBack != null) {
                timediff = onRefreshDataCallBack.cacheDataExpiredTime(now);
            }
            if (timediff <= 0) {
                timediff = Utils.getRandomMs(3600, 1800);
            }
            map_time_expired.put(url, now + timediff);
            map_value.put(url, data);
        }
    }

    /**
     * Supplies the URL, parsing and paging hooks. isCacheData and timeOfNextPage are read only
     * when the callback is set; the rest are called during fetches and page turns.
     */
    public interface OnRefreshDataCallBack<T2> {

        /**
         * When true, a due refetch calls noticeHeadquarterToUpdate instead of fetching the URL.
         */
        boolean isUpdateByOutside();

        boolean isCacheData();

        /**
         * Receives the store time in ms and returns how long the entry lives, in ms.
         */
        long cacheDataExpiredTime(long now);

        long timeOfNextPage();

        /**
         * Called on every fetch; an empty result skips the fetch.
         */
        String getUrl();

        /**
         * 将json解析为数据
         *
         * @param gson
         * @param json
         */
        T2 fromJsonString(Gson gson, String json);

        /**
         * 更新数据
         *
         * @param data       数据
         * @param isSameData 数据是否与上次相同
         */
        boolean goToUpData(T2 data, boolean isSameData);

        void noticeHeadquarterToUpdate();


        /**
         * 下一页前的操作
         *
         * @return true 阻止换页, false 正常换页
         */
        boolean beforeNextPage();

        /**
         * 展示页数
         *
         * @param totalPage 总页数
         * @param curPage   当前页(从1开始，无数据时为0)
         * @param pageSize  每页个数
         * @param dataSize  数据总数
         */
        void showPager(int totalPage, int curPage, int pageSize, int dataSize, List datas);

        /**
         * 最后一页完成
         */
        default void showLastPageComplete() {
            System.out.println("showLastPageComplete");
        }

        default void rowSpanCallback(int rowSpan) {
            System.out.println("rowSpanCallback");
        }

        default void notifyDataSetChanged() {
            System.out.println("notifyDataSetChanged");
        }
    }

    /**
     * isCached and timeOfNextPage are read only here, so they should be set before the first
     * fetch. A null callback keeps the previous values of both.
     */
    public void setOnRefreshDataCallBack(OnRefreshDataCallBack<T2> callBack) {
        this.onRefreshDataCallBack = callBack;
        if (callBack != null) {
            isCached=callBack.isCacheData();
            timeOfNextPage = callBack.timeOfNextPage();
        }
    }

    public OnRefreshDataCallBack<T2> getOnRefreshDataCallBack() {
        return onRefreshDataCallBack;
    }
}
