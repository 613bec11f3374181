/*
 * Describes one power-on ad item by id, resource path and an int resource category, each private
 * with a plain getter and setter.
 */
package cn.renleno.www.models.tvplayer.poweronad;

public class PowerOnAdItem {
    private String adId;

    private String resourcePath;

    /**
     * Defaults to 0 until set; the code here gives its values no meaning.
     */
    private int resourceCategory;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public int getResourceCategory() {
        return resourceCategory;
    }

    public void setResourceCategory(int resourceCategory) {
        this.resourceCategory = resourceCategory;
    }
}
