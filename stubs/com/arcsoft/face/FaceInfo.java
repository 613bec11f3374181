// Stand-in for com.arcsoft.face.FaceInfo (ArcFace, not served): a detected face.
package com.arcsoft.face;

import android.graphics.Rect;

public class FaceInfo {

    private Rect rect = new Rect();
    private int orient;
    private int faceId;

    public Rect getRect() {
        return rect;
    }

    public int getOrient() {
        return orient;
    }

    public int getFaceId() {
        return faceId;
    }
}
