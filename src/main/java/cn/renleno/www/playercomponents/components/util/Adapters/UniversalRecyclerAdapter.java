/*
 * Generic RecyclerView adapter that inflates one item layout for each data row. It can add an
 * optional header row at position 0, and a placeholder row that replaces all rows while the data
 * list is empty. getItemCount, getItemViewType and getRealPosition map adapter positions to list
 * indices, shifting by one when a header exists. Subclasses fill each row in setContent, and
 * onBindViewHolder then attaches click, long-click and focus listeners. The methods that change
 * data send narrow insert or remove notices, and fall back to a full refresh when the placeholder
 * appears or disappears.
 */
package cn.renleno.www.playercomponents.components.util.Adapters;

import android.content.Context;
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

public abstract class UniversalRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    /**
     * May be null until data is supplied. getDatas, addData and changeData can set it, and addData
     * or changeData then keep the caller's list object itself.
     */
    private List<T> datas;
    private LayoutInflater inflater;
    private int itemID;
    /**
     * TYPE_HEADER also serves as the header's adapter position, 0, in getItemViewType,
     * isHeaderPosition and setHeaderView.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NODATA = 10000;
    public static final int TYPE_NORMAL = 11;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickLitener onItemLongClickLitener;
    private OnItemFocusChangeListener onItemFocusChangeListener;
    private OnFocusChangeListener onFocusChangeListener;
    private View mHeaderView;
    private View mNoDataView;
    private String mNoDataTip;
    private String mLoadingTip;
    private String mLoadFailTip;


    public UniversalRecyclerAdapter(int itemID, Context context, List<T> datas) {
        this.itemID = itemID;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    abstract public void setContent(ViewHolder holder, T t, int position);

    public int getItemCount() {
        // The placeholder state gives exactly one row; otherwise the count is the data size, plus
        // one for a header. Example: a header and 3 items give 4, and a header with a null list
        // gives 1, the header alone.
        return isNoDataState() ? 1 : mHeaderView == null ? datas == null ? 0 : datas.size() : (datas == null ? 1 : datas.size() + 1);
    }

    public int getDataSize() {
        return datas != null ? datas.size() : 0;
    }

    /**
     * Takes an adapter position; with a header, position 1 maps to list index 0.
     */
    public T getItemData(int position) {
        if (mHeaderView != null) {
            position = position - 1;
        }

        return datas.get(position);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {

        // Header and placeholder views are fixed and have no data to bind.
        if (getItemViewType(position) == TYPE_NODATA|| getItemViewType(position)== TYPE_HEADER){
            return;
        }
        // The list index comes from the holder's layout position. The listeners below capture this
        // index and the bind-time position, so they report the values from the most recent bind.
        int p = getRealPosition(holder);
        setContent(holder, datas.get(p), p);

        if (onItemClickListener != null) {
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position, datas.get(p));
                }
            });
        }

        if (onItemLongClickLitener != null) {
            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClickLitener.onItemLongClick(v, position, datas.get(p));
                }
            });
        }

        if (onItemFocusChangeListener != null) {
            // Makes the row focusable and tags it with its adapter position.
            holder.getItemView().setFocusable(true);
            holder.getItemView().setTag(position);
            holder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Exceptions from the listener or from the list lookup are caught and dropped.
                    try {
                        onItemFocusChangeListener.onItemFocusChangeListener(v, hasFocus, position, datas.get(p));
                    } catch (Exception e) {

                    }
                }
            });
        }

        // A view holds one focus listener, so when both focus listeners are set, this one replaces
        // the per-item listener installed above.
        if (onFocusChangeListener != null) {
            holder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    onFocusChangeListener.onFocusChangeListener(v, hasFocus, position, datas.get(p));
                }
            });
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // The header and the placeholder each reuse a single View instance. If the type matches
        // but that view is null, the item layout is inflated instead.
        if(mNoDataView!=null&&viewType== TYPE_NODATA) {
            holder = new ViewHolder(mNoDataView);
        }else if(mHeaderView!=null&&viewType== TYPE_HEADER) {
            holder = new ViewHolder(mHeaderView);
        }else {
            View itemView = inflater.inflate(itemID, parent, false);
            holder = new ViewHolder(itemView);
        }
        return holder;
    }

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

    public interface OnItemClickListener<T> {
        void onItemClick(View v, int position, T t);
    }

    public interface OnItemLongClickLitener<T> {
        boolean onItemLongClick(View v, int position, T t);
    }

    public interface OnItemFocusChangeListener<T> {
        void onItemFocusChangeListener(View v, boolean hasFocus, int position, T data);
    }

    public interface OnFocusChangeListener<T> {
        void onFocusChangeListener(View v, boolean hasFocus, int position, T data);
    }

    public List<T> getDatas() {
        if (datas != null) {
            return datas;
        } else {
            datas = new ArrayList<>();
            return datas;
        }
    }

    /**
     * Replaces the list reference outright and refreshes every row.
     */
    public void changeData(List<T> list) {
        datas = list;
        notifyDataSetChanged();
    }

    /**
     * Appends at the end; with a null list the insert position is 0.
     */
    public void addData(List<T> list) {
        int position = 0;
        if (datas != null) {
            position = datas.size();
        }
        addData(list, position);
    }

    /**
     * position must lie between 0 and the current size, as List.addAll requires, and null or empty
     * input does nothing. The placeholder state is read before the insert, because adding data
     * ends it and the placeholder row must then be swapped out by a full refresh. A null list
     * adopts the given list at position 0. Example: a header and 5 items with 2 appended at 5
     * gives inserted rows 6 and 7.
     */
    public void addData(List<T> list, int position) {
        if (list != null && list.size() != 0) {
            boolean wasNoData = isNoDataState();
            if (datas != null) {
                datas.addAll(position, list);
            } else {
                datas = list;
                position = 0;
            }
            if (wasNoData) {
                notifyDataSetChanged();
                return;
            }
            int offset = mHeaderView == null ? 0 : 1;
            notifyItemRangeInserted(position + offset, list.size());
            notifyItemRangeChanged(position + offset, list.size());
        }
    }

    /**
     * Removes the first element equal to t; items not in the list are ignored.
     */
    public void removeData(T t) {
        if (datas != null && datas.size() != 0) {
            int del = datas.indexOf(t);
            if (del >= 0) {
                removeData(del);
            }
        }
    }

    /**
     * Expects a non-null list and a valid index. Example: with a header and 4 items, removing
     * index 1 reports row 2 removed, then reports changes for 2 rows from row 2, the rows that
     * moved up.
     */
    public void removeData(int position) {
        datas.remove(position);
        // The last item gone with a placeholder set: the placeholder row takes its place.
        if (isNoDataState()) {
            notifyDataSetChanged();
            return;
        }
        int adapterPosition = mHeaderView == null ? position : position + 1;
        notifyItemRemoved(adapterPosition);
        notifyItemRangeChanged(adapterPosition, datas.size()-position);
    }

    public void setHeaderView(View headerView) {
        // Only a header added where none existed, while data rows are showing, gets an insert at
        // position 0. Replacing or removing a header, or any change while the placeholder shows,
        // refreshes everything.
        boolean inserted = mHeaderView == null && headerView != null && !isNoDataState();
        mHeaderView = headerView;
        if (inserted) {
            notifyItemInserted(TYPE_HEADER);
        } else {
            notifyDataSetChanged();
        }
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setNoDataView(View noDataView) {
        // Uses the default tip texts for the empty, loading and failed states.
        setNoDataView(noDataView, "未找到数据~", "正在加载数据中...", "加载失败!");
    }

    /**
     * Only stores the view and the texts; setNoDataStatus later puts one of the texts into the
     * view.
     */
    public void setNoDataView(View noDataView, String noDataTip, String loadingTip, String loadFailTip) {
        mNoDataView = noDataView;
        mNoDataTip = noDataTip;
        mLoadingTip = loadingTip;
        mLoadFailTip = loadFailTip;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface NoDataStatus {
        int NO_DATA = 0;
        int LOADING = 1;
        int LOAD_FAIL = 2;
    }

    /**
     * Texts are applied only when the placeholder is a TextView; unknown status values change
     * nothing.
     */
    public void setNoDataStatus(@NoDataStatus int noDataStatus) {
        switch (noDataStatus) {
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
    public int getItemViewType(int position) {
        // The placeholder state overrides everything, so row 0 gets TYPE_NODATA even when a header
        // exists.
        return isNoDataState() ?  TYPE_NODATA : (mHeaderView != null && position == TYPE_HEADER) ? TYPE_HEADER : TYPE_NORMAL;
    }

    private int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Example: with a header, layout position 3 is list index 2.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot, not the data item.
        return position;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a grid, header and placeholder rows span the full width, and data rows take one span
        // each.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (isHeaderPosition(position) || isNoDataState())
                            ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public boolean isHeaderPosition(int position) {
        return mHeaderView != null && position == TYPE_HEADER;
    }
    public boolean isNoDataState() {
        // A null or empty list counts as empty, but only after a placeholder view has been set.
        return mNoDataView != null && getDataSize() == 0;
    }
}
