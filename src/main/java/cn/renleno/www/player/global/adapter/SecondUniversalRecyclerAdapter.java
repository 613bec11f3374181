/*
 * Shows a flat list in a RecyclerView where tapping a parent row can expand it: its child items
 * are inserted into the same data list right after it and drawn with the second layout, and
 * tapping again removes them. The caller supplies the children through setSetSecondData, which
 * hands the row's position to the holder's firstToSecond. Expansion is tracked by position in
 * secondViews, hasExpand and two maps keyed by parent position, so every insert or removal shifts
 * the positions stored after it; changeData resets them all. Subclasses bind rows in setContent
 * and can register click and focus listeners.
 */
package cn.renleno.www.player.global.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * RecyclerViewAdapter
 * 第一个布局类型fir（type=0）、第二个布局类型sec（type=1）
 */
public abstract class SecondUniversalRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    public static final String FIRSTSTRING = "firstString";
    public static final String SECONDSTRING = "secondString";
    private int firstItemID;//刚开始的布局view
    private int secondItemID;//展开后的布局
    private List<T> datas;
    private LayoutInflater inflater;
    private OnItemFocusChangeListener onItemFocusChangeListener;
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_SECOND = 1;
    /**
     * Read by firstToSecond; while null, a click neither expands nor collapses.
     */
    private List<T> setSecondData;//孩子节点的数据
    private List<Integer> secondViews = new ArrayList<>();//第二个布局的位置
    private List<Integer> hasExpand = new ArrayList<>();//已展开过节点的第一个布局的位置
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, List<T>> hasExpandMap = new HashMap<>();//已展开过的节点以及对应子节点的孩子
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, List<T>> hasExpandMapNew = new HashMap<>();//已展开过的节点以及对应子节点的孩子集合辅助x
    private OnItemClickListener mOnItemClickListener;

    /**
     * @param firstItemID 第一个布局
     * @param secondItemID 第二个布局
     * @param context 上下文
     * @param datas 数据源
     */
    public SecondUniversalRecyclerAdapter(int firstItemID, int secondItemID, Context context, List<T> datas) {
        // Kept by reference: expanding and collapsing add to and remove from this list, so it must
        // be mutable and the caller's list changes too.
        this.datas = datas;
        this.firstItemID = firstItemID;
        this.secondItemID = secondItemID;
        inflater = LayoutInflater.from(context);
    }

    /**
     * viewType comes from getItemViewType, so only 0 and 1 occur; any other value would still get
     * the first layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case TYPE_FIRST:
                holder = new FirstViewHolder(inflater.inflate(firstItemID, parent, false));
                break;
            case TYPE_SECOND:
                holder = new SecondViewHolder(inflater.inflate(secondItemID, parent, false));
                break;
            default:
                holder = new FirstViewHolder(inflater.inflate(firstItemID, parent, false));
                break;
        }
        return holder;
    }

    /**
     * 同onbindviewholder，得到datas中的数据
     *
     * @param position
     * @return
     */
    public T getItemData(int position) {
        return datas.get(position);
    }

    /**
     * 绑定view
     *
     * @param holder1
     * @param position
     */
    @Override
    public void onBindViewHolder(ViewHolder holder1, int position) {
        setContent(holder1, datas.get(position), position);

        if (onItemFocusChangeListener != null) {
            holder1.getItemView().setFocusable(true);
            // The tag keeps the position from bind time, which only changes when the row is bound
            // again; the listener reads the current adapter position.
            holder1.getItemView().setTag(position);
            holder1.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    try {
                        // If the holder has been detached, getAdapterPosition returns NO_POSITION,
                        // the datas lookup fails, and the empty catch swallows it, so the listener
                        // is not called.
                        int currentPosition = holder1.getAdapterPosition();
                        onItemFocusChangeListener.onItemFocusChangeListener(v, hasFocus, currentPosition, datas.get(currentPosition));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * 根据secondviews中记录的位置判断
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // A linear scan of the child positions: row 4 reports type 1 only while 4 is in
        // secondViews.
        for (int pos : secondViews) {
            if (pos == position) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the current position, so a row's id changes when rows are inserted or removed
        // before it.
        return position;
    }

    /**
     * 设置点击节点的孩子数据，并展开或收起该节点
     *
     * @param mViewHolder
     * @param setSecondData
     * @param layoutPosition
     * @return
     */
    public int setSetSecondData(ViewHolder mViewHolder, List<T> setSecondData, int layoutPosition) {
        // Stored for firstToSecond to read; returns that method's flag, or -1 when no holder is
        // given, in which case the data is still stored but nothing expands.
        this.setSecondData = setSecondData;
        if (mViewHolder != null) {
            return mViewHolder.firstToSecond(layoutPosition);
        }
        return -1;
    }

    private class FirstViewHolder extends ViewHolder {

        public FirstViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Reports the clicked row with FIRSTSTRING so the listener can tell parent
                        // clicks from child clicks; getLayoutPosition counts any inserted child
                        // rows.
                        mOnItemClickListener.onItemClick(mViewHolder, v, getLayoutPosition(), FIRSTSTRING, datas.get(getLayoutPosition()));
                    }
                }
            });
        }

        @Override
        public int firstToSecond(int layoutPosition) {
            // Flag 1 means the expand path was taken, even if it inserted nothing; 2 means the
            // position was already in hasExpand and the collapse path ran.
            int flag = 1;
            int subViewPosition = layoutPosition + 1;
            for (int j : hasExpand) {
                if (j == layoutPosition) {
                    flag = 2;
                    break;
                }
            }
            if (flag == 1) {
                if (setSecondData != null) {
                    List<T> secondDatas = setSecondData;
                    if (secondDatas != null && secondDatas.size() != 0) {
                        // Inserting at the same index from the last child backwards keeps the
                        // original order: with children A, B, C and layoutPosition 2, C, then B,
                        // then A go to index 3, leaving A at 3, B at 4 and C at 5.
                        for (int i = secondDatas.size() - 1; i >= 0; i--) {
                            datas.add(subViewPosition, secondDatas.get(i));
                        }
                        // Parent positions after this row move down by the number of children; the
                        // new entry equals layoutPosition and is not shifted. With layoutPosition
                        // 2 and three children, an expanded parent at 6 becomes 9.
                        hasExpand.add(layoutPosition);
                        for (int i = 0; i < hasExpand.size(); i++) {
                            int pos = hasExpand.get(i);
                            if (pos > layoutPosition) {
                                hasExpand.set(i, (pos + secondDatas.size()));
                            }
                        }
                        // Keys are visited from largest to smallest so moving a key up by the
                        // child count never lands on a key that has not been moved yet.
                        for (int pos : new TreeSet<>(hasExpandMap.keySet()).descendingSet()) {
                            if (pos > layoutPosition) {
                                hasExpandMapNew.put(pos + secondDatas.size(), hasExpandMapNew.get(pos));
                                hasExpandMapNew.remove(pos);
                            }
                        }
                        for (int pos : new TreeSet<>(hasExpandMapNew.keySet()).descendingSet()) {
                            if (pos > layoutPosition) {
                                hasExpandMap.put(pos, hasExpandMap.get(pos));
                                hasExpandMap.remove(pos - secondDatas.size());
                            }
                        }
                        // Both maps record the children under the parent's position; the collapse
                        // path later reads them back from hasExpandMapNew.
                        hasExpandMap.put(layoutPosition, secondDatas);
                        hasExpandMapNew.put(layoutPosition, secondDatas);
                        for (int i = 0; i < secondViews.size(); i++) {
                            int pos = secondViews.get(i);
                            if (pos > subViewPosition) {
                                secondViews.set(i, (pos + secondDatas.size()));
                            }
                        }
                        // Records each new child row as type 1 and notifies one insertion per row,
                        // from subViewPosition up to subViewPosition plus the child count minus
                        // one.
                        for (int i = 0; i < secondDatas.size(); i++) {
                            secondViews.add((subViewPosition + i));
                            notifyItemInserted(subViewPosition + i);
                        }
                    }
                }
            } else if (setSecondData != null) {
                // 已展开过的节点再次点击时收起
                List<T> secondDatas = hasExpandMapNew.get(layoutPosition);
                // Collapse uses the children stored at expand time, not the list just passed in,
                // though setSecondData must still be non-null for this branch to run.
                if (secondDatas != null && secondDatas.size() != 0) {
                    for (int i = 0; i < secondDatas.size(); i++) {
                        // Each removal at subViewPosition takes out the next child row of this
                        // node.
                        datas.remove(subViewPosition);
                    }
                    // Cast to Integer so remove drops the matching value rather than the element
                    // at that index.
                    hasExpand.remove((Integer) layoutPosition);
                    hasExpandMap.remove(layoutPosition);
                    hasExpandMapNew.remove(layoutPosition);
                    for (int pos : hasExpandMap.keySet()) {
                        if (pos > layoutPosition) {
                            hasExpandMapNew.put((pos - secondDatas.size()), hasExpandMapNew.get(pos));
                            hasExpandMapNew.remove(pos);
                        }
                    }
                    for (int pos : hasExpandMapNew.keySet()) {
                        if (pos > layoutPosition) {
                            hasExpandMap.put(pos, hasExpandMap.get(pos));
                            hasExpandMap.remove(pos + secondDatas.size());
                        }
                    }
                    // This parent's own entry is already gone, so only later parents move up; with
                    // layoutPosition 2 and three children, a parent at 9 returns to 6.
                    for (int i = 0; i < hasExpand.size(); i++) {
                        int pos = hasExpand.get(i);
                        if (pos >= layoutPosition) {
                            hasExpand.set(i, (pos - secondDatas.size()));
                        }
                    }
                    // Later child positions move up by the child count, and the collapsed rows'
                    // own entries move too: 3, 4 and 5 become 0, 1 and 2, which the next loop
                    // removes as subViewPosition minus the count plus i.
                    for (int i = 0; i < secondViews.size(); i++) {
                        int pos = secondViews.get(i);
                        if (pos >= subViewPosition) {
                            secondViews.set(i, (pos - secondDatas.size()));
                        }
                    }
                    for (int i = 0; i < secondDatas.size(); i++) {
                        secondViews.remove((Integer) (subViewPosition - secondDatas.size() + i));
                        // Each call reports subViewPosition because the next removed row has
                        // already slid into that position.
                        notifyItemRemoved(subViewPosition);
                    }
                }
            }

            return flag;
        }
    }

    private class SecondViewHolder extends ViewHolder {
        public SecondViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Same as the parent click but flagged SECONDSTRING; this holder does not
                        // override firstToSecond.
                        mOnItemClickListener.onItemClick(mViewHolder, v, getLayoutPosition(), SECONDSTRING, datas.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * 自定义去绑定view
     **/
    public abstract void setContent(ViewHolder holder, T data, int position);

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener<T> {
        public void onItemClick(ViewHolder holder, View view, int position, String flag, T data);
    }

    public interface OnItemFocusChangeListener<T> {
        public void onItemFocusChangeListener(View view, boolean hasFocus, int position, T data);
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.onItemFocusChangeListener = onItemFocusChangeListener;
    }


    /**
     * 在需要改变数据时
     *
     * @param datas
     */
    public void changeData(List<T> datas) {
        // Every tracked position refers to the old list, so all expansion records are cleared
        // before the full refresh.
        this.datas = datas;
        secondViews.clear();
        hasExpand.clear();
        hasExpandMap.clear();
        hasExpandMapNew.clear();
        notifyDataSetChanged();
    }
}
