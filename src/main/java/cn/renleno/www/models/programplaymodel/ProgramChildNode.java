package cn.renleno.www.models.programplaymodel;

import java.util.ArrayList;

/**
 * One leaf element of the playing program with the attrs of its items.
 */
public class ProgramChildNode {
    private String id;
    private String typename;
    private ArrayList<ProgramChildNodeAttr> programChildNodeAttrs = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public ArrayList<ProgramChildNodeAttr> getProgramChildNodeAttrs() {
        return programChildNodeAttrs;
    }
}
