/*
 * Holds the display settings for queue-call text as a plain mutable bean: one layout block
 * (displaymode, rows), one text style per screen state (call, pause, free, service), each made of
 * a format string, size and color, and a title and number style block. Every field starts from a
 * literal default, so a new instance is usable without any setter call. Getters and setters each
 * read or write a single field, with no validation and no rules between fields, so any consistency
 * between formats, sizes and colors is left to whoever fills or reads the object.
 */
package cn.renleno.www.models.queue;

public class QueueConfig {
    private int displaymode = 1;//显示模式
    /**
     * Default is 4; setRows accepts any int, including zero or a negative value, without a check.
     */
    private int rows = 4;//每页显示条数
    private String textcolor = "#000000";//叫号模板文字颜色
    private float textsize = 25;//叫号模板文字字号
    private String windowcolor = "#FF0000";//叫号模板窗口号字体颜色
    private String tickercolor = "#FF0000";//叫号模板排队号字体颜色
    /**
     * Only this default carries the {window} and {ticket} markers; nothing here substitutes them,
     * and setTextformat replaces the whole string, markers included.
     */
    private String textformat = "{window}号窗口请{ticket}号";//显示模板格式
    /**
     * The pause, free and service formats default to fixed text without any {window} or {ticket}
     * marker, unlike textformat.
     */
    private String textformatPause = "号窗口暂停服务";
    private float textsizePause = 25;//暂停模板文字字号
    private String textcolorPause = "#000000";//暂停模板文字颜色
    private String textformatFree = "号窗口欢迎光临";
    private float textsizeFree = 25;//空闲模板文字字号
    private String textcolorFree = "#000000";//空闲模板文字颜色
    private String textformatService = "正在办理中";
    private float textsizeService = 25;//办理模板文字字号
    private String textcolorService = "#000000";//办理模板文字颜色
    /**
     * The title and number styles below have no matching format string; the title size defaults to
     * 25 like the other text sizes, and the colors default to the same #000000 as the template
     * text.
     */
    private float titleSize = 25;
    private String titleColor = "#000000";
    private String queueNumColor = "#000000";
    private String windowNumColor = "#000000";
    /**
     * Defaults to 0; the setter stores any int, and nothing here restricts its range.
     */
    private int solidLine = 0;

    public int getSolidLine() {
        return solidLine;
    }

    public void setSolidLine(int solidLine) {
        this.solidLine = solidLine;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getQueueNumColor() {
        return queueNumColor;
    }

    public void setQueueNumColor(String queueNumColor) {
        this.queueNumColor = queueNumColor;
    }

    public String getWindowNumColor() {
        return windowNumColor;
    }

    public void setWindowNumColor(String windowNumColor) {
        this.windowNumColor = windowNumColor;
    }

    public float getTextsizePause() {
        return textsizePause;
    }

    public void setTextsizePause(float textsizePause) {
        this.textsizePause = textsizePause;
    }

    public String getTextcolorPause() {
        return textcolorPause;
    }

    public void setTextcolorPause(String textcolorPause) {
        this.textcolorPause = textcolorPause;
    }

    public float getTextsizeFree() {
        return textsizeFree;
    }

    public void setTextsizeFree(float textsizeFree) {
        this.textsizeFree = textsizeFree;
    }

    public String getTextcolorFree() {
        return textcolorFree;
    }

    public void setTextcolorFree(String textcolorFree) {
        this.textcolorFree = textcolorFree;
    }

    public float getTextsizeService() {
        return textsizeService;
    }

    public void setTextsizeService(float textsizeService) {
        this.textsizeService = textsizeService;
    }

    public String getTextcolorService() {
        return textcolorService;
    }

    public void setTextcolorService(String textcolorService) {
        this.textcolorService = textcolorService;
    }

    public String getTextformatPause() {
        return textformatPause;
    }

    public void setTextformatPause(String textformatPause) {
        this.textformatPause = textformatPause;
    }

    public String getTextformatFree() {
        return textformatFree;
    }

    public void setTextformatFree(String textformatFree) {
        this.textformatFree = textformatFree;
    }

    public String getTextformatService() {
        return textformatService;
    }

    public void setTextformatService(String textformatService) {
        this.textformatService = textformatService;
    }

    public int getDisplaymode() {
        return displaymode;
    }

    public void setDisplaymode(int displaymode) {
        this.displaymode = displaymode;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getTextcolor() {
        return textcolor;
    }

    /**
     * Color setters store the string as given; the defaults are # followed by six hex digits, but
     * no format is enforced.
     */
    public void setTextcolor(String textcolor) {
        this.textcolor = textcolor;
    }

    public float getTextsize() {
        return textsize;
    }

    public void setTextsize(float textsize) {
        this.textsize = textsize;
    }

    public String getWindowcolor() {
        return windowcolor;
    }

    public void setWindowcolor(String windowcolor) {
        this.windowcolor = windowcolor;
    }

    public String getTickercolor() {
        return tickercolor;
    }

    public void setTickercolor(String tickercolor) {
        this.tickercolor = tickercolor;
    }

    public String getTextformat() {
        return textformat;
    }

    public void setTextformat(String textformat) {
        this.textformat = textformat;
    }


}
