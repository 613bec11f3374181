package cn.renleno.www.models.face;

import android.graphics.Rect;

/**
 * A face to draw: its rectangle on the preview and what is known about it.
 */
public class DrawInfo {
    private Rect rect;
    private int sex;
    private int age;
    private int liveness;
    private String name;

    public DrawInfo(Rect rect, int sex, int age, int liveness, String name) {
        this.rect = rect;
        this.sex = sex;
        this.age = age;
        this.liveness = liveness;
        this.name = name;
    }

    public Rect getRect() {
        return rect;
    }
}
