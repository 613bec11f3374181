/*
 * Shows a list of strings as a grid of text cells, rows by columns, one page of cells at a time.
 * The constructor builds the grid once. refreshData splits a string into items, skips the update
 * when its MD5 matches the last one, and resets to the first page. nextPage then steps through the
 * pages and wraps back to the first. updateTextView fills each cell from the current page and
 * clears the cells past the end. Attaching and detaching add and remove the view in a list shared
 * with the caller.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.TextViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableLayoutView extends LinearLayout {

    /**
     * Items currently shown; the same list is cleared and refilled on each refresh rather than
     * replaced.
     */
    private List<String> waitings =new ArrayList<String>();

    private String               textLine;

    private int                  waitRow         = 1;

    private int                  waitCol         = 3;

    private float                textSize        = 40;

    private int                  mCurPage        = 0;

    /**
     * Cells per page, set to rows times columns in the constructor; for example 2 rows and 3
     * columns give 6.
     */
    private int                  mPageSize       = 1;

    private int                  mTotalPage      = 1;

    private int[]                font_color_size = null;

    private List<TableLayoutView> tableLayoutViewList;

    private List<TextView> textViewList = new ArrayList<>();

    /**
     * MD5 of the last data string, or null after empty data; used only to skip identical
     * refreshes.
     */
    private String md5 = null;

    public TableLayoutView(Context context, float textSize, int waitRow, int waitCol, List<TableLayoutView> tableLayoutViewList,String textLine) {
        super(context);

        this.waitCol = waitCol;
        this.waitRow = waitRow;
        this.textSize = textSize;
        this.mPageSize =  waitCol *  waitRow;
        this.tableLayoutViewList = tableLayoutViewList;
        this.textLine = textLine;
        init(context);
    }

    private void init(Context context){

        setOrientation(LinearLayout.VERTICAL);

        for(int j = 0; j < waitRow; j++) {
            LinearLayout ll_wait_first = new LinearLayout(getContext());
            ll_wait_first.setOrientation(LinearLayout.HORIZONTAL);
            for(int i = 0; i < waitCol; i++) {
                TextView tv1 = new TextView(getContext());
                tv1.setTextSize(textSize);
                // The tag is the cell's row-major index, so with 3 columns the cell in row 1,
                // column 2 gets 1*3+2 = 5; textViewList holds the cells in the same order.
                tv1.setTag(waitCol * j + i);
                tv1.setPadding(12, 0, 6, 0);
                tv1.setTextColor(Color.YELLOW);
                tv1.setGravity(Gravity.CENTER);
                tv1.setLineSpacing(0f,1.2f);
                TextViewUtil.setTextLine(tv1,textLine);
                textViewList.add(tv1);
                // Zero width with weight 1 splits each row equally between its columns, and the
                // rows share the height the same way.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                ll_wait_first.addView(tv1, lp1);
            }
            LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
            addView(ll_wait_first, lp3);
        }
    }

    public void refreshData(String datas,int[] font_color_size){
        List<String> waitings1 = null;
        String md51 = null;
        if(!TextUtils.isEmpty(datas)){
            md51 =  StringUtil.getMd5(datas);
            // Items are separated by the ideographic comma; an input without one yields a single
            // item.
            String[] split = datas.split("、");
            waitings1 =Arrays.asList(split);
        }

        // Identical text returns early even if font_color_size differs, so a style change alone
        // has no effect. Empty text gives a null hash, which never passes this check, so empty
        // text always clears the grid.
        if(this.md5 != null && this.md5.equals(md51)){
            return;
        }
        this.md5 = md51;
        refreshData1(waitings1,font_color_size);
    }

    private void refreshData1(List<String> waitings,int[] font_color_size) {

        if(waitings == null) {
            waitings = new ArrayList<String>();
        }
        this.font_color_size = font_color_size;
        this.waitings.clear();
        this.waitings.addAll(waitings);

        // Ceiling division: 7 items with 6 cells per page give (7+5)/6 = 2 pages, and no items
        // give 0.
        mTotalPage = (this.waitings.size() + mPageSize - 1) / mPageSize;
        mCurPage = 0;
        updateTextView();
    }

    public void nextPage() {
        System.out.println("curpage="+mCurPage+"   mToalPage="+mTotalPage);
        mCurPage++;
        // Wraps to page 0 after the last page and stays on 0 when there are 0 or 1 pages; with 2
        // pages, repeated calls show 1, 0, 1.
        if (mTotalPage <= 1 || mCurPage >= mTotalPage || mCurPage <= 0) {
            mCurPage = 0;
        }
        updateTextView();
    }

    private void updateTextView() {
        if (null == waitings || null == textViewList) {
            return;
        }
        for (int i = 0; i<textViewList.size(); i ++) {
            TextView tv = textViewList.get(i);
            // font_color_size needs at least two entries: index 0 is the text color, and index 1
            // is a text size applied only when positive.
            if(font_color_size != null){
                tv.setTextColor(font_color_size[0]);
                if(font_color_size[1]>0){
                    tv.setTextSize(font_color_size[1]);
                }
            }
            // Cell i on page p shows item p*mPageSize+i; for example, on page 1 with 6 cells, cell
            // 2 shows item 8.
            if ((mCurPage * mPageSize + i) < waitings.size()) {
                TextViewUtil.setText(tv,waitings.get(mCurPage * mPageSize + i));
            } else {
                tv.setText(null);
            }
        }

    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(tableLayoutViewList != null) {
            tableLayoutViewList.remove(TableLayoutView.this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(tableLayoutViewList != null) {
            // The contains check keeps a single entry per view when it is attached again.
            if(!tableLayoutViewList.contains(TableLayoutView.this)) {
                tableLayoutViewList.add(TableLayoutView.this);
            }
        }
    }
}
