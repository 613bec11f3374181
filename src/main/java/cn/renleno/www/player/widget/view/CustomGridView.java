/*
 * A paged grid that shows a fixed number of cells per page (columns times rows), moves to the next
 * page on a timer and periodically fetches fresh data from a URL supplied by an
 * OnRefreshDataCallBack. Fetch requests, data replacement, single-item updates and page ticks are
 * all posted as messages to one Handler and run in order on its thread. A fetch answer is parsed
 * by the callback's fromJsonString and handed to goToUpData; if that reports nothing applied,
 * paging resumes on the current list, and a new list is applied through setData, which rebuilds
 * the page count and schedules the next tick. When the last page has been shown, nextPage either
 * fetches again or asks the outside to update, depending on the callback. Response bodies can be
 * cached per URL in DataCache, and optional borders are drawn around visible cells.
 */
package cn.renleno.www.player.widget.view;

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

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.StringUtil;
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
 * T1 is the type of each cell item held in mDatas; T2 is the parsed response type that the refresh
 * callback builds from JSON and consumes.
 */
public class CustomGridView<T1, T2> extends GridView {
    private final static int DEFAULT_NUM_COL = 1;
    private final static int DEFAULT_NUM_ROW = 1;
    private static final int HANDLE_NEXT_PAGE = 1;
    private static final int HANDLE_SET_DATA = 2;
    private static final int HANDLE_GET_DATA = 3;
    private static final int UPDATE_WITHOUT_INTERNET = 4;
    private static final int HANDLE_UPDATE_DATA = 5;
    private static final long MSG_SET_DATA_DELAY = 0;

    private String borderColor;
    private int borderSize = 1;

    private OnCustomGridViewCallBack mViewHolder;
    private CustomBaseAdapter mAdapter;
    private int mNumCol = DEFAULT_NUM_COL;// 列
    private int mNumRow = DEFAULT_NUM_ROW;// 行
    private List<T1> mDatas = new ArrayList<>();// 数据
    /**
     * -1 means no page has been shown yet; the increment in refreshData then lands on page 0.
     */
    private int mCurPage = -1;// 当前页
    /**
     * Kept equal to mNumCol * mNumRow by every column and row setter; it starts at 1 for the
     * default 1x1 grid and is also the adapter's item count.
     */
    private int mPageSize = mNumCol * mNumRow;// 每页条数
    private int mTotalPage = 1;// 最大页数
    private Paint borderPaint;
    private OnRefreshDataCallBack<T2> onRefreshDataCallBack;
    /**
     * Set by an UPDATE_WITHOUT_INTERNET message and cleared by each getData; while it is set,
     * nextPage keeps cycling the current list instead of refetching.
     */
    private boolean noHttp;
    private boolean returnFirstPageWhenRefresh = false;
    /**
     * Turns true on the first onSizeChanged; from then on, a detached view ignores page ticks.
     */
    private boolean isAlreadySize = false;
    /**
     * Guards onInitCustomGridViewParmas so it runs at most once, on the first fetch or no-network
     * update message.
     */
    private boolean isAlreadyInitParmas = false;
    private long timeOfNextPage = 5000L;//翻页时间间隔
    /**
     * Digest of the last successful response body; it is compared with the next one to tell
     * goToUpData whether the data is unchanged.
     */
    private String md5_old = null;
    private boolean isTurnPage = true;//是否翻页
    private boolean isCached = false;//是否对上次数据进行缓存
    private DataCache dataCache = new DataCache();//缓存数据处理类

    public CustomGridView(Context context) {
        super(context);
        initCustomGridView();
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomGridView();
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomGridView();
    }

    /**
     * When true, every refreshData restarts at page 0 instead of moving to the page after the
     * current one.
     */
    public void setReturnFirstPageWhenRefresh(boolean returnFirstPageWhenRefresh) {
        this.returnFirstPageWhenRefresh = returnFirstPageWhenRefresh;
    }

    /**
     * 延时获取数据
     *
     * @param time 毫秒
     */
    public void sendGetDataMsg(long time) {
        Log.e("okhttp", "sendGetDataMsg time " + time);
        // Before the first size change a non-positive delay is set to zero; after it, the delay
        // goes through unchanged. Either way the fetch runs later on the handler thread via
        // HANDLE_GET_DATA.
        if (mHandle != null) {
            if (isAlreadySize) {
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, time);
            } else {
                if (time <= 0) {
                    time = 0;
                }
                mHandle.sendEmptyMessageDelayed(HANDLE_GET_DATA, time);
            }
        }
    }

    /**
     * 延时更新数据而不需要获取数据
     *
     * @param time 毫秒
     */
    public void sendGetDataMsgWithoutInternet(long time) {
        // Same as sendGetDataMsg, but the message skips the network and parses an empty string
        // instead.
        if (mHandle != null) {
            if (isAlreadySize) {
                mHandle.sendEmptyMessageDelayed(UPDATE_WITHOUT_INTERNET, time);
            } else {
                if (time <= 0) {
                    time = 0;
                }
                mHandle.sendEmptyMessageDelayed(UPDATE_WITHOUT_INTERNET, time);
            }
        }
    }

    /**
     * 获取数据
     */
    private synchronized void getData() {
        // Runs from HANDLE_GET_DATA. A missing URL or callback returns without posting any
        // message, so paging stays stopped until something posts again.
        try {
            if (onRefreshDataCallBack != null) {
                final String url = onRefreshDataCallBack.getUrl();
                PlayerLogWriter.getLogWriter().log("CustomGridView getData " + url);
                if (TextUtils.isEmpty(url) || callback == null) {
                    return;
                }
                // Cleared here so that a later nextPage refetches rather than keeps cycling a
                // no-network list.
                noHttp = false;
                if (isCached) {
                    String data = dataCache.getData(url);
                    if (!TextUtils.isEmpty(data)) {
                        // A cache hit goes to the same callback with a null request, so onSuccess
                        // does not store it again and its expiry is unchanged; the digest is
                        // computed from the cached text.
                        callback.onSuccess(null, null, data, "", StringUtil.getMd5(data));
                        return;
                    }
                }
                // The view is passed as the request tag; clearData and onDetachedFromWindow cancel
                // by that same tag.
                OkHttpHelper.getInstance().get(url, this, callback);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    private void initCustomGridView() {
        // Calls the overridden setNumColumns, so mNumCol and mPageSize start as a 1x1 grid.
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

    @Override
    public void setNumColumns(int numColumns) {
        // Values below 1 are ignored, which also keeps mNumCol and mPageSize from reaching zero.
        if (numColumns < 1) {
            return;
        }
        mNumCol = numColumns;
        mPageSize = mNumRow * mNumCol;
        // Resetting to -1 makes the next refreshData start at page 0.
        mCurPage = -1;
        super.setNumColumns(mNumCol);
    }

    public void setNumColRow(int numCol, int numRow) {
        boolean flag = false;
        // GridView acts on setNumColumns only when the count differs. When only the row count
        // changes, briefly requesting one more column makes the final call a real change, so the
        // cells are resized to the new row height.
        if (mNumCol == numCol && mNumRow != numRow) {
            flag = true;
        }
        // Values below 1 are raised to 1. Example: setNumColRow(3, 2) gives mPageSize 6.
        this.mNumCol = numCol < 1 ? 1 : numCol;
        this.mNumRow = numRow < 1 ? 1 : numRow;
        if (flag) {
            super.setNumColumns(this.mNumCol + 1);
        }
        mPageSize = mNumRow * mNumCol;
        mCurPage = -1;
        super.setNumColumns(this.mNumCol);
    }

    /**
     * 设置数据
     */
    public void setData(List<T1> datas) {
        // Only the latest pending list is applied; refreshData copies it into mDatas on the
        // handler thread.
        mHandle.removeMessages(HANDLE_SET_DATA);
        Message msg = new Message();
        msg.what = HANDLE_SET_DATA;
        msg.obj = datas;
        mHandle.sendMessage(msg);
    }


    public void updateData(int pos, T1 data) {
        // An earlier pending update carrying this same item is dropped. Updates for other items
        // stay queued and are applied in turn.
        mHandle.removeMessages(HANDLE_UPDATE_DATA, data);
        Message msg = new Message();
        msg.what = HANDLE_UPDATE_DATA;
        msg.arg1 = pos;
        msg.obj = data;
        mHandle.sendMessage(msg);
    }

    /**
     * 获得所有数据
     */
    public List<T1> getDatas() {
        // Returns the live internal list, not a copy; it is cleared and refilled in place on each
        // refresh.
        return mDatas;
    }

    /**
     * 清除数据
     */
    public void clearData() {
        Log.e("okhttp", "CustomGridView clearData ");
        // Cancels the in-flight request and drops pending ticks and fetches, then posts an empty
        // list; the refreshData for that list shows zero pages and schedules a new tick.
        // Forgetting the digest means the next response is never treated as unchanged.
        OkHttpHelper.cancelCall(this);
        stopPaging();
        setData(null);
        md5_old = null;
    }

    /**
     * 获得总页数
     */
    public int getTotalPage() {
        return mTotalPage;
    }

    /**
     * 获得当前页
     */
    public int getCurPage() {
        return mCurPage;
    }

    /**
     * Runs on the handler thread for each HANDLE_SET_DATA. The page count is a ceiling division: 7
     * items with mPageSize 3 give (7+2)/3 = 3 pages, and an empty list gives 0.
     */
    private void refreshData(List<T1> datas) {
        mHandle.removeMessages(HANDLE_NEXT_PAGE);
        mDatas.clear();
        if (datas != null && datas.size() > 0) {
            mDatas.addAll(datas);
        }
        mTotalPage = (mDatas.size() + mPageSize - 1) / mPageSize;
        // Advances from the current page so that a refresh continues where paging was. From -1
        // this gives 0, and any value at or past the new page count wraps to 0. Example: on page 1
        // of 3, a refresh shows page 2.
        mCurPage++;
        if (mCurPage >= mTotalPage || mCurPage <= 0) {
            mCurPage = 0;
        }
        if (returnFirstPageWhenRefresh) {
            mCurPage = 0;
        }
        // The adapter is created on the first refresh; later refreshes only notify it.
        if (mAdapter == null) {
            mAdapter = new CustomBaseAdapter();
            setAdapter(mAdapter);
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (onRefreshDataCallBack != null) {
            // showPager gets a 1-based page number, or 0 when there is no data.
            onRefreshDataCallBack.showPager(mTotalPage, mDatas.isEmpty() ? 0 : mCurPage + 1, mPageSize, mDatas.size(), mDatas);
        }
        mHandle.removeMessages(HANDLE_NEXT_PAGE);//加载完成时
        // 单页且不缓存时多延迟50毫秒
        if (!(mTotalPage > 1) && !isCached) {
            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage + 50);
        } else {
            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
        }
    }

    /**
     * 设置是否翻页
     */
    public void setIsTurnPage(boolean isTurnPage) {
        this.isTurnPage = isTurnPage;
    }

    /**
     * 单页 界面还未发布时间
     */
    private int DEFAULT_ONE_PAGE_TIME = 25;
    /**
     * The value is in seconds; setOnePageTime overwrites it, and nextPage restores onePageTime
     * from it each time it refetches.
     */
    private long onePageTime = DEFAULT_ONE_PAGE_TIME * 1000;

    /**
     * Takes seconds: 30 sets onePageTime to 30000 ms.
     */
    public void setOnePageTime(int onePageTime) {
        this.DEFAULT_ONE_PAGE_TIME = onePageTime;
        this.onePageTime = DEFAULT_ONE_PAGE_TIME * 1000;
    }

    /**
     * 多页 界面还未发布时间
     */
    private int DEFAULT_MUTIL_PAGE_TIME = 60;
    /**
     * The value is in seconds; nextPage restores mutilPageTime from it each time it refetches.
     */
    private long mutilPageTime = DEFAULT_MUTIL_PAGE_TIME * 1000;

    public void setMutilPageTime(int mutilPageTime) {
        this.DEFAULT_MUTIL_PAGE_TIME = mutilPageTime;
        this.mutilPageTime = DEFAULT_MUTIL_PAGE_TIME * 1000;
    }

    /**
     * 根据网络请求获得的数据时间来判断更新
     */
    private long lastRefreshDataTime = new Date().getTime();

    /**
     * Handles each page tick. Example with the defaults and caching off: a single-page list is
     * reshown every timeOfNextPage until 25 s have passed since the last refetch, then a refetch
     * starts; a multi-page list keeps cycling and refetches at the first wrap past its last page
     * once 60 s have passed. With caching on, every full cycle ends in a refetch.
     */
    private void nextPage() {
        Log.e("okhttp", "CustomGridView nextPage");
        mHandle.removeMessages(HANDLE_NEXT_PAGE);
        mCurPage++;
        if (!isTurnPage) {
            mCurPage = 0;
        }
        // Paging stays local while any of these holds: a next page exists and turning is on; the
        // no-network mode is set; or caching is off, the list fits on one page or less than
        // mutilPageTime has passed, and either less than onePageTime has passed or several pages
        // are turning.
        if ((mCurPage < mTotalPage && isTurnPage) || noHttp || (!isCached && (mTotalPage <= 1 || DateUtil.absOfTimeDiff(lastRefreshDataTime) < mutilPageTime) && (DateUtil.absOfTimeDiff(lastRefreshDataTime) < onePageTime || (mTotalPage > 1 && isTurnPage)))) {
            if (!isTurnPage) {
                mCurPage = 0;
            }
            // Wraps to page 0 after the last page and pins single-page lists to page 0.
            if (mTotalPage <= 1 || mCurPage >= mTotalPage || mCurPage <= 0) {
                mCurPage = 0;
            }
            if (onRefreshDataCallBack != null) {
                onRefreshDataCallBack.showPager(mTotalPage, mDatas.isEmpty() ? 0 : mCurPage + 1,
                        mPageSize, mDatas.size(), mDatas);
            }
            // A single page is not renotified, so its cells are not rebound on each tick.
            if (mAdapter != null && mTotalPage > 1) {
                mAdapter.notifyDataSetChanged();
            }
            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
        } else {
            //重置轮播条件
            mutilPageTime = DEFAULT_MUTIL_PAGE_TIME * 1000;
            onePageTime = DEFAULT_ONE_PAGE_TIME * 1000;
            lastRefreshDataTime = new Date().getTime();

            mHandle.removeMessages(HANDLE_NEXT_PAGE);//数据全部轮播并获得新的 数据了
            // With isUpdateByOutside, no fetch or tick is posted here; paging stays stopped until
            // the outside calls sendGetDataMsg.
            if (onRefreshDataCallBack != null && onRefreshDataCallBack.isUpdateByOutside()) {
                onRefreshDataCallBack.noticeHeadquarterToUpdate();
            } else {
                Log.e("okhttp", "nextPage sendGetDataMsg ");
                sendGetDataMsg(0);
            }
        }
    }


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view; every message below runs there, one at a time.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_NEXT_PAGE:
                    // When beforeNextPage returns true, paging halts until something posts
                    // HANDLE_NEXT_PAGE again. Once laid out and then detached, the view halts
                    // too: neither a late answer, a cancelled request nor clearData starts paging
                    // or fetching again.
                    if (isAlreadySize && !isAttachedToWindow()) {
                        break;
                    }
                    if (onRefreshDataCallBack != null && onRefreshDataCallBack.beforeNextPage()) {
                        mHandle.removeMessages(HANDLE_NEXT_PAGE);
                    } else {
                        nextPage();
                    }
                    break;
                case HANDLE_SET_DATA:
                    List<T1> datas = (List<T1>) msg.obj;
                    refreshData(datas);
                    break;
                case HANDLE_GET_DATA:
                    if (mHandle != null) {
                        // Drops duplicate fetch requests that are already queued.
                        mHandle.removeMessages(HANDLE_GET_DATA);
                    }
                    if (!isAlreadyInitParmas && mViewHolder != null) {
                        isAlreadyInitParmas = true;
                        mViewHolder.onInitCustomGridViewParmas(CustomGridView.this);
                    }
                    getData();
                    break;
                case UPDATE_WITHOUT_INTERNET:
                    if (mHandle != null) {
                        mHandle.removeMessages(UPDATE_WITHOUT_INTERNET);
                    }
                    // The no-network path parses an empty string; the result decides whether
                    // goToUpData runs or paging just resumes.
                    noHttp = true;
                    if (!isAlreadyInitParmas && mViewHolder != null) {
                        isAlreadyInitParmas = true;
                        mViewHolder.onInitCustomGridViewParmas(CustomGridView.this);
                    }
                    if (onRefreshDataCallBack != null) {
                        T2 data = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), "");
                        if (data != null) {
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
                    int pos = msg.arg1;
                    Object data = msg.obj;
                    // Out-of-range positions are dropped silently; the position indexes the whole
                    // list, not the page.
                    if (mDatas != null && mDatas.size() > pos && pos >= 0) {
                        mDatas.set(pos, (T1) data);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }

        }
    };

    /**
     * 请求后，未修改数据，不更新
     */
    public void afterGetDataWithoutChanged() {
        // Resumes paging when a fetch brings nothing to apply. After nextPage has run past the
        // last page, mCurPage equals mTotalPage; here it wraps to 0 and the pager and cells are
        // reshown. Example: with 3 pages, mCurPage 3 becomes 0.
        mHandle.removeMessages(HANDLE_NEXT_PAGE);
        if (mCurPage >= mTotalPage) {
            mCurPage = 0;
            if (mAdapter != null && mTotalPage > 1) {
                mAdapter.notifyDataSetChanged();
            }
            if (onRefreshDataCallBack != null) {
                onRefreshDataCallBack.showPager(mTotalPage, mDatas.isEmpty() ? 0 : mCurPage + 1,
                        mPageSize, mDatas.size(), mDatas);
            }
        }
        // Single-page lists wait timeOfNextPage plus 50 ms.
        if (mTotalPage > 1) {
            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
        } else {
            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage + 50);
        }
    }

    /**
     * 停止轮播
     */
    public void stopPaging() {
        // Removes only pending ticks and fetches; a queued HANDLE_SET_DATA still runs, and its
        // refreshData posts a new tick.
        mHandle.removeMessages(HANDLE_NEXT_PAGE);
        mHandle.removeMessages(HANDLE_GET_DATA);
    }

    public interface OnCustomGridViewCallBack {
        /**
         * 此回调最先调用并且只调用一次
         */
        public void onInitCustomGridViewParmas(CustomGridView instance);

        /**
         * model 是相对整个数据的position
         * position 是当前页面(页面大小 = row*col)格子的position
         */
        public View onCreateBindViewHolder(CustomGridView instance, int position,
                                           View v, ViewGroup parent, int model);
    }

    public class CustomBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always one full page, so the grid keeps a constant cell count; cells past the end of
            // the list still get a getView call, with a model index beyond the list.
            return mPageSize;
        }

        @Override
        public Object getItem(int position) {
            T1 t = null;
            try {
                // Maps a cell to the whole list: on page index 1 with a page size of 6, cell 2
                // gives index 8. Any exception is swallowed and yields null.
                int tempPos = mCurPage * mPageSize + position;
                if (tempPos < mDatas.size()) {
                    t = mDatas.get(tempPos);
                }
            } catch (Exception e) {
            }
            return t;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, final ViewGroup parent) {
            GridView gv = (GridView) parent;
            int mVerticalSpacing = 0;
            int mHorizontalSpacing = 0;
            try {
                //列间距
                Field mHorizontalSpacingField = gv.getClass().getSuperclass().getDeclaredField("mHorizontalSpacing");
                mHorizontalSpacingField.setAccessible(true);
                mHorizontalSpacing = mHorizontalSpacingField.getInt(gv);
                //行间距
                Field mVerticalSpacingField = gv.getClass().getSuperclass().getDeclaredField("mVerticalSpacing");
                mVerticalSpacingField.setAccessible(true);
                mVerticalSpacing = mVerticalSpacingField.getInt(gv);
            } catch (Exception e) {

            }
            // Splits the inner size evenly. Example: width 1000, 1 px padding on each side, 3
            // columns and 1 px spacing give (1000-2-2)/3 = 332; integer division drops the
            // remainder.
            int widthBase = (gv.getWidth() - gv.getPaddingLeft() - gv.getPaddingRight() - (mNumCol - 1) * mHorizontalSpacing) / mNumCol;
            int heightBase = (gv.getHeight() - gv.getPaddingTop() - gv.getPaddingBottom() - (mNumRow - 1) * mVerticalSpacing) / mNumRow;
            if (mViewHolder != null) {
                // The last argument is the index in the whole list, position + mCurPage *
                // mPageSize.
                View mView = mViewHolder.onCreateBindViewHolder(CustomGridView.this, position, v, parent,
                        position + mCurPage * mPageSize);
                // Cells are made non-focusable, matching the grid itself, which is set
                // non-focusable.
                if (mView != null && mView.isFocusable()) {
                    mView.setFocusable(false);
                }
                // Existing layout params are resized in place; otherwise new AbsListView params
                // are attached, the type a list-based view lays out.
                ViewGroup.LayoutParams params = mView.getLayoutParams();
                if (params != null) {
                    params.height = heightBase;
                    params.width = widthBase;
                } else {
                    params = new AbsListView.LayoutParams(widthBase, heightBase);
                    mView.setLayoutParams(params);
                }

                return mView;
            }
            // Without a holder, no view is produced.
            return null;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Marks that layout has happened; sendGetDataMsg and the page-tick handler read this flag.
        isAlreadySize = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the request tagged with this view and drops every pending message type, so
        // nothing runs after detach until something posts again.
        OkHttpHelper.cancelCall(this);
        if (mHandle != null) {
            mHandle.removeMessages(HANDLE_GET_DATA);
            mHandle.removeMessages(UPDATE_WITHOUT_INTERNET);
            mHandle.removeMessages(HANDLE_SET_DATA);
            mHandle.removeMessages(HANDLE_NEXT_PAGE);
        }
    }

    public void setOnCustomGridViewCallBack(OnCustomGridViewCallBack holder) {
        this.mViewHolder = holder;
    }

    @Override
    public CustomBaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        // Borders are drawn only when a color is set, setBorder has built a paint, and there are
        // both children and data.
        if (!TextUtils.isEmpty(borderColor) && count > 0 && borderPaint != null && mDatas.size() > 0) {
            // On the last page, only cells that hold data get borders: 7 items with 6 children
            // give 7 % 6 = 1 bordered cell. A remainder of 0 means a full page, so count falls
            // back to getCount and is then capped at the child count.
            if (mCurPage != -1 && mCurPage >= mTotalPage - 1) {//最后一页
                count = mDatas.size() % count;
                if (count == 0) {
                    count = getCount();
                }
                if (count > getChildCount()) {
                    count = getChildCount();
                }
            }
            for (int i = 0; i < count; i++) {
                View cellView = getChildAt(i);
                // Only the first row draws top edges and only the first column draws left edges;
                // every cell draws its own right and bottom edges, so shared edges are drawn once.
                // Lines are offset by half the stroke width so the stroke sits inside the gap.
                if (i < mNumCol) {
                    //top
                    canvas.drawLine(cellView.getLeft() - borderSize, borderSize / 2.0F, cellView.getRight() + borderSize, borderSize / 2.0F, borderPaint);
                }
                if (i % mNumCol == 0) {
                    //left
                    canvas.drawLine(borderSize / 2.0F, cellView.getTop() - borderSize, borderSize / 2.0F, cellView.getBottom() + borderSize, borderPaint);
                }
                //right
                canvas.drawLine(cellView.getRight() + (float) borderSize / 2, cellView.getTop() - borderSize, cellView.getRight() + (float) borderSize / 2, cellView.getBottom() + borderSize, borderPaint);
                //bottom
                canvas.drawLine(cellView.getLeft() - borderSize, cellView.getBottom() + (float) borderSize / 2, cellView.getRight() + borderSize, cellView.getBottom() + (float) borderSize / 2, borderPaint);
            }
        }
    }

    /**
     * Spacing and padding are set to the border size so the lines drawn in dispatchDraw fall in
     * the gaps between and around the cells. Color.parseColor throws IllegalArgumentException for
     * a string it cannot parse. With an empty color or a non-positive size, no paint is kept and
     * padding is zero, but spacing still takes borderSize.
     */
    public void setBorder(String borderColor, int borderSize) {
        this.borderColor = borderColor;
        this.borderSize = borderSize;
        if (!TextUtils.isEmpty(borderColor) && borderSize > 0) {
            //上下线
            borderPaint = new Paint();
            borderPaint.setColor(Color.parseColor(borderColor));
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(borderSize);
            setHorizontalSpacing(borderSize);
            setVerticalSpacing(borderSize);
            setPadding(borderSize, borderSize, borderSize, borderSize);
        } else {
            borderPaint = null;
            setHorizontalSpacing(borderSize);
            setVerticalSpacing(borderSize);
            setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 数据获取绑定
     */
    public void setOnRefreshDataCallBack(OnRefreshDataCallBack<T2> onRefreshDataCallBack) {
        this.onRefreshDataCallBack = onRefreshDataCallBack;
        if (onRefreshDataCallBack != null) {
            // isCached and timeOfNextPage are read once here; later changes in the callback are
            // not seen until a callback is set again.
            isCached = onRefreshDataCallBack.isCacheData();
            timeOfNextPage = onRefreshDataCallBack.timeOfNextPage();
        }
    }

    /**
     * Receives both network answers and cache hits from getData.
     */
    private BaseCallback<String> callback = new SimpleCallBack<String>() {
        @Override
        public void onSuccess(final Request request, final Response response, final String t, final String message, String md5) {
            // A null digest or an empty or blank body counts as unchanged, and paging just
            // resumes.
            if (md5 != null && t != null && t.trim().length() > 0) {
                if (isCached && request != null) {
                    // Stores the body under the request's URL; only network answers carry a
                    // request.
                    String url = request.url().url().toString();
                    dataCache.setData(url, t);
                }
                // md5_old is replaced on every non-empty answer, so isSameData compares only with
                // the body just before.
                final boolean isSameData = (md5.equals(md5_old));
                md5_old = md5;
                if (onRefreshDataCallBack != null) {
                    T2 data = onRefreshDataCallBack.fromJsonString(GSONHelper.getInstance(), t);
                    if (data != null) {
                        // A true result means the callback took over the update; nothing is
                        // scheduled here, so the next tick comes from that path, for example
                        // setData through refreshData.
                        boolean flag = onRefreshDataCallBack.goToUpData(data, isSameData);
                        Log.e("okhttp", "goToUpData flag " + flag);
                        if (!flag) {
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
        public void onError(final Response response, final int errorCode, final Exception e) {
            PlayerLogWriter.getLogWriter().log("onError==========> code:" + errorCode);
            // Errors and failures resume paging on the current list.
            afterGetDataWithoutChanged();
            PlayerLogWriter.getLogWriter().log(e);
        }

        @Override
        public void onFailure(final Request request, final Exception e) {
            PlayerLogWriter.getLogWriter().log("==========>onFailure");
            afterGetDataWithoutChanged();
            PlayerLogWriter.getLogWriter().log(e);
        }
    };

    public OnRefreshDataCallBack<T2> getOnRefreshDataCallBack() {
        return this.onRefreshDataCallBack;
    }

    public interface OnRefreshDataCallBack<T2> {
        /**
         * md5 与上一次数据是否相同，防止重复刷新界面而进行提交判断
         */
        boolean goToUpData(T2 data, boolean md5);

        /**
         * curPage is 1-based, or 0 when there is no data; countPerPage is the page size and count
         * is the total number of items.
         */
        void showPager(int totalPage, int curPage, int countPerPage, int count, List datas);

        /**
         * 由总部刷新数据，然后调用
         * sendGetDataMsg(long time)重新刷新数据
         */
        void noticeHeadquarterToUpdate();

        boolean isUpdateByOutside();

        String getUrl();

        /**
         * Milliseconds between page ticks, read once in setOnRefreshDataCallBack.
         */
        long timeOfNextPage();

        /**
         * 返回true下次不执行切换
         */
        boolean beforeNextPage();

        boolean isCacheData();

        /**
         * Returns how many milliseconds after currentTime a stored body stays valid; 0 or less
         * falls back to DateUtil.getRandomMs.
         */
        long cacheDataExpiredTime(long currentTime);

        /**
         * Also called with an empty string for the no-network update; returning null there just
         * resumes paging.
         */
        T2 fromJsonString(Gson gson, String json);
    }

    /**
     * Per-URL response cache held in three maps that share one key set: body, store time and
     * expiry time. Each lookup purges stale entries first.
     */
    public class DataCache {
        private Map<String, String> map_value = new HashMap<>();

        private LinkedHashMap<String, Long> map_time = new LinkedHashMap<>();

        private LinkedHashMap<String, Long> map_time_expired = new LinkedHashMap<>();

        public synchronized String getData(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // An entry is removed when either time is missing, its expiry has passed, or its store
            // time lies in the future, as after the clock has moved back.
            long fps = System.currentTimeMillis();
            List<String> listRemove = new ArrayList<>();
            for (Map.Entry<String, Long> e : map_time.entrySet()) {
                Long l = e.getValue();
                String k = e.getKey();
                Long l2 = map_time_expired.get(k);
                if (l == null || l2 == null || fps - l2 > 0 || fps - l < 0) {
                    listRemove.add(k);
                }
            }
            if (listRemove.size() > 0) {
                for (String temp : listRemove) {
                    map_time.remove(temp);
                    map_value.remove(temp);
                    map_time_expired.remove(temp);
                }
            }
            listRemove.clear();
            int size = map_time.size();
            int max = 30;
            // Trimming starts only past 40 entries and then removes the earliest inserted entries
            // down to 30: with 45 entries, dis is 15 and the first 15 go.
            int dis = size - max;
            // 超出上限较多时移除最早加入的条目
            if (dis > 10) {
                // map_time keeps insertion order, and putting an existing URL again does not move
                // it, so the URLs first stored earliest go first.
                for (Map.Entry<String, Long> e : map_time.entrySet()) {
                    if (dis <= 0) {
                        break;
                    }
                    dis--;
                    listRemove.add(e.getKey());
                }
                if (listRemove.size() > 0) {
                    for (String temp : listRemove) {
                        map_time.remove(temp);
                        map_value.remove(temp);
                        map_time_expired.remove(temp);
                    }
                }
                listRemove.clear();
            }

            if (map_value.containsKey(url)) {
                String data = map_value.get(url);
                Long time = map_time.get(url);
                Long expired = map_time_expired.get(url);
                // An empty body counts as a miss, and its entry is dropped.
                if (!TextUtils.isEmpty(data) && time != null && expired != null && (fps - time >= 0) && (fps - expired < 0)) {
                    return data;
                } else {
                    map_time.remove(url);
                    map_value.remove(url);
                    map_time_expired.remove(url);
                }
            }
            return null;
        }

        public void setData(String url, String data) {
            long fps = System.currentTimeMillis();
            // Overwrites all three maps for the URL; the expiry is the store time plus the
            // callback's duration.
            map_time.put(url, fps);
            long time = 0;
            if (onRefreshDataCallBack != null) {
                time = onRefreshDataCallBack.cacheDataExpiredTime(fps);
            }
            if (time <= 0) {
                time = DateUtil.getRandomMs(3600, 1800);
            }
            map_time_expired.put(url, fps + time);
            map_value.put(url, data);
        }

    }
}
