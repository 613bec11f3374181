/*
 * Renders a ticket text field whose content comes from the current ticket rather than from the
 * layout. The "textType" entry names one of the BindContent constants, and the matching
 * TakeTicketModel getter supplies the text. Font size and the bold, italic and underline flags are
 * read and applied as in the other printer text views, each in its own try block with defaults.
 * The bound text is set last, after the styling.
 */
package cn.renleno.www.player.widget.view.printer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.base.programdata.ElementData;

public class PrintStaticTextView extends FrameLayout {
    private TextView textView;

    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private int fontSize = 20;
    private String text = "";
    private String bindContent = "";

    public PrintStaticTextView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        this.addView(textView);
    }

    public void setElementData(ElementData elementData, TakeTicketModel takeTicketModel) {
        try {
            bindContent = elementData.get("textType");
        } catch (Exception ex) {
            bindContent = "";
        }
        try {
            // The text field is never assigned in this class, so this clears the view to empty. If
            // textType matches no constant, the view stays empty.
            textView.setText(text);
        } catch (Exception ex) {
        }

        try {
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        } catch (Exception ex) {
            fontSize = 20;
        }
        try {
            textView.setTextSize(fontSize);
        } catch (Exception ex) {
        }
        try {
            bold = Boolean.parseBoolean(elementData.get("bold"));
        } catch (Exception ex) {
            bold = false;
        }
        try {
            italic = Boolean.parseBoolean(elementData.get("italic"));
        } catch (Exception ex) {
            italic = false;
        }
        try {
            underline = Boolean.parseBoolean(elementData.get("underline"));
        } catch (Exception ex) {
            underline = false;
        }

        Typeface typeface = Typeface.SANS_SERIF;
        int typefaceStyle = typeface.getStyle();
        if (bold) typefaceStyle = typefaceStyle | Typeface.BOLD;
        if (italic) typefaceStyle = typefaceStyle | Typeface.ITALIC;

        if (textView != null) {
            textView.setTypeface(Typeface.create(typeface, typefaceStyle));
            textView.getPaint().setUnderlineText(underline);
        }

        // Matching compares textType with the constant's name exactly, case included: "cardNum"
        // selects getCardNum, while "cardnum" matches nothing. takeTicketModel must be non-null
        // whenever a constant matches.
        if (BindContent.patientName.toString().equals(bindContent))
            textView.setText(takeTicketModel.getPatientName());
        else if (BindContent.cardNum.toString().equals(bindContent))
            textView.setText(takeTicketModel.getCardNum());
        else if (BindContent.department.toString().equals(bindContent))
            textView.setText(takeTicketModel.getDepartment());
        else if (BindContent.roomName.toString().equals(bindContent))
            textView.setText(takeTicketModel.getRoomName());
        else if (BindContent.doctorName.toString().equals(bindContent))
            textView.setText(takeTicketModel.getDoctorName());
        else if (BindContent.printQueueNo.toString().equals(bindContent))
            textView.setText(takeTicketModel.getPrintQueueNo());
        else if (BindContent.numAhead.toString().equals(bindContent))
            textView.setText(takeTicketModel.getNumAhead());
        else if (BindContent.checkProject.toString().equals(bindContent))
            textView.setText(takeTicketModel.getCheckProject());
    }


    /**
     * The constant names are the exact strings expected in textType, so renaming a constant
     * changes which layouts bind to it.
     */
    public enum BindContent {
        patientName,
        cardNum,
        department,
        roomName,
        doctorName,
        printQueueNo,
        numAhead,
        checkProject
    }
}
