/*
 * Builds one table row of styled cells from a list of cell models, with thin divider views between
 * them, and later fills those cells from a queue record. Builder collects the row settings and
 * calls the private constructor. The constructor creates a cell for each model with createCell and
 * adds a divider with createSplitLine. Each cell's tag holds the field name it shows. updata looks
 * that name up in the bean's data map and writes the value into each cell kept in mCells. release
 * empties that list, so any later updata call writes nothing.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TableRow;

import cn.renleno.www.models.government.meeting.MeetingTableData;
import cn.renleno.www.models.government.queue.WindowWaitModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

//自定义TableRow
public class CompositeWaitTableRow extends TableRow {

    /**
     * Holds only the cells created with isField false, which are the cells updata writes to;
     * header cells are added to the row but never stored here.
     */
    private ArrayList<MeetingTextView> mCells;
    private Context mContext;

    private int mRowId;// ID
    /**
     * Replaced by the Builder's frameColor in the constructor, so this default only matters until
     * then.
     */
    private String mFrameColor = "#FF0000";// 按照16进制设置颜色值
    private int mRowBackground;// 背景
    private int mFrameSize; // 边框大小
    private int mCellPadding;// 内边距
    private boolean mIsField;
    private int mFieldStyle;

    private List<String> mfields;
    /**
     * TOP_FIELD: cell i gets field i. LEFT_FIELD: every cell gets field 0, and only the first cell
     * is drawn as a field cell.
     */
    public static final int TOP_FIELD = 0;
    public static final int LEFT_FIELD = 1;

    private Boolean isHideHeader = false;

    private Boolean isHideTableBorder = false;

    private CompositeWaitTableRow(Context context) {
        super(context);
    }

    /**
     * The children alternate, starting and ending with a divider. For n models that gives 2n+1
     * views, so 3 models make 7. An empty model list adds no views, not even a divider.
     */
    private CompositeWaitTableRow(Builder builder) {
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
        // The Builder default of 0 is a fully transparent colour.
        setBackgroundColor(mRowBackground);

        // 创建行子元素
        List<MeetingTableData.MeetingCellModel> models = builder.datas;
        mCells = new ArrayList<MeetingTextView>();
        for (int i = 0; i < models.size(); i++) {

            String field = null;
            if (i == 0) {
                // 创建TextView所在行的分割线
                createSplitLine();
            }
            // A fieldStyle other than TOP_FIELD or LEFT_FIELD creates no cell, but the divider
            // below is still added. builder.fields is read here, so cellFields must be called
            // before build.
            switch (mFieldStyle) {
                case TOP_FIELD:
                     {// top
                        // When there are fewer fields than models, the extra cells get a null tag,
                        // and updata skips them.
                        if (i < builder.fields.size()) {
                            field = builder.fields.get(i);
                        }
                        createCell(models.get(i), field, mIsField);
                    }
                    break;
                case LEFT_FIELD: {// left
                    if(builder.fields.size() != 0) {
                       field = builder.fields.get(0);
                    }
                    // In this style the mIsField setting is ignored; the first column is always
                    // the field cell.
                    if (i == 0) {
                        createCell(models.get(i), field, true);
                    } else {
                        createCell(models.get(i), field, false);
                    }
                }
                    break;
            }
            // 创建TextView之间的分割线
            createSplitLine();
        }
    }

    // 创建TextView之间的分割线
    private void createSplitLine() {
        View line = new View(mContext);
        try {
            // A hidden border still takes up mFrameSize pixels; it is only painted transparent.
            if(isHideTableBorder){
                line.setBackgroundColor(Color.TRANSPARENT);
            }else{
                line.setBackgroundColor(Color.parseColor(mFrameColor));
            }
               }catch (Exception e){
            line.setBackgroundColor(Color.TRANSPARENT);
        }
        // The divider is mFrameSize pixels wide and spans the full row height, so it reads as a
        // vertical line.
        TableRow.LayoutParams lineParams = new TableRow.LayoutParams(
                this.mFrameSize, TableRow.LayoutParams.MATCH_PARENT);
        addView(line, lineParams);

    }

    // 创建TextView
    private void createCell(MeetingTableData.MeetingCellModel data, String field, boolean isField) {

        // Every style lookup below calls get on this map, so the model must return a non-null
        // style map.
        Map<String, String> style = data.getStyle();

        MeetingTextView.Builder builder = new MeetingTextView.Builder(mContext);
        if(isField) {
            builder.setField(true);
        }
        // A cell showing startTime or endTime gets field styling even when it is a data cell, but
        // it is still stored in mCells and updated.
        if(field != null && (field.equals("startTime") || field.equals("endTime"))){
            builder.setField(true);
        }
        String textSize =  style.get("font-size");
        builder.setTextSize(textSize);

        String backgroundColor= style.get("background-color");
        builder.setBackgroundColor(backgroundColor);

        String color = style.get("color");
        builder.setTextColor(color);

        String fontWeight = style.get("font-weight");
        builder.setFontWeight(fontWeight);

        String fontStyle = style.get("font-style");
        builder.setFontStyle(fontStyle);

        String underLine = style.get("text-decoration");
        builder.setUnderLine(underLine);

        String gravity = style.get("text-align");
        builder.setGravity(gravity);

        // The padding is handed over as text, for example 1 becomes "1".
        builder.setPadding(""+mCellPadding);

        MeetingTextView cell = builder.build();

        // updata uses this tag as the key into the bean's data map.
        cell.setTag(field);

        String content = data.getContent();
        // Cells whose text is exactly the placeholder "内容" show a single space. Other non-empty
        // text is shown only when the header is not hidden. Empty text leaves the cell blank.
        if(!TextUtils.isEmpty(content) && content.equals("内容")) {
            cell.setText(" ");
        }else if(!TextUtils.isEmpty(content) && !isHideHeader) {
            cell.setText(content);
        }

        String width = style.get("width");
        // "30%" becomes a layout weight of 30 with zero width, so cells of "30%" and "70%" split
        // the width 3:7 after the fixed-width dividers.
        if(width != null && width.contains("%")) {
            LayoutParams cellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, Float.parseFloat(width.split("%")[0]));
            addView(cell, cellParams);
        }else if(width != null && width.contains("px")) {
            // "120px" becomes a fixed 120-pixel width. Integer.parseInt throws on a value like
            // "12.5px".
            int widthVale = Integer.parseInt(width.split("px")[0]);
            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(widthVale, TableRow.LayoutParams.MATCH_PARENT);
            addView(cell, cellParams);
        }else  {
            // Without a usable width the cell gets weight 0.1, so all such cells share the
            // leftover space equally.
            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.1f);
            addView(cell, cellParams);
        }

        if(!isField) {
            mCells.add(cell);
        }
    }

    /**
     * Defaults are a 1-pixel red border, 1 of padding and top fields. fieldStyle is always
     * overridden by the constructor argument.
     */
    public static class Builder {
        private int rowId;// ID
        private int border = 1;// 设置边框
        private String frameColor = "#FF0000";// 按照16进制设置颜色值
        private int rowBackground = 0;// 背景
        private Context context;
        private List<MeetingTableData.MeetingCellModel> datas;
        private int cellpadding = 1;
        private boolean isField = false;
        private int fieldStyle = TOP_FIELD;
        private List<String> fields;
        private Boolean isHideHeader = false;
        private Boolean isHideTableBorder = false;

        public Builder(Context context, int rowId,  ArrayList<MeetingTableData.MeetingCellModel> datas, int fieldStyle,  Boolean isHideHeader, Boolean isHideTableBorder) {
            this.context = context;
            this.rowId = rowId;
            this.datas = datas;
            this.fieldStyle = fieldStyle;
            this.isHideHeader = isHideHeader;
            this.isHideTableBorder = isHideTableBorder;

        }

        /**
         * 设置边框大小
         *
         * @param border
         * @return Builder
         */
        public Builder framSize(int border) {
            this.border = border;
            return this;
        }

        /**
         * 设置颜色如(#ABABAC) 16进制色码
         *
         * @param frameColor
         * @return Builder
         */
        public Builder frameColor(String frameColor) {
            // Null or empty input keeps the current colour rather than clearing it.
            if (!TextUtils.isEmpty(frameColor)) {
                this.frameColor = frameColor;
            }
            return this;
        }

        /**
         * 设置行的背景颜色
         *
         * @param rowBackground
         * @return
         */
        public Builder rowBackground(int rowBackground) {
            this.rowBackground = rowBackground;
            return this;
        }

        public Builder isField(boolean isField) {
            this.isField = isField;
            return this;
        }

        public Builder cellPadding(int cellpadding) {
            this.cellpadding = cellpadding;
            return this;
        }

        /**
         * 设置单元格对应的字段
         *
         * @return Builder
         */
        public Builder cellFields(List<String> fields) {
            this.fields = fields;
            return this;
        }

        /**
         * 构造行
         *
         * @return CompositeWaitTableRow
         */
        public CompositeWaitTableRow build() {
            return new CompositeWaitTableRow(this);
        }
    }


    /**
     * 行数据更新
     */
    public void updata(WindowWaitModel.SecondBean bean, int enablePadding) {
        if (mCells == null) {
            return;
        }

        if(bean != null) {
            String data = bean.getQueue();
            if(!TextUtils.isEmpty(data)){
                // A queue list with more than three entries is cut to the first three and keeps a
                // trailing separator. For example "A、B、C、D" becomes "A、B、C、". The shortened text
                // is written back into the bean.
                String[] massage = data.split("、");
                if(massage.length > 3) {
                    data = massage[0]+"、"+massage[1]+"、"+massage[2]+"、";
                    bean.setQueue(data);
                }
            }

            for (MeetingTextView htmlView : mCells) {

                String field = (String) htmlView.getTag();
                if(field == null){
                    continue;
                }

                // A value that is missing or null leaves the cell's current text unchanged.
                Object dataField = bean.getAllDataByMap().get(field);
                if(dataField != null && dataField instanceof Date) {

                    Date date = (Date) dataField;
                    if(enablePadding==0){
                        htmlView.setText(DateFormat.format("MM月dd日kk时mm分", date));
                    }else{
                        htmlView.setText(DateFormat.format("kk时mm分", date));
                    }
                } else if(dataField != null) {
                    htmlView.setText(dataField.toString());
                }
            }
        }else{
            // A null bean clears every data cell.
            for (MeetingTextView htmlView : mCells) {
                htmlView.setText("");
            }
        }
    }

    /**
     * 回收内存释放
     */
    public void release() {
        // Only the list of references is cleared; the cell views stay in the row.
        if (mCells.size() != 0) {
            mCells.clear();
        }
    }

}
