// Stand-in for com.arcsoft.face.AgeInfo (ArcFace, not served).
package com.arcsoft.face;

public class AgeInfo {

    private int age;

    public int getAge() {
        return age;
    }
}
