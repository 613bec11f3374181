/*
 * Builds one placeholder row of seats for an exam-room display: five identical seat cells inflated
 * from a layout, with spacer views before the first and after each one. Sizes and colours come
 * from the element's data map, read once in the constructor, with defaults applied only when
 * reading or parsing throws. Each seat shows an avatar sized by headerSize and a fixed placeholder
 * name sized by studentNameFontSize; values below 5 hide the avatar or blank the name.
 */
package cn.renleno.www.playercomponents.components.util;
import cn.renleno.www.player.widget.view.CircleImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.schedule.ExaminationRInformationModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;

/**
 * 考场（占位）的一排数据
 */
@SuppressLint("ViewConstructor")
public class SeatFalseData extends TableRow {

    public static final int TOP_FIELD = 0;

    public static final int LEFT_FIELD = 1;

    private ExaminationRInformationModel mdata;

    private int mRowId;

    private Context mContext;

    private Element melement;

    private String seatColor = "#ff6600";

    private int column;

    private String seatSignBackgroundColor = "";

    private String studentNameColor = "";

    private String classroomBGColor = "";

    private String seatColumnSpacing = "";

    private int studentNameFontSize = 20;

    private int headerSize = 1;

    private SeatFalseData(Context context) {
        super(context);
    }

    /**
     * If building any spacer or seat throws, the loop stops there and keeps whatever was already
     * added; for example, a non-numeric seatColumnSpacing fails the very first spacer and leaves
     * the row empty.
     */
    private SeatFalseData(Builder builder) {
        this(builder.context);

        this.mdata = builder.data;
        this.mRowId = builder.rowId;
        this.mContext = builder.context;
        this.melement = builder.element;

        // Values below 5 hide the avatar in createCell, so the fallback of 1 means no avatar.
        try {
            headerSize = Integer.parseInt(melement.getElementData().get("headerSize"));
        } catch (Exception e) {
            headerSize = 1;
        }

        try {
            studentNameColor = melement.getElementData().get("studentNameColor");
        } catch (Exception e) {
        }

        try {
            seatColor = melement.getElementData().get("seatBackgroundColor");
        } catch (Exception e) {
            seatColor = "#ff6600";
        }

        try {
            seatSignBackgroundColor = melement.getElementData().get("seatSignBackgroundColor");
        } catch (Exception e) {
        }

        try {
            classroomBGColor = melement.getElementData().get("classroomBGColor");
        } catch (Exception e) {
        }

        try {
            seatColumnSpacing = melement.getElementData().get("seatColumnSpacing");
        } catch (Exception e) {
        }

        // Values under 5 blank the name text; the fallback of 20 shows it.
        try {
            studentNameFontSize = Integer.parseInt(melement.getElementData().get("studentNameFontSize"));
        } catch (Exception e) {
            studentNameFontSize = 20;
        }


        for (int i = 0; i < 5; i++) {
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
     * An unparseable classroom background colour falls back to white. A null spacing gives a
     * 40-pixel spacer; any other value must parse as an integer pixel width, or the exception
     * propagates to the constructor.
     */
    private void createSplitLine() {
        View SplitLine = new View(mContext);
        try {
            SplitLine.setBackgroundColor(Color.parseColor(classroomBGColor));
        } catch (Exception e) {
            SplitLine.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (seatColumnSpacing != null) {
            LayoutParams lytPrm = new LayoutParams(Integer.parseInt(seatColumnSpacing), LayoutParams.MATCH_PARENT);
            addView(SplitLine, lytPrm);
        } else {
            LayoutParams lytPrm = new LayoutParams(40, LayoutParams.MATCH_PARENT);
            addView(SplitLine, lytPrm);
        }
    }

    private void createCell() {
        LinearLayout exanRoomStudent = (LinearLayout) LinearLayout.inflate(mContext, R.layout.examinnation_room_student, null);
        CircleImageView imageview = ((CircleImageView) exanRoomStudent.findViewById(R.id.imageView_touxiang));
        // At 5 and above, headerSize becomes the avatar's width and height in pixels.
        if (headerSize >= 5) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageview.getLayoutParams();
            param.width = headerSize;
            param.height = headerSize;
            imageview.setLayoutParams(param);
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
        // Zero base width with an equal weight of 0.1 splits the remaining width evenly among the
        // five seats.
        LayoutParams lytPrm = new LayoutParams(0, LayoutParams.MATCH_PARENT, (float) 0.1);
        addView(exanRoomStudent, lytPrm);
    }


    /**
     * Only context and element are set here; build passes them to the new row, whose constructor
     * reads the element's data.
     */
    public static class Builder {

        private Context context;

        private int rowId;

        private ExaminationRInformationModel data;

        private Element element;

        public Builder(Context context, Element element) {
            this.context = context;
            this.element = element;
        }


        public SeatFalseData build() {
            return new SeatFalseData(this);
        }
    }
}
