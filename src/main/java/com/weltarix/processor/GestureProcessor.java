/*
 * Wraps the native gesture recognizer behind a synchronized singleton. The constructor wires three
 * directors in a fixed order and probes whether the native library is linked. gestureInit then
 * loads the shape model, checks the license and starts native recognition. gestureDetect and
 * gestureTracking both convert a frame to 8-bit gray in a shared ImageBuffer and parse native XML
 * into hand rectangles; tracking also passes the first hand, or null, through every director.
 * Recognition parameters come from a shared static RecoParams object.
 */
package com.weltarix.processor;

import android.content.Context;
import android.util.Log;

import com.weltarix.data.ImageStruct;
import com.weltarix.gesture.DirectionDirector;
import com.weltarix.gesture.GestureDirector;
import com.weltarix.gesture.MouseFilterDirector;
import com.weltarix.gesture.ShapeGesureDirector;
import com.weltarix.utils.FileTool;

import java.util.ArrayList;

/**
 * 
 * @descripbe 手势算法识别封装类
 */
public class GestureProcessor {

	public static final String TAG = "GestureProcessor";

	private static volatile GestureProcessor instance = null;

	private boolean mGestureInitOk = false;
	private boolean mGestureEnable = false;

	private ImageBuffer mGesImageBuffer = new ImageBuffer();
	/**
	 * This is the shared static instance, which is also handed to the mouse filter director, so
	 * changes to it elsewhere affect the thresholds and velocities used here.
	 */
	private InfoHolder.RecoParams mRecoParams = InfoHolder.RecoParams.sRecoParams;

	private ArrayList<GestureDirector> mGestureDirectorList = new ArrayList<GestureDirector>();

	private MouseFilterDirector mMouseFilterDirector = new MouseFilterDirector(
			mRecoParams);
	private DirectionDirector mDirectionDirector = new DirectionDirector();
	private ShapeGesureDirector mShapeGesureDirector;

	private GestureProcessor() {
		mDirectionDirector.setMaxTrackingTime(4.0f);
		mShapeGesureDirector = new ShapeGesureDirector();

		// Directors are added in this order, and gestureTracking calls them in the same order on
		// each frame.
		mGestureDirectorList.add(mMouseFilterDirector);
		mGestureDirectorList.add(mDirectionDirector);
		mGestureDirectorList.add(mShapeGesureDirector);
		checkGestureEnable();
	}

	public static synchronized GestureProcessor getInstance() {
		if (instance == null) {
			instance = new GestureProcessor();
		}
		return instance;
	}

	/**
	 * 
	 * @descripbe 检测手势识别功能是否开恱。
	 */
	private void checkGestureEnable() {

		// Calls the native finalize purely as a probe: if the library is not linked, the
		// UnsatisfiedLinkError disables gestures, while any other exception leaves them enabled.
		try {
			mGestureEnable = true;
			NativeGestureProcessor.GestureFinalize();

		} catch (UnsatisfiedLinkError error) {
			error.printStackTrace();
			mGestureEnable = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void copyAssetsFiles(Context context, String dirpath) {
		FileTool.copyAssetFiles(context, dirpath);
	}

	public boolean licenseServerConfig(String licenseServerIP, int licenselocalPort)
	{
		return NativeGestureProcessor.LicenseServerConfig(licenseServerIP, licenselocalPort);
	}
	
	public boolean isGestureInitSuccess() {
		return mGestureInitOk;
	}

	public boolean isGestureEnable() {
		return mGestureEnable;
	}

	public boolean gestureInit(Context context, String fileRootDir,
			boolean useFaceModel) {
		String fileDir = fileRootDir + "/assets/";
		String shapeDefaultFilePath = fileDir
				+ "detection_hand/android_model_gesture";
		// The shape director is initialised before the license check and native init, whether or
		// not those later steps succeed.
		mShapeGesureDirector.init(context, shapeDefaultFilePath);

		String license_no = "-";
		String license_url = "-";
		String response = "";
		Log.d("GestureProcessor", "before gesture checkLisenseResponse");
		NativeGestureProcessor.CheckLicenseResponse(license_no, license_url, response); 
		Log.d("GestureProcessor", "before gesture init");
		
		// On failure, the license check and native init are repeated once, and the second result
		// is final.
		if(!NativeGestureProcessor.GestureInit(fileDir, mRecoParams.bHandFast, useFaceModel, context))
		{
			NativeGestureProcessor.CheckLicenseResponse(license_no, license_url, response); 
			mGestureInitOk = NativeGestureProcessor.GestureInit(fileDir, mRecoParams.bHandFast, useFaceModel, context);
		}
		else{
			mGestureInitOk = true;
		}
		
		return mGestureInitOk;
	}

	public boolean gestureSetParam(String param_name, float param_value)
	{
		return NativeGestureProcessor.GestureSetParam(param_name, param_value);
	}

	public float gestureGetParam(String param_name)
	{
		return NativeGestureProcessor.GestureGetParam(param_name);
	}

	public boolean gestureInit(Context context, String fileRootDir) {
		return gestureInit(context, fileRootDir, false);
	}

	public void gestureClear(float timeinterval_second) {
		NativeGestureProcessor.GestureClear(timeinterval_second);
	}

	/**
	 * The image buffer is cleared before the native finalize; mGestureInitOk is left unchanged.
	 */
	public void gestureFinalize() {
		mGesImageBuffer.clear();
		NativeGestureProcessor.GestureFinalize();
	}

	/**
	 * 
	 * @descripbe 手势检测。获取imagesource数据并处理，在ImageResult里面列出HandRect。
	 * @param time_interval
	 *            检测间隔时间
	 */
	public ArrayList<ImageStruct.ImageResult.HandRect> gestureDetect(ImageHolder imageHolderSrc,
			float time_interval) {
		// time_interval is not passed to the native detect call; only the hand threshold from
		// RecoParams is.
		byte[] source_gray_data = mGesImageBuffer.getGray8(imageHolderSrc);

		int source_width = imageHolderSrc.getWidth16();
		int source_height = imageHolderSrc.getHeight();

		ImageHolder.convertToGray8(imageHolderSrc, source_gray_data);

		String outputXML = NativeGestureProcessor.GestureDetect(
				source_gray_data, source_width, source_height,
				mRecoParams.hand_threshold);
		ImageStruct.ImageResult imageResult = new ImageStruct.ImageResult();
		imageResult.parseXML(outputXML);
		return imageResult.mListHand;
	}

	/**
	 * 
	 * @descripbe 手势追踪。获取imagesource数据并处理，在ImageResult里面列出HandRect。
	 * @param time_interval
	 *            检测间隔时间
	 */
	public ArrayList<ImageStruct.ImageResult.HandRect> gestureTracking(ImageHolder imageHolderSrc,
			float time_interval) {
		byte[] source_gray_data = mGesImageBuffer.getGray8(imageHolderSrc);

		int source_width = imageHolderSrc.getWidth16();
		int source_height = imageHolderSrc.getHeight();
		ImageHolder.convertToGray8(imageHolderSrc, source_gray_data);

		String outputXML = NativeGestureProcessor.GestureTrackFastEx(
				source_gray_data, source_width, source_height, time_interval,
				mRecoParams.moving_vel_x, mRecoParams.moving_vel_y,
				mRecoParams.moving_acc);
		ImageStruct.ImageResult imageResult = new ImageStruct.ImageResult();
		imageResult.parseXML(outputXML);
		// A null hand list is replaced by an empty one, so the returned list is not null.
		if (imageResult.mListHand == null) {
			imageResult.mListHand = new ArrayList<ImageStruct.ImageResult.HandRect>();
		}
		// Every director sees each frame: the first hand when one exists, otherwise null.
		if (imageResult.mListHand.size() > 0) {
			ImageStruct.ImageResult.HandRect handRect = imageResult.mListHand.get(0);
			for (GestureDirector gestureDirector : mGestureDirectorList) {
				gestureDirector.gestureHandler(handRect, time_interval);
			}
		} else {
			for (GestureDirector gestureDirector : mGestureDirectorList) {
				gestureDirector.gestureHandler(null, time_interval);
			}
		}

		return imageResult.mListHand;
	}
}
