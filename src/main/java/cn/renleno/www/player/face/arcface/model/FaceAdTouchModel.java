package cn.renleno.www.player.face.arcface.model;

/**
 * A face seen in front of an advertisement: when it was first seen (ms).
 */
public class FaceAdTouchModel {
    private long firstTime;

    public long getFirstTime() {
        return firstTime;
    }
}
