/*
 * Feeds a RecyclerView from a list of T, with an optional header view at adapter position 0, an
 * optional placeholder view while the list is empty, and a single tip row when the view type is
 * TYPE_NOWARD. getItemCount, getItemViewType and onCreateViewHolder must agree on these states,
 * which all come from mViewType, mHeaderView, mNoDataView and the list size. onBindViewHolder
 * skips the special rows and shifts the position by one past a header. It then hands each data row
 * to the subclass's setContent and wires whichever listeners are registered. The add and remove
 * methods change the list and choose ranged or full change notices from the same states.
 */
package cn.renleno.www.playercomponents.components.util.Adapters;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renleno.www.playercomponents.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses only implement setContent; binding, view types, listeners and notifications are
 * handled here.
 */
public abstract class AddressRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    // 初始头部的状态 0-加载为空；1-正在加载；2-加载失败
    @IntDef(value = {
            NoDataStatus.NO_DATA,
            NoDataStatus.LOADING,
            NoDataStatus.LOAD_FAIL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NoDataStatus {
        int NO_DATA = 0;
        int LOADING = 1;
        int LOAD_FAIL = 2;
    }

    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    /**
     * TYPE_DEVICES selects the device item layout in onCreateViewHolder; TYPE_WARD and any other
     * non-special value fall back to the ward item layout.
     */
    public static final int TYPE_DEVICES = 18;
    public static final int TYPE_WARD = 17;
    /**
     * When this is the current view type, getItemCount reports exactly one row whatever the data
     * holds.
     */
    public static final int TYPE_NOWARD=19;
    /**
     * Returned by getItemViewType only while isNoDataState holds.
     */
    public static final int TYPE_NODATA = 10000;//占位布局
    /**
     * Applies to every data row; setViewType does not notify, so rows already bound keep their
     * layout until the adapter is refreshed.
     */
    private int mViewType = TYPE_WARD;//每项视图的类型
    /**
     * May be null until data arrives; getDatas, addData and getDataSize handle null, but
     * getItemData and removeData(int) index it directly.
     */
    private List<T> datas;
    private LayoutInflater inflater;
    private View mHeaderView;
    private View mNoDataView; //占位布局
    private String mNoDataTip;
    private String mLoadingTip;
    private String mLoadFailTip;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickLitener onItemLongClickLitener;
    private OnItemFocusChangeListener onItemFocusChangeListener;
    private OnFocusChangeListener onFocusChangeListener;


    /**
     * The context only serves to get the inflater; the list is kept by reference, so outside
     * changes to it show only after a notify call.
     */
    public AddressRecyclerAdapter(Context context, List<T> datas) {
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }


    // 返回总数
    @Override
    public int getItemCount() {
        // Example: header set and 4 items gives 5; no header gives 4; placeholder set and an empty
        // list gives 1 even with a header; TYPE_NOWARD gives 1 even with data.
        int otherCount = 0;
        if(mViewType==TYPE_NOWARD){//(未绑定ward的提示状态）
            otherCount=1;
        }else if (isNoDataState()) {
            otherCount = 1;//空数据状态
        } else {
            if (mHeaderView == null)
                otherCount = datas == null ? 0 : datas.size();
            else
                otherCount = datas == null ? 1 : datas.size() + 1;
        }
        return otherCount;
    }

    /**
     * 获取数据集长度
     */
    public int getDataSize() {
        return datas != null ? datas.size() : 0;
    }

    /**
     * 获取数据
     *
     * @param position 有无头部调用所传的位置不一样
     */
    public T getItemData(int position) {
        // Example: with a header, adapter position 3 maps to data index 2, so the caller must pass
        // a data row's position, never the header's 0.
        if (mHeaderView != null) {
            position--;//含有header时需减去头部所占的位置
        }

        return datas.get(position);
    }

    //显示数据
    @Override
    public void onBindViewHolder(final ViewHolder holder, int p) {
        //头布局不进行任何处理
        if (getItemViewType(p) == TYPE_NOWARD||getItemViewType(p) == TYPE_NODATA || getItemViewType(p) == TYPE_HEADER) return;
        //这里加这个判断的原因是因为有header和无header的position是不一样的。
        final int position = getRealPosition(holder);

        // position is the data index taken from the holder, while p is the adapter position given
        // to listeners, so with a header the listener sees index plus one.
        setContent(holder, datas.get(position), position);
        // Listeners are attached at bind time only if already registered; one registered later
        // reaches a row only when that row is rebound.
        if (onItemClickListener != null) {
            //为ItemView设置监听器
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read at click time with the index captured at bind, so it
                    // reflects any change made since binding.
                    onItemClickListener.onItemClick(v, p, datas.get(position));
                }
            });
        }
        if (onItemLongClickLitener != null) {
            //为ItemView设置监听器
            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClickLitener.onItemLongClick(v, p, datas.get(position));
                }
            });
        }
        // The adapter position is stored as the view's tag alongside the focus listener.
        if (onItemFocusChangeListener != null) {
            //为ItemView设置监听器
            holder.getItemView().setFocusable(true);
            //传入position值
            holder.getItemView().setTag(p);
            holder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    try {
                        // Any exception from the listener or the list lookup is swallowed here.
                        onItemFocusChangeListener.onItemFocusChangeListener(v, hasFocus, p, datas.get(position));
                    } catch (Exception e) {
                    }
                }
            });
        }
        // A view holds one focus listener, so when both focus listeners are registered this one
        // replaces the one set just above.
        if (onFocusChangeListener != null) {
            //为ItemView设置监听器
            holder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    onFocusChangeListener.onFocusChangeListener(v, hasFocus, p, datas.get(position));
                }
            });
        }
    }

    // 创建view
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and placeholder holders wrap the single view instances held by the adapter
        // instead of inflating new ones; only data rows inflate a layout.
        ViewHolder holder = null;
        if (viewType==TYPE_NOWARD){
            holder = new ViewHolder(inflater.inflate(R.layout.layout_address_list_no_bind_ward_tip,parent,false));
        }else if (mNoDataView != null && viewType == TYPE_NODATA) {//空数据状态创建ViewHolder时进行判断并返回空数据布局的ViewHolder
            holder = new ViewHolder(mNoDataView);
        } else if (mHeaderView != null && viewType == TYPE_HEADER) {//头布局
            holder = new ViewHolder(mHeaderView);
        } else {//根据类型状态加载不同布局
            View v;
            if (viewType == TYPE_DEVICES) {
                v = inflater.inflate(R.layout.address_book_recycle_item, parent, false);
            } else {
                v = inflater.inflate(R.layout.address_book_recycle_ward_item, parent, false);
            }
            holder = new ViewHolder(v);
        }
        return holder;
    }

    //创建一个监听器
    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }

    public interface OnItemLongClickLitener<T> {
        boolean onItemLongClick(View view, int position, T data);
    }

    public interface OnItemFocusChangeListener<T> {
        void onItemFocusChangeListener(View view, boolean hasFocus, int position, T data);
    }

    public interface OnFocusChangeListener<T> {
        void onFocusChangeListener(View view, boolean hasFocus, int position, T data);
    }


    //为ItemView设置监听器
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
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
     * Creates and keeps an empty list when none exists, so the caller can fill it; additions made
     * that way send no notification.
     */
    public List<T> getDatas() {
        if (datas != null)
            return datas;
        else {
            datas = new ArrayList<>();
            return datas;
        }
    }

    // 更新数据
    public void changeData(List<T> datas) {
        // Replaces the list reference and redraws everything, which also re-evaluates the header
        // and placeholder states.
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * 向集合中增加数据
     */
    public void addData(List<T> more) {
        // Appends at the end; with a null list the position passed is 0.
        addData(more, datas != null ? datas.size() : 0);
    }

    /**
     * 向集合中指定位置增加数据
     */
    public void addData(List<T> more, int position) {
        if (more == null || more.size() == 0) {
            return;
        }
        // Read before inserting, because afterwards the placeholder row is gone and a ranged
        // insert would not match the old row count.
        boolean wasNoData = isNoDataState();
        if (datas != null) {
            datas.addAll(position, more);
        } else {
            // With no list yet, the given list itself becomes the adapter's list and the position
            // is forced to 0.
            datas = more;
            position = 0;
        }
        if (wasNoData || mViewType == TYPE_NOWARD) {
            notifyDataSetChanged();
            return;
        }
        // Example: with a header, inserting 2 items at data index 3 notifies adapter positions 4
        // and 5.
        int start = mHeaderView != null ? position + 1 : position;
        notifyItemRangeInserted(start, more.size());
        notifyItemRangeChanged(start, more.size());
    }

    /**
     * 删除集合中的数据
     */
    public void removeData(T moreData) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        // indexOf compares with equals, so only the first matching element is removed.
        int index = datas.indexOf(moreData);
        if (index < 0) {
            return;
        }
        removeData(index);
    }

    /**
     * 删除集合中的数据
     */
    public void removeData(int index) {
        // index is a data index, not an adapter position; removing the last item while a
        // placeholder is set switches to the placeholder through a full refresh.
        datas.remove(index);
        if (isNoDataState() || mViewType == TYPE_NOWARD) {
            notifyDataSetChanged();
            return;
        }
        int start = mHeaderView != null ? index + 1 : index;
        notifyItemRemoved(start);
        // Example: 5 items, no header, removing index 1 leaves 4 and rebinds positions 1 to 3, so
        // the positions their listeners captured shift down by one.
        notifyItemRangeChanged(start, datas.size() - index);
    }

    //设置头部
    public void setHeaderView(View headerView) {
        View oldHeader = mHeaderView;
        mHeaderView = headerView;
        // Notifies an insert or removal at 0 when the header appears or goes, otherwise a full refresh.
        if (isNoDataState() || mViewType == TYPE_NOWARD) {
            notifyDataSetChanged();
        } else if (oldHeader == null && headerView != null) {
            notifyItemInserted(0);
        } else if (oldHeader != null && headerView == null) {
            notifyItemRemoved(0);
        } else {
            // Swapping one header for another, or setting null while none was set, takes this full
            // refresh.
            notifyDataSetChanged();
        }
    }

    public View getHeaderView() {
        return mHeaderView;
    }


    // 设置占位布局
    public void setNoDataView(View noDataView) {
        setNoDataView(noDataView, "未找到数据~", "正在加载数据中...", "加载失败!");
    }


    // 设置占位布局
    public void setNoDataView(View noDataView, String noDataTip, String loadingTip, String loadFailTip) {
        // Only stores the view and tips; the placeholder appears once the list is empty and the
        // adapter refreshes, and no tip text is set until setNoDataStatus runs.
        mNoDataView = noDataView;
        mNoDataTip = noDataTip;
        mLoadingTip = loadingTip;
        mLoadFailTip = loadFailTip;
    }

    // 设置头部状态
    public void setNoDataStatus(@NoDataStatus int state) {
        // Changes only the text of a TextView placeholder and sends no notification; other view
        // kinds and unknown state values are left unchanged.
        switch (state) {
            case NoDataStatus.NO_DATA:
                if (mNoDataView instanceof TextView) {
                    ((TextView) mNoDataView).setText(mNoDataTip);
                }
                break;
            case NoDataStatus.LOADING:
                if (mNoDataView instanceof TextView) {
                    ((TextView) mNoDataView).setText(mLoadingTip);
                }
                break;
            case NoDataStatus.LOAD_FAIL:
                if (mNoDataView instanceof TextView) {
                    ((TextView) mNoDataView).setText(mLoadFailTip);
                }
                break;
        }
    }


    @Override
    public int getItemViewType( int position) {
        // Checked first, so while the list is empty even position 0 with a header reports
        // TYPE_NODATA.
        if (isNoDataState()) {//空数据状态返回空数据布局的类型并在创建ViewHolder的时候创建空数据布局然并返回相应的ViewHolder
            return TYPE_NODATA;
        }else if (mHeaderView == null) {//如果没有头部直接返回类型
            // A TYPE_NOWARD setting reaches onCreateViewHolder through this return as the tip row.
            return mViewType;
        } else {//如果有头部根据位置返回类型
            if (position == 0) {
                return TYPE_HEADER;
            }
        }

        return mViewType;
    }


    // 获取实际的position
    private int getRealPosition(RecyclerView.ViewHolder holder) {
        // Example: with a header, layout position 1 gives data index 0.
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal adapter positions, so a row's id changes when rows are inserted or removed
        // above it.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager already set when the adapter attaches gets the lookup; other
        // managers are left as they are.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: in a 3-column grid the header or placeholder spans all 3 columns,
                    // each data row 1.
                    return (isHeaderPosition(position) || isNoDataState()) ? gridLayoutManager.getSpanCount() : 1;//头部所占列与布局管理器列数一致
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    // 判定是否是头部类型
    public boolean isHeaderPosition(int position) {
        return mHeaderView != null && position == 0;
    }

    // 判定是否是空数据状态
    public boolean isNoDataState() {
        // A null placeholder view disables the empty state, so an empty list then shows no rows,
        // or only the header.
        return mNoDataView != null && getDataSize() == 0;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int mViewType) {
        this.mViewType = mViewType;
    }

    //实现抽象数据
    public abstract void setContent(ViewHolder holder, T data, int position);

}
