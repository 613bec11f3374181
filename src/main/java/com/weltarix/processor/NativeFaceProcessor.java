/*
 * Provides the JNI entry points of the face library and a Java-side FaceInit that prepares their
 * model paths. FaceInit appends each relative model name to a directory and keeps a path only if a
 * file exists there. Where two candidate files exist for the extended detector or the metric
 * model, it picks one of them. It records in HasFaceMetricModel whether a metric model was found,
 * then passes every resolved path to the native FaceInit overload. Callers elsewhere feed the
 * string returned by the native FaceDetect to an XML parser, and supply the image and face-box
 * buffers for FaceMetricMatchImage.
 */
package com.weltarix.processor;

import android.content.Context;

import java.io.File;

public class NativeFaceProcessor extends LibraryLoader {
	//face image
	public static final int FACE_GET_IMAGE_REGISTER = 0x01000000;	//get face image resize from register image
	public static final int FACE_GET_IMAGE_SEARCH   = 0x02000000;	//get face image resize from search image

	/**
	 * Set on every call to FaceInit(String, Context) and false until the first one; UseMetric only
	 * reads it, so it reflects the most recent init.
	 */
	public static boolean HasFaceMetricModel = false;

	//模型文件
	public static String sFn_model_ex     = "detection_face/android_model_faced.dat";
	/**
	 * Relative names appended to fn_dir inside FaceInit; being public and mutable, changing one
	 * before FaceInit changes which file is probed. The align and recog config and weight names
	 * name the same file each.
	 */
	public static String sFn_model_ex2    = "detection_face_ex/android_model_faced_ex.dat";
	public static String sFn_config_align = "face_align/android_model_facea.dat";
	public static String sFn_weight_align = "face_align/android_model_facea.dat";
	public static String sFn_config_recog = "gender_age/android_model_faceg.dat";
	public static String sFn_weight_recog = "gender_age/android_model_faceg.dat";
	public static String sFn_metric_model = "face_metric_deep/android_model_faceme_deep.dat";
	public static String sFn_metric_model_184 = "face_metric_ex/android_model_faceme.dat";

	public static boolean UseMetric(){
		return  HasFaceMetricModel;
	}

	/**
	 * fn_dir is concatenated with no separator, so it must end with one: "/sdcard/models/" gives
	 * "/sdcard/models/face_align/android_model_facea.dat", while "/sdcard/models" would not.
	 */
	public static boolean FaceInit(
			String fn_dir,
			Context context) {
		String fn_model = null;
		String fn_config_align = fn_dir + sFn_config_align;
		String fn_weight_align = fn_dir + sFn_weight_align;
		String fn_config_recog = fn_dir + sFn_config_recog;
		String fn_weight_recog = fn_dir + sFn_weight_recog;
		String fn_metric_model = fn_dir + sFn_metric_model;
		String fn_metric_model_184 = fn_dir + sFn_metric_model_184;

		// fn_model is still null here, so TestFileExist returns the empty string and the native
		// init receives "" for this argument.
		fn_model            = TestFileExist(fn_model);
		String fn_model_ex  = TestFileExist(fn_dir + sFn_model_ex2);
		// The detection_face_ex model is preferred; the detection_face model is probed only when
		// the first is absent, and if neither exists fn_model_ex stays "".
		if (isEmpty(fn_model_ex)) {
			fn_model_ex = TestFileExist(fn_dir + sFn_model_ex);
		}
		fn_config_align     = TestFileExist(fn_config_align);
		fn_weight_align     = TestFileExist(fn_weight_align);
		fn_config_recog     = TestFileExist(fn_config_recog);
		fn_weight_recog     = TestFileExist(fn_weight_recog);
		fn_metric_model     = TestFileExist(fn_metric_model);
		// Falls back from the face_metric_deep model to the face_metric_ex model; with only the
		// latter present, fn_metric_model becomes fn_dir +
		// "face_metric_ex/android_model_faceme.dat" and the flag below turns true.
		if (fn_metric_model == null || fn_metric_model.trim().isEmpty()) {
			fn_metric_model = TestFileExist(fn_metric_model_184);
		}
		if (fn_metric_model != null && !fn_metric_model.trim().isEmpty()) {
			HasFaceMetricModel = true;
		} else {
			HasFaceMetricModel = false;
		}
		//init
		boolean result		= FaceInit(
				true, //bFaceDetectEx,
				fn_model,
				fn_model_ex,
				fn_config_align,
				fn_weight_align,
				fn_config_recog,
				fn_weight_recog,
				fn_metric_model,
				fn_dir, 0, 0, context);
		// Missing files arrive at the native init as empty strings, not null, and the
		// extended-detection flag is always true with both trailing ints zero.
		return result;
	}

	/**
	 * Whitespace counts as empty, so "  " and null both give true.
	 */
	static public boolean isEmpty(String text) {
		return (text == null || text.trim().isEmpty());
	}

	/**
	 * Never returns null: a null path and a path with nothing on disk both yield "", so callers
	 * test the result with isEmpty; File.exists is also true for a directory, which would be
	 * returned unchanged.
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

    /**
     * Native declarations from here on hold no Java logic; their behaviour lives in the native
     * library.
     */
    native public static boolean LicenseServerConfig(String server_host,
      int server_port);
    native public static int Version();
    native public static String BenchmarkNDK(int numberOfCycle,
                                             int lDataLength,
                                             int coreUsed,
                                             int cpu_affinity);
    native public static boolean FaceParseInitEx(
      boolean bUseGDM,
      String fn_model,
      String fn_config,
      String fn_weight,
      String fn_dir,
      Context context);
    native public static String FaceParseOneFace(
      byte pixels[],
      int w,
      int h,
      float time_interval_ms,
      int left,
      int top,
      int right,
      int bottom,
      float face_detect_threshold,
      byte[] display_ARGB5551,
      byte[] display_ARGB5551_x2,
      boolean bSaveDisplay);
    native public static boolean FaceParseClear();
    native public static boolean FaceParseFinalize();
    native public static boolean FaceParseParam(
      int[] locations,
      int Npoints);
    native public static long delPerson(long personId);
    native public static int delAllPersons();
    native public static long addPerson(String personName);
    native public static long getPersonId(String personName);
    native public static long addFace(long personId, byte image[], float feature[]);
    native public static int getFacesCount(long personId);
    native public static boolean getFaceIdList(long personId, long[] faceIds);
    native public static boolean getPersonList(int start, int count, long[] personIds, String[] personNames);
    native public static int getPersonCount();
    native public static boolean getFaceImage(long faceId, byte image[]);
    native public static int getFaceImgList(long personId, byte[][] images);
    native public static boolean delFaces(long personId, long[] faceIds);
    /**
     * RecoFaceMatcher calls this with each image both as gray8 and BGR888 plus one face box per
     * image, and passes two trailing arrays sized from mFaceRGBSize.
     */
    native public static float FaceMetricMatchImage(
      byte pixels1_gray8[],
      byte pixels1_display_BGR888[],
      int w1,
      int h1,
      int nLeft1,
      int nTop1,
      int nRight1,
      int nBottom1,
      byte pixels2_gray8[],
      byte pixels2_display_BGR888[],
      int w2,
      int h2,
      int nLeft2,
      int nTop2,
      int nRight2,
      int nBottom2,
      byte pixels1_face_display_BGR888[],
      byte pixels2_face_display_BGR888[]
    );
    native public static float FaceMetricMatch(
      float faceRegFeature[],
      float faceSearchFeature[]);
    /**
     * Called by the Java FaceInit above; the two overloads differ only by parameter list.
     */
    native public static boolean FaceInit(
      boolean bFaceDetectEx,
      String fn_model,
      String fn_model_ex,
      String fn_config_align,
      String fn_weight_align,
      String fn_config_recog,
      String fn_weight_recog,
      String fn_metric_model,
      String fn_dir,
      int OCL_alg_id,
      int model_batch,
      Context context);
    native public static boolean FaceFinalize();
    native public static boolean FaceSetParam(String param, float value);
    native public static float FaceGetParam(String param);
    /**
     * Its returned string is parsed with ImageStruct.ImageResult.parseXML by RecoFaceMatcher,
     * which reads the face boxes from mListFace.
     */
    native public static String FaceDetect(
      byte pixels[],
      int w,
      int h,
      float time_interval_ms,
      float threshold);
    native public static String FaceKeyDetectFit(
      byte pixels[],
      int w,
      int h,
      float time_interval_ms,
      float threshold);
    native public static boolean FaceClear();
    native public static String FaceDetectParse(byte src_pixels_gray8[], int w, int h,
                                                float time_interval_ms, float threshold, float FaceLight,
                                                byte display_pixels_ARGB5551_ALL[],
                                                byte display_pixels_ARGB5551_detect[], boolean bClear);
    native public static boolean FaceRecogParam(int[] params);

    native public static String CheckLicenseURL(String ApplicationName,String UserID,String WeltarixServerURL);
    native public static boolean CheckLicenseResponse(String LicenseRequestURL,String UserID,String ApplicationName);

    native public static String FaceProcVersion();
    native public static boolean FaceAddROI(int left, int top, int right, int bottom);

    native public static String FaceDetectAlign(byte[] pixels_Gray8, int w, int h, float time_interval_ms, float threshold);
	
    native public static boolean FaceKeyInit(String fn_model, int OCL_alg_id, String fn_dir, Context context);
    native public static String FaceKeyFitOneFace(byte[] pixels_gray8, int w, int h, int left, int top, int right, int bottom, float threshold);
    native public static boolean FaceKeyFinalize();

    native public static String FaceAnalyze(byte pixels_Gray8[],
		  byte pixels_BGR888[],
		  int w,
		  int h,
		  float time_interval_ms,
		  float threshold);

    native public static String FaceAnalyzeOneFace(byte pixels_Gray8[],
                  byte pixels_BGR888[],
                  int w,
                  int h,
                  int nLeft,
                  int nTop,
                  int nRight,
                  int nBottom,
                  float time_interval_ms);

    native public static String FaceExtractOneFacial(
		byte grayImg[],
		byte bgrImg[],
		int w,
		int h,
		int points,
		int Points,
		int reserved1,
		int reserved2,
		int nLeft,
		int nTop,
		int nRight,
		int nBottom,
		float faceThreshold,
		boolean bExtractFeature
		);

    native public static String FaceExtractOneFace(byte pixels_Gray8[],
                  byte pixels_BGR888[],
                  int w,
                  int h,
                  int nLeft,
                  int nTop,
                  int nRight,
                  int nBottom,
                  float faceThreshold,
                  boolean bUseGDM);

    native public static String FaceGetImage(int nType, int points,
                                             byte image_Gray8[],
                                             float feature[], int featureMaxSize);
    native public static String FaceAlignOneFace(byte pixels_Gray8[],
                  int w,
                  int h,
                  int left,
                  int top,
                  int right,
                  int bottom,
                  float threshold);

    native public static int searchOneFeature(float[] feature, int featureSize, float threshold, String[] recognizedName, long[] personId, long[] faceId, float[] score) ;
    native public static int matchOnePerson(float[] feature, long personId, float threshold, int index, float[] score, long[] faceId);

}
