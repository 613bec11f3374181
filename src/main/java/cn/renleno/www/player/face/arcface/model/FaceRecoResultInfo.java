/*
 * Holds one recognition result. The face id, update and register times, time list and count id are
 * copied from a FaceRegisterInfo, along with the similarity score and the compared face's name.
 * The three-argument constructor fills every field. The empty constructor leaves every field at
 * its default, to be filled through the setters.
 */
package cn.renleno.www.player.face.arcface.model;

import java.util.ArrayList;

/**
 * 识别结果
 */
public class FaceRecoResultInfo {

    private String faceId;

    private String updateTime;

    private long registerTime;

    private ArrayList<String> timeList;

    private String faceCountId;

    /**
     * The similarity score is stored exactly as passed; no range is checked here.
     */
    private float similar;

    //比较人脸的姓名
    private String compareName;


    public FaceRecoResultInfo() {
    }


    /**
     * Reads from faceRegisterInfo straight away, so passing null throws NullPointerException. The
     * time list reference is stored as the getter returns it.
     */
    public FaceRecoResultInfo(String compareName, FaceRegisterInfo faceRegisterInfo, float similar) {
        this.faceId = faceRegisterInfo.getFaceId();
        this.updateTime = faceRegisterInfo.getUpdateTime();
        this.registerTime = faceRegisterInfo.getRegisterTime();
        this.timeList = faceRegisterInfo.getTimeList();
        this.faceCountId = faceRegisterInfo.getFaceCountId();
        this.similar = similar;
        this.compareName = compareName;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public ArrayList<String> getTimeList() {
        return timeList;
    }

    public void setTimeList(ArrayList<String> timeList) {
        this.timeList = timeList;
    }

    public String getCompareName() {
        return compareName;
    }

    public void setCompareName(String compareName) {
        this.compareName = compareName;
    }

    public float getSimilar() {
        return similar;
    }

    public void setSimilar(float similar) {
        this.similar = similar;
    }

    public String getFaceCountId() {
        return faceCountId;
    }

    public void setFaceCountId(String faceCountId) {
        this.faceCountId = faceCountId;
    }


}
