/*
 * Adapts a list of T to a RecyclerView, inflating one layout per data row and leaving the row
 * content to the subclass's setContent. An optional header view occupies adapter position 0 and
 * shifts every data index by one. An optional placeholder view replaces the whole list with a
 * single row whenever the data is empty. getItemCount, getItemViewType, getRealPosition and the
 * notify calls in the add, remove and header methods all rely on that same offset and placeholder
 * rule, so they must change together. Click, long-click and focus listeners are attached to each
 * data row during binding, and only listeners set before a row is bound reach it.
 */
package cn.renleno.www.player.widget.adapter;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerViewAdapter通用
 */

public abstract class UniversalRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

  private OnItemClickListener onItemClickListener;
  private OnItemLongClickLitener onItemLongClickLitener;

  private int        itemID;//每个条目的item布局
  /**
   * May be null until data is supplied; changeData and addData keep the list passed in as the
   * backing list itself, and getDatas creates an empty one on demand.
   */
  private List<T>    datas;
  private LayoutInflater inflater;

  /**
   * The three row types: TYPE_NODATA marks the single placeholder row, TYPE_HEADER row 0 when a
   * header is set, TYPE_NORMAL every data row.
   */
  public static final int TYPE_NODATA = 10000;
  public static final int TYPE_HEADER = 0;//头部view的type
  public static final int TYPE_NORMAL = 11;//正常显示内容的type

  /**
   * When non-null, adapter position 0 shows this view and data index i sits at adapter position i
   * + 1.
   */
  private View   mHeaderView;
  private View   mNoDataView;
  private String mNoDataTip;
  private String mLoadingTip;
  private String mLoadFailTip;

  private OnItemFocusChangeListener onItemFocusChangeListener;
  private OnFocusChangeListener     onFocusChangeListener;

  public UniversalRecyclerAdapter(int itemID,Context context, List<T> datas){
    this.itemID = itemID;
    this.datas = datas;
    this.inflater = LayoutInflater.from(context);
  }

  @Override public int getItemCount() {
    // The placeholder check comes first, so with a placeholder and no data the count is 1 even
    // when a header is set.
    if(isNoDataState()) {
      return 1;
    }
    if (mHeaderView == null){
      return datas == null ? 0 : datas.size();
    }else{
      // Example: a header and 3 items give 4 rows; a header with a null list still counts as one
      // row.
      return datas == null ? 1 : datas.size() + 1;
    }
  }

  public int getDataSize(){
    return datas == null ? 0 : datas.size();
  }

  public T getItemData(int position){
    // Precondition: position must be a data row; with a header, position 3 reads data index 2.
    int realPosition = mHeaderView == null ? position : position - 1;
    return datas.get(realPosition);
  }

  @Override public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

    // Placeholder and header rows carry their own views, so nothing is bound or listened to on
    // them.
    if(getItemViewType(position) == TYPE_NODATA)
      return;
    if (getItemViewType(position) == TYPE_HEADER)
      return;

    // The data index comes from the holder's layout position, minus one when a header exists, not
    // from the position argument.
    final int  realPosition = getRealPosition(viewHolder);
    final T    data         = datas.get(realPosition);
    //直接给viewholder
    this.setContent(viewHolder, data, realPosition);

    if (onItemClickListener != null) {
      viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          //添加到事件中的是取到当前数据是第几个
          onItemClickListener.onItemClick(v, position, datas.get(realPosition));//返回当前数据
        }
      });
    }
    if (onItemLongClickLitener != null) {
      viewHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          // The listener's return value is passed back as whether the long click was consumed.
          return onItemLongClickLitener.onItemLongClick(v, position, datas.get(realPosition));
        }
      });
    }
    if (onItemFocusChangeListener != null) {
      // Rows must be focusable to receive focus events; the adapter position is also stored as the
      // view's tag.
      viewHolder.getItemView().setFocusable(true);
      viewHolder.getItemView().setTag(position);
      viewHolder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View v, boolean hasFocus) {
          try {
            // Any exception thrown by the listener or the data lookup is swallowed, so a focus
            // change never propagates an error.
            onItemFocusChangeListener.onItemFocusChangeListener(v,hasFocus,position, datas.get(realPosition));
          } catch (Exception ignored){}
        }
      });
    }
    if (onFocusChangeListener != null) {
      // A view keeps a single focus listener, so when both focus listeners are set this one
      // replaces the one attached above.
      viewHolder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View v, boolean hasFocus) {
          onFocusChangeListener.onFocusChangeListener(v, hasFocus, position, datas.get(realPosition));
        }
      });
    }
  }

  /**
   * 给item填充数据
   *
   * @param viewHolder 给viewholder设置数据
   * @param data       数据对象
   * @param position   位置
   */
  public abstract void setContent(ViewHolder viewHolder, T data, int position);

  @Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Placeholder and header rows reuse the single view instances given to the setters instead of
    // inflating a new view.
    if (mNoDataView != null && viewType == TYPE_NODATA){
      return new ViewHolder(mNoDataView);
    }
    if (mHeaderView != null && viewType == TYPE_HEADER){
      return new ViewHolder(mHeaderView);
    }
    // attachToRoot false lets RecyclerView add the view itself while the parent still supplies its
    // layout params.
    View       view       = inflater.inflate(itemID, viewGroup, false);
    ViewHolder viewHolder = new ViewHolder(view);
    return viewHolder;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public void setOnItemLongClickLitener(OnItemLongClickLitener longClickLitener){
    this.onItemLongClickLitener = longClickLitener;
  }

  public interface OnItemClickListener<T> {

    /** 当条目被点击时回调 */
    void onItemClick(View view, int position, T data);
  }

  public interface OnItemLongClickLitener<T> {

    /** 当条目被长按时回调 */
    boolean onItemLongClick(View view, int position, T data);
  }

  public  void   setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener){
    this.onItemFocusChangeListener = onItemFocusChangeListener;
  }
  public interface OnItemFocusChangeListener<T> {
    /**
     * 当控件焦点变化时回调
     * @param hasFocus 当前条目是否获得焦点
     * @param data     当前数据源集合中的对象
     */
     void onItemFocusChangeListener(View view, boolean hasFocus, int position , T data);
  }

  public  void   setOnFocusChangeListener(OnFocusChangeListener onItemFocusChangeListener){
    this.onFocusChangeListener = onItemFocusChangeListener;
  }
  public interface OnFocusChangeListener<T> {
    /**
     * 当控件焦点变化时回调
     * @param hasFocus 当前条目是否获得焦点
     * @param data     当前数据源集合中的对象
     */
    void onFocusChangeListener(View view, boolean hasFocus, int position , T data);
  }

  /**************************************************数据操作相关方法*******************************************************/

  /**
   * 获得当前adapter所对应的data集合，如果data集合为空,那么新建一个ArrayList返回
   *
   * @return data集合
   */
  public List<T> getDatas() {
    if (datas == null) {
      // The new empty list is kept as the backing list so callers can add to it directly; no
      // change is notified.
      datas = new ArrayList<>();
    }
    return datas;
  }

  /**
   * 内容数据的刷新，直接调用notifyDataSetChanged()刷新内容,
   */
  public void changeData(List<T> data) {
    // The new list, possibly null, becomes the backing list and every row is redrawn.
    this.datas = data;
    notifyDataSetChanged();
  }

  public void addData(List<T> data) {
    // Appends at the end: at the current size, or at 0 when there is no list yet.
    int size = 0;
    if (datas != null) {
      size = datas.size();
    }
    addData(data, size);
  }

  public void addData(List<T> data, int position) {
    // Null or empty input changes nothing and notifies nothing.
    if (data == null || data.size() == 0) {
      return;
    }
    // Read before inserting: leaving the placeholder state swaps one placeholder row for data
    // rows, which a range insert cannot describe, so a full refresh is used instead.
    boolean wasNoData = isNoDataState();
    if (datas != null) {
      datas.addAll(position, data);
    } else {
      // Without a backing list the given list becomes it, and the insert is reported from index 0
      // whatever position was asked for.
      position = 0;
      datas = data;
    }
    if (wasNoData) {
      notifyDataSetChanged();
      return;
    }
    // Example: a header and 3 items, adding 2 at the end gives position 3 and offset 1, so adapter
    // rows 4 and 5 are reported inserted and changed.
    int offset = mHeaderView == null ? 0 : 1;
    notifyItemRangeInserted(position + offset, data.size());
    notifyItemRangeChanged(position + offset, data.size());
  }

  public void removeData(T currT){
    if (datas != null && datas.size() != 0){
      // Finds the first element equal by equals; when none matches, nothing is removed or
      // notified.
      int currPosition = datas.indexOf(currT);
      if (currPosition >= 0) removeData(currPosition);
    }
  }

  public void removeData(int position) {
    // Precondition: the backing list is non-null and position is a valid data index.
    datas.remove(position);
    // The last item gone with a placeholder set: the placeholder row takes its place.
    if (isNoDataState()) {
      notifyDataSetChanged();
      return;
    }
    int adapterPosition = mHeaderView == null ? position : position + 1;
    notifyItemRemoved(adapterPosition);
    // Rebinds every row after the removed one so their captured positions shift; example: a header
    // and 5 items, removing index 1 leaves 4, reports adapter row 2 removed and 3 rows changed
    // from row 2.
    notifyItemRangeChanged(adapterPosition, datas.size() - position);
  }

  /**
   * 添加头部
   */
  public void setHeaderView(View view){
    // A plain insert at row 0 is reported only when a header appears where there was none and the
    // placeholder is not showing; replacing or removing a header, or the placeholder state, falls
    // back to a full refresh.
    boolean inserted = mHeaderView == null && view != null && !isNoDataState();
    mHeaderView = view;
    if (inserted) {
      notifyItemInserted(0);
    } else {
      notifyDataSetChanged();
    }
  }

  public View getHeaderView(){
    return mHeaderView;
  }

  public void setNoDataView(View view){
    // Uses the built-in Chinese tips for the empty, loading and failed states.
    setNoDataView(view, "未找到数据~", "正在加载数据中...", "加载失败!");
  }

  public void setNoDataView(View view, String noDataTip, String loadingTip, String loadFailTip){
    // Only stores the view and tips; no change is notified here.
    mNoDataView = view;
    mNoDataTip  = noDataTip;
    mLoadingTip = loadingTip;
    mLoadFailTip = loadFailTip;
  }

  public void setNoDataStatus(@NoDataStatus int status){
    // Text changes only when the placeholder is a TextView; other placeholder views and unknown
    // status values are left as they are.
    switch (status){
      case NoDataStatus.NO_DATA:
        if (mNoDataView instanceof TextView) {
          ((TextView)mNoDataView).setText(mNoDataTip);
        }
        break;
      case NoDataStatus.LOADING:
        if (mNoDataView instanceof TextView) {
          ((TextView)mNoDataView).setText(mLoadingTip);
        }
        break;
      case NoDataStatus.LOAD_FAIL:
        if (mNoDataView instanceof TextView) {
          ((TextView)mNoDataView).setText(mLoadFailTip);
        }
        break;
      default:break;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // In the placeholder state every position reports TYPE_NODATA, though getItemCount allows only
    // position 0.
    if(isNoDataState()){
      return TYPE_NODATA;
    }
    if (mHeaderView == null){
      return TYPE_NORMAL;
    }else{
      if (position == 0) return TYPE_HEADER;
      else return TYPE_NORMAL;
    }
  }

  private int getRealPosition(RecyclerView.ViewHolder holder) {
    int position = holder.getLayoutPosition();
    return mHeaderView == null ? position : position - 1;
  }

  @Override
  public long getItemId(int position) {
    // Ids equal positions, so an id does not follow an item when rows are inserted or removed.
    return position;
  }
  //GridLayoutManager下使头部和无数据视图占用一整行
  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    if (manager instanceof GridLayoutManager) {
      final GridLayoutManager gridLayoutManager= (GridLayoutManager)manager;
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override public int getSpanSize(int position) {
          // Example: with 3 spans the header or placeholder row is 3 spans wide and each data row
          // 1.
          return (isHeaderPosition(position) || isNoDataState())? gridLayoutManager.getSpanCount() : 1;
        }
      });
    }
  }

  @Override public void onViewAttachedToWindow(ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
  }

  public boolean isHeaderPosition(int position){
    return mHeaderView != null && position == 0;
  }

  public boolean isNoDataState(){
    // Both a placeholder view and zero data are needed; without a placeholder, empty data simply
    // shows no rows.
    return mNoDataView != null && getDataSize() == 0;
  }

  /**
   * Source-retained IntDef so lint limits setNoDataStatus to these three values.
   */
  @IntDef({NoDataStatus.NO_DATA,NoDataStatus.LOADING,NoDataStatus.LOAD_FAIL})
  @Retention(RetentionPolicy.SOURCE)
  public @interface NoDataStatus{
    int  NO_DATA = 0;
    int  LOADING = 1;
    int LOAD_FAIL = 2;
  }
}
