/*
 * Builds one table widget's settings from an ElementData record. newInstance copies the plain
 * values, such as size, colours, font and flags, then has parseTable read the HTML table found in
 * the content text. parseTable reads table-level border, padding, alignment and background into
 * the same object and returns one RealTableTdAttribute per cell, in row-major order.
 * getTdArrtribute reads that flat list back by row and column, using the rows and cols counts that
 * parseTable stores. Parsing is all-or-nothing only at the start: fields set before a failing step
 * keep their new values, and later ones keep their defaults.
 */
package cn.renleno.www.models.realtable;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.util.ModelsLogWriter;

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
 * <p><b>动态表格的属性</b>
 *
 */
public class RealTableViewAttribute {

    /**
     * Keys looked up in ElementData by newInstance. Values stay lower case because the lookup text
     * is passed as is.
     */
    public static final String ID_KEY = "id";
    public static final String NO_KEY = "no";
    public static final String TYPE_KEY = "type";
    public static final String CONTENT_KEY = "content";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String FORECOLOR_KEY = "forecolor";
    public static final String BACKCOLOR_KEY = "backcolor";
    public static final String BACKGROUNDCOLOR_KEY = "backgroundcolor";
    public static final String TRANSPARENT_KEY = "transparent";
    public static final String BORDERCOLOR_KEY = "bordercolor";
    public static final String BORDERSIZE_KEY = "bordersize";
    public static final String BACKIMG_KEY = "backimg";
    public static final String FONT_KEY = "fontsize";
    public static final String FONTSIZE_KEY = "fontsize";
    public static final String WORDWRAP_KEY = "wordwrap";
    public static final String BOLD_KEY = "bold";
    public static final String ITALIC_KEY = "italic";
    public static final String CELLPADDING_KEY = "cellpadding";
    public static final String CELLALIGN_KEY = "align";
    public static final String ROWS_KEY = "rows";
    public static final String COLS_KEY = "cols";
    public static final String CANHIDE_KEY = "canhide";

    public List<RealTableTdAttribute> getTdArrtributes() {
        return tdArrtributes;
    }

    /**
     * parseTable may return null, so after newInstance this list can be null rather than empty.
     */
    public void setTdArrtributes(List<RealTableTdAttribute> tdArrtributes) {
        this.tdArrtributes = tdArrtributes;
    }

    /**
     * 获取单元格的属性
     *
     * @param row 行号
     * @param col 列号
     */
    public RealTableTdAttribute getTdArrtribute(int row, int col) {
        // Stays null when the position is outside the stored rows and cols, or when the list
        // cannot supply that index.
        RealTableTdAttribute tdAttribute = null;
        if (row < this.getRows()
                && col < this.getCols()) {
            // Cells are stored row by row. With 3 columns, row 1 column 2 is index 3 * 1 + 2 = 5.
            int n = this.getCols() * row + col;
            // A null list or an index past the list's end throws here, and the catch turns that
            // into a null result.
            try {
                tdAttribute = tdArrtributes.get(n);
            } catch (Exception e) {
            }
        }
        return tdAttribute;
    }

    /**
     * Defaults below are what a field keeps when newInstance or parseTable stops before reaching
     * its setter.
     */
    private String id = "";
    private int no = 1;
    private String type = "";
    private String content = "";
    private int width = 200;
    private int height = 200;
    /**
     * Colours are packed ARGB ints as used by android.graphics.Color.
     */
    private int forecolor = Color.BLACK;
    private int backcolor = 0;
    private int backgroundcolor = 0;
    private boolean transparent = false;
    private String backimg = "";
    private int fontsize = 18;
    private String font = "宋体";
    private boolean bold = false;
    private boolean italic = false;
    private boolean wordwrap = true;
    private int bordercolor = Color.GRAY;
    private int bordersize = 2;
    private int cellpadding = 2;
    /**
     * 1 matches Gravity.CENTER_HORIZONTAL, the value parseHAlign returns for unrecognized text.
     */
    private int cellalign = 1;
    /**
     * Both stay 0 until parseTable reads a tbody. While either is 0, getTdArrtribute returns null
     * for every position.
     */
    private int rows = 0;
    private int cols = 0;
    private boolean canhide = true;// 是否可隐藏
    /**
     * Flat row-major cell list. parseTable fills it, and newInstance replaces it wholesale.
     */
    private List<RealTableTdAttribute> tdArrtributes = new ArrayList<RealTableTdAttribute>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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

    public int getBackgroundcolor() {
        return backgroundcolor;
    }

    public void setBackgroundcolor(int backgroundcolor) {
        this.backgroundcolor = backgroundcolor;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public int getBordercolor() {
        return bordercolor;
    }

    public void setBordercolor(int backcolor) {
        this.bordercolor = backcolor;
    }

    public int getBordersize() {
        return bordersize;
    }

    public void setBordersize(int bordersize) {
        this.bordersize = bordersize;
    }

    public String getBackimg() {
        return backimg;
    }

    public void setBackimg(String backimg) {
        this.backimg = backimg;
    }

    public int getFontsize() {
        return fontsize;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public boolean isWordwrap() {
        return wordwrap;
    }

    public void setWordwrap(boolean wordwrap) {
        this.wordwrap = wordwrap;
    }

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

    public int getCellpadding() {
        return cellpadding;
    }

    public void setCellpadding(int cellpadding) {
        this.cellpadding = cellpadding;
    }

    public int getCellalign() {
        return cellalign;
    }

    public void setCellalign(int cellalign) {
        this.cellalign = cellalign;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public boolean isCanhide() {
        return canhide;
    }

    public void setCanhide(boolean enablehide) {
        this.canhide = enablehide;
    }

    /**
     * Returns null only for null input. Otherwise it always returns an object, even when a value
     * is missing or malformed.
     */
    public static RealTableViewAttribute newInstance(ElementData elmData) {
        if (elmData != null) {
            String id = elmData.get(ID_KEY);
            String no = elmData.get(NO_KEY);
            String type = elmData.get(TYPE_KEY);
            String content = elmData.get(CONTENT_KEY);
            String widht = elmData.get(WIDTH_KEY);
            String height = elmData.get(HEIGHT_KEY);
            String forecolor = elmData.get(FORECOLOR_KEY);
            String backcolor = elmData.get(BACKCOLOR_KEY);
            String backimg = elmData.get(BACKIMG_KEY);
            String transparent = elmData.get(TRANSPARENT_KEY);
            String fontsize = elmData.get(FONTSIZE_KEY);
            String font = elmData.get(FONTSIZE_KEY);
            String bold = elmData.get(BOLD_KEY);
            String italic = elmData.get(ITALIC_KEY);
            String wordwrap = elmData.get(WORDWRAP_KEY);
            String canhide = elmData.get(CANHIDE_KEY);
            RealTableViewAttribute attr = new RealTableViewAttribute();
            // Setters run in order and one catch covers them all. The first value that fails to
            // parse stops the rest, and those fields keep their defaults. For example, a missing
            // no makes Float.parseFloat throw, so only id is set.
            try {
                attr.setId(id);
                // Numbers are parsed as floats and truncated, so "120.7" becomes 120.
                attr.setNo((int) Float.parseFloat(no));
                attr.setType(type);
                attr.setContent(content);
                attr.setWidth((int) Float.parseFloat(widht));
                attr.setHeight((int) Float.parseFloat(height));
                // The colour value is a decimal RGB number. Adding Color.BLACK (0xFF000000) sets
                // full alpha, so 16711680 (0xFF0000) becomes opaque red 0xFFFF0000.
                attr.setForecolor(Integer.parseInt(forecolor)
                        + Color.BLACK);
                attr.setBackcolor(Integer.parseInt(backcolor)
                        + Color.BLACK);
                attr.setBackimg(backimg);
                // Boolean.parseBoolean gives true only for "true" in any case. An absent value
                // therefore gives false, even for canhide, whose default is true.
                attr.setTransparent(Boolean.parseBoolean(transparent));
                attr.setFontsize(Integer.parseInt(fontsize));
                attr.setFont(font);
                attr.setBold(Boolean.parseBoolean(bold));
                attr.setItalic(Boolean.parseBoolean(italic));
                attr.setWordwrap(Boolean.parseBoolean(wordwrap));
                attr.setCanhide(Boolean.parseBoolean(canhide));
                // Runs last, so the table is read only if every earlier value parsed. When
                // parseTable throws, the catch leaves the list at its initial empty value. When it
                // returns null, the list becomes null.
                attr.setTdArrtributes(attr.parseTable(attr));
            } catch (Exception e) {
            }
            return attr;
        } else {
            return null;
        }
    }

    /**
     * Tag, attribute and style names that parseTable matches, ignoring case, against the DOM.
     */
    private final String TABLE_KEY = "table";
    private final String TABLE_BORDERCOLOR_KEY = "bordercolor";
    private final String TABLE_STYLE_KEY = "style";
    private final String TABLE_BORDER_KEY = "border";
    private final String TABLE_CELLPADDING_KEY = "cellpadding";
    private final String TABLE_ALIGN_KEY = "align";
    private final String TABLE_BACKGROUNDCOLOR_KEY = "background-color";
    private final String TBODY_KEY = "tbody";

    private final String TABLE_TR_KEY = "tr";
    private final String TABLE_TD_KEY = "td";
    private final String TD_STYLE_KEY = "style";

    private final String SPAN_KEY = "span";
    private final String SPAN_STYLE_KEY = "style";
    private final String TD_FONTSIZE_KEY = "font-size";
    private final String TD_TEXTALIGN_KEY = "text-align";
    private final String TD_VERTICALALIGN_KEY = "vertical-align";
    private final String TD_BACKGROUNDCOLOR_KEY = "background-color";
    private final String TD_WIDTH_KEY = "width";

    /**
     * Delimiters used to cut the first table element out of the surrounding content text.
     */
    private final String TABLE_PREFIX = "<table";
    private final String TABLE_SUBFIX = "</table>";

    /**
     * <p>解析protocol表格的属性</p>
     */
    private List<RealTableTdAttribute> parseTable(RealTableViewAttribute attr) throws Exception {

        List<RealTableTdAttribute> tdAttrArray = new ArrayList<RealTableTdAttribute>();

        try {

            // Line breaks are dropped, and the whole text is lower-cased before parsing. Style
            // values such as colour names therefore reach Color.parseColor in lower case.
            String protocolXML = attr.getContent()
                    .replace("<br />", "")
                    .toLowerCase();
            int index_1 = protocolXML.indexOf(TABLE_PREFIX);
            int index_2 = protocolXML.indexOf(TABLE_SUBFIX);
            // The text from the first "<table" through the first "</table>" is kept. If either
            // marker is absent, or the closing one comes first, there is no table, and the method
            // returns null.
            if (index_1 != -1 && index_2 != -1 && index_1 <= index_2) {
                protocolXML = protocolXML.substring(index_1,
                        index_2 + TABLE_SUBFIX.length());
            } else {
                return null;
            }
            // Uses a default JAXP parser, so the cut-out text must be well-formed XML. A parse
            // error is thrown out to newInstance.
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // 不加载外部实体
            docBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

            InputSource inputSource = new InputSource(new StringReader(
                    protocolXML));
            Document doc = docBuilder.parse(inputSource);
            Node node = doc.getDocumentElement();
            // Only a root element named table is accepted.
            if (!TABLE_KEY.equalsIgnoreCase(node.getNodeName())) {
                return null;
            }
            // 表格标签的属性
            NamedNodeMap attrsMap = node.getAttributes();
            // Each table attribute updates the owning object directly. These changes persist even
            // if a later step returns null or throws.
            for (int i = 0; i < attrsMap.getLength(); i++) {
                Node item = attrsMap.item(i);
                if (TABLE_BORDERCOLOR_KEY.equalsIgnoreCase(item.getNodeName())) {
                    String bordercolor = item.getNodeValue();
                    if (!TextUtils.isEmpty(bordercolor)) {
                        attr.setBordercolor(Color.parseColor(bordercolor));
                    }
                } else if (TABLE_BORDER_KEY.equalsIgnoreCase(item.getNodeName())) {
                    String border = item.getNodeValue();
                    if (!TextUtils.isEmpty(border)) {
                        // border must be a whole number. A value like "1px" throws
                        // NumberFormatException out of the method.
                        attr.setBordersize(Integer.parseInt(border));
                    }
                } else if (TABLE_CELLPADDING_KEY.equalsIgnoreCase(item
                        .getNodeName())) {
                    String cellpadding = item.getNodeValue();
                    if (!TextUtils.isEmpty(cellpadding)) {
                        attr.setCellpadding(Integer.parseInt(cellpadding));
                    }
                } else if (TABLE_ALIGN_KEY.equalsIgnoreCase(item.getNodeName())) {
                    String align = item.getNodeValue();
                    if (!TextUtils.isEmpty(align)) {
                        // Table align is stored as a Gravity constant in cellalign.
                        attr.setCellalign(parseHAlign(align));
                    }
                } else if (TABLE_STYLE_KEY.equalsIgnoreCase(item.getNodeName())) {
                    String style = item.getNodeValue();
                    if (!TextUtils.isEmpty(style)) {
                        String[] array1 = style.split(";");
                        for (int i1 = 0; i1 < array1.length; i1++) {
                            if (!TextUtils.isEmpty(array1[i1])) {
                                // Only "name:value" pairs that split into exactly two parts are
                                // used. Spaces around the name and the value are trimmed, so
                                // "background-color: #fff" passes "#fff" to Color.parseColor.
                                String[] array2 = array1[i1].trim().split("\\s*:\\s*");
                                if (array2.length == 2) {
                                    if (array2[0]
                                            .equalsIgnoreCase(TABLE_BACKGROUNDCOLOR_KEY)) {
                                        attr.setBackgroundcolor(Color
                                                .parseColor(array2[1]));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The first element child of table must be tbody. A text node before it, such as a
            // line break, is skipped.
            node = node.getFirstChild();
            while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
                node = node.getNextSibling();
            }
            if (node == null) {
                return null;
            }
            // Anything other than tbody as the first element child yields null.
            if (TBODY_KEY.equalsIgnoreCase(node.getNodeName())) {
                NodeList trnodelist = node.getChildNodes();
                // 行数
                attr.setRows(trnodelist.getLength());
                for (int j = 0; j < trnodelist.getLength(); j++) {
                    Node tritem = trnodelist.item(j);
                    // Text nodes report the name "#text", so they fail this check just as unknown
                    // elements do.
                    if (!TABLE_TR_KEY.equalsIgnoreCase(tritem.getNodeName())) {
                        return null;
                    }
                    NodeList tdnodlist = tritem.getChildNodes();
                    if (j == 0) {
                        // 列数
                        attr.setCols(tdnodlist.getLength());
                    }
                    for (int k = 0; k < tdnodlist.getLength(); k++) {
                        Node tditem = tdnodlist.item(k);
                        // The same all-or-nothing rule holds for each row's children: every child
                        // must be a td element.
                        if (!TABLE_TD_KEY.equalsIgnoreCase(tditem
                                .getNodeName())) {
                            return null;
                        }
                        RealTableTdAttribute attribute = new RealTableTdAttribute();
                        // Only the style attribute of a td is read. Its background-color,
                        // text-align, vertical-align and width entries go onto this cell.
                        attrsMap = tditem.getAttributes();
                        for (int i1 = 0; i1 < attrsMap.getLength(); i1++) {
                            Node tdattr = attrsMap.item(i1);
                            if (TD_STYLE_KEY.equalsIgnoreCase(tdattr
                                    .getNodeName())) {
                                String style = tdattr.getNodeValue();
                                if (!TextUtils.isEmpty(style)) {
                                    String[] array1 = style.split(";");
                                    for (int j1 = 0; j1 < array1.length; j1++) {
                                        if (!TextUtils.isEmpty(array1[j1])) {
                                            String[] array2 = array1[j1]
                                                    .trim().split("\\s*:\\s*");
                                            if (array2.length == 2) {
                                                if (array2[0]
                                                        .equalsIgnoreCase(TD_BACKGROUNDCOLOR_KEY)) {
                                                    attribute.setCellbackcolor(Color
                                                            .parseColor(array2[1]));
                                                } else if (array2[0]
                                                        .equalsIgnoreCase(TD_TEXTALIGN_KEY)) {

                                                    attribute.setCellhalign(parseHAlign(array2[1]));
                                                } else if (array2[0]
                                                        .equalsIgnoreCase(TD_VERTICALALIGN_KEY)) {
                                                    attribute.setCellvalign(parseVAlign(array2[1]));
                                                } else if (array2[0]
                                                        .equalsIgnoreCase(TD_WIDTH_KEY)) {
                                                    // The width becomes a fraction of the row's width,
                                                    // based on that row's own cell count.
                                                    attribute.setCellwidth(parseTDWidth(array2[1], tdnodlist.getLength()));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Font size comes only from span elements that are direct children of the
                        // td. If there are several, the last one's font-size wins.
                        NodeList tlist = tditem.getChildNodes();
                        for (int i1 = 0; i1 < tlist.getLength(); i1++) {
                            Node titem = tlist.item(i1);
                            if (!SPAN_KEY.equalsIgnoreCase(titem.getNodeName()))
                                continue;
                            NamedNodeMap tattrsMap = titem.getAttributes();
                            for (int j1 = 0; j1 < tattrsMap.getLength(); j1++) {
                                Node tattr = tattrsMap.item(j1);
                                if (SPAN_STYLE_KEY.equalsIgnoreCase(tattr.getNodeName())) {
                                    String style = tattr.getNodeValue();
                                    if (!TextUtils.isEmpty(style)) {
                                        String[] array1 = style.split(";");
                                        for (int j11 = 0; j11 < array1.length; j11++) {
                                            if (!TextUtils.isEmpty(array1[j11])) {
                                                String[] array2 = array1[j11].trim().split("\\s*:\\s*");
                                                if (array2.length == 2) {
                                                    if (array2[0].equalsIgnoreCase(TD_FONTSIZE_KEY)) {
                                                        // dealStr keeps only the digits, so "14px" gives 14.
                                                        // A value with no digits gives "", and parseInt
                                                        // throws out of the method.
                                                        attribute.setCellfontsize(Integer.parseInt(dealStr(array2[1])));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 对于第一行以上的单元格使用第一行的宽度
                        if (j > 0 && tdAttrArray.size() > k) {
                            attribute.setCellwidth(tdAttrArray.get(k).getCellwidth());
                        }
                        // Each cell is added in document order, which gives the row-major layout
                        // that getTdArrtribute relies on.
                        tdAttrArray.add(attribute);
                        // 处理未定义第一行的宽度的问题
                        if (j == 0 && tdAttrArray.size() == tdnodlist.getLength()) {
                            // This runs once, right after the last cell of the first row is added.
                            // Widths of 1 or less count as defined fractions, and larger widths
                            // are treated as unset.
                            int nocount = 0;
                            List<Integer> nocellwidth = new ArrayList<Integer>();
                            float converage = 0;
                            for (int n = 0; n < tdAttrArray.size(); n++) {
                                // Example with three cells: "50%" gives 0.5. Two cells whose width
                                // is still above 1 are listed as unset.
                                if (tdAttrArray.get(n).getCellwidth() <= 1F) {
                                    converage += tdAttrArray.get(n)
                                            .getCellwidth();
                                    nocount += 1;
                                } else {
                                    nocellwidth.add(n);
                                }
                            }
                            // 存在未定义宽度的单元格
                            if (nocount < tdnodlist.getLength()) {
                                // The unset cells share what the defined fractions leave. In the
                                // example, 1 - 0.5 = 0.5. If the fractions add up to more than 1,
                                // 0.1 is shared instead.
                                float nocellwidthcol = (1F - converage) < 0 ? 0.1F : (1F - converage);
                                // Each unset cell gets an equal share, here 0.5 / 2 = 0.25.
                                nocellwidthcol = nocellwidthcol / (tdnodlist.getLength() - nocount);
                                for (int n : nocellwidth) {
                                    tdAttrArray.get(n).setCellwidth(nocellwidthcol);
                                }

                            }
                        }
                    }
                }
            } else {
                return null;
            }

        } catch (Exception e) {

            throw e;
        }
        // On success the list holds rows * cols cells when every row has as many cells as the
        // first.
        return tdAttrArray;
    }

    // 计算单元格宽度比例
    private float parseTDWidth(String w_str, int tds) {
        // Without a percent sign, the value becomes an equal share: for example, "120px" in a row
        // of 4 cells gives 0.25.
        float val = 1F;
        if (tds > 0) {
            val = 1F / tds;
            if (w_str.contains("%")) {
                String s = w_str.replace("%", "");
                try {
                    // "30%" gives 0.3. If the number does not parse, the error is logged, and the
                    // equal share 1 / tds is kept.
                    val = Float.parseFloat(s) / 100;
                } catch (NumberFormatException e) {
                    ModelsLogWriter.logWriter.log(e);
                }
            }
        }
        return val;
    }

    // 水平对齐方式
    private int parseHAlign(String align) {
        // "right" and "left" map to their Gravity values. Any other text, such as "center" or
        // "justify", centers horizontally.
        int alignint = Gravity.CENTER_HORIZONTAL;
        if (align.equalsIgnoreCase("right")) {
            alignint = Gravity.RIGHT;
        } else if (align.equalsIgnoreCase("left")) {
            alignint = Gravity.LEFT;
        }
        return alignint;
    }

    // 垂直对齐方式
    private int parseVAlign(String align) {
        // "top" maps to TOP, and "bottom" or "baseline" maps to BOTTOM. Anything else centers
        // vertically.
        int alignint = Gravity.CENTER_VERTICAL;
        if (align.equalsIgnoreCase("top")) {
            alignint = Gravity.TOP;
        } else if (align.equalsIgnoreCase("bottom") || align.equalsIgnoreCase("baseline")) {
            alignint = Gravity.BOTTOM;
        }
        return alignint;
    }

    /**
     * 处理字符串。把字符串中的数值分离出来。
     */
    private String dealStr(String str) {
        // Characters that are not digits are dropped, not used as separators. "1.5em" therefore
        // yields "15", and "" stays "".
        String digits = "";
        if (str.length() > 0) {
            for (int i = 0; i < str.length(); i++) {
                String character = "" + str.charAt(i);
                if (character.matches("[0-9]")) {
                    digits = digits + character;
                }
            }
        }
        return digits;
    }

}
