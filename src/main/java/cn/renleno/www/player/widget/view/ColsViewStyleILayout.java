/*
 * Builds a horizontal row of colNum equal-width columns, all inflated from a single layout, each
 * with a name and a date text. Sizes are set in raw pixels, with the date larger than the name.
 * initView rebuilds all columns from the stored count and size. It runs on construction with 7
 * columns and again through setTextViewAttr. setTextValue fills one column, hiding its date when
 * empty.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按列等分排列的名称/日期文本视图（样式I）
 */
public class ColsViewStyleILayout extends LinearLayout {

    /**
     * Default column count and text size in pixels, used until setTextViewAttr replaces them.
     */
    private int colNum = 7;
    private float textSize = 13;

    private List<ColsViewStyleILayout.ViewHolder> mViews = new ArrayList<>();

    public ColsViewStyleILayout(Context context) {
        super(context);
        initView();
    }

    public ColsViewStyleILayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColsViewStyleILayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setTextViewAttr(boolean isTitleVeticalStyleB, int colNum, float textSize) {
        this.colNum = colNum;
        this.textSize = textSize;
        initView(isTitleVeticalStyleB);
    }

    public void initView() {
        initView(false);
    }

    public void initView(boolean isTitleVeticalStyleB) {
        mViews.clear();
        removeAllViews();
        // Each pass inflates one column, records its two text views, and adds it with weight 1 so
        // widths are shared equally.
        for (int i = 0; i < colNum; i++) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View colsView ;
            colsView = li.inflate(R.layout.schedulecolview_stylei, null);
            ColsViewStyleILayout.ViewHolder holder = new ColsViewStyleILayout.ViewHolder();
            holder.item_name = (TextView) colsView.findViewById(R.id.tv_schedule_item_name);
            holder.item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            holder.item_date = (TextView) colsView.findViewById(R.id.tv_schedule_item_date);
            // Sizes are in pixels. The date is 1.1 times the name, so with 13 px names dates are
            // 14.3 px.
            holder.item_date.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize*1.1f);
            mViews.add(holder);
            LayoutParams layoutParams = new LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            addView(colsView, layoutParams);
        }


    }

    /**
     * location must be 0 to colNum - 1, or List.get throws. With no columns built, the call
     * returns without effect.
     */
    public void setTextValue( int location, String name, String dateTxt) {
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        ColsViewStyleILayout.ViewHolder holder = mViews.get(location);
        holder.item_name.setText(name);
        // A non-empty date is shown. An empty or null one is still set, but its view is GONE.
        if (!TextUtils.isEmpty(dateTxt)) {
            holder.item_date.setText(dateTxt);
            holder.item_date.setVisibility(VISIBLE);
        } else {
            holder.item_date.setText(dateTxt);
            holder.item_date.setVisibility(GONE);
        }
    }

    public void setItem_bg_color(int color) {
    }

    public void setItem_text_color(int color) {
    }

    @SuppressWarnings("unused")
    private class ViewHolder {
        private TextView item_name;
        private TextView item_date;
    }


}
