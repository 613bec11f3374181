/*
 * Declares the face operations as abstract methods: engine setup and teardown, building an image
 * from raw bytes plus a width and height, detection, recognition, registration by card number, and
 * lookup or deletion by face id. It also hands out one shared implementation. Callers get it from
 * getInstance(), which fills the shared field from ArcFaceHelper on first use and returns that
 * same object afterwards.
 */
package cn.renleno.www.player.face;

import android.content.Context;

import cn.renleno.www.player.face.arcface.ArcFaceHelper;
import cn.renleno.www.player.face.engine.FaceRecoImage;
import cn.renleno.www.player.face.engine.FaceRecoPerson;

import java.util.ArrayList;

public abstract class FaceHelper {
    /**
     * Holds the shared instance. volatile makes a value assigned inside the lock visible to
     * threads that read the field in the unlocked first check.
     */
    private static volatile FaceHelper arcFaceHelper;

    /**
     * Protected, so only subclasses can construct it; other code goes through getInstance().
     */
    protected FaceHelper() {
    }

    public static FaceHelper getInstance() {
        // The outer check skips locking once the field is set. The inner check, made while holding
        // the class lock, stops two threads that both saw null from each assigning it.
        if (arcFaceHelper == null) {
            synchronized (FaceHelper.class) {
                if (arcFaceHelper == null) {
                    arcFaceHelper = ArcFaceHelper.getInstance();
                }
            }
        }
        return arcFaceHelper;
    }

    /**
     * 初始化
     */
    public abstract boolean init(Context context);

    /**
     * 反初始化
     */
    public abstract boolean unInit();

    /**
     * 识别
     */
    public abstract ArrayList<FaceRecoPerson> faceReco(FaceRecoPerson person);

    /**
     * 识别
     */
    public abstract ArrayList<FaceRecoPerson> faceRecoOne(FaceRecoImage faceRecoImage, String personId, Object... objects);

    /**
     * 生成识别图像
     */
    public abstract FaceRecoImage newFaceRecoImage(byte[] picImage, int width, int height);

    /**
     * 根据卡号获取人脸信息
     */
    public abstract ArrayList<FaceRecoPerson> getDataBasePersonFaces(String cardId);

    /**
     * 注册人脸
     */
    public abstract int faceRegisterAutoDelete(String cardId, FaceRecoPerson person);

    /**
     * 生成JSON数据
     */
    public abstract String toJson(String cardId, byte[] nv21);

    /**
     * 同步注册人脸
     */
    public abstract ArrayList<String> synchronizeFace(String cardId);

    /**
     * 同步注册服务器人脸
     */
    public abstract ArrayList<String> register(String cardId);

    /**
     * 注册并返回Msg
     */
    public abstract String registerByCardId2(String cardId);

    /**
     * 是否存在faceId
     */
    public abstract boolean hasFaceId(String faceId);

    /**
     * 根据faceId删除人脸
     */
    public abstract boolean deleteByFaceId(String faceId);

    /**
     * 检测人脸
     */
    public abstract ArrayList<FaceRecoPerson> detectFaces(FaceRecoImage faceRecoImage, Object... objects);

    /**
     * 检测人脸 - 不提取人脸特征
     */
    public abstract ArrayList<FaceRecoPerson> detectFacesNoFeature(FaceRecoImage faceRecoImage, Object... objects);

    /**
     * 检测人脸 - 不提取人脸特征 - 仅返回人脸面积最大的一个
     */
    public abstract ArrayList<FaceRecoPerson> detectFacesNoFeatureMaxOne(FaceRecoImage faceRecoImage, Object... objects);

    /**
     * 检测人脸 - 仅返回人脸面积最大的一个
     */
    public abstract ArrayList<FaceRecoPerson> detectFaceOneMaxRect(FaceRecoImage faceRecoImage, Object... objects);
}
