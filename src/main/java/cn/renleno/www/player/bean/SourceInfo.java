package cn.renleno.www.player.bean;

import java.io.Serializable;

/**
 * A picture or video found in a notice page: its type (1 picture, 2 video), its address and
 * the vertical position (dp, its middle) where it stands in the page.
 */
public class SourceInfo implements Serializable {
    private int type;
    private String src;
    private int positionY;

    public SourceInfo(int type, String src, int positionY) {
        this.type = type;
        this.src = src;
        this.positionY = positionY;
    }

    public int getType() {
        return type;
    }

    public String getSrc() {
        return src;
    }

    public int getPositionY() {
        return positionY;
    }
}
