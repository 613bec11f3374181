/*
 * Plain data bean for one line of custom print text, carrying the line text, type, content, font
 * scale, spacing, alignment and font style through paired getters and setters with no logic or
 * checks.
 */
package cn.renleno.www.models.government.print;

public class CustomTextModel {

    /**
     * No field has an initializer, so the string fields start as null and the int fields as 0
     * until a setter fills them.
     */
    private String line;
    private String lineType;
    private String lineContent;
    private int lineFontScale;
    private int lineSpace;
    private int lineAlign;
    private String lineFontStyle;

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public String getLineContent() {
        return lineContent;
    }

    public void setLineContent(String lineContent) {
        this.lineContent = lineContent;
    }

    public int getLineFontScale() {
        return lineFontScale;
    }

    public void setLineFontScale(int lineFontScale) {
        this.lineFontScale = lineFontScale;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public int getLineAlign() {
        return lineAlign;
    }

    public void setLineAlign(int lineAlign) {
        this.lineAlign = lineAlign;
    }

    public String getLineFontStyle() {
        return lineFontStyle;
    }

    public void setLineFontStyle(String lineFontStyle) {
        this.lineFontStyle = lineFontStyle;
    }
}
