/*
 * Plain data holder for a channel or film entry: its id, type, name, icon, play address and
 * reached position. The full constructor sets all six at once, and setters can change every field
 * except type.
 */
package cn.renleno.www.models.tvvideo;

/**
 * A watched TV channel or film: what it is, where it plays from and the position reached.
 */
public class TVVideoData {
    private int currentposition;
    private String icon;
    private String id;
    private String name;
    private String type;
    private String url;

    /**
     * Leaves every field at its default: null strings and position 0.
     */
    public TVVideoData() {
    }

    /**
     * Parameters run id, type, name, icon, url, position, which is not the field order, so callers
     * must follow this order.
     */
    public TVVideoData(String id, String type, String name, String icon, String url, int currentposition) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.url = url;
        this.currentposition = currentposition;
    }

    public int getCurrentposition() {
        return currentposition;
    }

    public void setCurrentposition(int currentposition) {
        this.currentposition = currentposition;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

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

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
