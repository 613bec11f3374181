/*
 * Shows one line of black text in a frame, taken from the ticket model's third value, and styles
 * it from an element's settings. Each setElementData call rebuilds size, bold, italic and
 * underline from the element data. A key absent on a later call therefore goes back to its default
 * rather than keeping the earlier value.
 */
package cn.renleno.www.player.components.component.government.printview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.government.print.TakeTicketModel_Government;

public class PrintWaiting extends FrameLayout {

    private TextView textView;

    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private int fontSize = 20;

    public PrintWaiting(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        addView(textView);
    }

    public void setElementData(ElementData elementData,TakeTicketModel_Government takeTicketModel){
        // Any failure here, such as a null model, is swallowed and leaves the previous text, and
        // the styling below still runs.
        try {
            textView.setText(String.valueOf(takeTicketModel.getThird()));
        } catch (Exception e) {
        }
        try {
            fontSize=Integer.parseInt(elementData.get("fontSize"));
        } catch (Exception e) {
            fontSize = 20;
        }
        try {
            textView.setTextSize(fontSize);
        } catch (Exception e) {
        }
        try{
            // parseBoolean never throws, so a missing key gives false and only "true" in any
            // letter case gives true; the catch covers a null elementData.
            bold = Boolean.parseBoolean(elementData.get("bold"));
        } catch (Exception e) {
            bold = false;
        }
        try{
            italic = Boolean.parseBoolean(elementData.get("italic"));
        } catch (Exception e) {
            italic = false;
        }
        try{
            underline = Boolean.parseBoolean(elementData.get("underline"));
        } catch (Exception e) {
            underline = false;
        }
        Typeface typeface = Typeface.SANS_SERIF;
        int style = typeface.getStyle();
        if(bold)
            style = style | Typeface.BOLD;
        if(italic)
            style = style | Typeface.ITALIC;
        if(textView != null) {
            textView.setTypeface(Typeface.create(typeface, style));
            textView.getPaint().setUnderlineText(underline);
        }
    }
}
