/*
 * Adapts a list of T to a RecyclerView framed by one header row at the top and one footer row at
 * the bottom, around data rows bound by the subclass through setContentBinder. Header and footer
 * views come from the setters or are inflated from the layout ids given to the constructor.
 * getItemViewType splits positions by the header count and the data size, and onBindViewHolder
 * turns an adapter position into a data index or a footer index from the same counts. Click,
 * long-click and focus listeners are attached only to data rows at bind time.
 */
package cn.renleno.www.player.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerViewAdapter通用，添加了头部和尾部
 */
public abstract class UniversalRecyclerAdapter2<T> extends RecyclerView.Adapter<ViewHolder> {

  private OnItemClickLitener         onItemClickLitener;
  private OnItemLongClickLitener     onItemLongClickLitener;
  private OnItemFocusChangeListener  onItemFocusChangeListener;
  private OnFocusChangeListener onFocusChangeListener;

  private int     itemID;//每个条目的item布局
  private List<T> datas;//数据

  private View mHeaderView;
  private View mFooterView;

  public static final int ITEM_TYPE_HEADER  = 0;           //说明是带有Header的
  public static final int ITEM_TYPE_CONTENT = 1;
  public static final int ITEM_TYPE_FOOTER  = 2;           //说明是带有Footer的

  /**
   * The constructor and both view setters set these counts to 1, and all position arithmetic in
   * this class depends on them.
   */
  private int mHeaderCount  = 0;//头部View个数
  private int mFooterCount  = 0;//底部View个数
  private int headerId=0;
  private int footId=0;

  public UniversalRecyclerAdapter2(int itemId, int headerId,int footId, Context context, List<T> datas) {
    this.itemID      = itemId;
    this.headerId = headerId;
    // Header and footer counts start at 1, so there is always one header and one footer row,
    // inflated from headerId and footId unless a view is set.
    this.mHeaderCount = 1;
    this.footId = footId;
    this.mFooterCount =1;
    this.datas = datas;
  }

  @Override public int getItemCount() {
    // A null list hides every row, header and footer included; example: 3 items give 1 + 3 + 1 = 5
    // rows.
    if (this.datas == null)
      return 0;
    return mHeaderCount + datas.size() + mFooterCount;

  }
  //获取数据itme的个数，用于另外设置头部和尾部的时候计算角标
  public int getContentItemCount() {
    if (this.datas == null)
      return 0;
    return datas.size();

  }

  @Override public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
    if (getItemViewType(position) == ITEM_TYPE_HEADER) {
      // The header sits below mHeaderCount, so the adapter position also serves as its index among
      // the headers.
      setHeaderBind(viewHolder, position, position);
    } else if (getItemViewType(position) == ITEM_TYPE_CONTENT) {
      // Example: with one header, adapter position 2 reads data index 1.
      final int positionInDatas = position - mHeaderCount;
      final T data = datas.get(positionInDatas);
      setContentBinder(viewHolder, data, positionInDatas, position);
      if (onItemClickLitener != null) {
        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            onItemClickLitener.onItemClick(v, position, datas.get(positionInDatas));
          }
        });
      }
      if (onItemLongClickLitener != null) {
        viewHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
          @Override public boolean onLongClick(View v) {
            return onItemLongClickLitener.onItemLongClick(v, position, datas.get(positionInDatas));
          }
        });
      }
      if (onItemFocusChangeListener != null) {
        // Focusable so the row receives focus events; the adapter position is kept as the view's
        // tag.
        viewHolder.getItemView().setFocusable(true);
        viewHolder.getItemView().setTag(position);
        viewHolder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override public void onFocusChange(View v, boolean hasFocus) {
            try {
              // Any exception from the listener or the data lookup is swallowed, so a focus change
              // never propagates an error.
              onItemFocusChangeListener.onItemFocusChangeListener(v,hasFocus,position, datas.get(positionInDatas));
            } catch (Exception ignored){}
          }
        });
      }
      if (onFocusChangeListener != null) {
        // A view holds one focus listener, so when both focus listeners are set this one replaces
        // the one attached above.
        viewHolder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override public void onFocusChange(View v, boolean hasFocus) {
            onFocusChangeListener.onFocusChangeListener(v, hasFocus, position, datas.get(positionInDatas));
          }
        });
      }
    } else if (getItemViewType(position) == ITEM_TYPE_FOOTER) {
      // Example: one header and 3 items put the footer at position 4, giving footer index 4 - 3 -
      // 1 = 0.
      int positionInFooters = position - getContentItemCount() - mHeaderCount;
      setFooterBind(viewHolder, positionInFooters, position);
    }
  }

  /**
   * 给数据内容item填充数据
   *
   * @param viewHolder 给viewholder设置数据
   * @param data       数据对象
   * @param positionInContents 在内容数据中的位置
   * @param position 整个列表中的位置
   */
  public abstract void setContentBinder(ViewHolder viewHolder, T data, int positionInContents , int position);

  /**
   * 给Header头部item填充数据
   *
   * @param viewHolder 给viewholder设置数据
   * @param positionInHeaders 头部item在头部集合中的位置，
   * @param position 整个列表中的位置
   */
  public void setHeaderBind(ViewHolder viewHolder,int positionInHeaders, int position) {
    //在需求中，直接给头部View添加内容，或显示和隐藏等
  }

  /**
   * 给Footer底部item填充数据
   *
   * @param viewHolder 给viewholder设置数据
   * @param positionInFooters 底部item在底部集合中的位置，
   * @param position 整个列表中的位置
   */
  public void setFooterBind(ViewHolder viewHolder,int positionInFooters, int position) {
    //在需求中，直接给底部View添加内容，或显示和隐藏等
  }
  @Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View       view       = null;
    ViewHolder viewHolder = null;
    if (viewType == ITEM_TYPE_HEADER){
      // Header and footer rows use the views given to the setters, or are inflated from headerId
      // and footId when none was given.
      view = mHeaderView != null ? mHeaderView : LayoutInflater.from(viewGroup.getContext()).inflate(headerId, viewGroup, false);
    } else if (viewType == ITEM_TYPE_FOOTER){
      view = mFooterView != null ? mFooterView : LayoutInflater.from(viewGroup.getContext()).inflate(footId, viewGroup, false);
    }else{
      // Data rows inflate itemID with the parent's context and attachToRoot false, letting
      // RecyclerView attach the view.
      view = LayoutInflater.from(viewGroup.getContext()).inflate(itemID, viewGroup, false);
    }
    viewHolder = new ViewHolder(view);
    return viewHolder;
  }

  public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
    this.onItemClickLitener = onItemClickLitener;
  }

  public void setOnItemLongClickLitener(OnItemLongClickLitener longClickLitener) {
    this.onItemLongClickLitener = longClickLitener;
  }

  public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
    this.onItemFocusChangeListener = onItemFocusChangeListener;
  }

  public void setOnFocusChangeListener(OnFocusChangeListener onItemFocusChangeListener) {
    this.onFocusChangeListener = onItemFocusChangeListener;
  }

  //OnItemClickListener接口
  public interface OnItemClickLitener<T> {

    void onItemClick(View view, int position, T datas);
  }
  public interface OnItemLongClickLitener<T> {

    /** 当条目被长按时回调 */
    boolean onItemLongClick(View view, int position, T datas);
  }
  public interface OnItemFocusChangeListener<T> {

    /**
     * 当控件焦点变化时回调
     * @param hasFocus 当前条目是否获得焦点
     * @param data     当前数据源集合中的对象
     */
    void onItemFocusChangeListener(View view, boolean hasFocus, int position , T data);
  }

  public interface OnFocusChangeListener<T> {

    /**
     * 当控件焦点变化时回调
     * @param hasFocus 当前条目是否获得焦点
     * @param data     当前数据源集合中的对象
     */
    void onFocusChangeListener(View view, boolean hasFocus, int position , T data);
  }

  public void changeData(List<T> data) {
    // A null list makes getItemCount return 0, so the header and footer rows disappear along with
    // the data.
    datas = data;
    notifyDataSetChanged();
  }

  public void setHeaderView(View view){
    mHeaderView = view;
    // The count stays 1; the header row now uses the given view.
    mHeaderCount = 1;
    notifyItemChanged(0);
  }

  public void setFooterView(View view){
    mFooterView = view;
    mFooterCount = 1;
    // The count stays 1 and the last row is reported changed; the footer row now uses the given
    // view.
    notifyItemChanged(getItemCount() -1);
  }

  /**
   * @return ITEM_TYPE_HEADER（0）是头部属性，ITEM_TYPE_CONTENT（1）是内容属性，ITEM_TYPE_FOOTER（2）是底部属性
   */
  @Override public int getItemViewType(int position) {
    // Example: with 3 items, position 0 is the header, 1 to 3 are content, and 4 or beyond is the
    // footer.
    int dataItemCount = getContentItemCount();
    if (mHeaderCount != 0 && position < mHeaderCount){
      return ITEM_TYPE_HEADER;
    } else  if (mFooterCount != 0 && position >= (mHeaderCount + dataItemCount)){
      return ITEM_TYPE_FOOTER;
    } else{
      return ITEM_TYPE_CONTENT;
    }
  }

  @Override
  public long getItemId(int position) {
    // Ids equal positions, so an id does not follow an item when rows move.
    return position;
  }
}
