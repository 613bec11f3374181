/*
 * Builds one horizontal row of a timetable from a list of styled cell models, placing a vertical
 * divider of the configured width and colour before the first cell and after every cell. Rows are
 * made only through the nested Builder. Each cell is a NewClassTextView styled from the model's
 * CSS-like style map and tagged with a field key, and cells not built as headers are kept in a
 * list. Later calls look up each kept cell's tag in a booking model's data map to refresh its text
 * (updata), or recolour cells for the current weekday and time slot (updataColor) or for a
 * matching week id (updataDutyColor). pause re-shows each kept cell's last text without the
 * marquee, and release empties the list so later updates change nothing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.schedule.ClassCheckedBooking;
import cn.renleno.www.models.schedule.ClassTableData.ClassCellModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class NewClassTableRow extends TableRow {

    /**
     * Field layout modes for the constructor: with TOP_FIELD each cell takes the field key at its
     * own index, and with LEFT_FIELD every cell takes the first key and only the first cell is a
     * header.
     */
    public static final int TOP_FIELD = 0;
    public static final int LEFT_FIELD = 1;

    private int mRowId;

    private int mFrameSize;

    private String mFrameColor;

    private int mRowBackground;

    private int mCellPadding;

    /**
     * Only cells created with isField false are added here; these are the cells that updata,
     * updataColor, updataDutyColor and pause walk.
     */
    private ArrayList<NewClassTextView> mCells;

    private Context mContext;

    private List<String> mfields;

    private boolean mIsField;

    private int mFieldStyle;

    private NewClassTableRow(Context context) {
        super(context);
    }

    /**
     * Requires cellFields to have been set on the builder, because both field modes read
     * builder.fields.size(); an empty datas list gives a row with no children at all, not even a
     * divider. Example with TOP_FIELD, three cells and fields [a, b]: the children are divider,
     * cell a, divider, cell b, divider, cell with a null tag, divider.
     */
    private NewClassTableRow(Builder builder) {
        this(builder.context);

        this.mRowId = builder.rowId;
        this.mFrameSize = builder.border;
        this.mFrameColor = builder.frameColor;
        this.mRowBackground = builder.rowBackground;
        this.mCellPadding = builder.cellpadding;
        this.mContext = builder.context;
        this.mIsField = builder.isField;
        this.mFieldStyle = builder.fieldStyle;

        setBackgroundColor(mRowBackground);
        mCells = new ArrayList<>();

        for (int i = 0; i < builder.datas.size(); i++) {
            String fields = null;
            if (i == 0) {
                createSplitLine();
            }
            // A fieldStyle other than the two constants adds no cell for this index but still adds
            // the trailing divider below, so the row ends up holding dividers only.
            switch (mFieldStyle) {
                case LEFT_FIELD:
                    if (builder.fields.size() != 0) {
                        fields = builder.fields.get(0);
                    }
                    if (i == 0) {
                        createCell(builder.datas.get(i), fields, true);
                    } else {
                        createCell(builder.datas.get(i), fields, false);
                    }
                    break;
                case TOP_FIELD:
                    if (i < builder.fields.size()) {
                        fields = builder.fields.get(i);
                    }
                    createCell(builder.datas.get(i), fields, mIsField);
                    break;
                default:
                    break;
            }
            createSplitLine();
        }
    }

    /**
     * An unparseable frameColor makes the divider transparent instead of failing the row; its
     * width is the builder's framSize value in pixels.
     */
    private void createSplitLine() {
        View SplitLine = new View(mContext);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(mFrameColor));
        } catch (Exception e) {
            SplitLine.setBackgroundColor(0);
        }
        LayoutParams lytPrm = new LayoutParams(mFrameSize,
                LayoutParams.MATCH_PARENT);
        addView(SplitLine, lytPrm);
    }

    /**
     * Style keys missing from the map pass null to the text-view builder, whose parsers then keep
     * their own defaults.
     */
    @SuppressLint("SetTextI18n")
    private void createCell(ClassCellModel data, String field,
                            boolean isField) {
        Map<String, String> style = data.getStyle();
        NewClassTextView.Builder builder = new NewClassTextView.Builder(mContext);
        if (isField) {
            builder.setField(true);
        }

        // Cells tagged startTime or endTime get header-style text fitting, yet they are still kept
        // in mCells when isField is false, because list membership below depends only on the
        // isField argument.
        if (field != null && (field.equals("startTime") || field.equals("endTime"))) {
            builder.setField(true);
        }

        String textSize = style.get("font-size");
        builder.setTextSize(textSize);

        String bgColor = style.get("background-color");
        builder.setBackgroundColor(bgColor);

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

        builder.setPadding(mCellPadding + "");

        NewClassTextView cell = builder.build();
        cell.setTag(field);
        String content = data.getContent();
        // A cell whose content equals this placeholder string is shown as a single space; empty or
        // null content leaves the cell without text.
        if (!TextUtils.isEmpty(content) && content.equals("内容")) {
            cell.setText(" ");
        } else if (!TextUtils.isEmpty(content)) {
            cell.setText(content);
        }

        // Width rules: "25%" becomes a layout weight of 25 with zero base width, "120px" becomes a
        // fixed width of 120 pixels, and anything else, including no width, gets weight 0.1.
        // Weights are relative, so cells of 25% and 75% in one row split the space 1:3. A value
        // such as "12.5px" throws NumberFormatException out of the constructor.
        String width = style.get("width");
        if (width != null && width.contains("%")) {
            LayoutParams lytPrm = new LayoutParams(0, LayoutParams.MATCH_PARENT, Float.parseFloat(width.split("%")[0])
            );
            addView(cell, lytPrm);
        } else if (width != null && width.contains("px")) {
            LayoutParams lytPrm = new LayoutParams(Integer.parseInt(width.split("px")[0]), LayoutParams.MATCH_PARENT
            );
            addView(cell, lytPrm);
        } else {
            LayoutParams lytPrm = new LayoutParams(0, LayoutParams.MATCH_PARENT, (float) 0.1);
            addView(cell, lytPrm);
        }
        if (!isField) {
            mCells.add(cell);
        }
    }

    /**
     * For each kept cell, shows the value the model's data map holds under the cell's tag; tags
     * with no entry keep their old text. A null model blanks every kept cell.
     */
    public void updata(ClassCheckedBooking.ClassCheckedBookingModel model, int dataFormatType) {
        if (mCells != null) {
            if (model != null) {
                for (NewClassTextView cell : mCells) {
                    String field = (String) cell.getTag();
                    if (field != null) {
                        Object o = model.getAllDataByMap().get(field);
                        if (o != null) {
                            cell.setText(o.toString());

                        }
                    }
                }
            } else {
                for (NewClassTextView view : mCells) {
                    view.setText("");
                }
            }

        }
    }


    /**
     * Returns at once when dateofweek is null or empty. Only cells whose tag equals dateofweek,
     * ignoring case, are touched: they get color, and if the model's sectionTime covers
     * currentTime they get color2 and optional bold instead. setOutColor records the colour so
     * that pause, which re-shows the stored text, keeps the highlight.
     */
    public void updataColor(ClassCheckedBooking.ClassCheckedBookingModel model, String dateofweek, String currentTime, int color, int color2, boolean bold) {
        if (dateofweek == null || dateofweek.equals("")) {
            return;
        }

        if (mCells != null) {
            if (model != null) {
                for (NewClassTextView cell : mCells) {
                    String field = (String) cell.getTag();
                    if (dateofweek.equalsIgnoreCase(field)) {
                        TextView textview = (TextView) cell.getCurrentView();
                        textview.setTextColor(color);
                        cell.setOutColor(color);
                        // Without a sectionTime entry the cell keeps the first colour and is not
                        // invalidated here.
                        Object sectionTime = model.getAllDataByMap().get("sectionTime");

                        if (sectionTime != null) {
                            if (isIntime(sectionTime.toString(), currentTime)) {
                                textview.setTextColor(color2);
                                cell.setOutColor(color2);
                                if (bold) {
                                    textview.getPaint().setFakeBoldText(true);
                                }
                            }

                            cell.invalidate();
                        }

                    }
                }
            }
        }
    }


    /**
     * Highlights every kept cell, whatever its tag, when the model's weekId equals third plus one;
     * for example third "2" matches weekId "3". A third that is not an integer throws inside the
     * try, leaving every cell unchanged.
     */
    public void updataDutyColor(ClassCheckedBooking.ClassCheckedBookingModel model, String third, int color, boolean bold) {
        if (mCells != null) {
            if (model != null) {
                for (NewClassTextView cell : mCells) {
                    String tag = (String) cell.getTag();
                    TextView textview = (TextView) cell.getCurrentView();
                    Object modelWeekId = model.getAllDataByMap().get("weekId");
                    if (modelWeekId != null) {
                        try {
                            String weekid = (Integer.parseInt(third) + 1) + "";
                            if (modelWeekId.toString().equals(weekid)) {
                                textview.setTextColor(color);
                                cell.setOutColor(color);
                                if (bold) {
                                    textview.getPaint().setFakeBoldText(true);
                                }
                            }

                            cell.invalidate();

                        } catch (Exception e) {
                        }
                    }

                }
            }
        }


    }


    /**
     * Returns true when currentTime lies within classtime, inclusive at both ends, by comparing
     * minutes since midnight. classtime must be laid out as "HH:MM-HH:MM" with two-digit parts;
     * currentTime may be "HH:MM" or "H:MM". Example: classtime "08:00-09:40" gives 480 to 580, and
     * currentTime "9:05" gives 545, so the result is true.
     */
    private boolean isIntime(String classtime, String currentTime) {
        if (classtime == null || classtime.equals("") || currentTime == null || currentTime.equals("")) {
            return false;
        }
        byte[] bs = classtime.getBytes();


        byte[] cbs = currentTime.getBytes();

        // classtime is read up to index 10 ("HH:MM-HH:MM")
        if (bs.length > 10 && cbs.length >= 4) {
        } else {
            return false;
        }

        // Subtracting 48, the code of the character '0', turns each ASCII digit into its numeric
        // value; the separator bytes become meaningless numbers but are never read.
        for (int i = 0; i < bs.length; i++) {
            bs[i] = (byte) (bs[i] - 48);
        }

        for (int k = 0; k < cbs.length; k++) {
            cbs[k] = (byte) (cbs[k] - 48);
        }

        int ch = 0;
        int cm = 0;
        // A current time of five or more bytes is read as HH:MM, a four-byte one as H:MM.
        if (cbs.length > 4) {
            ch = cbs[0] * 10 + cbs[1];
            cm = cbs[3] * 10 + cbs[4];
        } else if (cbs.length == 4) {
            ch = cbs[0];
            cm = cbs[2] * 10 + cbs[3];
        }

        int sh = bs[0] * 10 + bs[1];
        int sm = bs[3] * 10 + bs[4];

        int eh = bs[6] * 10 + bs[7];
        int em = bs[9] * 10 + bs[10];

        int startTime = sh * 60 + sm;
        int endTime = eh * 60 + em;
        int currentTimeint = ch * 60 + cm;
        if (currentTimeint >= startTime && currentTimeint <= endTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only empties the list; the views stay in the row, but later update and pause calls find no
     * cells to change.
     */
    public void release() {
        if (mCells.size() != 0) {
            mCells.clear();
        }
    }

    /**
     * Makes each kept cell re-show its last stored text and colour without the marquee.
     */
    public void pause() {
        if (mCells != null) {
            for (NewClassTextView cell : mCells) {
                cell.setEllipsize();
            }
        }
    }

    /**
     * Defaults: 1-pixel black dividers, a transparent row background and 1-pixel cell padding;
     * cellFields has no default and must be called before build.
     */
    public static class Builder {

        private Context context;

        private int rowId;

        private int border = 1;

        private String frameColor = "#000000";

        private int rowBackground = 0x0000;

        private int cellpadding = 1;

        private ArrayList<ClassCellModel> datas;

        private List<String> fields;

        private boolean isField = false;

        private int fieldStyle = TOP_FIELD;

        public Builder(Context context, int id,
                       ArrayList<ClassCellModel> data,
                       int fieldStyle) {
            this.context = context;
            this.rowId = id;
            this.datas = data;
            this.fieldStyle = fieldStyle;
        }

        public Builder framSize(int border) {
            this.border = border;
            return this;
        }

        public Builder frameColor(String frameColor) {
            this.frameColor = frameColor;
            return this;
        }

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

        public Builder cellFields(List<String> fields) {
            this.fields = fields;
            return this;
        }

        public NewClassTableRow build() {
            return new NewClassTableRow(this);
        }
    }
}
