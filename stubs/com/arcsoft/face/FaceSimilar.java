// Stand-in for com.arcsoft.face.FaceSimilar (ArcFace, not served): the score of a comparison.
package com.arcsoft.face;

public class FaceSimilar {

    private float score;

    public float getScore() {
        return score;
    }
}
