/*
 * Prints the current time on a ticket. setElementData formats System.currentTimeMillis() with the
 * SimpleDateFormat pattern held in the "timeStyle" entry, then applies font size and the bold,
 * italic and underline styling like the other printer text views. The time is read once per call,
 * so the view shows the moment setElementData ran and does not update afterwards.
 */
package cn.renleno.www.player.widget.view.printer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.base.programdata.ElementData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintTimeView extends FrameLayout {
    private TextView textView;

    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private int fontSize = 20;
    /**
     * This value is kept across calls, so if reading it fails, the pattern from the previous call
     * is used.
     */
    private String timeStyle;

    public PrintTimeView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        this.addView(textView);
    }

    public void setElementData(ElementData elementData, TakeTicketModel takeTicketModel) {
        try {
            timeStyle = elementData.get("timeStyle");
        } catch (Exception ex) {
        }

        // An empty or null pattern returns before any styling, leaving the text, size and typeface
        // from any earlier call untouched.
        if (TextUtils.isEmpty(timeStyle)) return;

        long timesMillis = System.currentTimeMillis();
        try {
            // The formatter uses the default locale and time zone; "HH:mm" at 9:05 gives "09:05".
            // An invalid pattern throws IllegalArgumentException, which is caught here, so the
            // text is unchanged while the styling below still runs.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeStyle);
            textView.setText(simpleDateFormat.format(new Date(timesMillis)));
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
    }
}
