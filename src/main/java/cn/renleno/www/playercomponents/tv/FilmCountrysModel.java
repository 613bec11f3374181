/*
 * Plain id and name pair for one country, both strings, each with a getter and setter.
 */
package cn.renleno.www.playercomponents.tv;

/**
 * 影片国家（点播接口返回）
 */
public class FilmCountrysModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
