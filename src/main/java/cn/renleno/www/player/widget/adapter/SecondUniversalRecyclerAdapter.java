/*
 * Shows a flat RecyclerView list in which parent rows can be expanded to insert child rows
 * directly beneath them, and collapsed to remove those rows again. Parents and children share one
 * data list. secondViews records which rows are children, and getItemViewType reads it so
 * onCreateViewHolder can pick the parent or child layout. A caller passes a child list and the
 * parent's row to setSetSecondData, which stores the list and calls the holder's firstToSecond;
 * that method edits the data list and the bookkeeping lists and maps, then sends insert or remove
 * notifications. changeData replaces the list and clears all expansion state.
 */
package cn.renleno.www.player.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses fill each row through setContent; T is the item type for both parent and child rows.
 */
public abstract class SecondUniversalRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    /**
     * View type codes produced by getItemViewType; onCreateViewHolder switches on the same values
     * written as the literals 0 and 1.
     */
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_SECOND = 1;
    /**
     * Passed as the str argument of onItemClick so a listener can tell a parent click from a child
     * click; the holders pass the same strings as literals.
     */
    public static final String FIRSTSTRING = "firstString";
    public static final String SECONDSTRING = "secondString";
    /**
     * Flat list of parent and child rows, indexed by adapter position; expanding inserts into it
     * and collapsing removes from it.
     */
    private List<T> datas;
    /**
     * Child list most recently handed to setSetSecondData; firstToSecond inserts it on expand, and
     * collapse only proceeds while it is non-null.
     */
    private List<T> setSecondData;
    /**
     * Rows that are children; getItemViewType returns 1 for these.
     */
    private List<Integer> secondViews = new ArrayList<>();
    /**
     * Rows of parents that are currently expanded; firstToSecond treats a parent found here as a
     * collapse request.
     */
    private List<Integer> hasExpand = new ArrayList<>();
    /**
     * Maps an expanded parent's row to the child list inserted under it; collapse reads the child
     * count from hasExpandMapNew.
     */
    private HashMap<Integer, List<T>> hasExpandMap = new HashMap<>();
    private HashMap<Integer, List<T>> hasExpandMapNew = new HashMap<>();
    private int firstItemID;
    private int secondItemID;
    private LayoutInflater inflater;
    private SecondUniversalRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    private OnItemFocusChangeListener onItemFocusChangeListener;

    /**
     * The list is held by reference and rows are added to and removed from it, so it must be a
     * mutable list; a null list gives a count of zero.
     */
    public SecondUniversalRecyclerAdapter(int firstItemID, int secondItemID, Context context, List<T> data) {
        this.datas = data;
        this.firstItemID = firstItemID;
        this.secondItemID = secondItemID;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * viewType 1 inflates the child layout, while 0 and any other value inflate the parent layout,
     * with attachToRoot false as RecyclerView requires.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new SecondUniversalRecyclerAdapter.FirstViewHolder(this.inflater.inflate(this.firstItemID, parent, false));
            case 1:
                return new SecondUniversalRecyclerAdapter.SecondViewHolder(this.inflater.inflate(this.secondItemID, parent, false));
            default:
                return new SecondUniversalRecyclerAdapter.FirstViewHolder(this.inflater.inflate(this.firstItemID, parent, false));
        }
    }

    /**
     * Indexes the flat list, so a position under an expanded parent returns a child item.
     */
    public T getItemData(int position) {
        return this.datas.get(position);
    }

    /**
     * The focus handler is attached only if a focus listener was set before binding. The tag
     * stores the bind-time position, while the handler reads the holder's current adapter
     * position.
     */
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        this.setContent(holder, this.datas.get(position), position);
        if (this.onItemFocusChangeListener != null) {
            holder.getItemView().setFocusable(true);
            holder.getItemView().setTag(position);
            holder.getItemView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    // The position is read from the holder when focus changes. Any exception
                    // thrown by the listener is swallowed here.
                    try {
                        SecondUniversalRecyclerAdapter.this.onItemFocusChangeListener.onItemFocusChangeListener(v, hasFocus, holder.getAdapterPosition(), datas.get(holder.getAdapterPosition()));
                    } catch (Exception e) {
                    }

                }
            });
        }

    }

    /**
     * Called on every bind with the row's item; implementations can call getItemViewType(position)
     * to tell parents from children.
     */
    public abstract void setContent(ViewHolder holder, T data, int position);

    public int getItemCount() {
        return this.datas == null ? 0 : this.datas.size();
    }

    /**
     * Linear scan of secondViews: returns 1 if the position is listed as a child row and 0
     * otherwise, so the cost grows with the number of child rows.
     */
    public int getItemViewType(int position) {
        Iterator iterator = this.secondViews.iterator();

        int i;
        do {
            if (!iterator.hasNext()) {
                return 0;
            }

            i = (Integer) iterator.next();
        } while (i != position);

        return 1;
    }

    /**
     * Ids equal positions, so a row's id changes whenever rows are inserted or removed above it.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * The list is stored before delegating because firstToSecond reads setSecondData rather than
     * taking it as an argument. Returns -1 for a null holder, otherwise firstToSecond's result: 1
     * for an expand attempt, 2 for a collapse.
     */
    public int setSetSecondData(ViewHolder mViewHolder, List<T> data, int layoutPosition) {
        this.setSecondData = data;
        return mViewHolder != null ? mViewHolder.firstToSecond(layoutPosition) : -1;
    }

    public void setmOnItemClickListener(SecondUniversalRecyclerAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.onItemFocusChangeListener = onItemFocusChangeListener;
    }

    /**
     * Positions in the bookkeeping lists and maps refer to the old list, so all of them are
     * cleared before the full refresh.
     */
    public void changeData(List<T> data) {
        this.datas = data;
        this.secondViews.clear();
        this.hasExpand.clear();
        this.hasExpandMap.clear();
        this.hasExpandMapNew.clear();
        this.notifyDataSetChanged();
    }

    private class FirstViewHolder extends ViewHolder {
        public FirstViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (SecondUniversalRecyclerAdapter.this.mOnItemClickListener != null) {
                        // Passes the layout position, which can differ from the adapter position
                        // while updates are pending, together with the literal equal to
                        // FIRSTSTRING.
                        SecondUniversalRecyclerAdapter.this.mOnItemClickListener.onItemClick(FirstViewHolder.this.mViewHolder, v, FirstViewHolder.this.getLayoutPosition(), "firstString",datas.get(FirstViewHolder.this.getLayoutPosition()));
                    }

                }
            });
        }

        /**
         * Toggles the parent at layoutPosition. If the parent is in hasExpand, its children are
         * removed and 2 is returned. Otherwise setSecondData is inserted beneath it and 1 is
         * returned, even when that list is null or empty and nothing changes. Child rows start at
         * subViewPosition, one past the parent.
         */
        public int firstToSecond(int layoutPosition) {
            int flag = 1;
            int subViewPosition = layoutPosition + 1;
            Iterator itt = SecondUniversalRecyclerAdapter.this.hasExpand.iterator();

            while (itt.hasNext()) {
                int i = (Integer) itt.next();
                if (i == layoutPosition) {
                    flag = 2;
                    break;
                }
            }

            if (flag == 1) {
                if (SecondUniversalRecyclerAdapter.this.setSecondData != null) {
                    List<T> secondData = SecondUniversalRecyclerAdapter.this.setSecondData;
                    if (secondData != null && secondData.size() != 0) {
                        Integer i;
                        // Inserting each element at the same index, from last to first, leaves the
                        // children in their original order; a parent at 2 with children a, b, c
                        // puts them at rows 3, 4, 5.
                        for (i = secondData.size() - 1; i >= 0; i--) {
                            SecondUniversalRecyclerAdapter.this.datas.add(subViewPosition, secondData.get(i));
                        }

                        SecondUniversalRecyclerAdapter.this.hasExpand.add(layoutPosition);

                        int j;
                        // Expanded parents below this one move down by the child count; in the
                        // example, a parent at 5 becomes 8.
                        for (j = 0; j < SecondUniversalRecyclerAdapter.this.hasExpand.size(); j++) {
                            int pos = SecondUniversalRecyclerAdapter.this.hasExpand.get(j);
                            if (pos > layoutPosition) {
                                SecondUniversalRecyclerAdapter.this.hasExpand.set(j, secondData.size() + pos);
                            }
                        }

                        Iterator it = SecondUniversalRecyclerAdapter.this.hasExpandMap.keySet().iterator();
                        HashMap<Integer, List<T>> shifted = new HashMap<>();

                        while (it.hasNext()) {
                            i = (Integer) it.next();
                            if (i > layoutPosition) {
                                shifted.put(i + secondData.size(), SecondUniversalRecyclerAdapter.this.hasExpandMapNew.remove(i));
                            }
                        }
                        SecondUniversalRecyclerAdapter.this.hasExpandMapNew.putAll(shifted);

                        it = SecondUniversalRecyclerAdapter.this.hasExpandMapNew.keySet().iterator();
                        HashMap<Integer, List<T>> moved = new HashMap<>();

                        while (it.hasNext()) {
                            i = (Integer) it.next();
                            if (i > layoutPosition) {
                                moved.put(i, SecondUniversalRecyclerAdapter.this.hasExpandMap.remove(i - secondData.size()));
                            }
                        }
                        SecondUniversalRecyclerAdapter.this.hasExpandMap.putAll(moved);

                        SecondUniversalRecyclerAdapter.this.hasExpandMap.put(layoutPosition, secondData);
                        SecondUniversalRecyclerAdapter.this.hasExpandMapNew.put(layoutPosition, secondData);

                        // Existing child entries after subViewPosition move down by the child
                        // count before the new entries are added, so the new entries are not
                        // shifted.
                        for (j = 0; j < SecondUniversalRecyclerAdapter.this.secondViews.size(); j++) {
                            int pos = SecondUniversalRecyclerAdapter.this.secondViews.get(j);
                            if (pos > subViewPosition) {
                                SecondUniversalRecyclerAdapter.this.secondViews.set(j, secondData.size() + pos);
                            }
                        }

                        // Records each new child row and notifies one insertion at a time; in the
                        // example, rows 3, 4 and 5 are added.
                        for (j = 0; j < secondData.size(); j++) {
                            SecondUniversalRecyclerAdapter.this.secondViews.add(subViewPosition + j);
                            SecondUniversalRecyclerAdapter.this.notifyItemInserted(subViewPosition + j);
                        }
                    }
                }
            } else if (SecondUniversalRecyclerAdapter.this.setSecondData != null) {
                // The child count comes from the list stored at expand time, not from
                // setSecondData.
                List<T> secondData = (List) SecondUniversalRecyclerAdapter.this.hasExpandMapNew.get(layoutPosition);
                if (secondData != null && secondData.size() != 0) {
                    for (int j = 0; j < secondData.size(); j++) {
                        // Each removal at subViewPosition takes out the next child row of this
                        // node.
                        SecondUniversalRecyclerAdapter.this.datas.remove(subViewPosition);
                    }

                    // The cast selects List.remove(Object), removing the value layoutPosition
                    // rather than the element at that index.
                    SecondUniversalRecyclerAdapter.this.hasExpand.remove((Object) layoutPosition);
                    SecondUniversalRecyclerAdapter.this.hasExpandMap.remove(layoutPosition);
                    SecondUniversalRecyclerAdapter.this.hasExpandMapNew.remove(layoutPosition);
                    Iterator it = SecondUniversalRecyclerAdapter.this.hasExpandMap.keySet().iterator();

                    Integer i;
                    while (it.hasNext()) {
                        i = (Integer) it.next();
                        if (i > layoutPosition) {
                            SecondUniversalRecyclerAdapter.this.hasExpandMapNew.put(i - secondData.size(), SecondUniversalRecyclerAdapter.this.hasExpandMapNew.get(i));
                            SecondUniversalRecyclerAdapter.this.hasExpandMapNew.remove(i);
                        }
                    }

                    it = SecondUniversalRecyclerAdapter.this.hasExpandMapNew.keySet().iterator();

                    while (it.hasNext()) {
                        i = (Integer) it.next();
                        if (i > layoutPosition) {
                            SecondUniversalRecyclerAdapter.this.hasExpandMap.put(i, SecondUniversalRecyclerAdapter.this.hasExpandMap.get(i));
                            SecondUniversalRecyclerAdapter.this.hasExpandMap.remove(i + secondData.size());
                        }
                    }

                    int j;
                    // Expanded parents at or after this row move up by the child count; this
                    // parent's own entry was already removed above.
                    for (j = 0; j < SecondUniversalRecyclerAdapter.this.hasExpand.size(); j++) {
                        int pos = SecondUniversalRecyclerAdapter.this.hasExpand.get(j);
                        if (pos >= layoutPosition) {
                            SecondUniversalRecyclerAdapter.this.hasExpand.set(j, pos - secondData.size());
                        }
                    }

                    // Lowering every entry at or after subViewPosition by the count moves this
                    // parent's children to subViewPosition minus count through subViewPosition
                    // minus 1, which the next loop removes by value. For a parent at 2 with three
                    // children, entries 3, 4, 5 become 0, 1, 2, and a later child at 7 becomes 4.
                    for (j = 0; j < SecondUniversalRecyclerAdapter.this.secondViews.size(); j++) {
                        int pos = SecondUniversalRecyclerAdapter.this.secondViews.get(j);
                        if (pos >= subViewPosition) {
                            SecondUniversalRecyclerAdapter.this.secondViews.set(j, pos - secondData.size());
                        }
                    }

                    for (j = 0; j < secondData.size(); j++) {
                        SecondUniversalRecyclerAdapter.this.secondViews.remove((Object) (subViewPosition - secondData.size() + j));
                        // Rows below slide up after each removal, so the same position is notified
                        // once per child.
                        SecondUniversalRecyclerAdapter.this.notifyItemRemoved(subViewPosition);
                    }
                }
            }

            return flag;
        }
    }

    private class SecondViewHolder extends ViewHolder {
        public SecondViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (SecondUniversalRecyclerAdapter.this.mOnItemClickListener != null) {
                        SecondUniversalRecyclerAdapter.this.mOnItemClickListener.onItemClick(SecondViewHolder.this.mViewHolder, v, SecondViewHolder.this.getLayoutPosition(), "secondString",datas.get(SecondViewHolder.this.getLayoutPosition()));
                    }

                }
            });
        }
    }

    /**
     * Called with a bound row's adapter position and item each time that row gains or loses focus.
     */
    public interface OnItemFocusChangeListener<T> {
        void onItemFocusChangeListener(View v, boolean hasFocus, int position, T data);
    }

    /**
     * str is one of the two string constants and tells which holder type was clicked.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(ViewHolder mViewHolder, View view, int position, String str, T data);
    }
}
