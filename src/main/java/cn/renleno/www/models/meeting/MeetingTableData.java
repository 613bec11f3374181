/*
 * Models an HTML-like table as nested objects. The table holds a tbody, the tbody holds a list of
 * tr rows, and each row holds a list of td cells. The table and each cell keep their style as one
 * raw CSS-like string, and getStyle turns it into a new map on every call. The constants at the
 * end are property names to look up in those maps. Lookups match keys exactly, so entries written
 * with spaces produce keys that these constants miss.
 */
package cn.renleno.www.models.meeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MeetingTableData {

    private MeetingTableModel table;

    public MeetingTableModel getTable() {
        return table;
    }

    public void setTable(MeetingTableModel table) {
        this.table = table;
    }

    public static class MeetingTableModel {

        private int border;
        private String bordercolor;
        private int cellpadding;
        private String style;
        private MeetingTbodyModel tbody;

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
         * Splits the style on ";" into entries, then splits each entry on ":" into key and value.
         * For example, "border:1px;color:red" gives {border=1px, color=red}. A trailing ";" adds
         * no entry, and text after a second colon is dropped. Keys and values are not trimmed.
         * Style must be non-null. Every entry must contain a colon, or result[1] throws
         * ArrayIndexOutOfBoundsException.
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

        public MeetingTbodyModel getTbody() {
            return tbody;
        }

        public void setTbody(MeetingTbodyModel tbody) {
            this.tbody = tbody;
        }

    }

    public static class MeetingTbodyModel {
        private ArrayList<MeetingRowModel> tr;

        public ArrayList<MeetingRowModel> getTr() {
            return tr;
        }

        public void setTr(ArrayList<MeetingRowModel> tr) {
            this.tr = tr;
        }
    }

    public static class MeetingRowModel {
        private ArrayList<MeetingCellModel> td;

        public ArrayList<MeetingCellModel> getTd() {
            return td;
        }

        public void setTd(ArrayList<MeetingCellModel> td) {
            this.td = td;
        }
    }

    public static class MeetingCellModel {

        /**
         * 单元格名称
         */
        private String name;
        /**
         * 单元格样式
         */
        private String style;
        /**
         * 单元格内容
         */
        private String content = " ";

        /**
         * Returns a single space until setContent is called.
         */
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }


        /**
         * Parses the style the same way as the table's getStyle, but skips any entry whose split
         * fails. For example, "color:red;bold" gives {color=red}. A null style still throws,
         * because the outer split is outside the try.
         */
        public Map<String, String> getStyle() {
            Map<String, String> map = new HashMap<>();
            String[] kvs = style.split(";");
            for (String s : kvs) {
                try {
                    String[] result = s.split(":");
                    map.put(result[0], result[1]);
                } catch (Exception e) {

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

    /**
     * Keys for the maps from getStyle; a lookup returns null when the style string lacks that
     * property.
     */
    public static final String BACKGROUND_COLOR = "background-color";
    public static final String TEXT_ALIGN = "text-align";
    public static final String TEXT_DECORATION = "text-decoration";
    public static final String FONT_STYLE = "font-style";
    public static final String WIDTH = "width";
    public static final String FONT_WEIGHT = "font-weight";
    public static final String COLOR = "color";
    public static final String FONT_SIZE = "font-size";
    public static final String HEIGHT = "height";
}
