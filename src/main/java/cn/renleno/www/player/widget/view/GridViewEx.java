/*
 * Shows a list of items one page at a time in a grid, where a page holds mNumCol × mNumRow cells,
 * and turns to the next page on a timer. Every change runs through the Handler on the thread that
 * built the view. setData posts the list, delaying it 2 s if the view has not been sized yet.
 * refreshData copies the list and counts the pages, and on its first run it installs the adapter
 * and starts the timer. nextPage then advances the page and reposts itself. The adapter maps each
 * cell to an index in the list and asks OnGridViewExCallBack for a view, sized so the cells fill
 * the grid evenly.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 可以自动翻页的gridview.
 */
public class GridViewEx<T1> extends GridView {
    private static final int DEFAULT_NUM_COL = 1;
    private static final int DEFAULT_NUM_ROW = 1;
    // ----------------即将显示下一页面-----------------
    private static final int HANDLE_NEXT_PAGE = 1;
    // ----------------设置数据-----------------
    private static final int HANDLE_SET_DATA = 2;
    // ----------------取得数据-----------------
    private static final int HANDLE_GET_DATA = 3;
    /**
     * Wait applied to a set-data message while the view has not yet had a size, so the first data
     * waits for layout.
     */
    private static final long MSG_SET_DATA_DELAY = 2000;
    private int mNumCol = DEFAULT_NUM_COL;
    private int mNumRow = DEFAULT_NUM_ROW;
    /**
     * The adapter reads this list. refreshData clears and refills it in place rather than
     * replacing it.
     */
    private List<T1> mDatas = new ArrayList();
    /**
     * Zero-based index of the page being shown; the adapter offsets every position by mCurPage *
     * mPageSize.
     */
    private int mCurPage = 0;
    /**
     * Kept in step by setNumColumns and setNumColRow. Both factors are clamped to at least 1, so
     * the page-count division in refreshData never divides by zero.
     */
    private int mPageSize = mNumCol * mNumRow;
    /**
     * At least 1 after each refreshData, even for an empty list.
     */
    private int mTotalPage = 1;
    private CustomBaseAdapter mAdapter;
    private OnGridViewExCallBack mViewHolder;
    /**
     * Set by the first onSizeChanged; until then setData delays its message by MSG_SET_DATA_DELAY.
     */
    private boolean isAlreadySize = false;
    /**
     * Makes onInitGridViewExParmas fire only once, on the first handled set-data message.
     */
    private boolean isAlreadyInitParmas = false;
    /**
     * 下一页的时间间隔
     */
    private long timeOfNextPage = 5 * 1000;
    /**
     * When false, nextPage returns without posting again, so paging stays stopped until
     * refreshData or onAttachedToWindow schedules a turn.
     */
    private boolean isTurnPage = true;
    private boolean isAtLeastOnePage = false;
    private Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_NEXT_PAGE:
                    nextPage();
                    break;
                case HANDLE_SET_DATA:
                    // The callback runs before the first refreshData, so it can set columns and
                    // rows before the page count is computed.
                    if (isAlreadyInitParmas == false && mViewHolder != null) {
                        isAlreadyInitParmas = true;
                        mViewHolder.onInitGridViewExParmas(GridViewEx.this);
                    }
                    List<T1> d = (List<T1>) msg.obj;
                    // arg1 == 1 is the flag set in setData that asks for a full refresh.
                    refreshData(d, msg.arg1 == 1 ? true : false);
                    break;
            }
        }
    };

    public GridViewEx(Context context) {
        super(context);
        initCustomGridView();
    }

    public GridViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomGridView();
    }

    public GridViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomGridView();
    }

    private void initCustomGridView() {
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Calls the override below, so mNumCol and mPageSize are updated too.
        setNumColumns(1);
    }

    public int getmPageSize() {
        return mPageSize;
    }

    public void setNumColumns(int numColumns) {
        // Counts below 1 are ignored and leave the current layout unchanged.
        if (numColumns < 1) {
            return;
        }
        mNumCol = numColumns;
        // The current row count is kept; with 2 rows, 3 columns gives a page size of 6.
        mPageSize = mNumRow * numColumns;
        mCurPage = 0;
        super.setNumColumns(numColumns);
    }

    public void setNumColRow(int numColumn, int numRow) {
        boolean isNeedRefresh = false;
        // If only the row count changes, the grid's column count stays the same and it would not
        // lay out again, yet cell height in getView depends on mNumRow.
        if (this.mNumCol == numColumn && this.mNumRow != numRow) {
            isNeedRefresh = true;
        }
        this.mNumCol = numColumn < 1 ? 1 : numColumn;
        this.mNumRow = numRow < 1 ? 1 : numRow;
        if (isNeedRefresh) {
            // A different column count is set first, so the final call below is a real change and
            // the grid lays out again.
            super.setNumColumns(mNumCol + 1);
        }
        mPageSize = mNumCol * mNumRow;
        mCurPage = 0;
        super.setNumColumns(mNumCol);
    }

    public void setTimeOfNextPage(long timeOfNextPage) {
        this.timeOfNextPage = timeOfNextPage;
    }

    public void isLeastOnePage(boolean falg) {
        this.isAtLeastOnePage = falg;
    }

    public void setData(List<T1> d, boolean isNotifyDataSetChanged) {
        // Only the newest pending list is applied.
        mHandle.removeMessages(HANDLE_SET_DATA);
        Message msg = new Message();
        msg.what = HANDLE_SET_DATA;
        msg.obj = d;
        // A full refresh is also forced while there is no data or everything fits on one page.
        // Otherwise the list is swapped quietly and shows at the next page turn.
        if (isNotifyDataSetChanged || mDatas == null || mTotalPage <= 1 || mDatas.size() <= 0) {// 如果强制刷新数据||目前数据不满一页||原始数据不足一面
            msg.arg1 = 1;
        }
        if (isAlreadySize) {
            mHandle.sendMessage(msg);
        } else {
            mHandle.sendMessageDelayed(msg, MSG_SET_DATA_DELAY);
        }
    }

    private void refreshData(List<T1> d, boolean isNotifyDataSetChanged) {
        if (isNotifyDataSetChanged) {
            // Cancels the running timer; the branches below restart it only when there is more
            // than one page.
            mHandle.removeMessages(HANDLE_NEXT_PAGE);
        }
        mDatas.clear();
        if (d != null && d.size() > 0) {
            mDatas.addAll(d);
        }
        // Ceiling division: 13 items with a page size of 6 gives (13 + 5) / 6 = 3 pages. An empty
        // list gives 0, which becomes 1.
        mTotalPage = (mDatas.size() + mPageSize - 1) / mPageSize;
        if (mTotalPage == 0) {
            mTotalPage = 1;
        }
        // Moves back to the first page if the list shrank below the current page.
        if (mCurPage >= mTotalPage) {
            mCurPage = 0;
        }
        // First data: the adapter is attached and the timer starts only if there is something to
        // turn to.
        if (mAdapter == null) {
            mAdapter = new CustomBaseAdapter();
            setAdapter(mAdapter);
            mHandle.removeMessages(HANDLE_NEXT_PAGE);
            if (mTotalPage > 1) {
                mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
            }
        } else if (isNotifyDataSetChanged) {
            // A full refresh always starts again from the first page.
            mCurPage = 0;
            mAdapter.notifyDataSetChanged();
            mHandle.removeMessages(HANDLE_NEXT_PAGE);
            if (mTotalPage > 1) {
                mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
            }
        }
    }

    public void setIsTurnPage(boolean falg) {
        this.isTurnPage = falg;
    }

    private void nextPage() {
        if (isTurnPage == false) {
            return;
        }
        mHandle.removeMessages(HANDLE_NEXT_PAGE);
        // Wraps around: with 3 pages, page 2 becomes 3 % 3 = 0.
        mCurPage++;
        if (mTotalPage >= 1) {
            mCurPage = mCurPage % mTotalPage;
        } else {
            mCurPage = 0;
        }
        if (mAdapter != null && mTotalPage > 1) {
            mAdapter.notifyDataSetChanged();
        }
        // Reposted even with a single page, so the timer keeps ticking; the redraw above is
        // skipped in that case.
        mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
    }

    public void stopPaging() {
        mHandle.removeMessages(HANDLE_NEXT_PAGE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isAlreadySize = true;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer that onDetachedFromWindow cancelled, but only once data with several
        // pages exists.
        if (mAdapter != null && mTotalPage > 1) {
            mHandle.removeMessages(HANDLE_NEXT_PAGE);
            mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // All pending messages are dropped. Paging resumes when the view is attached again.
        super.onDetachedFromWindow();
        if (mHandle != null) {
            mHandle.removeMessages(HANDLE_GET_DATA);
            mHandle.removeMessages(HANDLE_SET_DATA);
            mHandle.removeMessages(HANDLE_NEXT_PAGE);
        }
    }

    public void setOnGridViewExCallBack(OnGridViewExCallBack viewHolder) {
        mViewHolder = viewHolder;
    }

    public CustomBaseAdapter getAdapter() {
        return mAdapter;
    }

    public class CustomBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always a full page, even on the last page. Cells past the end get a null item and an
            // indexData at or beyond the list size, which the callback must handle.
            return mPageSize;
        }

        @Override
        public Object getItem(int position) {
            try {
                // Position maps to an absolute index: page 1, page size 6, position 2 gives 8.
                if (mCurPage * mPageSize + position < mDatas.size()) {
                    return mDatas.get(mCurPage * mPageSize + position);
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            try {
                if (mCurPage * mPageSize + position < mDatas.size()) {
                    // The id is the absolute index in the list, or 0 for empty cells.
                    return mCurPage * mPageSize + position;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridView gridView = (GridView) parent;

            int mHorizontalSpacing = 0;
            int mVerticalSpacing = 0;
            try {
                // Reads GridView's private spacing fields by reflection on the superclass of the
                // parent's class. If the lookup fails, spacing stays 0.
                Field field = gridView.getClass().getSuperclass()
                        .getDeclaredField("mHorizontalSpacing");
                field.setAccessible(true);
                mHorizontalSpacing = field.getInt(gridView);
                field = gridView.getClass().getSuperclass()
                        .getDeclaredField("mVerticalSpacing");
                field.setAccessible(true);
                mVerticalSpacing = field.getInt(gridView);
            } catch (Exception e) {
            }
            // Example: width 1000, no padding, 3 columns and 20 px spacing give (1000 − 40) / 3 =
            // 320.
            int mColumnWidth = (gridView.getWidth()
                    - gridView.getPaddingLeft() - gridView.getPaddingRight()
                    - (mNumCol - 1) * mHorizontalSpacing)
                    / mNumCol;
            int mRowHeight = (gridView.getHeight() - gridView.getPaddingTop()
                    - gridView.getPaddingBottom() - (mNumRow - 1)
                    * mVerticalSpacing)
                    / mNumRow;
            // Before layout the height is 0; with data present, cells fall back to FILL_PARENT
            // instead of zero height.
            if (mDatas.size() > 0 && mRowHeight == 0) {
                mRowHeight = LayoutParams.FILL_PARENT;
            }
            if (mViewHolder != null) {
                View mLayout = mViewHolder.onCreateBindViewHolder(GridViewEx.this,
                        position, convertView, parent, position + mCurPage
                                * mPageSize);
                // Existing layout params are changed in place; a view without params gets new
                // AbsListView params.
                ViewGroup.LayoutParams mParams = mLayout.getLayoutParams();
                if (mParams != null) {
                    mParams.height = mRowHeight;
                    mParams.width = mColumnWidth;
                } else {
                    mParams = new AbsListView.LayoutParams(mColumnWidth,
                            mRowHeight);
                    mLayout.setLayoutParams(mParams);
                }
                return mLayout;
            }

            return null;
        }

    }

    /**
     * onCreateBindViewHolder receives both the cell position on the page and the absolute data
     * index. onInitGridViewExParmas is called once, before the first data is applied.
     */
    public interface OnGridViewExCallBack {
        View onCreateBindViewHolder(GridViewEx view, int position,
                                    View convertView, ViewGroup parent, int indexData);

        void onInitGridViewExParmas(GridViewEx view);
    }

}
