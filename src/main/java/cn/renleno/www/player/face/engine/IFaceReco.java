package cn.renleno.www.player.face.engine;

import android.content.Context;

/**
 * @功能:人脸识别引擎接口
 */
public interface IFaceReco {

    /**
     * 初始化
     *
     * @param context
     */
    boolean init(Context context);

    /**
     * 释放
     */
    boolean unInit();


    /**
     * 单帧图像人脸检测
     * @param input 带FaceTrackId的FaceRecoPerson（StringId只有个trackid）
     * @return
     */
    int detectFaces(FaceRecoPerson input);


    /**
     * 注册人脸特征值
     *
     * @param feature
     * @param faceId
     * @return
     */
    boolean register(byte[] feature, String faceId);

    /**
     * Overload taking a FaceRecoPerson instead of raw feature bytes.
     */
    boolean register(FaceRecoPerson feature, String faceId);



    /**
     * 更新人脸特征值
     *
     * @param feature
     * @param faceId
     * @return
     */
    boolean updataRegister(byte[] feature, String faceId);

    /**
     * Overload taking a FaceRecoPerson instead of raw feature bytes, for updating faceId's entry.
     */
    boolean updataRegister(FaceRecoPerson feature, String faceId);

    /**
     * 根据注册Id 删除人脸特征值
     *
     * @param faceId
     * @return
     */
    boolean deleteByFaceId(String faceId);




}
