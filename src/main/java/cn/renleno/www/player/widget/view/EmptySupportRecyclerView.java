/*
 * Switches visibility between itself and a separate empty view, depending on whether the adapter
 * has any items. An observer registered on the current adapter rechecks on full changes, inserts
 * and removes. setAdapter and setEmptyView recheck too, so they can be called in either order.
 * With no empty view set, nothing is toggled.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that shows an "empty" view in its place while its adapter has no items.
 */
public class EmptySupportRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Moves and in-place item changes keep the item count, so those callbacks are not handled.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptySupportRecyclerView(Context context) {
        super(context);
    }

    public EmptySupportRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering the old adapter stops it from toggling this view after it has been
        // replaced.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null) {
            return;
        }
        // A null adapter counts as empty.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // The list hides itself while empty, so only one of the two views is visible.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
