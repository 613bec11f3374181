/*
 * Builds a horizontal row of colNum equally wide columns, each inflated from a layout and holding
 * a name text and a smaller date text. Columns are rebuilt from scratch by initView. They are
 * rebuilt on construction with 7 columns, and again when setTextViewAttr changes the column count
 * and text size. setTextValue fills one column and hides its date line when the date is empty.
 * Background and text colours are read only while columns are built.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按列等分排列的名称/日期文本视图
 */
public class ColsViewLayout extends LinearLayout {

    private int colNum = 7;
    private float textSize = 13;


    /**
     * One holder per column, in the same order as the child views, so index i here is column i.
     */
    private List<ColsViewLayout.ViewHolder> mViews = new ArrayList<>();

    /**
     * Background and text colours applied in initView. Changing them afterwards only affects
     * columns built by a later initView or setTextViewAttr.
     */
    private int item_bg_color = Color.parseColor("#ED7D31");
    private int item_text_color = Color.BLACK;


    public ColsViewLayout(Context context) {
        super(context);
        initView();
    }

    public ColsViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColsViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Stores the new count and size, then discards and rebuilds every column, so any text set
     * earlier is lost.
     */
    public void setTextViewAttr(boolean isTitleVeticalStyleB, int colNum, float textSize) {
        this.colNum = colNum;
        this.textSize = textSize;
        initView(isTitleVeticalStyleB);
    }

    public void initView() {
        initView(false);
    }

    public void initView(boolean isTitleVeticalStyleB) {
        // Clears holders and child views together, keeping mViews and the children the same
        // length.
        mViews.clear();
        removeAllViews();
        for (int i = 0; i < colNum; i++) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View colsView ;
            if (isTitleVeticalStyleB) {
                // The flag only chooses which column layout is inflated. Everything after is the
                // same.
                colsView = li.inflate(R.layout.schedulecolviewvertical, null);
            } else {
                colsView = li.inflate(R.layout.schedulecolview, null);
            }

            colsView.findViewById(R.id.ll_item).setBackgroundColor(item_bg_color);
            ColsViewLayout.ViewHolder holder = new ColsViewLayout.ViewHolder();
            holder.item_name = (TextView) colsView.findViewById(R.id.tv_schedule_item_name);
            holder.item_name.setTextSize(textSize);
            holder.item_name.setTextColor(item_text_color);
            holder.item_date = (TextView) colsView.findViewById(R.id.tv_schedule_item_date);
            // The date text is 0.8 of the name size in sp. With the default 13, names are 13 sp
            // and dates 10.4 sp.
            holder.item_date.setTextSize(textSize * 0.8f);
            holder.item_date.setTextColor(item_text_color);
            mViews.add(holder);

            // Zero width with weight 1 gives every column an equal share of the row's width.
            LayoutParams layoutParams = new LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

            int nMarginpx = 1;

            // 设置外边距
            layoutParams.setMargins(nMarginpx, nMarginpx + 1, nMarginpx, nMarginpx + 1);
            addView(colsView, layoutParams);
        }


    }

    /**
     * location must be 0 to colNum - 1. Any other value makes List.get throw. With no columns
     * built, the call does nothing.
     */
    public void setTextValue( int location, String name, String dateTxt) {
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        ColsViewLayout.ViewHolder holder = mViews.get(location);
        holder.item_name.setText(name);
        if (!TextUtils.isEmpty(dateTxt)) {
            holder.item_date.setText(dateTxt);
            holder.item_date.setVisibility(VISIBLE);
        } else {
            holder.item_date.setText(dateTxt);
            holder.item_date.setVisibility(GONE);
        }
    }

    public void setItem_bg_color(int item_bg_color) {
        this.item_bg_color = item_bg_color;
    }

    public void setItem_text_color(int item_text_color) {
        this.item_text_color = item_text_color;
    }

    private class ViewHolder {
        private TextView item_name;
        private TextView item_date;
    }


}
