/*
 * A GridView that shows a list one page at a time, where a page is a fixed grid of columns × rows
 * cells, and turns pages on a timer. setData posts the list to a Handler on the constructing
 * thread. The first such message calls the init callback, and every one runs refreshData, which
 * recomputes the page count, creates the adapter on the first call and schedules page turns. The
 * adapter always reports a full page of cells and maps each cell to an index in the whole list.
 * nextPage reschedules itself every timeOfNextPage ms, and detach cancels all pending messages.
 */
package cn.renleno.www.playercomponents.components.util.view;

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

public class GridViewEx<T1> extends GridView {
	/**
	 * Receives the one-time init call and builds every cell view; getView calls getLayoutParams on
	 * the view it returns, so that view must be non-null.
	 */
	private OnGridViewExCallBack mViewHolder;

	public interface OnGridViewExCallBack {
		/**
		 * Runs once, on the first data message and before the data is applied, so calls such as
		 * setNumColRow made here take effect before the page count is computed.
		 */
		public void onInitGridViewExParmas(GridViewEx mGridViewEx);

		/**
		 * position is the cell index within the page (0..pageSize-1), and dataPosition is position
		 * + curPage*pageSize; on a partly filled last page dataPosition can be past the end of the
		 * list.
		 */
		public View onCreateBindViewHolder(GridViewEx mGridViewEx, int position,
				View convertView, ViewGroup parent, int dataPosition);
	}

	public void setOnGridViewExCallBack(OnGridViewExCallBack mViewHolder) {
		this.mViewHolder = mViewHolder;
	}

	private int mNumCol = 1;
	private int mNumRow = 1;

	private List<T1> mDatas = new ArrayList<T1>();

	private int mCurPage = 0;

	/**
	 * Field initializers run in order, so this starts as 1*1; setNumColumns and setNumColRow keep
	 * it equal to columns × rows.
	 */
	private int mPageSize = mNumCol * mNumRow;

	/**
	 * Kept at 1 or more by refreshData even when the list is empty.
	 */
	private int mTotalPage = 1;

	private static final int DEFAULT_NUM_COL = 1;

	private static final int DEFAULT_NUM_ROW = 1;

	private GridViewEx<T1>.CustomBaseAdapter mAdapter;

	/**
	 * Set by the first onSizeChanged; until then setData delays its message by MSG_SET_DATA_DELAY
	 * so getView sees a measured width and height.
	 */
	private boolean isAlreadySize = false;
	private boolean isAlreadyInitParmas = false;

	private static final int HANDLE_NEXT_PAGE = 0x01;
	private static final int HANDLE_SET_DATA = 0x02;
	private static final int HANDLE_GET_DATA = 0x03;
	private long timeOfNextPage = 5000;
	private static final long MSG_SET_DATA_DELAY = 2000;
	/**
	 * When false, nextPage does nothing and does not reschedule, so the page cycle ends at the
	 * next tick.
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
				if (!isAlreadyInitParmas && mViewHolder != null) {
					isAlreadyInitParmas = true;
					mViewHolder.onInitGridViewExParmas(GridViewEx.this);
				}
				// msg.obj is the list given to setData; arg1 == 1 asks for a full reset to page 0.
				List<T1> data = (List<T1>) msg.obj;
				refreshData(data, msg.arg1 == 1);
				break;
			default:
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
		setStretchMode(STRETCH_COLUMN_WIDTH);
		setNumColumns(DEFAULT_NUM_COL);
	}

	public int getmPageSize() {
		return mPageSize;
	}

	@Override
	public void setNumColumns(int numColumns) {
		// Values below 1 are ignored; mTotalPage is only recomputed by the next refreshData.
		if (numColumns >= 1) {
			this.mNumCol = numColumns;
			mPageSize = this.mNumCol * this.mNumRow;
			mCurPage = 0;
			super.setNumColumns(numColumns);
		}
	}

	public void setNumColRow(int numCol, int numRow) {
		boolean isReSet = false;
		// GridView relayouts only when the requested column count changes, so when only the rows
		// change the count is first set to cols+1 and then back. For example, 3x2 to 3x4 passes 4,
		// then 3.
		if (mNumCol == numCol && mNumRow != numRow) {
			isReSet = true;
		}
		mNumCol = numCol < 1 ? DEFAULT_NUM_COL : numCol;
		mNumRow = numRow < 1 ? DEFAULT_NUM_ROW : numRow;
		if (isReSet) {
			super.setNumColumns(mNumCol + 1);
		}
		mPageSize = this.mNumCol * this.mNumRow;
		mCurPage = 0;
		super.setNumColumns(mNumCol);
	}

	public void setTimeOfNextPage(long timeOfNextPage) {
		this.timeOfNextPage = timeOfNextPage;
	}

	public void isLeastOnePage(boolean flag) {
		isAtLeastOnePage = flag;
	}

	/**
	 * Any pending earlier setData message is dropped, so only the latest list is applied. arg1
	 * stays 0 only when the caller does not ask for a notify and the current data spans more than
	 * one page; the list is then swapped silently and shows at the next page turn.
	 */
	public void setData(List<T1> data, boolean isNotifyDataSetChanged) {
		mHandle.removeMessages(HANDLE_SET_DATA);
		Message msg = new Message();
		msg.what = HANDLE_SET_DATA;
		msg.obj = data;
		if (isNotifyDataSetChanged || mDatas == null || mTotalPage <= 1
				|| mDatas.size() <= 0) {
			msg.arg1 = 1;
		}
		if (isAlreadySize) {
			mHandle.sendMessage(msg);
		} else {
			mHandle.sendMessageDelayed(msg, MSG_SET_DATA_DELAY);
		}
	}

	private void refreshData(List<T1> data, boolean isNotifyDataSetChanged) {
		if (isNotifyDataSetChanged) {
			mHandle.removeMessages(HANDLE_NEXT_PAGE);
		}
		// The elements are copied into mDatas, so later changes to the caller's list are not seen.
		this.mDatas.clear();
		if (data != null && data.size() > 0) {
			this.mDatas.addAll(data);
		}
		// Ceiling division: 7 items at pageSize 6 give (7+5)/6 = 2 pages; 0 items give 0, which is
		// raised to 1.
		mTotalPage = (mDatas.size() + mPageSize - 1) / mPageSize;
		if (mTotalPage == 0) {
			mTotalPage = 1;
		}
		// Keeps the current page in range when the list shrinks.
		if (mCurPage >= mTotalPage) {
			mCurPage = 0;
		}
		// The first refresh creates the adapter and starts the timer only for more than one page;
		// later silent refreshes leave the adapter and timer untouched.
		if (mAdapter == null) {
			mAdapter = new CustomBaseAdapter();
			setAdapter(mAdapter);
			mHandle.removeMessages(HANDLE_NEXT_PAGE);
			if (mTotalPage > 1) {
				mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
			}
		} else if (isNotifyDataSetChanged) {
			mCurPage = 0;
			mAdapter.notifyDataSetChanged();
			mHandle.removeMessages(HANDLE_NEXT_PAGE);
			if (mTotalPage > 1) {
				mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
			}
		}
	}

	public void setIsTurnPage(boolean isTurnPage) {
		this.isTurnPage = isTurnPage;
	}

	private void nextPage() {
		if (isTurnPage) {
			mHandle.removeMessages(HANDLE_NEXT_PAGE);
			// Wraps around: on page 1 of 2, 2 % 2 gives page 0. A single-page grid keeps ticking
			// without redrawing.
			mCurPage++;
			if (mTotalPage >= 1) {
				mCurPage = mCurPage % mTotalPage;
			} else {
				mCurPage = 0;
			}
			if (mAdapter != null) {
				if (mTotalPage > 1) {
					mAdapter.notifyDataSetChanged();
				}
			}
			mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
		}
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
		// Detach removes the timer, so it is restarted here when there is more than one page.
		if (mAdapter != null && mTotalPage > 1) {
			mHandle.removeMessages(HANDLE_NEXT_PAGE);
			mHandle.sendEmptyMessageDelayed(HANDLE_NEXT_PAGE, timeOfNextPage);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// All pending messages are dropped on detach. Paging resumes when the view is attached
		// again.
		if (mHandle != null) {
			// A setData still waiting in the queue is lost here, so its list is not applied.
			mHandle.removeMessages(HANDLE_GET_DATA);
			mHandle.removeMessages(HANDLE_SET_DATA);
			mHandle.removeMessages(HANDLE_NEXT_PAGE);
		}
	}

	public class CustomBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Always a full page, so trailing cells of the last page still reach the callback with
			// out-of-range data positions.
			return mPageSize;
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			try {
				// Returns null for cells past the end of the data.
				if (mCurPage * mPageSize + position < mDatas.size()) {
					object = mDatas.get(mCurPage * mPageSize + position);
				}
			} catch (Exception e) {
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			long id = 0;
			try {
				if (mCurPage * mPageSize + position < mDatas.size()) {
					// Gives the index in the whole list, or 0 for empty cells, which is the same
					// as the first item's id.
					id = mCurPage * mPageSize + position;
				}
			} catch (Exception e) {
			}
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridView gridView = ((GridView) parent);
			int horizontalSpacing = 0;
			int verticalSpacing = 0;
			try {
				// Reads GridView's private spacing fields through the parent's superclass; that is
				// GridView only when the parent is a direct subclass such as GridViewEx. On any
				// failure the spacing stays 0.
				Field field = gridView.getClass().getSuperclass()
						.getDeclaredField("mHorizontalSpacing");
				field.setAccessible(true);
				horizontalSpacing = field.getInt(gridView);

				field = gridView.getClass().getSuperclass()
						.getDeclaredField("mVerticalSpacing");
				field.setAccessible(true);
				verticalSpacing = field.getInt(gridView);
			} catch (Exception e) {
			}
			// Splits the inner width evenly: width 1000, no padding, 3 columns and spacing 10 give
			// (1000 - 20) / 3 = 326.
			int widthItem = (gridView.getWidth() - gridView.getPaddingLeft()
					- gridView.getPaddingRight() - (mNumCol - 1)
					* horizontalSpacing)
					/ mNumCol;
			int heightItem = (gridView.getHeight() - gridView.getPaddingTop()
					- gridView.getPaddingBottom() - (mNumRow - 1)
					* verticalSpacing)
					/ mNumRow;
			// Before layout the height is 0, so with data present the cell falls back to
			// MATCH_PARENT.
			if (mDatas.size() > 0 && heightItem == 0) {
				heightItem = LayoutParams.MATCH_PARENT;
			}
			View view = null;
			if (mViewHolder != null) {
				view = mViewHolder.onCreateBindViewHolder(GridViewEx.this,
						position, convertView, parent, position
								+ mCurPage * mPageSize);
				// Existing layout params are overwritten with the cell size; otherwise new
				// AbsListView params are set.
				ViewGroup.LayoutParams mParams = view.getLayoutParams();
				if (mParams != null) {
					mParams.height = heightItem;
					mParams.width = widthItem;
				} else {
					AbsListView.LayoutParams mParams2 = new AbsListView.LayoutParams(
							widthItem, heightItem);
					view.setLayoutParams(mParams2);
				}
			}
			return view;
		}
	}

	@Override
	public GridViewEx<T1>.CustomBaseAdapter getAdapter() {
		return mAdapter;
	}
}
