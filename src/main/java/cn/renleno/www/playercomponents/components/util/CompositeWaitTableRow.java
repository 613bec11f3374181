/*
 * Builds one table row of styled MeetingTextView cells separated by vertical border views, then
 * refreshes the data cells from a model. The Builder collects the row settings and the cell
 * models. The private constructor walks the cells and appends views in row order through
 * createSplitLine and createCell. createCell stores each cell's field name as its tag and keeps
 * the non-header cells in mCells. updata later fills each kept cell by looking up that tag,
 * release empties the list so later updata calls change nothing, and two flags let a caller blank
 * cell text and make the borders transparent.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TableRow;

import cn.renleno.www.models.meeting.MeetingTableData;
import cn.renleno.www.models.government.queue.WindowWaitModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CompositeWaitTableRow extends TableRow{
    private int mRowId;
    private Context mContext;
    private int mFrameSize;
    private String mFrameColor;
    private int mRowBackground;
    private int mCellPadding;
    private List<String> mfields;
    private boolean mIsField;
    private int mFieldStyle;
    private Boolean isHideHeader  = false;
    private Boolean isHideTableBorder  = false;
    /**
     * Holds only the cells built with isField false, in creation order; these are the only views
     * updata writes to.
     */
    private ArrayList<MeetingTextView> mCells;
    /**
     * Selects how field names map to cells: TOP_FIELD tags cell i with field i, while LEFT_FIELD
     * tags every cell with the first field and treats the first cell as a header.
     */
    public static final int TOP_FIELD = 0;
    public static final int LEFT_FIELD = 1;

    private CompositeWaitTableRow(Context context){
        super(context);
    }
    private CompositeWaitTableRow(Builder builder){
        this(builder.context);
        this.mRowId = builder.rowId;
        this.mFrameSize = builder.border;
        this.mFrameColor = builder.frameColor;
        this.mRowBackground = builder.rowBackground;
        this.mCellPadding = builder.cellpadding;
        this.mContext = builder.context;
        this.mIsField = builder.isField;
        this.mFieldStyle = builder.fieldStyle;
        this.isHideHeader = builder.isHideHeader;
        this.isHideTableBorder = builder.isHideTableBorder;
        // mRowBackground is a color int, transparent unless the Builder set one.
        setBackgroundColor(mRowBackground);

        mCells = new ArrayList<>();

        // Appends views left to right: one border before the first cell and one after each cell,
        // so two cells give border, cell, border, cell, border. builder.fields is read in both
        // styles, so cellFields must have been called when datas is non-empty, or size() throws;
        // an empty datas adds no views at all.
        for(int i = 0; i < builder.datas.size() ; i++){
            String fields = null;
            if (i == 0) createSplitLine();//开头加边线
            switch (mFieldStyle){
                case TOP_FIELD:
                    // Cells past the end of the field list get a null tag, so updata skips them;
                    // with three cells and fields [a, b], the third cell keeps its built text.
                    if (i < builder.fields.size())
                        fields = builder.fields.get(i);
                    createCell(builder.datas.get(i), fields, mIsField);
                    break;
                case LEFT_FIELD:
                    // An empty field list leaves every tag null.
                    if (builder.fields.size() == 0)
                        fields = null;
                    else
                        fields = builder.fields.get(0);
                    // The first cell is built as a header, so it is kept out of mCells and never
                    // updated; the rest share the first field name as their tag.
                    if (i == 0) {
                        createCell(builder.datas.get(i), fields, true);
                    } else {
                        createCell(builder.datas.get(i), fields, false);
                    }
                    break;
                // Any other fieldStyle value adds no cells, only the border views.
                default:break;
            }
            createSplitLine();//结尾加边线
        }
    }

    /**
     * 创建一条分割线
     */
    private void createSplitLine(){
        View SplitLine = new View(mContext);
        try{
            // A hidden border is made transparent but still takes mFrameSize pixels of width, so
            // cell positions stay the same.
            if(isHideTableBorder){
                SplitLine.setBackgroundColor(Color.TRANSPARENT);
            }else{
                SplitLine.setBackgroundColor(Color.parseColor(mFrameColor));
            }
        }catch (Exception e){
            SplitLine.setBackgroundColor(Color.TRANSPARENT);
        }
        // Width is the border thickness in pixels; height follows the row.
        addView(SplitLine, new LayoutParams(mFrameSize, LayoutParams.MATCH_PARENT));
    }

    /**
     * 创建一个单元格
     */
    private void createCell(MeetingTableData.MeetingCellModel data, String field, boolean isField){

        Map<String, String> style = data.getStyle();
        MeetingTextView.Builder builder = new MeetingTextView.Builder(mContext);
        // The text view is marked as a field either by the caller or when its tag is startTime or
        // endTime, and a marked view shrinks its text to fit the cell width. The startTime and
        // endTime mark only affects the view; such cells still go into mCells when isField is
        // false.
        if (isField) builder.setField(true);
        if (field != null && (field.equals("startTime") || field.equals("endTime"))) builder.setField(true);
        // Each style key is read as a CSS-like string and may be absent; the
        // MeetingTextView.Builder setters keep their defaults for null or unparseable values.
        String textSize = style.get("font-size");
        builder.setTextSize(textSize);
        String backgoundColor = style.get("background-color");
        builder.setBackgroundColor(backgoundColor);
        String textColor = style.get("color");
        builder.setTextColor(textColor);
        String fontWeight = style.get("font-weight");
        builder.setFontWeight(fontWeight);
        String fontStyle = style.get("font-style");
        builder.setFontStyle(fontStyle);
        String underLine = style.get("text-decoration");
        builder.setUnderLine(underLine);
        String gravity = style.get("text-align");
        builder.setGravity(gravity);
        // Padding passes as a string because the builder setter parses it back to an int.
        builder.setPadding(mCellPadding + "");
        MeetingTextView cell = builder.build();
        // The tag holds the field name that updata uses as its lookup key.
        cell.setTag(field);//存放单元格字段
        String content = data.getContent();
        // The literal content 内容 shows as a single space, other non-empty content is shown only
        // when isHideHeader is false, and empty content sets no text.
        if (!TextUtils.isEmpty(content) && content.equals("内容")) {
            cell.setText(" ");
        }else if(!TextUtils.isEmpty(content) && !isHideHeader){
            cell.setText(content);
        }

        // "25%" becomes layout weight 25 with zero base width, "120px" becomes a fixed 120 pixel
        // width, and anything else, including null, gets weight 0.1. No exception is caught here,
        // so the number before the unit must parse.
        String width = style.get("width");
        if (width != null && width.contains("%")) {
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, Float.parseFloat(width.split("%")[0])));
        } else if (width != null && width.contains("px")) {
            addView(cell, new LayoutParams(Integer.parseInt(width.split("px")[0]), LayoutParams.MATCH_PARENT));
        } else {
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.1f));
        }
        if (!isField)
            mCells.add(cell);
    }

    /**
     * 更新表格数据
     */
    public void updata(WindowWaitModel.SecondBean model, int dataFormatType){
        // For each kept cell, looks its tag up in model.getAllDataByMap(). Dates are formatted
        // with month, day, hour and minute when dataFormatType is 0, and with hour and minute for
        // any other value, so 14:30 shows as 14时30分. Other non-null values use toString(), a
        // missing value leaves the previous text, and a null model clears every kept cell to an
        // empty string.
        if (mCells != null) {
            if (model != null){

                for (MeetingTextView timeText : mCells) {
                    String field = (String)timeText.getTag();
                    if (field != null) {
                        Object o = model.getAllDataByMap().get(field);
                        if (o != null && o instanceof Date) {
                            Date date = (Date) o;
                            if (dataFormatType == 0) {
                                timeText.setText(DateFormat.format("MM月dd日kk时mm分", date));
                            } else {
                                timeText.setText(DateFormat.format("kk时mm分", date));
                            }
                        } else {
                            if (o != null ) timeText.setText(o.toString());
                        }
                    }
                }
            }else{
                for (MeetingTextView textView : mCells) {
                    textView.setText("");
                }
            }

        }
    }

    public void release(){

        // Only the list is cleared; the views stay in the row, but later updata calls find no
        // cells to write.
        if(mCells.size() != 0 ){
            mCells.clear();
        }
    }


    /**
     * Defaults are a 1 pixel black border, a transparent background and padding 1; the cell
     * models, field style and both hide flags come through the constructor.
     */
    public static class Builder{
        private Context context;
        private int rowId;
        private int border = 1;
        private String frameColor = "#000000";
        private int rowBackground = Color.TRANSPARENT;
        private int cellpadding = 1;
        private boolean isField = false;
        private int fieldStyle = TOP_FIELD;
        private List<String> fields;
        private Boolean isHideHeader  = false;
        private Boolean isHideTableBorder  = false;
        private ArrayList<MeetingTableData.MeetingCellModel> datas;
        /**
         * The Boolean flags are unboxed when the cells and borders are built, so they must not be
         * null.
         */
        public Builder(Context context, int rowId, ArrayList<MeetingTableData.MeetingCellModel> datas, int fieldStyle,Boolean isHideHeader,Boolean isHideTableBorder){
            this.context = context;
            this.rowId = rowId;
            this.datas = datas;
            this.fieldStyle = fieldStyle;
            this.isHideHeader = isHideHeader;
            this.isHideTableBorder = isHideTableBorder;
        }
        public Builder framSize(int border){
            this.border = border;
            return this;
        }
        /**
         * Expects a string Color.parseColor accepts, such as "#RRGGBB"; anything else gives
         * transparent borders.
         */
        public Builder frameColor(String frameColor){
            this.frameColor = frameColor;
            return this;
        }
        public Builder rowBackground(int rowBackground){
            this.rowBackground = rowBackground;
            return this;
        }
        /**
         * In TOP_FIELD style this marks every cell as a header; LEFT_FIELD ignores it.
         */
        public Builder isField(boolean isField){
            this.isField = isField;
            return this;
        }
        public Builder cellPadding(int cellpadding){
            this.cellpadding = cellpadding;
            return this;
        }
        /**
         * Field names in cell order; required before build whenever datas has cells.
         */
        public Builder cellFields(List<String> fields){
            this.fields = fields;
            return this;
        }
        public CompositeWaitTableRow build(){

            return new CompositeWaitTableRow(this);
        }
    }
}
