/*
 * Holds the display settings for a queue call screen, and every field has a default. There is one
 * text format, size and colour for each screen state (calling, paused, idle and in service), plus
 * title size and colour, number colours, row count, display mode and a solid-line flag. The
 * getters and setters only store and return values, so an instance made with the no-argument
 * constructor is already usable with these defaults.
 */
package cn.renleno.www.models.government.queue;

public class QueueConfig {

    /**
     * Display mode starts at 1 and rows at 4; the setters do no range check, so zero or negative
     * values are stored as given.
     */
    private int displaymode=1;
    private int rows=4;
    /**
     * Colours are kept as hex strings in #RRGGBB form, with black text and red window and ticket
     * numbers by default; the class neither parses nor validates them.
     */
    private String textcolor="#000000";
    private float textsize=25;
    private String windowcolor="#FF0000";
    private String tickercolor="#FF0000";
    /**
     * Call template holding the literal tokens {window} and {ticket}; nothing in this class
     * replaces them, so any code that formats it must substitute both.
     */
    private String textformat="{window}号窗口请{ticket}号";

    /**
     * Paused-state text; unlike textformat it holds no {window} token, and it shares the default
     * size of 25 and black colour with the other states.
     */
    private String  textformatPause="号窗口暂停服务";
    private float textsizePause = 25;
    private String textcolorPause="#000000";


    //空闲状态数据
    private String textformatFree="号窗口欢迎光临";
    private float textsizeFree = 25;
    private String textcolorFree="#000000";


    //正在服务中状态数据
    private String textformatService="正在办理中";
    private float textsizeService=25;
    private String textcolorService="#000000";


    /**
     * Title size uses the same default of 25 as the state texts, and the number colours default to
     * black, separately from the red windowcolor and tickercolor.
     */
    private float titleSize = 25;
    private String titleColor = "#000000";
    private String queueNumColor = "#000000";
    private String windowNumColor = "#000000";

    /**
     * Int flag defaulting to 0; the class gives no meaning to any value and stores whatever is
     * set.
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
