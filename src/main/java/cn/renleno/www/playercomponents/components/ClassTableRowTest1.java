/*
 * Builds one table row of a seating layout: five seat cells separated by vertical divider views,
 * styled from the element's data map. The Builder collects the context and element, and its
 * build() runs the private constructor. That constructor reads the colour, spacing and font keys
 * into fields before it creates any children, because createSplitLine reads classroomBGColor and
 * seatColumnSpacing. Each cell is inflated from a layout and given the same fixed label.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.schedule.ExaminationRInformationModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.widget.view.CircleImageView;
import cn.renleno.www.playercomponents.core.Element;

import java.util.List;

public class ClassTableRowTest1 extends TableRow {

    private int column;

    private int mRowId;

    private Context mContext;

    private ExaminationRInformationModel mdata;

    private Element melement;

    public static final int LEFT_FIELD = 1;

    public static final int TOP_FIELD = 0;

    /**
     * 座位背景色
     */
    private String seatColor = "#FF6600";

    /**
     * 座号背景色
     */
    private String seatSignBackgroundColor = "";

    /**
     * 学生名称颜色
     */
    private String studentNameColor = "";

    /**
     * 教室背景色
     */
    private String classroomBGColor = "";

    /**
     * 座位列间距
     */
    private String seatColumnSpacing = "";

    /**
     * 学生名称字体大小
     */
    private int studentNameFontSize = 20;

    private ClassTableRowTest1(Context context) {
        super(context);
    }

    /**
     * Each style lookup has its own try, so one failing key does not stop the others. A lookup
     * that throws skips its assignment and leaves the field's initial value.
     */
    private ClassTableRowTest1(Builder builder) {
        //注意：构造函数私有化，调用Builder来完成初始化的赋值操作
        this(builder.context);
        mdata = builder.data;
        mRowId = builder.rowId;
        mContext = builder.context;
        melement = builder.element;
        try {

            studentNameColor = melement.getElementData().get("studentNameColor");
        } catch (Exception ex) {
        }
        // The catch restores the default only when the lookup throws. A lookup that returns null
        // stores null here.
        try {
            //椅子背景
            seatColor = melement.getElementData().get("seatBackgroundColor");
        } catch (Exception ex) {
            seatColor = "#FF6600";
        }
        //座号背景色
        try {
            seatSignBackgroundColor = melement.getElementData().get("seatSignBackgroundColor");
        } catch (Exception ex) {
        }
        try {
            //教室背景色
            classroomBGColor = melement.getElementData().get("classroomBGColor");
        } catch (Exception ex) {
        }
        try {
            seatColumnSpacing = melement.getElementData().get("seatColumnSpacing");
        } catch (Exception ex) {
        }
        // parseInt throws on a null, empty or non-numeric value, and the catch then falls back to
        // 20. For example "18px" gives 20 and "24" gives 24.
        try {
            studentNameFontSize = Integer.parseInt(melement.getElementData().get("studentNameFontSize"));
        } catch (Exception ex) {
            studentNameFontSize = 20;
        }

        // Produces divider, cell, divider, cell and so on, so five passes add six dividers and
        // five cells, eleven children in all. The first exception ends the loop and keeps whatever
        // children were already added. For example, a seatColumnSpacing of "" throws in the very
        // first divider before addView, so the row stays empty.
        for (int i = 0; i < 5; i++) {//创建5列
            try {
                if (i == 0) {
                    createSplitLine();
                }
                createCell();
                createSplitLine();
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * Divider colour comes from classroomBGColor. Color.parseColor throws on a null, empty or
     * malformed string, and that falls back to the fixed colour in the catch.
     */
    private void createSplitLine() {
        View SplitLine = new View(mContext);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(classroomBGColor));
        } catch (Exception ex) {
            SplitLine.setBackgroundColor(Color.parseColor("#FFA500"));
        }
        // A null spacing gives a divider 40 pixels wide, since TableRow.LayoutParams widths are
        // pixels. Otherwise the string must parse as an integer. A parse failure propagates to the
        // constructor's loop before the divider is added.
        if (seatColumnSpacing != null) {
            addView(SplitLine, new TableRow.LayoutParams(Integer.parseInt(seatColumnSpacing),
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            addView(SplitLine, new TableRow.LayoutParams(40,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }


    /**
     * Every cell gets width 0 and the same weight 0.1, so the cells split equally whatever width
     * the fixed-size dividers leave. With five cells each gets one fifth, whatever the weight
     * value is. The label text and its size 20 are fixed here and do not depend on
     * studentNameFontSize.
     */
    private void createCell() {
        LinearLayout exanRoomStudent = (LinearLayout) View.inflate(mContext,
                R.layout.examinnation_room_student, null);
        CircleImageView imageView = exanRoomStudent.findViewById(R.id.imageView_touxiang);
        TextView text_wenzi = exanRoomStudent.findViewById(R.id.text_wenzi);

        text_wenzi.setText("没人");
        text_wenzi.setTextSize(20);
        addView(exanRoomStudent, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
    }


    /**
     * Collects construction options. build() passes the builder to the private constructor, which
     * reads only context, element, data and rowId from it. data and rowId have no setter here, so
     * they stay null and 0.
     */
    public static class Builder {
        private Context context;
        private Element element;
        private ExaminationRInformationModel data;
        private int rowId;
        private int border = 1;
        private String frameColor = "#000000";
        private int rowBackground = 0;
        private int cellpadding = 1;
        private boolean isField = false;
        private int fieldStyle = 0;
        private List<String> fields;

        public Builder(Context context, Element element) {
            this.context = context;
            this.element = element;
        }

        /**
         * 表格边框粗细
         *
         * @param border
         * @return this
         */
        public Builder framSize(int border) {
            this.border = border;
            return this;
        }

        /**
         * 边框颜色
         *
         * @param frameColor
         * @return this
         */
        public Builder frameColor(String frameColor) {
            this.frameColor = frameColor;
            return this;
        }

        /**
         * 行背景颜色
         *
         * @param rowBackground
         * @return this
         */
        public Builder rowBackground(int rowBackground) {
            this.rowBackground = rowBackground;
            return this;
        }

        /**
         * 是否包含字段名称
         *
         * @param isField
         * @return this
         */
        public Builder isField(boolean isField) {
            this.isField = isField;
            return this;
        }

        /**
         * 单元格内间距
         *
         * @param cellpadding
         * @return this
         */
        public Builder cellPadding(int cellpadding) {
            this.cellpadding = cellpadding;
            return this;
        }

        /**
         * 表格字段集合
         *
         * @param fields
         * @return this
         */
        public Builder cellFields(List<String> fields) {
            this.fields = fields;
            return this;
        }

        /**
         * @return ClassTableRowTest1 表格行组件
         */
        public ClassTableRowTest1 build() {
            return new ClassTableRowTest1(this);
        }
    }
}
