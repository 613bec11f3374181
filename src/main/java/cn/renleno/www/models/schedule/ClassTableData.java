/*
 * Models a table as nested objects: a table holds a tbody, the tbody holds rows (tr), and each row
 * holds cells (td). The table and each cell keep a style string shaped like an inline CSS
 * declaration. Each getStyle call parses that string afresh into a new HashMap, splitting entries
 * on ";" and each entry on ":", so keys and values keep any surrounding spaces. The string
 * constants name style keys, such as "color" or "width", that callers can look up in those maps.
 */
package cn.renleno.www.models.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClassTableData {
    /**
     * 字体大小
     */
    public static final String FONT_SIZE = "font-size";
    /**
     * 字体颜色
     */
    public static final String COLOR = "color";
    /**
     * 字体加粗
     */
    public static final String FONT_WEIGHT = "font-weight";
    /**
     * 字体样式
     */
    public static final String FONT_STYLE = "font-style";
    /**
     * 字体修饰
     */
    public static final String TEXT_DECORATION = "text-decoration";
    /**
     * 背景颜色
     */
    public static final String BACKGROUND_COLOR = "background-color";
    /**
     * 对齐方式
     */
    public static final String TEXT_ALIGN = "text-align";
    /**
     * 宽
     */
    public static final String WIDTH = "width";
    /**
     * 高
     */
    public static final String HEIGHT = "height";

    /**
     * <p>表格</p>
     */
    private ClassTableModel table;

    public ClassTableModel getTable() {
        return table;
    }

    public void setTable(ClassTableModel table) {
        this.table = table;
    }

    public static class ClassTableModel {
        /**
         * 间距
         */
        private int cellpadding;
        private String bordercolor;
        /**
         * 边粗
         */
        private int border;
        /**
         * 表格样式（非单元格样式）
         */
        private String style;
        private ClassTbodyModel tbody;

        public int getCellpadding() {
            return cellpadding;
        }

        public void setCellpadding(int cellpadding) {
            this.cellpadding = cellpadding;
        }

        public String getBordercolor() {
            return bordercolor;
        }

        public void setBordercolor(String bordercolor) {
            this.bordercolor = bordercolor;
        }

        public int getBorder() {
            return border;
        }

        public void setBorder(int border) {
            this.border = border;
        }

        /**
         * Builds a new map on every call, so edits to the returned map never reach the stored
         * string. For "color:red;width:10" it returns {color=red, width=10}. Only the text between
         * the first and second ":" is kept, so "a:b:c" gives a=b, and a repeated key keeps its
         * last value. A null style throws, and so does any entry without ":", such as the empty
         * middle entry in "a;;b:c". A single trailing ";" is fine because split drops trailing
         * empty parts.
         */
        public Map<String, String> getStyle() {
            Map<String, String> map = new HashMap<>();
            String[] kvs = style.split(";");
            for (String s : kvs) {
                String[] result = s.split(":");
                map.put(result[0], result[1]);
            }
            return map;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public ClassTbodyModel getTbody() {
            return tbody;
        }

        public void setTbody(ClassTbodyModel tbody) {
            this.tbody = tbody;
        }
    }

    public static class ClassTbodyModel {
        private ArrayList<ClassRowModel> tr;

        public ArrayList<ClassRowModel> getTr() {
            return tr;
        }

        public void setTr(ArrayList<ClassRowModel> tr) {
            this.tr = tr;
        }
    }

    public static class ClassRowModel {
        private ArrayList<ClassCellModel> td;

        public ArrayList<ClassCellModel> getTd() {
            return td;
        }

        public void setTd(ArrayList<ClassCellModel> td) {
            this.td = td;
        }
    }

    public static class ClassCellModel {
        private String name;
        /**
         * 单元格内容
         */
        private String content = " ";
        /**
         * 单元格样式
         */
        private String style;

        /**
         * Returns a single space for a cell whose content was never set, since the field starts
         * with that value rather than null.
         */
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Parses like the table's getStyle, but an entry that fails inside the try is skipped. For
         * example, "bold" has no ":", so "color:red;bold" gives {color=red}. The split on ";" sits
         * outside the try, so a null style still throws.
         */
        public Map<String, String> getStyle() {
            Map<String, String> map = new HashMap<>();
            String[] kvs = style.split(";");
            for (String s : kvs) {
                try {
                    String[] result = s.split(":");
                    map.put(result[0], result[1]);
                } catch (Exception ignored) {
                }
            }
            return map;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
