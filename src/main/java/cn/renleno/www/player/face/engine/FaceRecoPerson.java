/*
 * Carries one face through recognition. It holds either a raw feature vector with its rectangle,
 * or a match result made of id, similarity and rectangle. Most fields are public and also have
 * accessors. faceData, compareFaceId and compareSimilarity have no accessors.
 */
package cn.renleno.www.player.face.engine;

import android.graphics.Rect;

/**
 * @功能:识別到的結果
 */
public class FaceRecoPerson {

    /**
     * 追踪Id
     */
    public String trackId;


    /**
     * 人脸数据信息
     */
    public Object faceData;

    /**
     * 人脸部分
     */
    public Rect faceRect;

    /**
     * 识别到的ID
     */
    public String faceId;

    /**
     * 识别相似值
     */
    public float similarity;


    /**
     * 对比的faceId
     */
    public String compareFaceId;

    /**
     * 对比相似值
     */
    public float compareSimilarity;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }


    public FaceRecoPerson() {
    }


    /**
     * 人脸数据
     */
    public byte[] feature;

    /**
     * Milliseconds since the epoch. It stays 0 unless the match constructor or setRecoTime sets
     * it.
     */
    private long recoTime = 0;

    /**
     * Stamps recoTime with the current wall-clock time when the object is created.
     */
    public FaceRecoPerson(String faceId, float similarity, Rect faceRect) {
        this.faceId = faceId;
        this.similarity = similarity;
        this.faceRect = faceRect;
        recoTime = System.currentTimeMillis();
    }

    /**
     * Leaves faceId null and sets both similarity and recoTime to 0.
     */
    public FaceRecoPerson(byte[] feature, Rect faceRect) {
        this.feature = feature;
        this.faceRect = faceRect;
    }


    public Rect getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(Rect faceRect) {
        this.faceRect = faceRect;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public float getSimilarity() {
        return similarity;
    }

    public void setSimilarity(float similarity) {
        this.similarity = similarity;
    }

    public byte[] getFeature() {
        return feature;
    }

    public void setFeature(byte[] feature) {
        this.feature = feature;
    }

    public long getRecoTime() {
        return recoTime;
    }

    public void setRecoTime(long recoTime) {
        this.recoTime = recoTime;
    }
}
