/*
 * Holds one sign-in log entry: a camera image as a Base64 string, the matched face with its name
 * and similarity, a result text, the elapsed use time, the sign time, a student id and a nested
 * list of face records. Apart from the face records every value is a string, and only getters and
 * setters are provided, so formatting and parsing are left to callers. The sample shows the
 * expected forms, such as a use time of 1500 and a sign time written as year-month-day
 * hour:minute:second.
 */
package cn.renleno.www.models.face;

import java.util.ArrayList;

public class SignLogModel {

    /**
     * cameraBase64 : cameraBase64String
     * resultFace : {"mSimilarity":"被识别人员相似度","name":"被识别人员姓名"}
     * result : 识别结果
     * useTime : 1500
     * signTime : 2011-11-11 11:11:11
     * studentId : 123456
     */

    private String cameraBase64;
    private FaceRectModel resultFace;
    private String result;
    private String useTime;
    private String signTime;
    private String studentId;
    /**
     * A list of lists of face records, so each inner list can hold several faces; either level may
     * be null or empty, since nothing here fills it.
     */
    private ArrayList<ArrayList<FaceRectModel>> processFace;

    public String getCameraBase64() {
        return cameraBase64;
    }

    public void setCameraBase64(String cameraBase64) {
        this.cameraBase64 = cameraBase64;
    }

    public FaceRectModel getResultFace() {
        return resultFace;
    }

    public void setResultFace(FaceRectModel resultFace) {
        this.resultFace = resultFace;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this entry.
     */
    public ArrayList<ArrayList<FaceRectModel>> getProcessFace() {
        return processFace;
    }

    public void setProcessFace(ArrayList<ArrayList<FaceRectModel>> processFace) {
        this.processFace = processFace;
    }

    /**
     * Similarity is a string, so comparing scores needs parsing first; the accessors keep the
     * field's m prefix, giving getmSimilarity and setmSimilarity.
     */
    public static class FaceRectModel {
        /**
         * mSimilarity : 被识别人员相似度
         * name : 被识别人员姓名
         */

        private String mSimilarity;
        private String name;

        public String getmSimilarity() {
            return mSimilarity;
        }

        public void setmSimilarity(String mSimilarity) {
            this.mSimilarity = mSimilarity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
