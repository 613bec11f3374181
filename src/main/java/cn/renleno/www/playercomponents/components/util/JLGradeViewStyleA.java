/*
 * Shows a paged table of doctor rows, fetched as JSON from a configured URL, under a title, a page
 * counter and a header row. setElement reads the element's options (title, dept, ShiftType,
 * interval, skin colour, table layout), builds the request URL and a base text size, then calls
 * initView. initView inflates the layout, builds one header cell per table column, and registers
 * two callbacks on the grid. One supplies the URL and page time, parses the JSON and hands rows to
 * the grid; the other sizes the grid and fills each row's cells by tag. The fields medicalTable,
 * textSize, skinColor and the border values drive both header and body styling, so setElement must
 * run before the grid lays out.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.jlgrade.Doctor;
import cn.renleno.www.models.medical.jlgrade.StyleAJLgradeModelA;
import cn.renleno.www.models.medical.queuedatanew.QueueDataModel;
import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.models.medical.table.Td;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.components.util.view.MarqueeView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DrawableUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.List;

public class JLGradeViewStyleA extends JLGrageView {


    private final Context context;
    private CustomGridView<Doctor, StyleAJLgradeModelA> mCustomGridView;
    private String url,title,skinColor,dept;
    private float textSize=20;
    /**
     * timeout is in milliseconds (10 s by default) and is returned to the grid as the time per
     * page; the dgvp_* fields are overwritten once the grid has a measured size.
     */
    private int timeout = 10 * 1000 * 1,dgvp_width=0,dgvp_height=0,item_height=20,dgvp_col_count=1;
    /**
     * Recorded by play, stop and pause.
     */
    State state = State.NONE;
    private List<TextView> titleTextViews;
    private TextView mTvNoData;
    private ProgressBar mProgressbar;
    private LinearLayout ll_title;
    private TextView tv_title,tv_pager;
    private Element element;
    //default
    private int dgvp_row_count = 3;
    private boolean isToday = false;

    private int borderColor=0,borderSize=0;
    /**
     * Defaults to "0" and is replaced only by a non-empty option, so the URL always carries a
     * ShiftType parameter.
     */
    private String ShiftType = "0";
    Drawable drawable = null;

    public JLGradeViewStyleA(Context context, String style) {
        super(context,style);
        this.context = context;

    }
    /**
     * Each option is read in its own try block, so a missing or malformed value keeps the field's
     * default instead of aborting the rest of the setup.
     */
    @Override
    public void setElement(final Element element) {
        try {
            this.element=element;
            ElementData elementData = element.getElementData();
            try {
                // parseBoolean yields false for anything but "true" in any case, including a
                // missing value.
                isToday = Boolean.parseBoolean(elementData.get("IsToday"));
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            try{
                title = elementData.get("title");
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            // dept 选填，为空则不拼接
            try{
                dept = elementData.get("dept");
                if (TextUtils.isEmpty(dept)){
                    dept=null;
                }else
                    dept = dept.trim().replace("，",",");
            }catch (Exception e){
            }
            // ShiftType 选填，默认 0
            try{
                String shiftType = elementData.get("ShiftType");
                if (!TextUtils.isEmpty(shiftType))
                    ShiftType = shiftType.trim();
            }catch (Exception e){
            }
            url = elementData.get("url");
            // The literal text "null" counts as no URL, as does an empty one; url then stays null.
            if (!TextUtils.isEmpty(url)&&!url.equalsIgnoreCase("null")){
                // Parameters are appended with "&", so the configured URL must already have a
                // query; for example "api?x=1" with IsToday false, device D, dept "A,B" becomes
                // "api?x=1&IsToday=false&DeviceId=D&dept=A,B&ShiftType=0".
                url = url.trim()+"&IsToday="+(isToday?"true":"false")+"&DeviceId="+element.getDataProvider().getDeviceId();
                if (!TextUtils.isEmpty(dept))
                    url+= "&dept="+dept;
                if (!TextUtils.isEmpty(ShiftType))
                    url+= "&ShiftType="+ShiftType;
            }
            else
                url=null;

            try{
                // The interval option is in seconds, so "15" gives 15000 ms; a non-numeric value
                // is logged and the 10 s default is kept.
                timeout  =  Integer.parseInt(elementData.get("interval"))*1000;
            }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
            }
            /**皮肤色*/
            try {
                skinColor = elementData.get("skincolor");
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // The parsed table supplies every cell's text, colours, font size and width
                // weight; if parsing fails medicalTable stays null and the text size below keeps
                // its default.
                medicalTable = MedicalTable.newInstance(elementData);
                borderColor = medicalTable.getBordercolor();
                borderSize = medicalTable.getBordersize();
                QueueDataModel.initWidth(medicalTable);
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            //动态配置医院信息大小
            try {
                // Wide tables scale the text by column count: a width of 1440 with 6 columns gives
                // 1440/6/6 = 40, while 4 or fewer columns give 1440/40 = 36.
                if(medicalTable.getCols()>4&&medicalTable.getRows()>0) {
                    textSize = element.width/6/medicalTable.getCols();
                }else{
                    textSize = element.width/40;
                }
            }catch (Exception e){
            }
            // Must come last, because initView reads title, medicalTable and textSize set above.
            initView(element);

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(final Element element) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mView = mInflater.inflate(R.layout.jlgrade_style_a_green, null);

        tv_title =mView.findViewById(R.id.tv_title);
        tv_pager = mView.findViewById(R.id.tv_pager);
        // 标题

        if(!TextUtils.isEmpty(title)){
            // The title and page counter take their style from table cell (1,1) when it sets a
            // font size above 5; the counter uses 0.8 of it, so 30 gives 24.
            Td td = medicalTable.getTd(1,1);
            if(td!=null&&td.getFont_size()>5){
                tv_title.setTextSize(td.getFont_size());
                tv_pager.setTextSize(td.getFont_size()*0.8f);
                tv_title.setTextColor(td.getColor());
                tv_pager.setTextColor(td.getColor());
            }else{
                tv_title.setTextSize(textSize);
                tv_pager.setTextSize(textSize);

            }
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);

            tv_pager.setVisibility(View.VISIBLE);
        }
        ll_title =  mView.findViewById(R.id.ll_title);//标题行控件容器
        ll_title.removeAllViews();
        // titleTextViews must match the header column count, because getItemLayout creates one
        // body cell per entry.
        if(titleTextViews==null)
            titleTextViews=new ArrayList<>();
        else
            titleTextViews.clear();
        if(medicalTable!=null&&medicalTable.getRows()>0&&medicalTable.getCols()>0){
            // Table row 1 is the header and columns are 1-based, so column i of the view maps to
            // cell (1, i+1).
            for (int i = 0; i < medicalTable.getCols(); i++) {
                AlwaysMarqueeTextView textView = getTitleCellView(1,i+1);
                titleTextViews.add(textView);
                ll_title.addView(textView);
            }
        }
        mProgressbar = mView.findViewById(R.id.surgery_style_b_progressbar);
        mTvNoData = mView.findViewById(R.id.surgery_style_b_tvNoData);
        mCustomGridView = mView.findViewById(R.id.cgv_docts);
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAJLgradeModelA>() {

            @Override
            public StyleAJLgradeModelA fromJsonString(Gson gson, String itemJsonString) {
                StyleAJLgradeModelA tempModel;
                try {
                    // A malformed item returns null instead of throwing.
                    tempModel = gson.fromJson(itemJsonString, new TypeToken<StyleAJLgradeModelA>() {}.getType());
                } catch (Exception e) {
                    tempModel = null;
                }
                return tempModel;
            }

            @Override
            public boolean goToUpData(StyleAJLgradeModelA model, boolean isFromCache) {
                boolean b = false;
                try {
                    if (iDataProvider != null)
                        iDataProvider.noticeOverNumObservers();
                    // isFromCache is tested first, so a cached call returns before the model is
                    // read.
                    if (isFromCache || !StyleAJLgradeModelA.Tag.equalsIgnoreCase(model.getCheckCode()))
                        return b;

                    List<Doctor> rows = model.getList();
                    if(mProgressbar != null){
                        mProgressbar.setVisibility(View.GONE);
                    }
                    if(rows != null && rows.size() > 0){
                        if(mTvNoData != null)
                            mTvNoData.setVisibility(View.GONE);
                        if(mCustomGridView != null){
                            mCustomGridView.setData(rows);
                            b = true;
                        }
                    }else{
                        if(mTvNoData != null)
                            mTvNoData.setVisibility(View.VISIBLE);
                        if(mCustomGridView != null){
                            mCustomGridView.setData(new ArrayList<Doctor>());
                            b = true;
                        }
                    }
                } catch (Exception e) {
                    b = false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return b;
            }

            @Override
            public void noticeHeadquarterToUpdate() {
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long deltaTime) {
                return 0;
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }


            @Override
            public void showPager(int pageSize, int curPagerNub,int num,int total, List list) {
                if (tv_pager!= null) {
                    // Shows the current page over the page count, padded with spaces, so page 2 of
                    // 5 reads "    2/5    ".
                    tv_pager.setText("    " + curPagerNub + "/" + pageSize + "    ");
                }
            }
        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack(){

            @Override
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                int ll_title_height = ll_title.getHeight();
                dgvp_width=mCustomGridView.getWidth();
                dgvp_height=mCustomGridView.getHeight();
                if(dgvp_height>0&&dgvp_width>0&&medicalTable!=null&&medicalTable.getRows()>1){
                    item_height = ll_title_height;
                    dgvp_row_count=medicalTable.getRows()-1;
                    dgvp_col_count=1;
                    float height = (item_height+dgvp_height)/medicalTable.getRows() ;
                    // The new textSize only affects cells created afterwards; the header cells
                    // already exist.
                    textSize=Math.min(textSize,0.6f*height);
                }
                mCustomGridView.setHorizontalSpacing(0);
                mCustomGridView.setVerticalSpacing(0);
                mCustomGridView.setNumColRow(dgvp_col_count,dgvp_row_count);
                mCustomGridView.setOnePageTime(30);
                mCustomGridView.setMutilPageTime(30);
            }

            @Override
            public View onCreateBindViewHolder(CustomGridView parentView, int position, View itemview, ViewGroup parentV, int realPosition) {
                if(itemview == null){
                    itemview = getItemLayout(position+2);
                }
                Doctor row = (Doctor) parentView.getAdapter().getItem(position);
                LinearLayout layoutView = (LinearLayout) itemview;
                int childCount = layoutView.getChildCount();
                if(row != null){
                    for (int k=0;k<childCount;k++){
                        View v = layoutView.getChildAt(k);
                        if(v instanceof TextView) {
                            TextView temp = (TextView) v;
                            setBodyCellColor(temp,position+2,k+1);
                            // A cell without a tag asks the row for the text of "".
                            Utils.setText1(temp, row.getText(temp.getTag() == null?"":temp.getTag().toString()));
                            temp.setVisibility(View.VISIBLE);
                        }else {
                            //过多的空
                            v.setVisibility(View.INVISIBLE);
                        }
                    }
                    itemview.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining
                    // rows do not shift.
                    itemview.setVisibility(View.INVISIBLE);
                }
                return itemview;
            }
        });
        // Inside a LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        addView(mView);
    }

    /**
     * Builds one horizontal row with a body cell per header cell, so body columns line up with
     * header columns by the same width weights.
     */
    private View getItemLayout(int position) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0;i<titleTextViews.size();i++){
            View textView = getBodyCellView(position,i+1);
            layout.addView(textView);
        }
        return layout;
    }
    /**
     * 设置内容单元格颜色
     * @param views
     * @param row
     * @param col
     */
    private int[] setBodyCellColor(View views,int row,int col){
        // Returns {text colour, font size} for the cell, or {0, 0} when there is no table or cell.
        // The "custom" skin takes both colours from the table cell. Pink, blue and green alternate
        // two shades between even and odd columns, and any other skin value uses the blue pair.
        // Outside "custom" the text colour stays -1, which as an ARGB int is opaque white.
        int[] font_color_size = new int[2];
        if(this.medicalTable==null) return font_color_size;
        Td td = medicalTable.getTd(row,col);

        if(td!=null) {
            int color_bg;
            int color_text = -1;
            if ("custom".equalsIgnoreCase(skinColor)) {
                color_bg = td.getBackground_color();
                color_text = td.getColor();
            } else if ("pink".equalsIgnoreCase(skinColor)) {
                if (col % 2 == 0) {
                    color_bg = Color.rgb(247, 95, 146);
                } else
                    color_bg = Color.rgb(249, 125, 197);
            } else if ("blue".equalsIgnoreCase(skinColor)) {
                if (col % 2==0) {
                    color_bg = Color.rgb(27, 128, 218);
                } else
                    color_bg = Color.rgb(12, 101, 201);
            } else if ("green".equalsIgnoreCase(skinColor)) {
                if (col % 2==0) {
                    color_bg = Color.rgb(42, 135, 86);
                } else
                    color_bg = Color.rgb(56, 161, 104);
            }else {
                if (col % 2==0) {
                    color_bg = Color.rgb(27, 128, 218);
                } else
                    color_bg = Color.rgb(12, 101, 201);
            }

            // A bordered shape is drawn only for the custom skin with both a border size and a
            // colour; otherwise the cell gets the fill colour with a one-pixel, semi-transparent
            // black shadow.
            if (borderSize > 0 && borderColor != 0&&"custom".equalsIgnoreCase(skinColor)) {
                setViewShape(views,color_bg,borderColor,borderSize);
            }else{
                ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                                .setShadowColor(0x87000000)

                                .setShadowDy(1)
                                .setShadowDx(1)
                                .setShadowRadius(1)

                        , views, color_bg);
            }
            int textsize = td.getFont_size();
            font_color_size[0] = color_text;
            font_color_size[1] = textsize;
            if(views instanceof  TextView){
                TextView temp = (TextView) views;
                temp.setTextColor(color_text);
                // A font size of 0 or less keeps the size set when the cell was created.
                if(textsize>0){
                    temp.setTextSize(textsize);
                }
            }
            if(views instanceof MarqueeView){
                MarqueeView temp = (MarqueeView) views;
                temp.setTextColor(color_text);
                if(textsize>0){
                    temp.setTextSize(textsize);
                }
            }

        }
        return font_color_size;
    }
    /**
     * The tag holds the column's td name, which the bind callback uses to pick the Doctor field. A
     * column without a cell still gets an empty cell of weight 1, so the row keeps one child per
     * header column.
     */
    private View getBodyCellView(int row, int col) {
        TextView textView = null;
        float size=1;
        if(medicalTable!=null){
            Td td = medicalTable.getTd(row,col);
            if(td!=null) {
                textView = new AlwaysMarqueeTextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(textSize);
                textView.setTag(td.getName());

                size = td.getWidth();
                textView.setPadding(1,0,1,0);
            }
        }
        if(textView==null){
            textView =new AlwaysMarqueeTextView(getContext());
        }
        // Zero width with a weight splits the row by td widths, so widths 1, 2 and 1 give 25%, 50%
        // and 25%.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, size);

        textView.setLayoutParams(lp);
        return textView;
    }
    /**
     * 动态设置标题
     * @param row
     * @param col
     * @return
     */
    private AlwaysMarqueeTextView getTitleCellView(int row, int col) {
        // The font size falls back from this cell to cell (1,1) and then to textSize, only taking
        // a configured value above 5.
        AlwaysMarqueeTextView textView = new AlwaysMarqueeTextView(getContext());
        float size=1;
        if(medicalTable!=null) {
            Td td = medicalTable.getTd(row,col);
            if(td!=null) {

                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);

                if(td.getFont_size()>5) {
                    textView.setTextSize(td.getFont_size());
                }else if(medicalTable.getTd(1,1).getFont_size()>5){
                    textView.setTextSize(medicalTable.getTd(1,1).getFont_size());
                }else {
                    textView.setTextSize(textSize);
                }
                textView.setTextColor(td.getColor());
                setViewShape(textView,td.getBackground_color(),borderColor,borderSize);
                // White text on a white cell would be invisible, so it is forced to black; this
                // must follow the colour set just above.
                if(td.getBackground_color()==Color.WHITE &&td.getColor()==Color.WHITE){
                    textView.setTextColor(Color.BLACK);
                }
                // Removing the title bar's own background and padding lets bordered or coloured
                // cells fill the bar edge to edge.
                if(borderSize>0&&borderColor!=0&&ll_title!=null){
                    ll_title.setBackground(null);
                    ll_title.setPadding(0,0,0,0);
                }
                // A background of 0 is fully transparent, so the cell's own text colour is
                // replaced: pink uses a light grey-beige, and every other skin uses black.
                if (td.getBackground_color() == 0) {
                    if ("pink".equalsIgnoreCase(skinColor)) {
                        textView.setTextColor(Color.parseColor("#C4BAAE"));
                    } else {
                        textView.setTextColor(Color.BLACK);
                    }
                }else{

                    if(ll_title!=null){
                        ll_title.setBackground(null);
                        ll_title.setPadding(0, 0, 0, 0);
                    }

                }
                String text = td.getText();
                textView.setText(text);
                textView.setTag(td.getName());

                size = td.getWidth();

            }
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, size);
        textView.setLayoutParams(lp);
        return textView;
    }

    @Override
    public void play() {
        state = State.PLAYING;
        if (mProgressbar != null && mProgressbar.getVisibility() == View.VISIBLE) {
            if (mCustomGridView != null) {
                mCustomGridView.sendGetDataMsg(2 * 1000);
            }
        }
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void release() {
        // Drops the inflated layout and with it the grid.
        this.removeAllViews();
    }

    @Override
    public void doScreenPrt(Canvas canvas) {
        // Renders this view and its children into the caller's canvas.
        draw(canvas);
    }
    /**
     *设置自定义背景
     * @param view
     * @param fillColor
     * @param strokeColor
     * @param strokeWeight
     */
    private void setViewShape(View view,@ColorInt int fillColor, @ColorInt int strokeColor, int strokeWeight) {
        // The stroke width is halved and rounded up, so 1→1, 2→1, 3→2 and 4→2; zero or negative
        // widths are passed through unchanged.
        view.setBackground(DrawableUtil.getShapeDrawable(fillColor,strokeColor,strokeWeight>0? (strokeWeight+1)/2 :strokeWeight,0,0,0));
    }

}
