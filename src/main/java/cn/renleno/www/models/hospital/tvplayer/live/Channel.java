/*
 * Live TV channel with id, name, stream URL and category name, plus three ordering numbers:
 * category order, channel order and local channel order. Only the name, URL, category name and
 * local order can be changed here.
 */
package cn.renleno.www.models.hospital.tvplayer.live;

public class Channel {
    private String cateName;
    private int cateOrder;
    private String channelId;
    private String channelName;
    private int channelOrder;
    private String channelUrl;
    /**
     * Separate from channelOrder, so a local ordering can be set without touching the one the
     * channel was filled with; defaults to 0.
     */
    private int localChannelOrder;

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public int getCateOrder() {
        return cateOrder;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelOrder() {
        return channelOrder;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public int getLocalChannelOrder() {
        return localChannelOrder;
    }

    public void setLocalChannelOrder(int localChannelOrder) {
        this.localChannelOrder = localChannelOrder;
    }
}
