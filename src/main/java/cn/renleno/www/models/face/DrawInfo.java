package cn.renleno.www.models.face;

import android.graphics.Rect;

public class DrawInfo {
    private Rect rect;

    public Rect getRect() {
        return rect;
    }
}
