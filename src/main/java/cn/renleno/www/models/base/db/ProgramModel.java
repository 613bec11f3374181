package cn.renleno.www.models.base.db;

public class ProgramModel {
    private String json;
    private String name;

    public String getJson() {
        return json;
    }

    public String getName() {
        return name;
    }
}
