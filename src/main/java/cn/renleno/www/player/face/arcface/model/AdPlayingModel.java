package cn.renleno.www.player.face.arcface.model;

/**
 * An item now playing in an advertisement area: area type and media source.
 */
public class AdPlayingModel {
    private String itemType;
    private String itemSrc;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setItemSrc(String itemSrc) {
        this.itemSrc = itemSrc;
    }
}
