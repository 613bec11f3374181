/*
 * Plain holder for one genre's id, name and icon, all strings, each with a getter and setter.
 */
package cn.renleno.www.playercomponents.tv;

/**
 * 影片类型（点播接口返回）
 */
public class FilmGenresModel {

    private String id;
    private String name;
    /**
     * The icon value is stored as given; nothing here loads or checks it.
     */
    private String icon;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
