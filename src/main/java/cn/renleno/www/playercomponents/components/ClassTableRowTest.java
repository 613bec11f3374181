/*
 * Builds one seat row of an examination room view from an ExaminationRInformationModel. The
 * students whose row number equals the row id are placed in their column slots, and every slot
 * without a student gets a placeholder cell. The static Builder collects the arguments, and build
 * passes it to the private constructor. That constructor reads colours and sizes from the element
 * data and lays out cells and spacer views in a single pass. Cells share the row's width equally
 * by weight, with fixed-width spacers between them.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.schedule.ExaminationRInformationModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.widget.view.CircleImageView;
import cn.renleno.www.playercomponents.core.Element;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClassTableRowTest extends TableRow {

    /**
     * Defaults, overwritten from element data in the constructor.
     */
    private String seatColor="#FF6600";
    private String seatSignBackgroundColor="#99CC00";
    private String studentNameColor="#333333";
    private String classroomBGColor="#FFFF00";
    private int seatColumnSpacing=20;
    private int studentNameFontSize=20;
    private ExaminationRInformationModel mdata;
    /**
     * Number of seat columns; parsed from the data, and 6 when the data gives no count.
     */
    private int column;

    public static final int TOP_FIELD = 0;
    public static final int LEFT_FIELD = 1;
    private Context mContext;
    private Element melement;
    private int mRowId;

    /**
     * The constructor arguments carry everything the row needs; each chained setter returns the
     * same builder.
     */
    public static class Builder {

        private int border = 1;
        private String frameColor = "#000000";
        private int rowBackground = 0;
        private int cellpadding = 1;
        private boolean isField = false;
        private int fieldStyle = 0;
        private List<String> fields;
        private Context context;
        private int rowId;
        private Element element;
        private ExaminationRInformationModel data;

        public Builder(Context context, int rowId, Element element, int fieldStyle, ExaminationRInformationModel data) {

            this.context = context;
            this.rowId = rowId;
            this.element = element;
            this.fieldStyle = fieldStyle;
            this.data = data;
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

        public ClassTableRowTest build() {
            return new ClassTableRowTest(this);
        }
    }

    private ClassTableRowTest(Context context) {
        super(context);
    }

    private ClassTableRowTest(Builder b) {
        this(b.context);
        this.mdata = b.data;
        this.mRowId = b.rowId;
        this.mContext = b.context;
        this.melement = b.element;
        ArrayList<ExaminationRInformationModel.ThirdBean.StudentsBean> students = mdata.getThird().getStudents();
        try {
            this.column= Integer.parseInt(mdata.getThird().getColumnCount());
        } catch (Exception e) {
        }
        // When a lookup throws, the default is restored; a null result is kept. Later use handles
        // that case: createCell skips null or empty colours, and createSplitLine falls back when
        // parsing fails.
        try {
            this.studentNameColor = melement.getElementData().get("studentNameColor");
        } catch (Exception e) {
            studentNameColor="#333333";
        }
        try {
            this.seatColor = melement.getElementData().get("seatBackgroundColor");
        } catch (Exception e) {
            seatColor="#FF6600";
        }
        try {
            this.seatSignBackgroundColor = melement.getElementData().get("seatSignBackgroundColor");
        } catch (Exception e) {
            seatSignBackgroundColor="#99CC00";
        }
        try {
            this.classroomBGColor = melement.getElementData().get("classroomBGColor");
        } catch (Exception e) {
            classroomBGColor="#FFFF00";
        }
        try {
            // Spacing is the width in pixels of each spacer, e.g. "30" gives 30-pixel gaps.
            this.seatColumnSpacing = Integer.parseInt(melement.getElementData().get("seatColumnSpacing"));
        } catch (Exception e) {
            seatColumnSpacing=20;
        }

        try {
            this.studentNameFontSize = Integer.parseInt(melement.getElementData().get("studentNameFontSize"));
        } catch (Exception e) {
            studentNameFontSize=20;
        }
        // Keeps only the students of this row; a non-numeric row number throws out of the
        // constructor.
        ArrayList<ExaminationRInformationModel.ThirdBean.StudentsBean> bean=new ArrayList<>();
        for (ExaminationRInformationModel.ThirdBean.StudentsBean student:students){
            if (Integer.parseInt(student.getRowNumber())==mRowId){
                bean.add(student);
            }
        }
        // Checked after the parse, so a missing count gives 6 columns, while an unparsable count
        // leaves column at 0 and no cells are built.
        if (mdata.getThird().getColumnCount()==null){
            column=6;
        }

        boolean isTure=false;
        // Lays out a spacer before column 0, then a cell and a spacer for each column, so 6
        // columns give 6 cells and 7 spacers. The first student whose column number equals i fills
        // the slot, and any later student with that column is ignored.
        for (int i=0;i<column;i++){
            if (i==0){
                createSplitLine();
            }
            for (ExaminationRInformationModel.ThirdBean.StudentsBean student:bean){
                isTure=false;
                if (Integer.parseInt(student.getColumnNumber())==i){
                    isTure=true;
                    createCell(student);
                    createSplitLine();
                    break;
                }
            }
            if (!isTure){
                createCell();
                createSplitLine();

            }
        }
    }

    /**
     * Spacer of width seatColumnSpacing in classroomBGColor, or a fixed fallback colour when that
     * value fails to parse.
     */
    private void createSplitLine() {
        View SplitLine = new View(mContext);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(classroomBGColor));

        } catch (Exception e) {
            SplitLine.setBackgroundColor(Color.parseColor("#FFA500"));
        }
        addView(SplitLine, new LayoutParams(seatColumnSpacing,LayoutParams.MATCH_PARENT));
    }

    /**
     * Empty seat: the placeholder text goes in the name field, with no photo and the same weight
     * as a filled cell.
     */
    private void createCell() {
        LinearLayout exanRoomStudent = (LinearLayout) LinearLayout.inflate(mContext, R.layout.examinnation_room_student,null);
        CircleImageView imageview = (CircleImageView) exanRoomStudent.findViewById(R.id.imageView_touxiang);
        TextView text_wenzi = (TextView) exanRoomStudent.findViewById(R.id.text_wenzi);
        text_wenzi.setText("没人");
        text_wenzi.setTextSize(studentNameFontSize);
        // Zero width with an equal weight of 0.1 splits the row's free width evenly among the
        // cells.
        addView(exanRoomStudent, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.1f));
    }

    private void createCell(ExaminationRInformationModel.ThirdBean.StudentsBean student) {
        LinearLayout exanRoomStudent = (LinearLayout) LinearLayout.inflate(mContext, R.layout.examinnation_room_student, null);
        // An attended student gets seatSignBackgroundColor when it is set, otherwise seatColor
        // when that is set; with neither, the inflated layout keeps its own background.
        if (student.isIsAttend()&&seatSignBackgroundColor!=null&&!seatSignBackgroundColor.isEmpty()){
            exanRoomStudent.setBackgroundColor(Color.parseColor(seatSignBackgroundColor));

        }else if(seatColor!=null&&!seatColor.isEmpty()){
            exanRoomStudent.setBackgroundColor(Color.parseColor(seatColor));

        }
        CircleImageView imageview = (CircleImageView) exanRoomStudent.findViewById(R.id.imageView_touxiang);
        String url = student.getPhoto();
        // Picasso loads the photo asynchronously and shows the placeholder drawable until it
        // arrives; without a photo, the image view keeps its layout default.
        if(student.getPhoto()!=null&&!student.getPhoto().isEmpty()){
            Picasso.get().load(url)
                    .placeholder(R.drawable.background5)

                    .into(imageview);
        }
        TextView text_wenzi = (TextView) exanRoomStudent.findViewById(R.id.text_wenzi);

        text_wenzi.setText(student.getName());
        text_wenzi.setTextSize(studentNameFontSize);
        if (studentNameColor!=null&&!studentNameColor.isEmpty()){
            text_wenzi.setTextColor(Color.parseColor(studentNameColor));
        }

        addView(exanRoomStudent, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.1f));

    }

}
