package cn.renleno.www.player.widget.view;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tag views of a TagFlowLayout from a list; the list is read live, so changes show
 * after notifyDataChanged.
 */
public abstract class TagAdapter<T> {

	private final List<T> datas;
	private final Set<Integer> selectedPositions = new HashSet<Integer>();
	private TagFlowLayout observer;

	public TagAdapter(List<T> datas) {
		this.datas = datas;
	}

	/**
	 * The view that shows item t at position.
	 */
	public abstract View getView(FlowLayout parent, int position, T t);

	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	public T getItem(int position) {
		return datas.get(position);
	}

	/**
	 * Rebuilds the tag views.
	 */
	public void notifyDataChanged() {
		if (observer != null) {
			observer.onChanged();
		}
	}

	/**
	 * Marks these positions selected and rebuilds the views; positions outside the list (such
	 * as -1) select nothing, so {-1} clears the selection.
	 */
	public void setSelectedList(int... positions) {
		selectedPositions.clear();
		if (positions != null) {
			for (int position : positions) {
				if (position >= 0) {
					selectedPositions.add(position);
				}
			}
		}
		notifyDataChanged();
	}

	Set<Integer> getPreCheckedList() {
		return selectedPositions;
	}

	void setObserver(TagFlowLayout observer) {
		this.observer = observer;
	}
}
