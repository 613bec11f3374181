/*
 * Fills itself with one view per adapter item and keeps the set of selected positions. setAdapter
 * links the adapter back to this layout, so its notifyDataChanged rebuilds every view. Each
 * rebuild drops the current selection and starts again from the adapter's preselected positions,
 * so selections made by tapping are lost unless they are also set in the adapter. A tap toggles
 * the position and the view's selected state, then reports the new set to OnSelectListener and the
 * tap to OnTagClickListener.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout of tags from a TagAdapter. A tap toggles the tag's selection (shown through the
 * view's selected state) and is reported to the listeners.
 */
public class TagFlowLayout extends FlowLayout {

	private TagAdapter<?> adapter;
	private final Set<Integer> selectedList = new HashSet<Integer>();
	private OnSelectListener onSelectListener;
	private OnTagClickListener onTagClickListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSelectListener {
		void onSelected(Set<Integer> selectPosSet);
	}

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
	}

	public void setAdapter(TagAdapter<?> adapter) {
		this.adapter = adapter;
		// The adapter must not be null, since it is dereferenced before any check.
		adapter.setObserver(this);
		onChanged();
	}

	/**
	 * Positions of the selected tags.
	 */
	public Set<Integer> getSelectedList() {
		// Returns a copy, so callers cannot change the internal set.
		return new HashSet<Integer>(selectedList);
	}

	/** Rebuilds the tag views from the adapter, taking over its preselected positions. */
	void onChanged() {
		removeAllViews();
		// Cleared before the null check, so a rebuild without an adapter leaves no views and no
		// selection.
		selectedList.clear();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tag = tagView(adapter, i);
			// A final copy of the index for the click listener.
			final int position = i;
			if (adapter.getPreCheckedList().contains(i)) {
				selectedList.add(i);
				tag.setSelected(true);
			}
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection is updated and reported before the tag-click listener runs.
					toggle(v, position);
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
					}
				}
			});
			addView(tag);
		}
	}

	/**
	 * The type parameter ties getItem's result to getView's argument type for an adapter of
	 * unknown T.
	 */
	private <T> View tagView(TagAdapter<T> tagAdapter, int position) {
		return tagAdapter.getView(this, position, tagAdapter.getItem(position));
	}

	private void toggle(View view, int position) {
		if (selectedList.contains(position)) {
			// The int is boxed, so Set.remove removes by value.
			selectedList.remove(position);
			view.setSelected(false);
		} else {
			selectedList.add(position);
			view.setSelected(true);
		}
		if (onSelectListener != null) {
			onSelectListener.onSelected(getSelectedList());
		}
	}
}
