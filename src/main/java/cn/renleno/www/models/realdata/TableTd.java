package cn.renleno.www.models.realdata;

/**
 * One cell of a real-time data table: its text.
 */
public class TableTd {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
