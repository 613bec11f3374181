// Stand-in for com.arcsoft.face.GenderInfo (ArcFace, not served).
package com.arcsoft.face;

public class GenderInfo {

    private int gender;

    public int getGender() {
        return gender;
    }
}
