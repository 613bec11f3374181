/*
 * Holds one real-data item: an integer type, a view number and title, plus Words and Table parts,
 * each stored and returned as given by plain accessors.
 */
package cn.renleno.www.models.realdata;

public class RealDataModel {
    private int type;
    private String viewnumber;
    private String title;
    private Words words;
    /**
     * Words and Table are held by reference, so changes made through a returned object are seen by
     * this model too.
     */
    private Table table;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getViewnumber() {
        return viewnumber;
    }

    public void setViewnumber(String viewnumber) {
        this.viewnumber = viewnumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Words getWords() {
        return words;
    }

    public void setWords(Words words) {
        this.words = words;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }
}
