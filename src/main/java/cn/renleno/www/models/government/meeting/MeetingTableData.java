/*
 * Holds an HTML-like table description as nested bean classes, with style attributes kept as raw
 * CSS-style strings that are parsed into maps when read. Data flows top-down: MeetingTableData
 * holds one MeetingTableModel, whose tbody holds a list of MeetingRowModel, and each row holds a
 * list of MeetingCellModel cells. The string constants are CSS property names that can serve as
 * keys into the maps returned by getStyle.
 */
package cn.renleno.www.models.government.meeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MeetingTableData {

    /**
     * Keys are matched exactly against the text before each colon in a style string, so "color:
     * red" gives the key "color" with the value " red", and the second entry of "a:b; color:red"
     * gives the key " color", which these constants do not match.
     */
    public static final String BACKGROUND_COLOR = "background-color";
    public static final String TEXT_ALIGN = "text-align";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String COLOR = "color";
    public static final String TEXT_DECORATION = "text-decoration";
    public static final String FONT_WEIGHT = "font-weight";
    public static final String FONT_STYLE = "font-style";
    public static final String FONT_SIZE = "font-size";

    private MeetingTableModel table;

    public MeetingTableModel getTable() {
        return table;
    }

    public void setTable(MeetingTableModel table) {
        this.table = table;
    }

    public static class MeetingTableModel {

        private MeetingTbodyModel tbody;

        private String style;
        private int border;
        private int BackColor;

        public int getCellpadding() {
            return cellpadding;
        }

        public void setCellpadding(int cellpadding) {
            this.cellpadding = cellpadding;
        }

        private int cellpadding;

        public String getBordercolor() {
            return bordercolor;
        }

        public void setBordercolor(String bordercolor) {
            this.bordercolor = bordercolor;
        }

        private String bordercolor;

        public int getBorder() {
            return border;
        }

        public void setBorder(int border) {
            this.border = border;
        }

        /**
         * Parses the style string into a new map on each call, splitting entries on ';' and each
         * entry on ':' and keeping only the first two parts, so "width:100px;color:red" gives
         * {width=100px, color=red} and a repeated key keeps its last value. Style must be set and
         * every entry must contain a colon, because an entry such as "bold" or an empty style
         * leaves result with one element and result[1] throws ArrayIndexOutOfBoundsException. A
         * trailing ';' is harmless because String.split drops trailing empty strings.
         */
        public Map<String, String> getStyle() {
            Map<String, String> map = new HashMap<>();
            String[] kvs = style.split(";");
            for (String kv : kvs) {
                String[] result = kv.split(":");
                map.put(result[0], result[1]);
            }
            return map;
        }

        public int getBackColor() {
            return BackColor;
        }

        public void setBackColor(int backColor) {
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
         * Defaults to a single space, so a cell whose content was never set still returns non-null
         * text.
         */
        private String content = " ";
        private String style;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Parses style the same way as the table's getStyle, but an entry without a colon is
         * caught and skipped instead of failing. So "color:red;bold" gives {color=red}, and an
         * empty style gives an empty map. A null style still throws, because the first split sits
         * outside the try.
         */
        public Map<String, String> getStyle() {
            Map<String, String> map = new HashMap<>();
            String[] kvs = style.split(";");
            for (String kv : kvs) {
                try {
                    String[] result = kv.split(":");
                    map.put(result[0], result[1]);
                } catch (Exception e) {
                    // entries without a "key:value" pair are skipped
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

        private String name;
    }


}
