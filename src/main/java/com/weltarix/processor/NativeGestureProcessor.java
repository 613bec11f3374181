/*
 * Resolves hand and optional face model files under a directory and hands them to the native
 * GestureInit, alongside the other native gesture entry points. Open and close hand models are
 * looked up first under detection_hand_ex, and the flipped detection_hand models are used only
 * when the extended ones are missing. TestFileExist duplicates the helper in NativeFaceProcessor,
 * so missing files reach native code as empty strings. The Java GestureInit and the native
 * GestureInit share a name and are told apart by their parameter lists.
 */
package com.weltarix.processor;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class NativeGestureProcessor extends LibraryLoader {

	/**
	 * fn_dir is concatenated directly, so it must end with a separator for the model paths to
	 * resolve.
	 */
	public static boolean GestureInit(String fn_dir,
									  boolean bHandFast,
									  boolean bUseFaceModel,
									  Context context)
	{
		String gestureOpenRight = fn_dir + "detection_hand/android_model_hando_flip.dat";
		String gestureCloseRight = fn_dir + "detection_hand/android_model_handc_flip.dat";
		String gestureOpen = fn_dir + "detection_hand_ex/android_model_hando_ex.dat";
		String gestureClose = fn_dir + "detection_hand_ex/android_model_handc_ex.dat";
		// Stays null when bUseFaceModel is false; TestFileExist later turns that null into "", so
		// the native init receives an empty face path instead of null.
		String faceDetect = null;

		if(bUseFaceModel) {
			faceDetect = fn_dir + "detection_face/android_model_faced.dat";
		}

        gestureOpenRight = TestFileExist(gestureOpenRight);
        gestureCloseRight = TestFileExist(gestureCloseRight);
		gestureOpen = TestFileExist(gestureOpen);
		gestureClose = TestFileExist(gestureClose);
		// Each fallback is independent: if only the extended close model is missing, open uses
		// detection_hand_ex and close uses detection_hand. If both candidates are missing, the
		// fallback is itself "", so the native call gets "".
		if(TextUtils.isEmpty(gestureOpen))
		{
			gestureOpen = gestureOpenRight;
		}
		if(TextUtils.isEmpty(gestureClose))
		{
			gestureClose = gestureCloseRight;
		}
		faceDetect = TestFileExist(faceDetect);

		// The literal 3 goes into the parameter named reserved; bHandFast is passed through
		// unchanged.
		boolean result = GestureInit(bHandFast, gestureOpen, gestureClose,
				faceDetect, 3, fn_dir, context);
		return result;
	}

	/**
	 * Same rule as NativeFaceProcessor.TestFileExist: null or a path with nothing on disk gives
	 * "", and an existing path, directory included, is returned as is.
	 */
	static public String TestFileExist(String fn_file){
		String result = "";
		if (fn_file != null){
			File file = new File(fn_file);
			if (file.exists() == false){
				result = "";
			}
			else {
				result = fn_file;
			}
		}
		return result;
	}

    native public static boolean LicenseServerConfig(String server_host,
      int server_port);
    native public static int Version();
    native public static String BenchmarkNDK(int numberOfCycle,
                                             int lDataLength,
                                             int coreUsed,
                                             int cpu_affinity);
    native public static boolean GestureInitPosition(float GestureX, float GestureY);
    native public static String GestureDetect(byte[] pixels, int w, int h,
                                              float fTimeInterval_ms);
    native public static boolean GestureSetParam(String param, float value);
    native public static float GestureGetParam(String param);
    /**
     * Receives "" rather than null for any model file that was not found.
     */
    native public static boolean GestureInit(boolean bHandFast, String fn_open,
											 String fn_close, String fn_face, int reserved, String fn_dir, Context context);
    native public static String GestureTrack(byte[] pixels, int w, int h,
                                             float fTimeInterval_ms,
                                             float GestureThreshold,
                                             float FaceThreshold,
                                             float DetectionThreshold);
    native public static String GestureTrackFast(byte[] pixels, int w, int h,
                                             float fTimeInterval_ms,
                                             float GestureThreshold,
                                             float FaceThreshold,
                                             float DetectionThreshold);
    native public static String GestureTrackFastEx(byte[] pixels, int w, int h,
                                             float fTimeInterval_ms,
                                             float GestureThreshold,
                                             float FaceThreshold,
                                             float DetectionThreshold);
    native public static boolean GestureFinalize();
    native public static boolean GestureClear(float interogation_ms);
    native public static boolean GestureAddROI(int x, int y, int w, int h);
    native public static boolean GestureAuxiDetector(String track_ini_file,String track_path);
    native public static String GestureGetAuxiResults(int nIndex, int nResult);

    native public static String CheckLicenseURL(String ApplicationName,String UserID,String WeltarixServerURL);
    native public static boolean CheckLicenseResponse(String LicenseRequestURL,String UserID,String ApplicationName);

    native public static int SetLicenseServer(String URL,int Port);


}
