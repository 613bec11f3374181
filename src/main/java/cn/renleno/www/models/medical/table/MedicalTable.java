/*
 * Builds a MedicalTable from the HTML-like table markup stored under the content key of an
 * ElementData, and holds the table's layout and style values. newInstance creates a default
 * instance and passes its content string to parseTable. parseTable cuts out the first <table
 * ...>...</table> span, parses it as XML with the platform DOM parser, copies a few table
 * attributes into fields, then walks tbody, tr, td and span nodes into a Tbody of Tr rows of Td
 * cells. Style strings are split on ';' and ':' and handed to small helpers for widths, alignment
 * and font sizes. Any failure is logged and yields null, and getTd later finds cells by their row
 * and col attributes.
 */
package cn.renleno.www.models.medical.table;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.realtable.RealTableTdAttribute;
import cn.renleno.www.models.util.ModelsLogWriter;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * @brief 表格数据
 */
public class MedicalTable implements Serializable {

    /**
     * Public property keys; within this class only CONTENT_KEY is read, by newInstance, to fetch
     * the markup.
     */
    public final static String ID_KEY = "id";
    public final static String NO_KEY = "no";
    public final static String TYPE_KEY = "type";
    public final static String CONTENT_KEY = "content";
    public final static String WIDTH_KEY = "width";
    public final static String HEIGHT_KEY = "height";
    public final static String FORECOLOR_KEY = "forecolor";
    public final static String BACKCOLOR_KEY = "backcolor";
    public final static String BACKGROUNDCOLOR_KEY = "backgroundcolor";
    public final static String TRANSPARENT_KEY = "transparent";
    public final static String BACKIMG_KEY = "backimg";
    public final static String FONTSIZE_KEY = "fontsize";
    public final static String FONT_KEY = "fontsize";
    public final static String BOLD_KEY = "bold";
    public final static String ITALIC_KEY = "italic";
    public final static String WORDWRAP_KEY = "wordwrap";
    public final static String BORDERCOLOR_KEY = "bordercolor";
    public final static String BORDERSIZE_KEY = "bordersize";
    public final static String CANHIDE_KEY = "canhide";
    public final static String CELLPADDING_KEY = "cellpadding";
    public final static String CELLALIGN_KEY = "align";
    public final static String ROWS_KEY = "rows";
    public final static String COLS_KEY = "cols";
    /**
     * Tag, attribute and style names, each matched case-insensitively against the parsed markup;
     * the td and span style keys share the same 'style' literal.
     */
    private final String TABLE_KEY = "table";
    private final String TABLE_BORDERCOLOR_KEY = "bordercolor";
    private final String TABLE_STYLE_KEY = "style";
    private final String TABLE_BORDER_KEY = "border";
    private final String TABLE_CELLPADDING_KEY = "cellpadding";
    private final String TABLE_ALIGN_KEY = "align";
    private final String TABLE_BACKGROUNDCOLOR_KEY = "background-color";
    private final String SHOW_HEADER_IMG_KEY = "show-header-img";
    private final String TBODY_KEY = "tbody";
    private final String TABLE_TR_KEY = "tr";
    private final String TABLE_TD_KEY = "td";
    private final String TD_STYLE_KEY = "style";
    private final String TD_NAME_KEY = "name";
    private final String TD_TEXT_KEY = "text";
    private final String TD_ROW_KEY = "rows";
    private final String TD_COL_KEY = "cols";
    private final String TD_WIDTH_KEY = "width";
    private final String TD_TEXTALIGN_KEY = "text-align";
    private final String TD_FONTSIZE_KEY = "font-size";
    private final String TD_COLOR_KEY = "color";
    private final String TD_BACKGROUND_KEY = "background-color";
    private final String TD_CONTENT = "content";
    private final String SPAN_KEY = "span";
    private final String SPAN_STYLE_KEY = TD_STYLE_KEY;
    private final String TD_VERTICALALIGN_KEY = "vertical-align";
    private final String TD_BACKGROUNDCOLOR_KEY = TABLE_BACKGROUNDCOLOR_KEY;
    /**
     * Markers used to cut the table out of surrounding text; the prefix has no closing '>', so a
     * tag that carries attributes still matches.
     */
    private final String TABLE_PREFIX = "<table";
    private final String TABLE_SUBFIX = "</table>";
    private String id;
    // 位置索引，从1 开始
    private int no;
    private String type;

    /**
     * Of these fields parseTable changes only bordercolor, bordersize, showHeaderImg, rows, cols
     * and tbody; the rest keep their constructor defaults.
     */
    private String content;
    private int width;
    private int height;
    /**
     * Colors are ARGB ints as used by android.graphics.Color: the constructor makes forecolor
     * opaque black and leaves the others at 0, which is fully transparent.
     */
    private int forecolor;
    private int backcolor;
    private int backgroundcolor;
    private boolean transparent;
    private String backimg;

    /**
     * Text defaults for the table as a whole; each Td receives its own font size and colors from
     * its style.
     */
    private int fontsize;
    private String font;
    private boolean bold;
    private boolean italic;
    private boolean wordwrap;
    private int bordercolor;
    private int bordersize;
    /**
     * Stays true unless the table tag has a non-empty show-header-img attribute;
     * Boolean.parseBoolean then turns anything other than 'true', in any case, into false.
     */
    private boolean showHeaderImg;
    private int cellpadding;
    private int cellalign;
    /**
     * parseTable fills these from raw child-node counts of tbody and of the first tr, so text
     * nodes such as whitespace between tags count too.
     */
    private int rows;
    private int cols;

    private boolean canhide;

    /**
     * Null until parseTable finds a tbody; getTd returns null while it is unset.
     */
    private Tbody tbody;
    /**
     * Starts as an empty list, and parseTable never adds to it.
     */
    private List<RealTableTdAttribute> tdArrtributes;

    /**
     * Sets the defaults that stand whenever the markup omits a value: 200 by 200, font size 18, no
     * border, word wrap on and an empty attribute list.
     */
    public MedicalTable() {
        id = "";
        no = 1;
        type = "";
        content = "";

        width = 200;
        height = 200;
        forecolor = 0xff000000;
        backcolor = 0;
        backgroundcolor = 0;
        transparent = false;
        backimg = "";
        fontsize = 18;
        font = "宋体";
        bold = false;
        italic = false;
        wordwrap = true;
        bordercolor = 0;
        bordersize = 0;
        showHeaderImg = true;
        cellpadding = 2;
        cellalign = 1;

        rows = 0;
        cols = 0;
        canhide = true;

        tdArrtributes = new ArrayList<>();

    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * Scans every row and cell in order and returns the first Td whose row and col equal the
     * arguments, skipping null rows, lists and cells. It returns null when tbody is unset or
     * nothing matches. The values compared come from each td's rows and cols attributes, not from
     * the cell's position in the markup.
     */
    public Td getTd(int row, int col) {
        Td td = null;

        if (tbody != null) {
            List<Tr> trs = tbody.getTrs();
            if (trs != null) {
                for (Tr tr : trs) {
                    if (tr != null) {
                        List<Td> tds = tr.getTds();
                        if (tds != null) {
                            for (Td item : tds) {
                                if (item != null) {
                                    if (item.getCol() == col && item.getRow() == row) {
                                        td = item;
                                        return td;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        return td;
    }

    public Tbody getTbody() {
        return tbody;
    }

    public void setTbody(Tbody tbody) {
        this.tbody = tbody;
    }

    public List<RealTableTdAttribute> getTdArrtributes() {
        return tdArrtributes;
    }

    public void setTdArrtributes(List<RealTableTdAttribute> tdArrtributes) {
        this.tdArrtributes = tdArrtributes;
    }

    public int getBordercolor() {
        return bordercolor;
    }

    public int getBordersize() {
        return bordersize;
    }

    public boolean isShowHeaderImg() {
        return showHeaderImg;
    }

    /**
     * Returns null for a null elementData, for empty or table-less content, for a wrong root
     * element or a missing tbody, and when parsing throws. Exceptions are logged here instead of
     * being passed on, so a caller only needs a null check.
     */
    public static MedicalTable newInstance(ElementData elementData) {
        MedicalTable result = null;
        if (elementData != null) {
            MedicalTable table = new MedicalTable();
            try {
                // parseTable fills and returns the same instance it is given, or null.
                result = table.parseTable(elementData.get(MedicalTable.CONTENT_KEY), table);
            } catch (Exception e) {
                ModelsLogWriter.getLogWriter().log(e);
            }
        }
        return result;
    }

    /**
     * Works on the table argument rather than on this. Each early return hands back null, and any
     * exception from the XML parser or from a non-numeric rows or cols attribute is rethrown to
     * newInstance.
     */
    private MedicalTable parseTable(String tableStr, MedicalTable table) throws Exception {
        if (TextUtils.isEmpty(tableStr)) {
            return null;
        } else {
            Node node = null;
            try {
                // Line-break tags are dropped first; what remains must be well-formed XML, or
                // builder.parse throws.
                tableStr = tableStr.replace("<br />", "");
                // The tag search runs on a lowercased copy so that <TABLE> also matches, while the
                // substring keeps the original text. Only the first '<table' and the first
                // '</table>' are used, so 'x<table>..</table>y' becomes '<table>..</table>'.
                String lowerStr = tableStr.toLowerCase();
                int first = lowerStr.indexOf(TABLE_PREFIX);
                int last = lowerStr.indexOf(TABLE_SUBFIX);
                // The content is rejected when either marker is absent or '</table>' comes before
                // '<table'.
                if (first != -1 && last != -1 && first <= last) {
                    tableStr = tableStr.substring(first, last + TABLE_SUBFIX.length());
                    DocumentBuilderFactory factory = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    // The DOM parser keeps whitespace text nodes, which matters for the row and
                    // column counts below.
                    InputSource is = new InputSource(new StringReader(tableStr));
                    Document dom = builder.parse(is);
                    node = dom.getDocumentElement();

                    if (!TABLE_KEY.equalsIgnoreCase(node.getNodeName())) {
                        return null;
                    } else {

                        NamedNodeMap tableNodeatMap = node.getAttributes();

                        // Only bordercolor, border and show-header-img change fields here; a
                        // bordercolor that Color.parseColor rejects leaves the previous value.
                        for (int i = 0; i < tableNodeatMap.getLength(); i++) {
                            Node tableAttr = tableNodeatMap.item(i);
                            if (TABLE_BORDERCOLOR_KEY.equalsIgnoreCase(tableAttr
                                    .getNodeName())) {
                                String color = tableAttr.getNodeValue();
                                try {
                                    // Color.parseColor accepts '#RRGGBB', '#AARRGGBB' and the
                                    // color names it knows, and throws IllegalArgumentException
                                    // for anything else.
                                    int colorValue = Color.parseColor(color);
                                    table.bordercolor = colorValue;
                                } catch (Exception e) {

                                }

                            } else if (TABLE_BORDER_KEY.equalsIgnoreCase(tableAttr
                                    .getNodeName())) {
                                String border_size = tableAttr.getNodeValue();
                                try {
                                    // Integer.parseInt rejects values such as '1px', so bordersize
                                    // then stays at 0.
                                    table.bordersize = Integer.parseInt(border_size);
                                } catch (Exception e) {


                                }

                            } else if (TABLE_CELLPADDING_KEY.equalsIgnoreCase(tableAttr
                                    .getNodeName())) {
                                String border_cellpadding = tableAttr.getNodeValue();

                            } else if (TABLE_ALIGN_KEY.equalsIgnoreCase(tableAttr
                                    .getNodeName())) {
                                String border_align = tableAttr.getNodeValue();

                            } else if (SHOW_HEADER_IMG_KEY
                                    .equalsIgnoreCase(tableAttr.getNodeName())) {
                                String show_header_img = tableAttr.getNodeValue();
                                if (!TextUtils.isEmpty(show_header_img)) {
                                    table.showHeaderImg = Boolean.parseBoolean(show_header_img);
                                }

                            } else if (TABLE_STYLE_KEY.equalsIgnoreCase(tableAttr
                                    .getNodeName())) {
                                String style = tableAttr.getNodeValue();
                                if (!TextUtils.isEmpty(style)) {
                                    String[] s = style.split(";");
                                    for (int j = 0; j < s.length; ++j) {
                                        if (TextUtils.isEmpty(s[j])) {
                                            continue;
                                        }
                                        String[] kv = s[j].split(":");
                                        if (kv.length == 2) {
                                            if (kv[0].equalsIgnoreCase(TABLE_BACKGROUNDCOLOR_KEY)) {

                                            } else if (kv[0].equalsIgnoreCase(SHOW_HEADER_IMG_KEY)) {

                                            }
                                        }

                                    }
                                }

                            }
                        }

                        // The first element child of table must be tbody. Leading text or comment
                        // nodes are stepped over, and finding no element, or a different one, ends
                        // parsing with null.
                        node = node.getFirstChild();
                        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
                            node = node.getNextSibling();
                        }
                        if (node == null) {
                            return null;
                        }

                        if (!TBODY_KEY.equalsIgnoreCase(node.getNodeName())) {
                            return null;
                        } else {
                            Tbody tbody = new Tbody();
                            NodeList trnodelist = node.getChildNodes();
                            // Counts all child nodes, not only tr elements, so
                            // '<tbody>\n<tr>..</tr>\n</tbody>' gives 3.
                            table.setRows(trnodelist.getLength());

                            List<Tr> trL = new ArrayList<>();
                            for (int i = 0; i < trnodelist.getLength(); ++i) {
                                Node tmpNode = trnodelist.item(i);

                                // Non-tr children are skipped but still advance i, so the column
                                // count and the width balancing below run only when a tr is the
                                // very first child node.
                                if (TABLE_TR_KEY.equalsIgnoreCase(tmpNode.getNodeName())) {
                                    Tr tr = new Tr();
                                    NodeList tdnodlist = tmpNode.getChildNodes();
                                    if (i == 0) {
                                        // Like rows, this counts every child node of the first tr,
                                        // text nodes included.
                                        table.setCols(tdnodlist.getLength());
                                    }
                                    List<Td> tds = new ArrayList<>();


                                    for (int j = 0; j < tdnodlist.getLength(); ++j) {
                                        Node tdnodeitem = tdnodlist.item(j);
                                        if (TABLE_TD_KEY.equalsIgnoreCase(tdnodeitem.getNodeName())) {
                                            Td td = new Td();
                                            // Width 0 marks a cell whose style gives no width, and
                                            // it stays 0 unless a width declaration replaces it.
                                            td.setWidth(0);

                                            NamedNodeMap tdNodeatMap = tdnodeitem.getAttributes();
                                            for (int k = 0; k < tdNodeatMap.getLength(); ++k) {
                                                Node tdattr = tdNodeatMap.item(k);

                                                // A non-numeric cols or rows value throws
                                                // NumberFormatException, which aborts the whole
                                                // parse.
                                                if (TD_STYLE_KEY.equalsIgnoreCase(tdattr.getNodeName())) {
                                                    String style = tdattr.getNodeValue();
                                                    if (TextUtils.isEmpty(style)) {
                                                        continue;
                                                    } else {
                                                        // Declarations are split on ';' and then on ':'.
                                                        // Empty pieces, and pieces that don't split into
                                                        // exactly two parts (such as a value with its own
                                                        // colon), are skipped. Names are trimmed before
                                                        // matching.
                                                        String[] s = style.split(";");

                                                        for (int c = 0; c < s.length; ++c) {
                                                            if (TextUtils.isEmpty(s[c])) {
                                                                continue;
                                                            }

                                                            String[] kv = s[c].split(":");
                                                            if (kv.length == 2) {
                                                                if (kv[0].trim().equalsIgnoreCase(TD_BACKGROUND_KEY)) {
                                                                    try {
                                                                        // An unparsable background falls back to
                                                                        // Color.TRANSPARENT and an unparsable text color to
                                                                        // Color.WHITE, so a bad value still overwrites an
                                                                        // earlier good one.
                                                                        int colorValue = Color.parseColor(kv[1].trim());
                                                                        td.setBackground_color(colorValue);
                                                                    } catch (Exception e) {
                                                                        td.setBackground_color(Color.TRANSPARENT);
                                                                    }

                                                                } else if (kv[0].trim().equalsIgnoreCase(TD_COLOR_KEY)) {
                                                                    try {
                                                                        int colorValue = Color.parseColor(kv[1].trim());
                                                                        td.setColor(colorValue);
                                                                    } catch (Exception e) {
                                                                        td.setColor(Color.WHITE);
                                                                    }

                                                                } else if (kv[0].trim().equalsIgnoreCase(TD_TEXTALIGN_KEY)) {

                                                                    td.setText_align(parseHAlign(kv[1]));

                                                                } else if (kv[0].trim().equalsIgnoreCase(TD_WIDTH_KEY)) {
                                                                    // Width becomes a fraction of the row, with the
                                                                    // row's child-node count giving the fallback share:
                                                                    // 'width:25%' gives 0.25, and 'width:80px' with five
                                                                    // child nodes gives 0.2.
                                                                    td.setWidth(parseTDWidth(kv[1], tdnodlist.getLength()));
                                                                } else if (kv[0].trim().equalsIgnoreCase(TD_FONTSIZE_KEY)) {
                                                                    // 'font-size:14px' gives 14; a value that isn't an
                                                                    // integer once 'px' is removed sets 0.
                                                                    td.setFont_size(parseFontsize(kv[1]));
                                                                }
                                                            }
                                                        }
                                                    }

                                                } else if (TD_NAME_KEY.equalsIgnoreCase(tdattr.getNodeName())) {
                                                    // Names stay lowercased: getText and initWidth match them against lowercase keys.
                                                    String name = tdattr.getNodeValue().toLowerCase();
                                                    td.setName(name);
                                                } else if (TD_COL_KEY.equalsIgnoreCase(tdattr.getNodeName())) {
                                                    // The rows and cols attributes give the position
                                                    // that getTd matches on.
                                                    int col = Integer.parseInt(tdattr.getNodeValue());
                                                    td.setCol(col);
                                                } else if (TD_ROW_KEY.equalsIgnoreCase(tdattr.getNodeName())) {
                                                    int row = Integer.parseInt(tdattr.getNodeValue());
                                                    td.setRow(row);
                                                } else if (TD_TEXT_KEY.equalsIgnoreCase(tdattr.getNodeName())) {
                                                    String text = tdattr.getNodeValue();
                                                    td.setText(text);
                                                }
                                            }

                                            // Span styles are read after the td's own style, so a
                                            // span font-size replaces the td's, and with several
                                            // spans the last one with digits wins.
                                            NodeList tdlist = tdnodeitem.getChildNodes();

                                            for (int t = 0; t < tdlist.getLength(); ++t) {
                                                Node tspan = tdlist.item(t);

                                                if (SPAN_KEY.equalsIgnoreCase(tspan.getNodeName())) {

                                                    NamedNodeMap tspanNodeatMap = tspan.getAttributes();
                                                    for (int x = 0; x < tspanNodeatMap.getLength(); ++x) {
                                                        Node tdattr = tspanNodeatMap.item(x);
                                                        if (SPAN_STYLE_KEY.equalsIgnoreCase(tdattr.getNodeName())) {
                                                            String style = tdattr.getNodeValue();
                                                            if (TextUtils.isEmpty(style)) {
                                                                continue;
                                                            } else {
                                                                String[] s = style.split(";");
                                                                for (int c = 0; c < s.length; ++c) {
                                                                    if (TextUtils.isEmpty(s[c])) {
                                                                        continue;
                                                                    }
                                                                    String[] kv = s[c].split(":");
                                                                    if (kv.length == 2) {
                                                                        if (kv[0].equalsIgnoreCase(TD_FONTSIZE_KEY)) {
                                                                            try {

                                                                                // dealStr keeps only the digits, so '14px' gives 14
                                                                                // and '1.5em' gives 15. A value with no digits
                                                                                // leaves the size unchanged, because parseInt of an
                                                                                // empty string throws.
                                                                                td.setFont_size(Integer.parseInt(dealStr(kv[1].trim())));
                                                                            } catch (Exception e) {

                                                                            }

                                                                        }
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            tds.add(td);
                                            // 首行取齐后，把未设置百分比宽度的列平分剩余宽度
                                            if (i == 0 && tds.size() == tdnodlist.getLength()) {
                                                // Runs once, when the last cell of the first row is
                                                // added, and only if every child of that tr is a td.
                                                // Widths of at most 1, including the 0 default, are
                                                // summed; each cell wider than 1 then gets an equal
                                                // share of 1.0 minus that sum, or of 0.1 if the sum
                                                // exceeds 1. Example: widths 0.3, 0.2 and 2.0 sum to
                                                // 0.5, so the third cell becomes 0.5. Later rows
                                                // keep the widths parsed from their own styles.
                                                List<Integer> notsetIndexs = new ArrayList<>();

                                                float setW = 0;
                                                int setCount = 0;
                                                for (int t = 0; t < tds.size(); ++t) {
                                                    if (tds.get(t).getWidth() <= 1) {
                                                        setW += tds.get(t).getWidth();
                                                        ++setCount;
                                                    } else {
                                                        notsetIndexs.add(t);
                                                    }
                                                }

                                                if (setCount < tdnodlist.getLength()) {
                                                    float otherW = 1.0f - setW < 0 ? 0.1f : 1.0f - setW;
                                                    float everyWidth = otherW / (tdnodlist.getLength() - setCount);

                                                    for (int g : notsetIndexs) {
                                                        tds.get(g).setWidth(everyWidth);
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    // Each tr element yields one Tr even when it has no td
                                    // children.
                                    tr.setTds(tds);
                                    trL.add(tr);
                                }
                                // tbody is attached only after all rows are built; if something
                                // throws midway, newInstance returns null anyway.
                                tbody.setTrs(trL);
                                table.setTbody(tbody);
                            }
                        }

                    }
                } else {
                    return null;
                }

            } catch (Exception e) {
                throw e;
            }
        }

        // Reached only after a full parse; this is the same object that was passed in.
        return table;
    }

    /**
     * Returns a fraction of the row width: 1/tds by default, or the percentage divided by 100 when
     * the value contains '%'. For example, '30%' gives 0.3, '30px' with 3 cells gives about 0.333,
     * 'abc%' keeps 1/tds, and tds of 0 returns 1.0.
     */
    private float parseTDWidth(String w, int tds) {
        float result = 1.0f;
        if (tds > 0) {
            result = 1.0f / tds;
            if (w.contains("%")) {
                String t = w.replace("%", "");
                try {
                    float tmp = Float.parseFloat(t);
                    result = tmp / 100.0f;
                } catch (NumberFormatException e) {

                }
            }
        }

        return result;
    }

    /**
     * Maps a CSS text-align word to a Gravity constant, ignoring case; anything other than right
     * or left, such as justify, gives Gravity.CENTER.
     */
    private int parseHAlign(String align) {
        int result = Gravity.CENTER;
        if (align.equalsIgnoreCase("right")) {
            result = Gravity.RIGHT;
        } else if (align.equalsIgnoreCase("left")) {
            result = Gravity.LEFT;
        } else if (align.equalsIgnoreCase("center")) {
            result = Gravity.CENTER;
        }

        return result;
    }

    /**
     * Maps a CSS vertical-align word to a Gravity constant, ignoring case; baseline is treated
     * like bottom, and unknown words give Gravity.CENTER_VERTICAL.
     */
    private int parseVAlign(String align) {
        int result = Gravity.CENTER_VERTICAL;
        if (align.equalsIgnoreCase("top")) {
            result = Gravity.TOP;
        } else if (align.equalsIgnoreCase("bottom")) {
            result = Gravity.BOTTOM;
        } else if (align.equalsIgnoreCase("baseline")) {
            result = Gravity.BOTTOM;
        } else if (align.equalsIgnoreCase("middle")) {
            result = Gravity.CENTER_VERTICAL;
        }

        return result;
    }


    /**
     * Keeps only the ASCII digits of str, in order, dropping signs, decimal points and units, so
     * '-1.5em' gives '15'; a string without digits gives an empty string.
     */
    private String dealStr(String str) {
        String digits = "";
        if (str.length() > 0) {
            for (int i = 0; i < str.length(); ++i) {
                String character = "" + str.charAt(i);
                if (character.matches("[0-9]")) {
                    digits += character;
                }
            }
        }

        return digits;
    }

    /**
     * Removes every 'px' and the surrounding spaces, then parses an integer; null, empty or
     * non-integer input such as '1.2em' gives 0, which the caller stores as the size.
     */
    private int parseFontsize(String fontsize) {
        int textsize = 0;
        if (!TextUtils.isEmpty(fontsize)) {
            String size = fontsize.trim().replace("px", "").trim();
            try {
                textsize = Integer.parseInt(size);
            } catch (Exception e) {

            }
        }

        return textsize;
    }

}
