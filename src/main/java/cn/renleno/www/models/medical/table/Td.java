/*
 * One table cell with its display settings: background and text colour, font size, text alignment
 * and width, plus its text, a name, and row and col values. Every field has a plain getter and
 * setter with no range or consistency checks.
 */
package cn.renleno.www.models.medical.table;

public class Td {
    /**
     * Colours are held as plain int values; nothing here converts or validates them.
     */
    private int background_color;
    private int col;
    private int color;
    private int font_size;
    private String name;
    private int row;
    private String text;
    private int text_align;
    /**
     * The only float field; it reads 0 when never set.
     */
    private float width;

    public int getBackground_color() {
        return background_color;
    }

    public void setBackground_color(int background_color) {
        this.background_color = background_color;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFont_size() {
        return font_size;
    }

    public void setFont_size(int font_size) {
        this.font_size = font_size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getText_align() {
        return text_align;
    }

    public void setText_align(int text_align) {
        this.text_align = text_align;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
