// Stand-in for com.hisilicon.android.tvapi.vo.RectInfo (HiSilicon TV SoC API, not served): a window
// rectangle.
package com.hisilicon.android.tvapi.vo;

public class RectInfo {

    private int x;
    private int y;
    private int w;
    private int h;

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }
}
