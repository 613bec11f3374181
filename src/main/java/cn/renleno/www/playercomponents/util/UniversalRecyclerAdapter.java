/*
 * Generic RecyclerView adapter that inflates one layout resource for every row, wraps it in a
 * ViewHolder, and leaves the filling of each row to a subclass's setContent. It can also report
 * row clicks with the row's current position and data. changeData swaps the backing list and
 * redraws every row.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/***
 * 适配器的基类
 */

public abstract class UniversalRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Layout resource id inflated for each row.
     */
    private  int itemID;
    private List<T> datas;
    private LayoutInflater inflater;
    private OnItemClickLitener onItemClickLitener;
    public interface OnItemClickLitener<T> {
        void onItemClick(View view, int position, T t);
    }
    public UniversalRecyclerAdapter (int itemID,Context context,List<T> datas){
        this.itemID = itemID;
        this.datas = datas;
        // LayoutInflater.from is static, so calling it through the still-null field works and does
        // not dereference the field.
        inflater = inflater.from(context);
    }
    public abstract void setContent(ViewHolder viewHolder, T data, int position);
    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return datas == null ? 0 : datas.size();
    }
    public T getItemData(int position) {
        // No bounds check is done, so a position outside the list throws from List.get.
        return datas.get(position);
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder,final int position) {
        T data = datas.get(position);
        setContent(viewHolder,data,position);
        // 设置click
        if (onItemClickLitener != null) {
            // The position is read from the holder at click time, so it follows list changes.
            final ViewHolder holder = viewHolder;
            // A click handler is attached only to rows bound while a listener is set. At click
            // time it reads the current listener field and the current list.
            viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int current = holder.getAdapterPosition();
                    // NO_POSITION is returned for a row that has been removed or is waiting for a
                    // layout pass, so such clicks are ignored.
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClickLitener.onItemClick(v, current,datas.get(current));
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup groupView, int i) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = inflater.inflate(itemID,groupView, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    /**
     * The list reference is replaced rather than copied, and every row is rebound.
     */
    public void changeData(List<T> datas){
        this.datas = datas;
        this.notifyDataSetChanged();
    }

}
