package cn.renleno.www.player.face;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Engine contract: call initEngine first, then detect once per frame. Results arrive through the
 * listener, and onDestory frees resources.
 */
public interface IFaceEngine {

    /**
     * 初始化人脸识别引擎
     * @param context 上下文
     * @return 如果返回false，则表示引擎初始化失败
     */
    boolean initEngine(Context context , CameraHelper camera);

    /**
     * 人脸识别检测方法
     * @param src 摄像头的原始byte数据（一帧的大小）
     * @param camera 摄像头
     */
    void detect(byte[] src, Camera camera);

    /**
     * 设置人脸识别检测结果的回调方法
     */
    void setOnResponeLisenter(onResponeLisenter responeLisenter);

    /**
     * 检测引擎是否初始化成功
     */
    public boolean isInitSuccessed();

    /**
     * FaceRecognitionService reads GENDER from the first Bundle and AGE from each one.
     */
    public  interface  onResponeLisenter{
        /**
         * 本次调用引擎检测的结果
         * @param datas 每个人脸数据存放在一个Bundle中
         *              key(contanst中定义) value说明
         *                 GENDER  性别
         *                 AGEGROUP 年龄组
         *              如果为空或长度为0，表示本次调用没有检测到人脸数据
         */
        void onRespone(ArrayList<Bundle> datas);
    }

    /**
     * 当引擎不再需要时调用，销毁引擎资源
     */
    public void onDestory();
}
