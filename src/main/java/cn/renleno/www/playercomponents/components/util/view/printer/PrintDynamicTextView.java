package cn.renleno.www.playercomponents.components.util.view.printer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.programdata.ElementData;

/**
 * Renders one text element of a printed ticket from an ElementData map: the text, a font size and
 * bold, italic and underline flags.
 */
public class PrintDynamicTextView extends FrameLayout {
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;

    private int fontSize = 20;

    private String text = "";

    private TextView textView;

    public PrintDynamicTextView(@NonNull Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        addView(textView);
    }

    /**
     * Each key is read in its own try block, so one bad value only resets that one setting to its
     * default.
     */
    public void setElementData(ElementData elementData, TakeTicketModel takeTicketModel) {
        try {
            text = elementData.get("text");
        } catch (Exception e) {
            text = "";
        }
        try {
            textView.setText(text);
        } catch (Exception e) {

        }

        try {
            // A missing or non-numeric value throws NumberFormatException and falls back to 20.
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        } catch (Exception e) {
            fontSize = 20;
        }
        try {
            textView.setTextSize(fontSize);
        } catch (Exception e) {

        }

        try {
            // Boolean.parseBoolean is true only for "true", ignoring case; null or anything else
            // gives false.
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
        // Starts from the sans-serif base style bits and ORs in the flags, so bold plus italic
        // gives BOLD|ITALIC (BOLD_ITALIC).
        int tf = font.getStyle();
        if (bold) {
            tf |= Typeface.BOLD;
        }
        if (italic) {
            tf |= Typeface.ITALIC;
        }
        if (textView != null) {
            textView.setTypeface(Typeface.create(font, tf));
            // Underline is set as a paint flag, not through the typeface.
            textView.getPaint().setUnderlineText(underline);
        }
    }
}
