/*
 * Prints the current time formatted with the element's "timeStyle" pattern, then applies font
 * size, bold, italic and underline from the same ElementData. All formatting and styling happen
 * inside the non-empty pattern check, so an empty pattern leaves the view untouched. The time is
 * read once per setElementData call.
 */
package cn.renleno.www.playercomponents.components.util.view.printer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.programdata.ElementData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintTimeView extends FrameLayout {

    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;

    private int fontSize = 20;

    private TextView textView;

    /**
     * If the lookup throws, this keeps the pattern from the previous call.
     */
    private String timeStyle;

    public PrintTimeView(@NonNull Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        addView(textView);
    }

    public void setElementData(ElementData elementData, TakeTicketModel takeTicketModel) {
        try {
            timeStyle = elementData.get("timeStyle");
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(timeStyle)) {
            // Captured once, so the view shows the time of this call, not a running clock.
            long mTime = System.currentTimeMillis();
            try {
                SimpleDateFormat sdf;//时间格式转换器
                // An invalid pattern makes the SimpleDateFormat constructor throw
                // IllegalArgumentException, which is caught and leaves the text as it was.
                // Formatting uses the default locale; for example, "yyyy-MM-dd HH:mm" shows date
                // and minutes.
                sdf = new SimpleDateFormat(timeStyle);
                textView.setText(sdf.format(new Date(mTime)));
            } catch (Exception e) {

            }


            try {
                // A missing or non-numeric size falls back to 20.
                fontSize = Integer.parseInt(elementData.get("fontSize"));
            } catch (Exception e) {
                fontSize = 20;
            }
            try {
                textView.setTextSize(fontSize);
            } catch (Exception e) {

            }

            try {
                // Each flag is true only for "true", ignoring case; missing values give false.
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
            // ORs the bold and italic bits onto the sans-serif base style; both flags give
            // BOLD_ITALIC.
            int tf = font.getStyle();
            if (bold) {
                tf |= Typeface.BOLD;
            }
            if (italic) {
                tf |= Typeface.ITALIC;
            }
            if (textView != null) {
                textView.setTypeface(Typeface.create(font, tf));
                // Underline is a paint flag, separate from the typeface style.
                textView.getPaint().setUnderlineText(underline);
            }
        }
    }
}
