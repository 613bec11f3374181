/*
 * Renders one text element of a printed ticket. setElementData reads the "text", "fontSize",
 * "bold", "italic" and "underline" entries from an ElementData and applies them to a single black
 * TextView inside this FrameLayout. Each entry is read in its own try block, so a value that fails
 * to read or parse falls back to its default (empty text, size 20, flags false) and the remaining
 * steps still run. The TakeTicketModel argument is not read here.
 */
package cn.renleno.www.player.widget.view.printer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.base.programdata.ElementData;

public class PrintDynamicTextView extends FrameLayout {
    private TextView textView;

    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private int fontSize = 20;
    private String text = "";

    public PrintDynamicTextView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        this.addView(textView);
    }

    public void setElementData(ElementData elementData, TakeTicketModel takeTicketModel) {
        try {
            text = elementData.get("text");
        } catch (Exception ex) {
            text = "";
        }
        try {
            textView.setText(text);
        } catch (Exception ex) {
        }

        try {
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        } catch (Exception ex) {
            fontSize = 20;
        }
        try {
            // The one-argument setTextSize interprets the number in scaled pixels (sp), so the
            // default 20 means 20sp.
            textView.setTextSize(fontSize);
        } catch (Exception ex) {
        }
        try {
            // Boolean.parseBoolean returns true only for the string "true", ignoring case, so any
            // other value, including null, leaves the flag false without throwing.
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

        // Style bits start from the SANS_SERIF face's NORMAL style (0) and are ORed in, so bold
        // and italic together give 0 | 1 | 2 = 3, which is Typeface.BOLD_ITALIC.
        Typeface typeface = Typeface.SANS_SERIF;
        int typefaceStyle = typeface.getStyle();
        if (bold) typefaceStyle = typefaceStyle | Typeface.BOLD;
        if (italic) typefaceStyle = typefaceStyle | Typeface.ITALIC;

        if (textView != null) {
            textView.setTypeface(Typeface.create(typeface, typefaceStyle));
            // Underline is set on the paint rather than through spans, so it covers the whole
            // text.
            textView.getPaint().setUnderlineText(underline);
        }
    }
}
