/*
 * Adapter that shows one header row, then one row per item of a list, then one footer row.
 * getItemViewType maps each adapter position to a row type by comparing it with the header count
 * and the list size. onCreateViewHolder either reuses a supplied header or footer view or inflates
 * the matching layout id. onBindViewHolder turns the position into an index in the list, hands the
 * item to the subclass's setContentBinder and attaches whichever listeners have been set.
 * Listeners are read at bind time, so setting one only affects rows bound afterwards.
 */
package cn.renleno.www.playercomponents.components.util.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView列表项显示通用适配器;
 */
public abstract class UniversalRecyclerAdapter2<T> extends RecyclerView.Adapter<ViewHolder> {
    public static final int   ITEM_TYPE_HEADER  = 0;
    public static final int   ITEM_TYPE_CONTENT  = 1;
    public static final int   ITEM_TYPE_FOOTER  = 2;
    /**
     * The constructor sets both counts to 1, and so do setHeaderView and setFooterView, so every
     * index computation below is offset by one header row.
     */
    private int mHeaderCount  = 0;// 头部view个数
    private int mFooterCount  = 0;// 底部view个数
    // 回调接口
    private OnItemClickLitener onItemClickLitener;
    private OnItemLongClickLitener onItemLongClickLitener;
    private OnItemFocusChangeListener onItemFocusChangeListener;
    private OnFocusChangeListener onFocusChangeListener;
    private List<T> datas;
    private int          itemID;//数据区域的item显示的布局
    private int          headerId;//头部id
    private int          footId;//底部id
    private View mHeaderView;
    private View mFooterView;
    /**
     * 列项构造方法;
     * @param itemId
     * @param context
     * @param datas
     */
    public UniversalRecyclerAdapter2(int itemId, int headerId, int footId, Context context, List<T> datas) {
        this.itemID = itemId;
        this.headerId = headerId;
        // With a three-item list, getItemCount is 5: position 0 is the header, positions 1 to 3
        // are content and position 4 is the footer.
        this.mHeaderCount = 1;
        this.footId = footId;
        this.mFooterCount = 1;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, so the header and footer vanish too. An empty but
        // non-null list still gives two rows, the header and the footer.
        return datas == null ? 0 : mHeaderCount + datas.size() + mFooterCount;
    }

    public int getContentItemCount(){
        return datas == null ? 0 : datas.size();
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == ITEM_TYPE_HEADER) {
            setHeaderBind(viewHolder,position,position);
        } else if(getItemViewType(position) == ITEM_TYPE_CONTENT){
            // Position 1 maps to list index 0, because the header row comes first.
            final int positionInContent = position-mHeaderCount;
            setContentBinder(viewHolder, datas.get(positionInContent), positionInContent,position);
            if (onItemClickLitener != null) {
                viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click callback gets the adapter position, which includes the header
                        // offset, while the item is looked up by content index. The first item is
                        // reported as position 1.
                        onItemClickLitener.onItemClick(v, position, datas.get(positionInContent));
                    }
                });
            }
            if (onItemLongClickLitener != null) {
                viewHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onItemLongClickLitener.onItemLongClick(v, position, datas.get(positionInContent));
                    }
                });
            }
            if (onItemFocusChangeListener != null) {
                // The row is made focusable only when an item focus listener is set, and its tag
                // becomes the adapter position.
                viewHolder.getItemView().setFocusable(true);
                viewHolder.getItemView().setTag(position);
                viewHolder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Any exception thrown by the listener or by the list lookup is swallowed
                        // here.
                        try {
                            onItemFocusChangeListener.onItemFocusChangeListener(v, hasFocus, position,datas.get(positionInContent));
                        }catch (Exception e){

                        }
                    }
                });
            }
            // A View holds a single focus listener, so when both focus listeners are set, this
            // one, set second, replaces the item focus listener on the row.
            if (onFocusChangeListener != null) {
                viewHolder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        onFocusChangeListener.onFocusChangeListener(v, hasFocus, position,datas.get(positionInContent));
                    }
                });
            }
        } else if(getItemViewType(position) == ITEM_TYPE_FOOTER){
            // The footer index is the position minus the content and header rows. With three
            // items, position 4 gives footer index 0.
            setFooterBind(viewHolder,position-getContentItemCount()-mHeaderCount,position);
        }
    }

    public abstract void setContentBinder(ViewHolder viewHolder, T data, int postionInContent,int position);
    /**
     * Both hooks do nothing by default; subclasses override them to fill the header or footer.
     */
    public void setHeaderBind(ViewHolder viewHolder, int postionInHeaders,int position){}
    public void setFooterBind(ViewHolder viewHolder, int postionInFooters,int position){}
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType==ITEM_TYPE_HEADER){
            // A view given through setHeaderView is used as is; otherwise headerId is inflated
            // against the parent for its layout params, without attaching it.
            return new ViewHolder(mHeaderView != null ? mHeaderView : LayoutInflater.from(viewGroup.getContext()).inflate(headerId, viewGroup, false));
        }
        if(viewType==ITEM_TYPE_FOOTER){
            return new ViewHolder(mFooterView != null ? mFooterView : LayoutInflater.from(viewGroup.getContext()).inflate(footId, viewGroup, false));
        }
        // Content rows always inflate itemID.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(itemID, viewGroup, false));
    }
    /***************************************** 监听接口 ************************************************/
    /**
     * 点击事件监听接口;
     */
    public interface OnItemClickLitener<T> {
        void onItemClick(View view, int position, T t);
    }

    /**
     * 长按事件监听接口;
     */
    public interface OnItemLongClickLitener<T> {
        boolean onItemLongClick(View view, int position, T t);
    }

    /**
     * 焦点改变事件监听接口;
     */
    public interface OnItemFocusChangeListener<T> {
        void onItemFocusChangeListener(View view, boolean hasFocus, int position, T t);
    }

    /**
     * 焦点改变事件监听接口;
     */
    public interface OnFocusChangeListener<T> {
        void onFocusChangeListener(View view, boolean hasFocus, int position, T t);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public void setOnItemLongClickLitener(OnItemLongClickLitener onItemLongClickLitener) {
        this.onItemLongClickLitener = onItemLongClickLitener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.onItemFocusChangeListener = onItemFocusChangeListener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    /**
     * 刷新列项;
     */
    public void changeData(List<T> datas) {
        // The adapter keeps the given list reference itself, and the whole list is redrawn.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;
        mHeaderCount = 1;
        // mHeaderView only takes effect when onCreateViewHolder next builds a header holder.
        notifyItemChanged(0);

    }
    public void setFooterView(View footerView) {
        this.mFooterView = footerView;
        mFooterCount = 1;
        // The footer is the last adapter position, because getItemCount counts it.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getContentItemCount();
        // The header test comes first. With three items, position 0 is the header, positions 4 and
        // above are footer and the rest are content.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //头部View
            return ITEM_TYPE_HEADER;
        } else if (mFooterCount != 0 && position >= (mHeaderCount+dataItemCount)) {
            //底部View
            return ITEM_TYPE_FOOTER;
        } else {
            //内容View
            return ITEM_TYPE_CONTENT;
        }
    }



    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so it follows the row slot rather than the data item.
        return position;
    }
}
