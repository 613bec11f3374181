/*
 * Keeps one process-wide face mode, starting in sign mode, behind synchronized static accessors so
 * threads read and write it under the class lock.
 */
package cn.renleno.www.models.face;

import java.util.HashMap;

public class RecoFaceModel {
    public static final int SIGN_MODEL = 1;//签到模式
    public static final int REGISTER_MODEL = 2;//注册模式
    public static final int FACE_MODEL = 4; //人脸识别模式
    private static int faceModel = SIGN_MODEL;
    private HashMap<String,Integer> hashMap = new HashMap<>();

    public synchronized static int getFaceModel() {
        return faceModel;
    }

    public synchronized static void setFaceModel(int faceModel) {
        RecoFaceModel.faceModel = faceModel;
    }

    /**
     * The view name is ignored; this overload sets the same shared mode as the one-argument
     * setter.
     */
    public synchronized static void setFaceModel(String viewName, int faceModel) {
        RecoFaceModel.faceModel = faceModel;
    }
}
