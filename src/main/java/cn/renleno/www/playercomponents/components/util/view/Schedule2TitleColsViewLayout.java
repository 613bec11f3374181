/*
 * Shows a horizontal header of colNum equal-width columns, each inflated from one layout with four
 * TextViews tinted in item_text_color. initView rebuilds the columns and fills them through
 * setTextValue, starting from the current date. setTextValue can later relabel them from any start
 * date, with column i labelled from the date DateUtil derives from that start and offset i.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Schedule2TitleColsViewLayout extends LinearLayout {

	/** 列数 */
	private int colNum = 7;
	private float textSize = 13;

	private List<ViewHolder> mViews = new ArrayList<ViewHolder>();

	/** item文字颜色 */
	private int item_text_color = getContext().getResources().getColor(
			R.color.red);

	public Schedule2TitleColsViewLayout(Context context) {
		super(context);
		initView();
	}

	public Schedule2TitleColsViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Unlike the other constructors this one doesn't call initView, so the layout stays empty and
	 * setTextValue does nothing until initView is called.
	 */
	public Schedule2TitleColsViewLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 按列数重新创建所有列并以当前日期赋值 */
	public void initView() {
		// Clearing both the holders and the child views keeps mViews index-aligned with the
		// columns, so calling initView again doesn't append a second set.
		mViews.clear();
		removeAllViews();
		for (int i = 0; i < colNum; i++) {
			LayoutInflater li = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View colsView = li.inflate(
					R.layout.schedule2view_style_a_title_item, null);

			ViewHolder holder = new ViewHolder();
			holder.tvDate = (TextView) colsView.findViewById(R.id.tv_date);
			holder.tvDate.setTextColor(item_text_color);
			holder.tvWeek = (TextView) colsView.findViewById(R.id.tv_week);
			holder.tvWeek.setTextColor(item_text_color);
			holder.tvWorkSessionName01 = (TextView) colsView
					.findViewById(R.id.tv_workSessionName01);
			holder.tvWorkSessionName01.setTextColor(item_text_color);
			holder.tvWorkSessionName02 = (TextView) colsView
					.findViewById(R.id.tv_workSessionName02);
			holder.tvWorkSessionName02.setTextColor(item_text_color);
			mViews.add(holder);

			// Zero width with weight 1 splits the row evenly; seven columns each get one seventh.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			addView(colsView, layoutParams);
		}

		setTextValue(new Date(), textSize);
	}

	/**
	 * 给单元格赋值，备注：每天上下午名称暂定硬编码
	 * 
	 * @param d 第一列的日期
	 */
	public void setTextValue(Date d, float textSize) {

		// The textSize parameter only applies to this call; the field stays at 13, so a later
		// initView restores that size. Sizes go through TextView.setTextSize(float), so they are
		// in sp.
		if (mViews != null && !mViews.isEmpty()) {

			for (int index = 0; index < mViews.size(); index++) {
				/** 取item */
				ViewHolder holder = mViews.get(index);
				/** 取date/确保了列数组下标与索引值一致 */
				Date date = DateUtil.getTheDate(d, index);

				holder.tvDate.setText(DateUtil.formatMd.format(date));
				holder.tvDate.setTextSize(textSize);
				holder.tvWeek.setText(DateUtil.getDateWeek(date));
				holder.tvWeek.setTextSize(textSize);
				holder.tvWorkSessionName01.setText("上午");
				holder.tvWorkSessionName01.setTextSize(textSize);
				holder.tvWorkSessionName02.setText("下午");
				holder.tvWorkSessionName02.setTextSize(textSize);

			}
		}
	}

	private class ViewHolder {
		private TextView tvDate,tvWeek;
		private TextView tvWorkSessionName01, tvWorkSessionName02;
	}

}
