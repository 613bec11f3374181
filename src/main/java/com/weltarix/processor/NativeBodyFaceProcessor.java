/*
 * Declares the native body and face detection entry points and adds a Java helper that resolves
 * model paths before init. Extending LibraryLoader means the native libraries are loaded when this
 * class is first initialised, before any native method here runs. BodyFaceInit(Context, String)
 * prefers the extended body model and passes the other model paths straight through.
 */
package com.weltarix.processor;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class NativeBodyFaceProcessor extends LibraryLoader
{
	
	//BodyFace
    private static String sModelBody = "detection_body/android_model_body.dat";   		//人体检测模型
    private static String sModelBodyEx = "detection_body_ex/android_model_body_ex.dat";   		//extend人体检测模型
    private static String sModelFaceEx = "detection_face/android_model_faced.dat";      //人脸检测模型
    private static String sModelLeftFace = "detection_lsface/android_model_faced_left.dat";  //人脸左侧角检测模型
    private static String sModelRightFace = "detection_rsface/android_model_faced_right.dat";  //人脸右侧角检测模型

	public static native String CheckLicenseURL(String version, String license, String licenseURL);
	public static native boolean CheckLicenseResponse(String version, String license, String response);
	public static native int Version();
	public static native boolean BodyFaceInit(String fn_body, 
											  String fn_face, 
										      String fn_lface, 
										      String fn_rface, 
										      String fn_face_rollp, 
										      String fn_face_rolln, 
										      String fn_license_dir,
										      Context context);
    /**
     * 更新黑区域
     */
	public static native boolean BodyAddROI(int roi_left, int roi_top, int roi_right, int roi_bottom);
    /**
     * 进行人体检测相关处理
     * @param src_gray_buf 灰度数据
     * @param src_width 缓冲区数据宽度，必须为16的整数倍
     * @param src_height 缓冲区高度
     * @param timeInterval 时间间隔
     * @return 输出的多个结果组成的XML文本
     */
	public static native String BodyDetect(byte[] src_gray_buf, int src_width, int src_height, 
            float timeInterval,
			float bodyThreshold);

    /**
     * 进行人脸检测相关处理
     * @param src_gray_buf 灰度数据
     * @param src_width 缓冲区数据宽度，必须为16的整数倍
     * @param src_height 缓冲区高度
     * @param timeInterval 时间间隔
     * @return 输出的多个结果组成的XML文本
     */
	public static native String BodyFaceDetect(byte[] src_gray_buf, int src_width, int src_height, 
			float timeInterval,
			float faceThreshold, 
			float bodyThreshold);
   
    /**
     * 结束检测
     * @return 成功与否
     */
	public static native boolean BodyFaceFinalize();
	
	/**
	 * fn_dir must end with a separator because model paths are appended directly;
	 * BodyFaceProcessor passes dirpath + "/assets/".
	 */
	public static boolean BodyFaceInit(Context context, String fn_dir)
	{
		String fn_body = fn_dir + sModelBody;
		String fn_body_ex = fn_dir + sModelBodyEx;
		String fn_model_ex = fn_dir + sModelFaceEx;
		String fn_face_left = fn_dir + sModelLeftFace;
		String fn_face_right = fn_dir + sModelRightFace;
		
		String fn_face_rollp = null;
		String fn_face_rolln = null; 
		
		// Only the extended body result is kept. The other checks discard their return value, so
		// those paths reach native init as built, whether or not the files exist, and the two roll
		// paths stay null.
		TestFileExist(fn_body);
		// an empty result makes the fallback to fn_body below take effect
		fn_body_ex = TestFileExist(fn_body_ex);
		TestFileExist(fn_model_ex);
		TestFileExist(fn_face_left);
		TestFileExist(fn_face_right);
		TestFileExist(fn_face_rollp);
		TestFileExist(fn_face_rolln);
		
		String bodyPath;
		// Example: if detection_body_ex/android_model_body_ex.dat is missing, bodyPath becomes
		// fn_dir + detection_body/android_model_body.dat, even if that file is also missing.
		if(TextUtils.isEmpty(fn_body_ex)){
			bodyPath = fn_body;
		}
		else{
			bodyPath = fn_body_ex;
		}		
		
		return BodyFaceInit(bodyPath, 
							fn_model_ex, 
							fn_face_left, 
							fn_face_right, 
							fn_face_rollp, 
							fn_face_rolln, 
							fn_dir,
							context);
	}
	
	/**
	 * Returns the path unchanged when the file exists, and an empty string for a missing file or
	 * null; unlike the gesture processor's version, it does not log.
	 */
	public static String TestFileExist(String fn_file)
	{
		if (fn_file != null)
		{
			File file = new File(fn_file);
			if (!file.exists())
			{
				fn_file = "";
			}
		}
		else 
			fn_file = "";
		return fn_file;
	}

}
