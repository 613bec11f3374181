/*
 * Shows the time at which setElementData runs, formatted by the element's timeStyle pattern, then
 * applies the font size and the bold, italic and underline settings. The text is not refreshed
 * afterwards, so it stays at the time of the call, and the ticket model is not read.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintTime extends FrameLayout {

    private String timeStyle;

    private boolean bold = false;// 加粗

    private boolean italic = false;// 倾斜

    private boolean underline = false;// 下划线

    private int fontSize = 20;// 字体大小

    private TextView textView;
    public PrintTime(Context context) {
        super(context);

        textView=new TextView(context);
        textView.setTextColor(Color.BLACK);
        addView(textView);
    }

    public void setElementData(ElementData elementData,TakeTicketModel_Government takeTicketModel){
        try {
            // If get throws, timeStyle keeps the pattern from an earlier call.
            timeStyle=elementData.get("timeStyle");
        }catch (Exception e){

        }
        // Without a pattern the method returns before any styling, so the text, font size and
        // flags all stay as they were.
        if (TextUtils.isEmpty(timeStyle)){
            return;
        }
        long sysTime = System.currentTimeMillis();//获取系统时间
        SimpleDateFormat sdf = null;
        try {
            // Uses SimpleDateFormat with the default locale and time zone; the pattern HH:mm at
            // 9:05 in the evening gives 21:05. An invalid pattern throws IllegalArgumentException,
            // which is caught here, so the text stays unchanged while the styling goes on.
            sdf = new SimpleDateFormat(timeStyle);
            textView.setText(sdf.format(new Date(sysTime)));
        }catch (Exception e){

        }


        try {
            // An unparsable or missing size reverts to 20.
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        }catch (Exception e){
            fontSize=20;
        }
        try {
            textView.setTextSize(fontSize);
        }catch (Exception e){

        }
        try {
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
        // BOLD (1) and ITALIC (2) are ORed into the base style, so both together give 3.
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
