/*
 * Holds one face recognition record: the captured image and face rectangle, recognition and sign
 * results, the person's id and name, the recognition time and a similarity score. Copies come from
 * clone, which is shallow, so the Bitmap and Rect references are shared with the original and
 * changing the copy's rect in place also changes the original's.
 */
package cn.renleno.www.models.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Implementing Cloneable is what lets super.clone succeed; without it clone would fall back to
 * returning this.
 */
public class FacePersonModel implements Cloneable{

    private Bitmap bitmap;
    private Rect rect;
    private String recoResult;
    private String studentId;
    private String name;
    private long recoTime;
    private String signResult;
    private float similarity;

    @Override
    public Object clone(){
        // Starts from this so that, if the copy fails, the caller gets the same instance back
        // instead of null; the failure is only printed, not rethrown.
        Object object = this;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecoResult() {
        return recoResult;
    }

    public void setRecoResult(String recoResult) {
        this.recoResult = recoResult;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public float getSimilarity() {
        return similarity;
    }

    public void setSimilarity(float similarity) {
        this.similarity = similarity;
    }

    public long getRecoTime() {
        return recoTime;
    }

    public void setRecoTime(long recoTime) {
        this.recoTime = recoTime;
    }

    public String getSignResult() {
        return signResult;
    }

    public void setSignResult(String signResult) {
        this.signResult = signResult;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
