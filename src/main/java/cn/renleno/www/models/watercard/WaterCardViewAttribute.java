/*
 * Holds display settings for a water-card view: bold, italic, font name and size, foreground and
 * background colours, transparency, a show count, topmost and a serialport string. The newInstance
 * factory reads each setting as text from an ElementData by the static key constants and parses it
 * onto a fresh object. Each setting is parsed in its own try block, so one bad value is logged and
 * leaves only that field at its default. The factory returns null when elementData is null.
 */
package cn.renleno.www.models.watercard;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.util.ModelsLogWriter;

public class WaterCardViewAttribute {
    public static final String SERIALPORT_KEY = "serialport";
    public static final String BOLD_KEY = "bold";
    public static final String ITALIC_KEY = "italic";
    public static final String FONTNAME_KEY = "font";
    public static final String FONTSIZE_KEY = "fontsize";
    public static final String FORECOLOR_KEY = "forecolor";
    public static final String BACKCOLOR_KEY = "backcolor";
    public static final String TRANSPARENT_KEY = "transparent";
    public static final String SHOWCOUNT_KEY = "showcount";
    public static final String TOPMOST_KEY = "topmost";

    private boolean bold = false;
    private boolean italic = false;
    private String fontName;
    private String serialport;
    /**
     * The default has all 32 bits set, the same value newInstance produces for the input
     * "16777215".
     */
    private int forecolor = 0xFFFFFFFF;
    private int backcolor = 0xFF000000;
    private float fontsize = 40f;
    private boolean transparent = false;
    private int showcount = 4;
    private boolean topmost = false;

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getSerialport() {
        return serialport;
    }

    public void setSerialport(String serialport) {
        this.serialport = serialport;
    }

    public int getForecolor() {
        return forecolor;
    }

    public void setForecolor(int forecolor) {
        this.forecolor = forecolor;
    }

    public int getBackcolor() {
        return backcolor;
    }

    public void setBackcolor(int backcolor) {
        this.backcolor = backcolor;
    }

    public float getFontsize() {
        return fontsize;
    }

    public void setFontsize(float fontsize) {
        this.fontsize = fontsize;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public int getShowcount() {
        return showcount;
    }

    public void setShowcount(int showcount) {
        this.showcount = showcount;
    }

    public boolean isTopmost() {
        return topmost;
    }

    public void setTopmost(boolean topmost) {
        this.topmost = topmost;
    }

    public static WaterCardViewAttribute newInstance(ElementData elementData){
        if (elementData == null){
            return null;
        }

        // All ten values are fetched up front and none is checked here, so null or malformed text
        // surfaces in the parse steps below.
        String bold = elementData.get(BOLD_KEY);
        String italic = elementData.get(ITALIC_KEY);
        String forecolor = elementData.get(FORECOLOR_KEY);
        String backcolor = elementData.get(BACKCOLOR_KEY);
        String fontname = elementData.get(FONTNAME_KEY);
        String fontsize = elementData.get(FONTSIZE_KEY);
        String transparent = elementData.get(TRANSPARENT_KEY);
        String showcount = elementData.get(SHOWCOUNT_KEY);
        String topmost = elementData.get(TOPMOST_KEY);
        String serialport = elementData.get(SERIALPORT_KEY);

        WaterCardViewAttribute waterCardViewAttribute = new WaterCardViewAttribute();
        try{
            // Boolean.parseBoolean does not throw and returns true only for "true" in any letter
            // case. So null or other text sets false, here and for italic, transparent and
            // topmost.
            waterCardViewAttribute.setBold(Boolean.parseBoolean(bold));
        }catch (Exception e){
            ModelsLogWriter.getLogWriter().log(e);
        }

        try{
            waterCardViewAttribute.setItalic(Boolean.parseBoolean(italic));
        }catch (Exception e){
            ModelsLogWriter.getLogWriter().log(e);
        }

        try{
            // For a value from 0 to 0xFFFFFF, subtracting 0x1000000 sets the top byte to 0xFF in
            // two's complement. Example: "16777215" gives 16777215 - 16777216 = -1, which is
            // 0xFFFFFFFF, and "0" gives 0xFF000000, matching the backcolor default. A null or
            // non-decimal string throws NumberFormatException, which is logged, and the default is
            // kept.
            waterCardViewAttribute.setForecolor(Integer.parseInt(forecolor) - 0X1000000);
        }catch (Exception e){
            ModelsLogWriter.getLogWriter().log(e);
        }

        try{
            // Uses the same conversion as forecolor: "255" becomes 255 - 16777216, which is
            // 0xFF0000FF.
            waterCardViewAttribute.setBackcolor(Integer.parseInt(backcolor) - 0X1000000);
        }catch (Exception e){
            ModelsLogWriter.getLogWriter().log(e);
        }

        try {
            waterCardViewAttribute.setFontName(fontname);
        } catch (Exception e){
            ModelsLogWriter.getLogWriter().log(e);
        }

        try {
            // Float.parseFloat throws NullPointerException for null and NumberFormatException for
            // bad text. Either one is caught, and the 40f default is kept.
            waterCardViewAttribute.setFontsize(Float.parseFloat(fontsize));
        } catch (Exception e){
            ModelsLogWriter.getLogWriter().log(e);
        }

        try {
            waterCardViewAttribute.setTransparent(Boolean.parseBoolean(transparent));
        } catch (Exception e){
            ModelsLogWriter.getLogWriter().log(e);
        }

        try {
            // Integer.parseInt accepts only decimal integer text, so "4.0" or null leaves
            // showcount at its default of 4.
            waterCardViewAttribute.setShowcount(Integer.parseInt(showcount));
        } catch (Exception e){
            ModelsLogWriter.getLogWriter().log(e);
        }

        try {
            waterCardViewAttribute.setTopmost(Boolean.parseBoolean(topmost));
        } catch (Exception e){
            ModelsLogWriter.getLogWriter().log(e);
        }

        try {
            // Stored unparsed like the font name, so a null value stays null.
            waterCardViewAttribute.setSerialport(serialport);
        } catch (Exception e){
            ModelsLogWriter.getLogWriter().log(e);
        }

        return waterCardViewAttribute;
    }
}
