/*
 * Builds one row of an exam-room seating chart as a TableRow. The Builder passes in a context, a
 * row id, a styling Element and the exam data. The constructor reads style values from the
 * Element's data map and keeps only the students whose row number equals the row id. It then lays
 * out one cell per column, with fixed-width spacer views in the classroom colour between cells. A
 * column with a student gets a coloured seat showing avatar and name, and an empty column gets a
 * placeholder showing 无. The last decoded avatar bitmap is kept in a field until release()
 * recycles it.
 */
package cn.renleno.www.playercomponents.components.util;
import cn.renleno.www.player.widget.view.CircleImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.schedule.ExaminationRInformationModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

// extends TableRow 生成教室座位的列
public class SeatTableRow extends TableRow
{
    /**
     * 座位背景颜色
     */
    private String seatColor = "#FF6600";
    /**
     * 考勤背景颜色
     */
    private String seatSignBackgroundColor = "#99CC00";
    /**
     * 考生名字颜色
     */
    private String studentNameColor = "#333333";
    /**
     * 教室背景颜色
     */
    private String classroomBGColor = "#FFFFFF";
    /**
     * 座位列间距
     */
    private int seatColumnSpacing = 20;
    /**
     * Holds the avatar bitmap from the latest getBitmap call. Each successful decode replaces it,
     * and release() recycles whatever it holds.
     */
    private Bitmap bitmap = null;
    /**
     * Set by getBitmap to the pics folder under caches on external storage, where avatar files are
     * looked for.
     */
    private String appDir;
    /**
     *考生名字的尺寸
     */
    private int studentNameFontSize = 20;
    /**
     * 考生上面的头像
     */
    private CircleImageView imageview;
    /**
     * 头像size
     */
    private int headerSize = 1;
    /**
     * 教室大小
     */
    private int column;
    private SeatTableRow(Context context ) {
        super(context);
    }
    /**
     * Does all layout work during construction. The Builder values are copied first because every
     * later step reads melement or mdata. A style key keeps its default only if the lookup or
     * parse throws. If the lookup returns null for a colour, null is stored: the cell methods then
     * skip that colour, and createSplitLine falls back to white.
     */
    private SeatTableRow(Builder b) {
        this(b.context);

        mdata = b.data;
        mRowId = b.rowId;
        mContext = b.context;
        melement = b.element;

        ArrayList<ExaminationRInformationModel.ThirdBean.StudentsBean> students = mdata.getThird().getStudents();
        ArrayList<ExaminationRInformationModel.ThirdBean.StudentsBean> students1 = new ArrayList<>();
        ArrayList<ExaminationRInformationModel.ThirdBean.StudentsBean> students2 = new ArrayList<>();

        try {
            // A non-numeric count leaves column at its int default of 0, so the loop below adds no
            // views. A null count throws here and is then replaced by 6 further down.
            column = Integer.parseInt(mdata.getThird().getColumnCount());

        } catch (Exception e) {
        }
        try {
            // Used as the avatar's width and height in pixels. Any value below 5 hides the avatar
            // in both kinds of cell.
            headerSize = Integer.parseInt(melement.getElementData().get("headerSize"));
        } catch (Exception e) {
            headerSize = 1;
        }
        try {
            studentNameColor = melement.getElementData().get("studentNameColor");
        } catch (Exception e) {
            studentNameColor = "#333333";
        }
        try {
            seatColor = melement.getElementData().get("seatBackgroundColor");
        } catch (Exception e) {
            seatColor = "#FF6600";
        }
        try {
            seatSignBackgroundColor = melement.getElementData().get("seatSignBackgroundColor");
        } catch (Exception e) {
            seatSignBackgroundColor = "#99CC00";
        }
        try {
            classroomBGColor = melement.getElementData().get("classroomBGColor");
        } catch (Exception e) {
            classroomBGColor = "#FFFFFF";
        }
        try {
            // Width in pixels of each spacer view placed between seats.
            seatColumnSpacing = Integer.parseInt(melement.getElementData().get("seatColumnSpacing"));
        } catch (Exception e) {
            seatColumnSpacing = 20;
        }
        try {
            // Passed to TextView.setTextSize, so the unit is sp. Any value below 5 leaves the name
            // text empty.
            studentNameFontSize = Integer.parseInt(melement.getElementData().get("studentNameFontSize"));
        } catch (Exception e) {
            studentNameFontSize = 20;
        }

        ArrayList<ExaminationRInformationModel.ThirdBean.StudentsBean> bean = new ArrayList<>();
        //将传入的信息过滤一层后生成到教室列表，获取rowneumber相同的数据
        for (ExaminationRInformationModel.ThirdBean.StudentsBean student : students) {
            // A row number that is not numeric throws NumberFormatException out of the
            // constructor.
            if (Integer.parseInt(student.getRowNumber()) == mRowId) {
                bean.add(student);
            }
        }
        if(mdata.getThird().getColumnCount() == null){
            column = 6;
        }

        //左右的分割线
        boolean isTure = false;
        // Column numbers are matched against a 0-based i. Children go spacer, cell, spacer, ...,
        // cell, spacer, so 6 columns give 13 views. For example, 3 columns with students in
        // columns 0 and 2 give: spacer, student, spacer, placeholder, spacer, student, spacer.
        for (int i = 0; i < column; i++) {
            if (i == 0) {
                createSplitLine();
            }
            for (ExaminationRInformationModel.ThirdBean.StudentsBean student : bean) {
                // The flag is reset for each student, so it stays true only when a match breaks
                // out of the loop. If no student sits in this column it ends false, and a
                // placeholder is added instead.
                isTure = false;
                //遍历读取每条数据。依次生成每条数据的信息
                if (Integer.parseInt(student.getColumnNumber()) == i) {
                    isTure = true;
                    //生成每个座位上的学生信息
                    createCell(student);
                    //每一行生成左右的格式
                    createSplitLine();
                    break;
                }
            }
            if (!isTure) {
                createCell();
                createSplitLine();
            }
        }

    }


    //生成左右分割线
    private void createSplitLine() {
        // A spacer that fills the row height. A null or unparseable colour makes Color.parseColor
        // throw, and white is used instead.
        View SplitLine = new View(mContext);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(classroomBGColor));
        } catch (Exception e) {
            SplitLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        addView(SplitLine,
                new LayoutParams(seatColumnSpacing,
                        LayoutParams.MATCH_PARENT));
    }

    /**
     * Placeholder for a column with no student. It uses the same layout and the same 0.1 weight as
     * a student cell, but sets no background colour.
     */
    private void createCell() {
        LinearLayout exanRoomStudent = (LinearLayout) LinearLayout.inflate(mContext, R.layout.examinnation_room_student, null);
        CircleImageView imageview = (CircleImageView) exanRoomStudent.findViewById(R.id.imageView_touxiang);
        // The layout's own LayoutParams object is changed in place and then set again, so the new
        // size takes effect.
        if (headerSize >= 5) {
            ((LinearLayout.LayoutParams) imageview.getLayoutParams()).width = headerSize;
            ((LinearLayout.LayoutParams) imageview.getLayoutParams()).height = headerSize;
            imageview.setLayoutParams(imageview.getLayoutParams());
        } else {
            imageview.setVisibility(View.GONE);
        }

        TextView text_wenzi = (TextView) exanRoomStudent.findViewById(R.id.text_wenzi);
        if (studentNameFontSize >= 5) {
            text_wenzi.setText("无");
            text_wenzi.setTextSize(studentNameFontSize);
        } else {
            text_wenzi.setText("");
        }
        addView(exanRoomStudent,
                new LayoutParams(0,
                        LayoutParams.MATCH_PARENT, 0.1f));

    }

    private void createCell(ExaminationRInformationModel.ThirdBean.StudentsBean student) {
        LinearLayout exanRoomStudent = (LinearLayout) LinearLayout.inflate(mContext, R.layout.examinnation_room_student, null);
        // Attended students get the sign colour. Everyone else gets the seat colour, as do
        // attended students when the sign colour is null or empty. A non-empty string that is not
        // a valid colour makes Color.parseColor throw here.
        if (student.isIsAttend() && seatSignBackgroundColor != null && !seatSignBackgroundColor.isEmpty()) {
            exanRoomStudent.setBackgroundColor(Color.parseColor(seatSignBackgroundColor));
        } else if (seatColor != null && !seatColor.isEmpty()) {
            exanRoomStudent.setBackgroundColor(Color.parseColor(seatColor));
        }
        imageview = (CircleImageView) exanRoomStudent.findViewById(R.id.imageView_touxiang);
        if (headerSize >= 5) {
            ((LinearLayout.LayoutParams) imageview.getLayoutParams()).width = headerSize;
            ((LinearLayout.LayoutParams) imageview.getLayoutParams()).height = headerSize;
            imageview.setLayoutParams(imageview.getLayoutParams());
            String url = student.getPhoto();

            // A student with a null or empty photo URL keeps the avatar image that comes with the
            // layout.
            if (student.getPhoto() != null && ! student.getPhoto().equals("")) {
                Bitmap bitmap = getBitmap(student);

                // The decoded bitmap only decides the source here. If the cached file decodes,
                // Picasso loads that file, with headimage as the error image. Otherwise Picasso
                // loads the photo URL.
                if (bitmap != null) {

                    String appDir ;
                    appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/caches/pics";
                    // The cache file name is the last '/' segment of the photo URL, so a URL
                    // ending in /x/p1.jpg maps to pics/p1.jpg.
                    String[] s = student.getPhoto().split("/");
                    File avaterFile = new File(appDir, s[s.length - 1]);
                    Picasso.get().load(avaterFile).placeholder(R.drawable.background5).error(R.drawable.headimage).transform(Utils.getTransformation(imageview)).into(imageview);
                } else {
                    Picasso.get().load(url).placeholder(R.drawable.background5).transform(Utils.getTransformation(imageview)).into(imageview);
                }
            }
        } else {
            imageview.setVisibility(View.GONE);
        }
        TextView text_wenzi = (TextView) exanRoomStudent.findViewById(R.id.text_wenzi);
        if (studentNameFontSize >= 5) {
            text_wenzi.setText(student.getName());
            text_wenzi.setTextSize(studentNameFontSize);
        } else {
            text_wenzi.setText("");
        }
        // Applied only when a name colour is set; otherwise the layout's own text colour stays.
        if (studentNameColor != null && !studentNameColor.isEmpty()) {
            text_wenzi.setTextColor(Color.parseColor(studentNameColor));
        }

        //0.1f 作为权重 :每个座位平均分
        addView(exanRoomStudent,
                new LayoutParams(0,
                        LayoutParams.MATCH_PARENT, 0.1f));

    }

    /**
     * Returns null when the cache file is missing or decoding fails. On an exception, the bitmap
     * currently held in the field is recycled and null is returned.
     */
    public Bitmap getBitmap(ExaminationRInformationModel.ThirdBean.StudentsBean student) {
        Bitmap bitmap = null;
        try {
            appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/caches/pics";
            String[] s = student.getPhoto().split("/");
            File avaterFile = new File(appDir, s[s.length-1]);
            if (avaterFile.exists()) {
                this.bitmap = BitmapFactory.decodeStream(new FileInputStream(avaterFile));
                bitmap = this.bitmap;
            }
        } catch (Exception e) {
            if (this.bitmap != null) {
                this.bitmap.recycle();
            }
        }
        return bitmap;
    }

    /**
     * Only the most recently decoded bitmap is held in the field, so that is the one recycled
     * here.
     */
    public void release(){
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }

    private Context mContext;

    private ExaminationRInformationModel mdata;
    private int mRowId;
    private Element melement;
    /**
     * Collects the four inputs for the row. build() runs all the layout work at once, so the data
     * must already hold the student list and column count.
     */
    public static class Builder
    {
        private Context context;
        private int rowId;
        private Element element;
        private ExaminationRInformationModel data;

        public Builder(Context context, int rowId, Element element, ExaminationRInformationModel data) {
            this.context = context;
            this.rowId = rowId;
            this.element = element;
            this.data = data;
        }

        public SeatTableRow build() {
            return new SeatTableRow(this);
        }
    }
}
