/*
 * Shows the ticket's service type name as black text and styles it from the element's fontSize,
 * bold, italic and underline entries. Each call to setElementData reads all the settings again, so
 * it can restyle a view that is already on screen.
 */
package cn.renleno.www.player.components.component.government.printview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.government.print.TakeTicketModel_Government;

public class PrintServerType extends FrameLayout {
    private int fontSize = 20;// 字体大小

    private boolean bold = false;// 加粗

    private boolean italic = false;// 倾斜

    private boolean underline = false;// 下划线

    private TextView textView;


    public PrintServerType(Context context) {
        super(context);
        textView=new TextView(context);
        textView.setTextColor(Color.BLACK);
        addView(textView);
    }

    public void setElementData(ElementData elementData,TakeTicketModel_Government takeTicketModel){
         // The name is written only when the model exists and the type name is non-empty.
         // Otherwise the previous text, which starts as none, remains, and the styling still
         // applies.
         if (takeTicketModel!=null&&textView!=null&&!TextUtils.isEmpty(takeTicketModel.getSecond().getTypeName())){
             textView.setText(takeTicketModel.getSecond().getTypeName());
         }
        try {
            // Falls back to 20 when the entry is absent or non-numeric, or when elementData is
            // null; "30" gives 30 sp.
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        }catch (Exception e){
            fontSize=20;
        }
        try {
            textView.setTextSize(fontSize);
        }catch (Exception e){

        }
        try {
            // parseBoolean never throws and returns false for null, so only a failing get reaches
            // the catch.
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
        // Starts from the sans-serif face's style and ORs in BOLD (1) and ITALIC (2), giving
        // BOLD_ITALIC (3) when both are on.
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
