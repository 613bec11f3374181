/*
 * Shows fixed text taken from the element's "text" entry in black, styled by its fontSize, bold,
 * italic and underline entries; the ticket model is not read.
 */
package cn.renleno.www.player.components.component.government.printview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.government.print.TakeTicketModel_Government;

public class PrintText extends FrameLayout {
    private boolean bold = false;// 加粗

    private boolean italic = false;// 倾斜

    private boolean underline = false;// 下划线

    private int fontSize = 20;// 字体大小

    private String text = "";// 文本内容

    private TextView textView;

    public PrintText(Context context) {
        super(context);
        textView=new TextView(context);
        textView.setTextColor(Color.BLACK);
        addView(textView);
    }

    public void setElementData(ElementData elementData,TakeTicketModel_Government takeTicketModel){

        // A failing get resets the text to empty. A null value from get also shows as empty, since
        // TextView treats null text as an empty string.
        try {
            text=elementData.get("text");
        }catch (Exception e){
            text = "";
        }
        try {
            textView.setText(text);
        }catch (Exception e){

        }


        try {
            // Any parse failure restores 20, so a size written as "16px" gives 20 rather than 16.
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        }catch (Exception e){
            fontSize=20;
        }
        try {
            textView.setTextSize(fontSize);
        }catch (Exception e){

        }
        try {
            // Values other than a case-insensitive "true", such as "1" or "yes", leave the flag
            // off.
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
        // Typeface.create keeps the sans-serif family and applies the combined style; with bold
        // and italic both on, the style is 3.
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
