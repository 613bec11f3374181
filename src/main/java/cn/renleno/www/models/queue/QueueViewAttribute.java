/*
 * Holds the look of a queue view, with colors as int values, a font size, a row count and two
 * switches, and builds one from serialized element data through newInstance. The string constants
 * name the keys read from ElementData; newInstance parses each key separately and keeps the field
 * default whenever a value fails to parse.
 */
package cn.renleno.www.models.queue;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.util.ModelsLogWriter;

public class QueueViewAttribute {
    public final static String FORECOLOR_KEY = "forecolor"; //前景色
    public final static String BACKCOLOR_KEY = "backcolor";//背景色
    public final static String FLASHCOLOR_KEY = "flashcolor"; //闪烁色
    public final static String FONTSIZE_KEY = "fontsize"; //字体大小
    public final static String TRANSPARENT_KEY = "transparent";//是否透明
    public final static String SHOWCOUNT_KEY = "showcount"; //显示行数
    public final static String TOPMOST_KEY = "topmost"; //是否总在前

    private int forecolor = -1; //前景色（白）
    private int backcolor = -16777216;//背景色（黑）
    private int flashcolor = -65536; //闪烁色（红）
    private float fontsize = 40; //字体大小
    private boolean transparent = false;//是否透明
    private int showcount = 4; //显示行数
    private boolean topmost = false; //是否总在前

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

    public int getFlashcolor() {
        return flashcolor;
    }

    public void setFlashcolor(int flashcolor) {
        this.flashcolor = flashcolor;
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
    /**
     * 根据序列化的元素属性构建排队视图属性
     *
     * @param data 元素数据
     * @return 排队视图属性
     */
    public static QueueViewAttribute newInstance(ElementData data) {
        // A null input gives null rather than an instance filled with defaults.
        if (data == null)
            return null;
        String forecolor = data.get(FORECOLOR_KEY);
        String backcolor = data.get(BACKCOLOR_KEY);
        String flashcolor = data.get(FLASHCOLOR_KEY);
        String fontsize = data.get(FONTSIZE_KEY);
        String transparent = data.get(TRANSPARENT_KEY);
        String showcount = data.get(SHOWCOUNT_KEY);
        String topmost = data.get(TOPMOST_KEY);

        QueueViewAttribute qva = new QueueViewAttribute();

        // Each field has its own try, so one bad value loses only that field and the rest are
        // still read; a value that Integer.parseInt rejects, null included, is logged and the
        // default stays. Subtracting 16777216 (2^24) shifts 0..16777215 into the negative range,
        // the same 32-bit pattern as setting the top byte to 0xFF: 0 gives -16777216, the
        // backcolor default, and 16777215 gives -1, the forecolor default.
        try { qva.setForecolor(Integer.parseInt(forecolor) - 16777216); } catch(Exception ex) { ModelsLogWriter.getLogWriter().log(ex); }
        try { qva.setBackcolor(Integer.parseInt(backcolor) - 16777216); } catch(Exception ex) { ModelsLogWriter.getLogWriter().log(ex); }
        try { qva.setFlashcolor(Integer.parseInt(flashcolor) - 16777216); } catch(Exception ex) { ModelsLogWriter.getLogWriter().log(ex); }
        // Float.parseFloat throws NullPointerException for null, which the catch of Exception also
        // covers.
        try { qva.setFontsize(Float.parseFloat(fontsize)); } catch(Exception ex) {ModelsLogWriter.getLogWriter().log(ex); }
        // Boolean.parseBoolean never throws: null or any text other than true in any letter case
        // yields false, so these two catches never run and any unreadable value simply becomes
        // false.
        try { qva.setTransparent(Boolean.parseBoolean(transparent)); } catch(Exception ex) { ModelsLogWriter.getLogWriter().log(ex); }
        try { qva.setShowcount(Integer.parseInt(showcount)); } catch(Exception ex) { ModelsLogWriter.getLogWriter().log(ex); }
        try { qva.setTopmost(Boolean.parseBoolean(topmost)); } catch(Exception ex) { ModelsLogWriter.getLogWriter().log(ex); }
        return qva;
    }
}
