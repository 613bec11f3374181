/*
 * A RecyclerView adapter that inflates the same layout for every item and hands each item's data
 * and position to the subclass's setContent. An optional listener is attached to each item view as
 * it is bound, and changData swaps the whole list.
 */
package cn.renleno.www.player.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * UniversalAdapter 通用适配器，减少代码量
 * @param <T>
 */
public abstract class UniversalRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

	/**
	 * May be null, in which case the adapter reports zero items.
	 */
	private List<T> datas;
	private int itemID;
	private LayoutInflater inflater;

	/**
	 * 
	 * @param itemId
	 *            布局资源ID
	 * @param context
	 *            上下文
	 * @param data
	 *            数据源
	 */
	public UniversalRecyclerAdapter(int itemId, Context context, List<T> data) {
		this.itemID = itemId;
		this.datas = data;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return datas == null ? 0 : datas.size();
	}

	public T getItemData(int position) {
		// No bounds check; a position outside the list throws.
		return datas.get(position);
	}


	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int index) {
		// The click callback captures this bind-time position.
		final int position = index;
		setContent(viewHolder, datas.get(position), position);
		// The listener is checked when an item is bound, so views bound before it was set get no
		// click handler until they are rebound.
		if (onItemClickLitener != null) {
			viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickLitener.onItemClick(v, position);

				}
			});

		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = inflater.inflate(itemID, parent, false);
		ViewHolder vh = new ViewHolder(convertView);
		return vh;
	}

	/**
	 * 抽象方法，设置显示数据
	 * 
	 * @param viewHolder
	 * @param t
	 * @param position
	 */
	public abstract void setContent(ViewHolder viewHolder, T t, int position);

	private OnItemClickLitener onItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
		this.onItemClickLitener = onItemClickLitener;
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

	}

	/**
	 * 供外部修改数据使用的方法
	 * 
	 * @param t
	 */
	public void changData(List<T> t) {
		datas = t;
		// Replaces the list reference and redraws every item.
		notifyDataSetChanged();
	}


}
