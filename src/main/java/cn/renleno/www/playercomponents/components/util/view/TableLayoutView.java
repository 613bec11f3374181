/*
 * Shows a list of strings in a grid of rows × columns of TextViews, one page at a time.
 * refreshData splits the input on "、" and keeps a hash of it, so repeating the same text does
 * nothing. refreshWaitings stores the items, recomputes the page count and goes back to page 0.
 * nextPage moves forward and wraps to the first page. Each instance adds itself to a
 * caller-supplied list while attached to a window and removes itself when detached.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.VirtualAssistUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cell order in textViewList is row-major, and it must match the item index used by
 * updateTextView.
 */
public class TableLayoutView extends LinearLayout {
    private List<String> waitings = new ArrayList<>();
    private int waitRow = 1;
    private int waitCol = 3;
    private float textSize = 40;
    private int mCurPage = 0;
    /**
     * Number of cells per page, rows × columns.
     */
    private int mPageSize = 1;
    private int mTotalPage = 1;
    /**
     * Optional style for every cell: index 0 is the text colour, and index 1 is the text size,
     * applied only when positive.
     */
    private int[] font_color_size = null;
    private List<TextView> textViewList=new ArrayList<>();
    /**
     * Hash of the last non-empty data; null after empty data, so the next call always refreshes.
     */
    private String md5=null;
    /**
     * Shared list owned by the caller, kept in sync by the attach and detach callbacks.
     */
    private List<TableLayoutView> tableLayoutViewList=null;
    private String textLine=null;

    public TableLayoutView(Context context,float textSize,int row, int col,
                           List<TableLayoutView> tableLayoutViewList,
                           String textLine
    ) {
        super(context);
        this.waitCol = col;
        this.waitRow = row;
        this.textSize=textSize;
        // For example, 2 rows × 3 columns gives pages of 6 items.
        this.mPageSize = col * row;
        this.tableLayoutViewList=tableLayoutViewList;
        this.textLine=textLine;

        init(context);
    }


    /**
     * Builds each row as a horizontal LinearLayout of equal-weight cells and stacks the rows
     * vertically with equal height.
     */
    private void init(Context context) {
        int col, row;
        setOrientation(VERTICAL);

        for (row = 0; row < waitRow; row++) {
            LinearLayout ll_wait_first = new LinearLayout(getContext());
            ll_wait_first.setOrientation(HORIZONTAL);
            for (col = 0; col < waitCol; col++) {
                TextView cellView = new TextView(getContext());
                cellView.setTextSize(textSize);
                // The tag is the cell's flat index; with 3 columns, row 1 column 2 gets 5.
                cellView.setTag(waitCol*row+col);
                cellView.setPadding(12, 0, 6, 0);
                cellView.setTextColor(0xffffff00);
                cellView.setGravity(Gravity.CENTER);
                cellView.setLineSpacing(0, 1.2f);
                Utils.setTextLine(cellView,textLine);

                textViewList.add(cellView);
                // A width of 0 with weight 1 gives each cell an equal share of the row width.
                LinearLayout.LayoutParams cellParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                ll_wait_first.addView(cellView, cellParams);
            }
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
            addView(ll_wait_first, rowParams);
        }



    }
    /**
     * Rebuilds the grid only when the text's hash differs from the last one. An empty or null
     * string becomes an empty list, which clears every cell.
     */
    public void refreshData(String datas,int[] font_color_size) {
        String md5=null;
        String[] waitings=null;

        if(!TextUtils.isEmpty(datas)){
            md5=VirtualAssistUtils.getMd5(datas);
            waitings= datas.split("、");
        }

        // When both hashes are null (empty data twice), this.md5==null still holds, so the grid is
        // cleared again.
        if(this.md5==null||!this.md5.equals(md5)) {
            this.md5=md5;
            if(waitings==null){
                refreshWaitings(null,font_color_size);
            }
            else {

                // Arrays.asList gives a fixed-size view; it is only read by addAll, never
                // modified.
                refreshWaitings(Arrays.asList(waitings),font_color_size);
            }
        }

    }

    /**
     * Replaces the stored items in place, so the waitings field keeps the same list object.
     */
    private void refreshWaitings(List<String> waitings,int[] font_color_size) {
        if(waitings==null)
            waitings=new ArrayList<>();
        this.font_color_size=font_color_size;

        this.waitings.clear();
        this.waitings.addAll(waitings);

        // Ceiling division: 7 items with a page size of 6 gives (7+5)/6 = 2 pages; an empty list
        // gives 0 pages.
        mTotalPage = (this.waitings.size() + mPageSize - 1) / mPageSize;
        mCurPage = 0;

        updateTextView();
    }

    /**
     * Advances one page and wraps to 0. With 2 pages: 0→1, then 1→2, and 2≥2 resets it to 0. With
     * 0 or 1 pages it stays on 0.
     */
    public void nextPage() {
        System.out.println("curpage="+mCurPage+"   mToalPage="+mTotalPage);
        mCurPage++;
        if (mTotalPage <= 1 || mCurPage >= mTotalPage || mCurPage <= 0) {
            mCurPage = 0;
        }
        updateTextView();
    }

    /**
     * Cell i shows item mCurPage*mPageSize+i. On page 1 with 6 cells, cell 0 shows item 6. Cells
     * past the end of the list are cleared.
     */
    private void updateTextView() {
        if(waitings==null||textViewList==null){
            return;
        }
        for(int i=0;i<textViewList.size();i++){
            TextView tv=textViewList.get(i);
            if(font_color_size!=null){
                tv.setTextColor(font_color_size[0]);
                // A size of 0 or less keeps the current text size.
                if(font_color_size[1]>0){
                    tv.setTextSize(font_color_size[1]);
                }
            }
            if(mCurPage * mPageSize + i < waitings.size() ){
                Utils.setText(tv,waitings.get(mCurPage * mPageSize + i));
            }
            else{
                tv.setText(null);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The contains checks keep the shared list free of duplicates and absent entries when
        // attach and detach repeat.
        if(tableLayoutViewList!=null&&tableLayoutViewList.contains(this)){
            tableLayoutViewList.remove(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(tableLayoutViewList!=null&&!tableLayoutViewList.contains(this)){
            tableLayoutViewList.add(this);
        }
    }


}
