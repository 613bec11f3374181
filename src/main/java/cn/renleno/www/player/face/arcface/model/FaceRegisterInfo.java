/*
 * Plain holder of one registered face. The no-arg constructor suits filling fields one by one, and
 * the three-argument one suits a new face.
 */
package cn.renleno.www.player.face.arcface.model;

import java.util.ArrayList;

/**
 * A face registered on this terminal (table faceRegister): its id, feature, registration time,
 * the times it was seen and its state (0 valid).
 */
public class FaceRegisterInfo {
    private String faceId;
    private byte[] featureData;
    private long registerTime;
    private String updateTime;
    /**
     * Starts empty, so getTimeList gives null only after setTimeList(null).
     */
    private ArrayList<String> timeList = new ArrayList<String>();
    /**
     * Defaults to 0 (valid) until setStatus changes it.
     */
    private int status;
    private String faceCountId;

    public FaceRegisterInfo() {
    }

    public FaceRegisterInfo(String faceId, byte[] featureData, long registerTime) {
        this.faceId = faceId;
        this.featureData = featureData;
        this.registerTime = registerTime;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    /**
     * Gives the stored array itself, not a copy, so changing its bytes changes this object.
     */
    public byte[] getFeatureData() {
        return featureData;
    }

    public void setFeatureData(byte[] featureData) {
        this.featureData = featureData;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Gives the live list, so adding to it records a time on this object directly.
     */
    public ArrayList<String> getTimeList() {
        return timeList;
    }

    public void setTimeList(ArrayList<String> timeList) {
        this.timeList = timeList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFaceCountId() {
        return faceCountId;
    }

    public void setFaceCountId(String faceCountId) {
        this.faceCountId = faceCountId;
    }
}
