/*
 * Renders one ticket field chosen by the element's "textType" key. The key is matched against
 * BindContent constant names, and the view shows the matching value from the TakeTicketModel. The
 * text is first cleared, then font size, bold, italic and underline are read with defaults, and
 * finally the bound value is written. If no constant matches, the view stays empty.
 */
package cn.renleno.www.playercomponents.components.util.view.printer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.programdata.ElementData;

public class PrintStaticTextView extends FrameLayout {
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private int fontSize = 20;

    private String text = "";

    /**
     * Name of the BindContent constant to display; it defaults to empty when the lookup throws.
     */
    private String bindContent = "";

    private TextView textView;

    public PrintStaticTextView(@NonNull Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        addView(textView);
    }


    public void setElementData(ElementData elementData, TakeTicketModel takeTicketModel) {
        try {
            bindContent = elementData.get("textType");
        } catch (Exception e) {
            bindContent = "";
        }
        try {
            // text still holds "" here, so this clears any previous value before binding.
            textView.setText(text);
        } catch (Exception e) {
        }

        try {
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        } catch (Exception e) {
            fontSize = 20;
        }
        try {
            textView.setTextSize(fontSize);
        } catch (Exception e) {
        }

        try {
            bold = Boolean.parseBoolean(elementData.get("bold"));
        } catch (Exception e) {
            bold = false;
        }

        try {
            italic = Boolean.parseBoolean(elementData.get("italic"));
        } catch (Exception e) {
            italic = false;
        }

        try {
            underline = Boolean.parseBoolean(elementData.get("underline"));
        } catch (Exception e) {
            underline = false;
        }

        Typeface font = Typeface.SANS_SERIF;
        int tf = font.getStyle();
        if (bold) {
            tf |= Typeface.BOLD;
        }
        if (italic) {
            tf |= Typeface.ITALIC;
        }
        if (textView != null) {
            textView.setTypeface(Typeface.create(font, tf));
            textView.getPaint().setUnderlineText(underline);
        }

        // An enum's toString returns its declared name, so the match is exact and case-sensitive;
        // a null bindContent matches nothing.
        if (BindContent.patientName.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getPatientName());
        } else if (BindContent.encryptPatientName.toString().equals(bindContent)) {
            String patientName = takeTicketModel.getPatientName();
            // Masks only the second character, so "ABC" becomes "A*C". Names that are null or one
            // character long are shown unchanged.
            if ((patientName != null) && patientName.length() > 1) {
                char[] names = patientName.toCharArray();
                names[1] = '*';
                patientName = String.valueOf(names);
            }
            textView.setText(patientName);
        } else if (BindContent.cardNum.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getCardNum());
        } else if (BindContent.department.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getDepartment());
        } else if (BindContent.roomName.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getRoomName());
        } else if (BindContent.doctorName.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getDoctorName());
        } else if (BindContent.printQueueNo.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getPrintQueueNo());
        } else if (BindContent.numAhead.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getNumAhead());
        } else if (BindContent.checkProject.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getCheckProject());
        } else if (BindContent.appointmentTime.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getAppointmentTime());
        } else if (BindContent.cardNumber.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getCardNumber());
        } else if (BindContent.stateid.toString().equals(bindContent)) {
            // Only state IDs 0, 8 and 1 map to fixed labels; any other ID leaves the view at the
            // empty text set earlier.
            if (takeTicketModel.getStateID() == 0) {
                textView.setText("未报到");
            } else if (takeTicketModel.getStateID() == 8) {
                textView.setText("回诊");
            } else if (takeTicketModel.getStateID() == 1) {
                textView.setText("已报到");
            }
        } else if (BindContent.medicalNumber.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getMedicalNumber());
        } else if (BindContent.clinicAddress.toString().equals(bindContent)) {
            textView.setText(takeTicketModel.getClinicAddress());
        }
    }

    /**
     * The constant names are the accepted "textType" values, so renaming a constant changes which
     * key selects it.
     */
    public enum BindContent {
        patientName,
        encryptPatientName,
        cardNum,
        department,
        roomName,
        doctorName,
        printQueueNo,
        numAhead,
        checkProject,
        appointmentTime,
        stateid,
        cardNumber,
        medicalNumber,
        clinicAddress,
    }
}
