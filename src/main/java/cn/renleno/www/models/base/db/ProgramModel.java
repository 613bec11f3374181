package cn.renleno.www.models.base.db;

/**
 * A program as stored with its publication: name and the program JSON (layout of elements).
 */
public class ProgramModel {
    private String name;
    private String json;

    ProgramModel(String name, String json) {
        this.name = name;
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public String getName() {
        return name;
    }
}
