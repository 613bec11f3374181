/*
 * Renders the ticket holder's ID card number from the ticket model as black text, styled by the
 * element's fontSize, bold, italic and underline entries. setElementData does all the work and can
 * be called again to restyle the same TextView.
 */
package cn.renleno.www.player.components.component.government.printview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.government.print.TakeTicketModel_Government;

public class IdNumber extends FrameLayout {
    private int fontSize = 20;// 字体大小

    private boolean bold = false;// 加粗

    private boolean italic = false;// 倾斜

    private boolean underline = false;// 下划线

    private TextView textView;

    public IdNumber(Context context) {
        super(context);
        textView=new TextView(context);
        textView.setTextColor(Color.BLACK);
        addView(textView);
    }

    /**
     * A null ticket model leaves the current text unchanged, but the styling below still runs.
     */
    public void setElementData(ElementData elementData,TakeTicketModel_Government takeTicketModel){
        if (takeTicketModel!=null){
            textView.setText(takeTicketModel.getSecond().getCustomIDCard());
        }
        try {
            // A missing or non-numeric value, or a null elementData, falls back to 20. For example
            // "24" gives 24 and "abc" gives 20, and setTextSize reads the number in sp.
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        }catch (Exception e){
            fontSize=20;
        }
        try {
            textView.setTextSize(fontSize);
        }catch (Exception e){

        }
        try {
            // Boolean.parseBoolean returns true only for "true" in any case and false for null, so
            // the catch matters only when elementData.get itself throws.
            bold=Boolean.parseBoolean(elementData.get("bold"));
        }catch (Exception e){
            bold=false;
        }
        try {
            italic=Boolean.parseBoolean(elementData.get("italic"));
        }catch (Exception e){
            italic=false;
        }
        try {
            underline=Boolean.parseBoolean(elementData.get("underline"));
        }catch (Exception e){
            underline=false;
        }

        Typeface typeface = Typeface.SANS_SERIF;
        // ORs the flags into the sans-serif face's own style: BOLD is 1 and ITALIC is 2, so with
        // both set the style is 3, BOLD_ITALIC.
        int style = typeface.getStyle();
        if (bold) {
            style |= Typeface.BOLD;
        }
        if (italic) {
            style |= Typeface.ITALIC;
        }
        if (textView != null) {
            textView.setTypeface(Typeface.create(typeface, style));
            textView.getPaint().setUnderlineText(underline);
        }
    }
}
