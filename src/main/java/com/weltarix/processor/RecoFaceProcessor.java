/*
 * Gives one shared object over a native face library: detection, attribute analysis, feature
 * extraction, 1:N search and 1:1 matching, plus a person/face database held on the native side.
 * getInstance builds it once, and its constructor probes the three native entry points so callers
 * can check which features linked. faceInit must succeed before the recognition paths, because it
 * loads the algorithm and, on the metric path, reads the database sizes (feature length, face
 * image bytes) into mFaceDBParamHolder; every extraction buffer is sized from those values. A
 * typical recognition call converts the ImageHolder into BGR888 and gray buffers from the shared
 * mFaceImageBuffer, detects faces, extracts each face natively, reads the image and feature back
 * through FaceGetImage, clears native state with faceClear, then searches or matches the feature.
 * The registration and query methods mostly hand names, ids and data straight to the native
 * database.
 */
package com.weltarix.processor;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.weltarix.data.ImageStruct.ImageInfo;
import com.weltarix.data.ImageStruct.ImageResult;
import com.weltarix.data.ImageStruct.ImageResult.FaceRect;
import com.weltarix.processor.InfoHolder.FaceDBParamHolder;
import com.weltarix.processor.InfoHolder.RecoParams;
import com.weltarix.processor.RecoProcessor.ExtractResult;
import com.weltarix.processor.RecoProcessor.FaceData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类功能描述: 人脸算法加载库和数据库
 */
class RecoFaceProcessor {
	final public static String TAG = "RecoFaceProcessor";

	/**
	 * Created lazily by getInstance, which is the only synchronized method here.
	 */
	private static RecoFaceProcessor sInstance;

	/**
	 * Set only by realFaceInit and reset by FaceFinalize; while true, both faceInit overloads
	 * return early without touching the native side.
	 */
	private boolean mFaceInitOk = false;
	/**
	 * The three enable flags start true and become false only when the matching probe in the
	 * constructor hits UnsatisfiedLinkError, meaning the native symbol could not be linked.
	 */
	private boolean mFaceDetectEnable = true;
	private boolean mFaceRecognizeEnable = true;
	private boolean mFaceAnalizeEnable = true;

	/**
	 * Source of the gray and BGR buffers for most pipelines; FaceFinalize and faceClear both empty
	 * it.
	 */
	private ImageBuffer mFaceImageBuffer = new ImageBuffer();
	private FaceDBParamHolder mFaceDBParamHolder = new FaceDBParamHolder();
	/**
	 * Holds a reference to the static RecoParams.sRecoParams, so changes made through
	 * getRecoParams are seen by every reader of that static, including the thresholds and topK
	 * used below.
	 */
	private RecoParams mRecoParams = RecoParams.sRecoParams;
	/**
	 * Static copies of the database face size and display width step; they stay 0 until
	 * loadDataBaseInfo succeeds.
	 */
	static int DB_WIDTH = 0;
	static int DB_HEIGHT = 0;
	static int DB_DISPLAY_WIDTHSTEP = 0;

	/**
	 * Probe order does not matter; each probe resets and sets only its own flag.
	 */
	private RecoFaceProcessor() {
		checkFaceDetectEnable();
		checkFaceRecognizeEnable();
		checkFaceAnalyzeEnable();
	}

	void checkFaceDetectEnable() {
		try {
			mFaceDetectEnable = true;
			// The call uses a 16-byte dummy image with zero sizes and its result is discarded;
			// only whether the native method links matters. Other exceptions are printed and leave
			// the flag true.
			NativeFaceProcessor.FaceDetect(new byte[0x0010], 0, 0, 0, 0);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			mFaceDetectEnable = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void checkFaceRecognizeEnable() {
		try {
			mFaceRecognizeEnable = true;
			// Same probe idea for the extraction entry point: 16-byte gray and BGR dummies and
			// all-zero geometry, with the display flag false.
			NativeFaceProcessor.FaceExtractOneFace(new byte[0x0010],
					new byte[0x0010], 0, 0, 0, 0, 0, 0, 0, false);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			mFaceRecognizeEnable = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void checkFaceAnalyzeEnable() {
		try {
			mFaceAnalizeEnable = true;
			// Probe for the analysis entry point; a link failure turns off isFaceAnalizeEnable.
			NativeFaceProcessor.FaceAnalyze(new byte[0x0010], new byte[0x0010],
					0, 0, 0, 0);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			mFaceAnalizeEnable = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized RecoFaceProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new RecoFaceProcessor();
		}
		return sInstance;
	}

	public boolean isFaceInitSuccess() {
		return mFaceInitOk;
	}

	public boolean isFaceDetectEnable() {
		return mFaceDetectEnable;
	}

	/**
	 * Registration needs extracted features, so it reports the same availability as recognition.
	 */
	public boolean isFaceRegisterEnable() {
		return isFaceRecognizeEnable();
	}

	public boolean isFaceRecognizeEnable() {
		return mFaceRecognizeEnable;
	}

	public boolean isFaceAnalizeEnable() {
		return mFaceAnalizeEnable;
	}

	public boolean licenseServerConfig(String host, int port) {
		return NativeFaceProcessor.LicenseServerConfig(host, port);
	}

	/**
	 * 
	 * 方法功能:人脸识别初始化
	 * 
	 * 修改注释:
	 * 
	 * @param context
	 * @param fileDir
	 * @return
	 **/
	public boolean faceInit(Context context, String fileDir) {

		if (mFaceInitOk) {
			return true;
		}

		// realFaceInit does the real work; it can be called again after a failure or after
		// FaceFinalize has reset the flag.
		return realFaceInit(context, fileDir);
	}

	public boolean faceInit(Context context, String fileDir, String dev_name,
			int baud_rate) {
		if (mFaceInitOk) {
			return true;
		}
		// The chipset license parameters must initialise first; if they fail, the native algorithm
		// is never initialised and false is returned.
		boolean result = ChipsetConfig.LicenseParamInit(dev_name, baud_rate);
		if (!result) {
			mFaceInitOk = false;
			return mFaceInitOk;
		}
		return realFaceInit(context, fileDir);

	}

	private boolean realFaceInit(Context context, String fileDir) {

		// The native initialiser reads its model files from the assets folder under fileDir, for
		// example "/data/app/files" becomes "/data/app/files/assets/".
		String fn_dir = fileDir + "/assets/";
		String license_no = "-";
		String license_url = "-";
		String response = "";

		// The license response check runs before FaceInit and its outcome is ignored; success is
		// decided only by the calls below.
		NativeFaceProcessor.CheckLicenseResponse(license_no, license_url,
				response);

		if (NativeFaceProcessor.FaceInit(fn_dir, context)) {// 初始化算法
			// Database parameters are loaded only when the library uses a metric and recognition
			// linked. In the other two success cases mFaceInitOk becomes true while the
			// mFaceDBParamHolder sizes keep their defaults, so extraction buffers are sized from
			// those defaults.
			if (NativeFaceProcessor.UseMetric()) {
				if (mFaceRecognizeEnable) {
					Log.d(TAG, "FaceInit use Metric.");
					mFaceInitOk = loadDataBaseInfo();
				} else {
					mFaceInitOk = true;
				}
			} else {
				mFaceInitOk = true;
			}

		} else {
			mFaceInitOk = false;
		}
		return mFaceInitOk;
	}

	public boolean configFaceSize(int minFaceSize, int maxFaceSize) {
		// Sets the maximum face size first; because of the short-circuit &&, the minimum is not
		// sent if setting the maximum returns false.
		return NativeFaceProcessor
				.FaceSetParam("-face_max_size", maxFaceSize)
				&& NativeFaceProcessor.FaceSetParam("-face_min_size",
						minFaceSize);
	}

	public boolean faceSetParam(String param_name, float param_value) {
		return NativeFaceProcessor.FaceSetParam(param_name, param_value);
	}

	public float faceGetParam(String param_name) {
		return NativeFaceProcessor.FaceGetParam(param_name);
	}

	/**
	 * 
	 * 方法功能:人脸感兴趣区域
	 * 
	 * 修改注释:
	 * 
	 * @param roi
	 * @return
	 **/
	public boolean faceAddROI(Rect roi) {
		return faceAddROI(roi.left, roi.top, roi.right, roi.bottom);
	}

	public boolean faceAddROI(int left, int top, int right, int bottom) {
		return NativeFaceProcessor.FaceAddROI(left, top, right, bottom);
	}

	public boolean faceClearROI() {
		// Clears the region of interest by sending an all-zero rectangle through the same native
		// call that adds one.
		return NativeFaceProcessor.FaceAddROI(0, 0, 0, 0);
	}

	/**
	 * 
	 * 方法功能:释放所有
	 * 
	 * 修改注释:
	 * 
	 **/
	public void FaceFinalize() {
		// The local buffers are emptied before the native side is finalized, and mFaceInitOk is
		// reset so the next faceInit runs a full initialisation.
		mFaceImageBuffer.clear();
		NativeFaceProcessor.FaceFinalize();
		mFaceInitOk = false;
	}

	public void faceClear() {
		mFaceImageBuffer.clear();
		// Unlike FaceFinalize, this keeps the library initialised; the recognition paths call it
		// after each read-back so each extraction starts from empty native state.
		NativeFaceProcessor.FaceClear();
	}

	/**
	 * 
	 * 方法功能:人脸检测 修改注释:
	 * 
	 * @param imageHolder
	 * @return
	 **/
	public List<FaceRect> faceDetect(ImageHolder imageHolder) {
		// This public detector allocates a fresh gray buffer for each call instead of using
		// mFaceImageBuffer, so it does not touch the buffers shared by the other pipelines.
		byte[] grayImageData = ImageHolder.allocateGray8(imageHolder);
		ImageHolder.convertToGray8(imageHolder, grayImageData);

		int src_height = imageHolder.getHeight();
		// The native detector receives the 16-aligned width from getWidth16 together with the real
		// height.
		int src_width16 = imageHolder.getWidth16();

		String result = NativeFaceProcessor.FaceDetect(grayImageData,
				src_width16, src_height, imageHolder.getTime_interval(),
				mRecoParams.face_detect_threshold);

		ImageResult imageResult = new ImageResult();
		// The native result is XML text; the parsed face list is returned as is, without a null
		// check.
		imageResult.parseXML(result);
		return imageResult.mListFace;
	}
	
	public List<FaceRect> faceDetectAlign(ImageHolder imageHolder) {
		// Same steps as faceDetect, but it calls the native detect-and-align entry point.
		byte[] grayImageData = ImageHolder.allocateGray8(imageHolder);
		ImageHolder.convertToGray8(imageHolder, grayImageData);

		int src_height = imageHolder.getHeight();
		int src_width16 = imageHolder.getWidth16();

		String result = NativeFaceProcessor.FaceDetectAlign(grayImageData,
				src_width16, src_height, imageHolder.getTime_interval(),
				mRecoParams.face_detect_threshold);

		ImageResult imageResult = new ImageResult();
		imageResult.parseXML(result);
		return imageResult.mListFace;
	}

	/**
	 * 
	 * 方法功能:人脸属性识别 修改注释:
	 * 
	 * @param imageHolder
	 * @param faceList
	 * @param timeStamp
	 * @return
	 **/
	public List<FaceRect> faceAnalysis(ImageHolder imageHolder,
			List<FaceRect> faceList, float timeStamp) {
		// One conversion fills both the gray and BGR buffers; every face below is analysed on the
		// same converted frame.
		byte[] gray8 = mFaceImageBuffer.getGray8(imageHolder);
		byte[] bgr888 = mFaceImageBuffer.getBGR888(imageHolder);
		ImageHolder.convertToBGR888AndGray(imageHolder, bgr888, gray8);

		int src_height = imageHolder.getHeight();
		int src_width16 = imageHolder.getWidth16();

		// Updates the caller's FaceRect objects in place and returns the same list. A face whose
		// analysis parses to no faces keeps its old attribute values.
		for (FaceRect faceRect : faceList) {
			String strResult = NativeFaceProcessor.FaceAnalyzeOneFace(gray8,
					bgr888, src_width16, src_height, faceRect.mRect_left,
					faceRect.mRect_top, faceRect.mRect_right,
					faceRect.mRect_bottom, timeStamp);
			ImageResult imageResult = new ImageResult();
			imageResult.parseXML(strResult);
			if (imageResult.mListFace != null && !imageResult.mListFace.isEmpty()) {
				// Only the first parsed face is used, since each native call analyses the single
				// rectangle that was passed in.
				FaceRect analyzeRect = imageResult.mListFace.get(0);
				faceRect.mGender = analyzeRect.mGender;
				faceRect.mAgeFemale = analyzeRect.mAgeFemale;
				faceRect.mAgeMale = analyzeRect.mAgeMale;
				faceRect.mAnglePitch = analyzeRect.mAnglePitch;
				faceRect.mAngleRoll = analyzeRect.mAngleRoll;
				faceRect.mAngleYaw = analyzeRect.mAngleYaw;
				faceRect.mEyeLeft_x = analyzeRect.mEyeLeft_x;
				faceRect.mEyeLeft_y = analyzeRect.mEyeLeft_y;
				faceRect.mEyeRight_x = analyzeRect.mEyeRight_x;
				faceRect.mEyeRight_y = analyzeRect.mEyeRight_y;
				faceRect.mNose_x = analyzeRect.mNose_x;
				faceRect.mNose_y = analyzeRect.mNose_y;
				faceRect.mMouth_x = analyzeRect.mMouth_x;
				faceRect.mMouth_y = analyzeRect.mMouth_y;
				faceRect.mPosePitch = analyzeRect.mPosePitch;
				faceRect.mPoseRoll = analyzeRect.mPoseRoll;
				faceRect.mPoseYaw = analyzeRect.mPoseYaw;
			}
		}
		return faceList;
	}

	/**
	 * 
	 * 方法功能:人脸属性识别 修改注释:
	 * 
	 * @param imageHolder
	 * @param time_interval
	 * @return
	 **/
	public ArrayList<FaceRect> faceAnalysis(ImageHolder imageHolder, float time_interval) {
		byte[] grayImageData = mFaceImageBuffer.getGray8(imageHolder);
		byte[] bgrImageData = mFaceImageBuffer.getBGR888(imageHolder);
		ImageHolder.convertToBGR888AndGray(imageHolder, bgrImageData,
				grayImageData);

		int src_height = imageHolder.getHeight();
		int src_width16 = imageHolder.getWidth16();

		// Detection and analysis of the whole frame happen in one native call, with the detection
		// threshold from mRecoParams and the caller's time interval.
		String strResult = NativeFaceProcessor.FaceAnalyze(grayImageData,
				bgrImageData, src_width16, src_height, time_interval,
				mRecoParams.face_detect_threshold);

		ImageResult imageResult = new ImageResult();
		imageResult.parseXML(strResult);
		return imageResult.mListFace;

	}

	/**
	 * 最大人脸特征抽取
	 * @param imageHolder
	 * @param time_interval
	 * @param disPlaying 特征图片是否后续需要显示出来
	 * @return
	 **/
	public ExtractResult extractBiggestFaceFeature(ImageHolder imageHolder, float time_interval, boolean disPlaying) {
		byte[] grayImageData = mFaceImageBuffer.getGray8(imageHolder);
		byte[] bgrImageData = mFaceImageBuffer.getBGR888(imageHolder);
		ImageHolder.convertToBGR888AndGray(imageHolder, bgrImageData,
				grayImageData);

		int src_height = imageHolder.getHeight();
		int src_width16 = imageHolder.getWidth16();
		
		// Detection goes through the private overload so it can reuse the gray buffer that was
		// just converted.
		ArrayList<FaceRect> faceRects = faceDetect(grayImageData, src_width16, src_height,
				time_interval, mRecoParams.face_detect_threshold);
		// When no face is detected, the ExtractResult is returned with its default field values.
		ExtractResult extractResult = new ExtractResult();
		if (faceRects.size() > 0) {
			FaceRect faceRect = getBiggestFace(faceRects);
			String rslt = NativeFaceProcessor.FaceExtractOneFace(grayImageData,
					bgrImageData, src_width16, src_height, faceRect.mRect_left,
					faceRect.mRect_top, faceRect.mRect_right,
					faceRect.mRect_bottom, time_interval, disPlaying);
			extractResult.faceRect = faceRect;
			// A null or empty string from the native extractor counts as failure; the chosen
			// rectangle is stored either way.
			if (isEmpty(rslt)) {
				extractResult.extractResult = false;
			} else {
				extractResult.extractResult = true;
			}
		}
		return extractResult;
	}
	
	/**
	 * Picks the face by box width alone. Example: widths 80, 120 and 120 choose the first 120
	 * because later ties do not replace it. An empty list, or faces whose right edge is not
	 * greater than their left, gives null.
	 */
	private FaceRect getBiggestFace(List<FaceRect> faceRects) {
		int maxWidth = 0;
		FaceRect biggestFace = null;
		for (FaceRect faceRect : faceRects) {
			int width = faceRect.mRect_right - faceRect.mRect_left;
			if (width > maxWidth) {
				maxWidth = width;
				biggestFace = faceRect;
			}
		}
		return biggestFace;
	}

	/**
	 * 属性识别和特征抽取 修改注释:
	 *
	 * @param imageHolder
	 * @param time_interval
	 * @param disPlaying 特征图片是否后续需要显示出来
	 * @return
	 * @deprecated {@link #faceExtractFeature(ImageHolder, float, boolean)} 仅抽取特征
	 **/
	@Deprecated
	public List<FaceRect> faceAnalyzeAndExtractFeature(
			ImageHolder imageHolder, float time_interval, boolean disPlaying) {
		byte[] grayImageData = mFaceImageBuffer.getGray8(imageHolder);
		byte[] bgrImageData = mFaceImageBuffer.getBGR888(imageHolder);
		ImageHolder.convertToBGR888AndGray(imageHolder, bgrImageData,
				grayImageData);

		int src_height = imageHolder.getHeight();
		int src_width16 = imageHolder.getWidth16();

		// Faces come from the analysis call, not plain detection, so the returned rectangles carry
		// attribute values too.
		String result = NativeFaceProcessor.FaceAnalyze(grayImageData,
				bgrImageData, src_width16, src_height, time_interval,
				mRecoParams.face_detect_threshold);

		ImageResult imageResult = new ImageResult();
		imageResult.parseXML(result);
		if (imageResult.mListFace != null) {
			if (imageResult.mListFace.size() == 0) {
				Log.d(TAG, "没有检测到人脸");
			}
			// The extraction strings are discarded and nothing is read back or cleared here; the
			// extracted data stays on the native side.
			for (FaceRect faceRect : imageResult.mListFace) {
				NativeFaceProcessor.FaceExtractOneFace(grayImageData,
						bgrImageData, src_width16, src_height,
						faceRect.mRect_left, faceRect.mRect_top,
						faceRect.mRect_right, faceRect.mRect_bottom,
						time_interval, disPlaying);
			}
			return imageResult.mListFace;
		} else {
			Log.d(TAG, "没有检测到人脸");
			// Returns null when the analysis output parses to a null list, but an empty list when
			// it parses to no faces.
			return null;
		}
	}
	
	/**
	 * 抽取图片特征
	 * @param imageHolder
	 * @param time_interval
	 * @param disPlaying 特征图片是否后续需要显示出来
	 * @return
	 */
	public List<FaceRect> faceExtractFeature(ImageHolder imageHolder,
			float time_interval, boolean disPlaying) {
		byte[] grayImageData = mFaceImageBuffer.getGray8(imageHolder);
		byte[] bgrImageData = mFaceImageBuffer.getBGR888(imageHolder);
		ImageHolder.convertToBGR888AndGray(imageHolder, bgrImageData,
				grayImageData);

		int src_height = imageHolder.getHeight();
		int src_width16 = imageHolder.getWidth16();

		// Every detected face is extracted; as in the method above, the results are not read back
		// here.
		ArrayList<FaceRect> faceRects = faceDetect(grayImageData, src_width16, src_height,
				time_interval, mRecoParams.face_detect_threshold);
		
		if (faceRects.size() == 0) {
			Log.d(TAG, "没有检测到人脸");
		}
		for (FaceRect faceRect : faceRects) {
			NativeFaceProcessor.FaceExtractOneFace(grayImageData,
					bgrImageData, src_width16, src_height,
					faceRect.mRect_left, faceRect.mRect_top,
					faceRect.mRect_right, faceRect.mRect_bottom,
					time_interval, disPlaying);
		}
		return faceRects;
	}

	/**
	 * 
	 * 方法功能:人脸注册,逐个人获取所有人脸结果
	 * 
	 * 修改注释:
	 * 
	 * @return
	 **/

	public List<FaceData> getFaceExtractResult() {
		// Walks person indices from 0 and stops at the first person who yields no face. Example:
		// if persons 0 and 1 have 2 and 1 faces and person 2 has none, the list holds 3 entries.
		List<FaceData> list = new ArrayList<FaceData>();
		int person_idx = 0;
		while (true) {
			if (!getRegisterFaceDatas(list, person_idx)) {
				break;
			}
			person_idx++;
		}

		return list;
	}

	/*
	 * 人脸注册过程中,单个人获取所有人脸结果
	 */
	private boolean getRegisterFaceDatas(List<FaceData> list, int person_idx) {
		int face_idx = 0;
		while (true) {
			// New arrays for each face, because each FaceData keeps the arrays it is given. Their
			// sizes come from mFaceDBParamHolder, so they depend on loadDataBaseInfo having run.
			byte[] facebgr = new byte[mFaceDBParamHolder.mFaceRGBSize];
			float[] feature = new float[mFaceDBParamHolder.mFaceFeatureSize];
			String name = getRegisterFaceData(person_idx, face_idx, facebgr,
					feature);

			// A null or empty name from the native read means there are no more faces for this
			// person index.
			if (isEmpty(name))
				break;

			FaceData data = new FaceData(facebgr, feature, name);
			list.add(data);
			face_idx++;
		}

		// True only if at least one face was read, which is what ends the outer loop in
		// getFaceExtractResult.
		return face_idx != 0;
	}

	/**
	 * 
	 * 方法功能:给人脸检测结果加上特征
	 * 
	 * 修改注释:
	 * 
	 * @param imageHolder
	 * @return
	 * @deprecated 特征抽取建议使用 {@link #faceExtractFeature(ImageHolder, float, boolean)}
	 **/
	@Deprecated
	public ArrayList<FaceRect> getFaceExtractFaceRectAndData(
			ImageHolder imageHolder) {
		byte[] grayImageData = mFaceImageBuffer.getGray8(imageHolder);
		byte[] bgrImageData = mFaceImageBuffer.getBGR888(imageHolder);
		ImageHolder.convertToBGR888AndGray(imageHolder, bgrImageData, grayImageData);

		int src_height = imageHolder.getHeight();
		int src_width16 = imageHolder.getWidth16();

		// Detection here uses a time interval of 0, and the extraction below does too, with the
		// display flag set to true.
		ArrayList<FaceRect> faceRects = faceDetect(grayImageData, src_width16,
				src_height, 0, mRecoParams.face_detect_threshold);

		for (int i = 0; i < faceRects.size(); i++) {
			FaceRect rect = faceRects.get(i);

			// 人脸最终的数据:byte[] facebgr、float[] feature、String name
			byte[] facebgr = new byte[mFaceDBParamHolder.mFaceRGBSize];
			float[] feature = new float[mFaceDBParamHolder.mFaceFeatureSize];

			NativeFaceProcessor.FaceExtractOneFace(grayImageData, bgrImageData,
					src_width16, src_height, rect.mRect_left, rect.mRect_top,
					rect.mRect_right, rect.mRect_bottom, 0, true);
			// 检测人脸输出特征图片、特征数据
			getSearchFaceData(0, 0, facebgr, feature);

			rect.mFaceData = new FaceData(facebgr, feature, "");
			// Native state is cleared directly, without emptying mFaceImageBuffer, so the next
			// face in the loop is read from slot 0,0 again.
			NativeFaceProcessor.FaceClear();
		}
		return faceRects;
	}

	/**
	 * 
	 * 方法功能:人脸1:N识别,最大人脸,topK识别
	 * 
	 * 修改注释:
	 * 
	 * @param imageHolder
	 * @return
	 **/
	public FaceRect recoBiggestFace(ImageHolder imageHolder,
			float time_interval, boolean displaying) {
		byte[] grayImageData = mFaceImageBuffer.getGray8(imageHolder);
		byte[] bgrImageData = mFaceImageBuffer.getBGR888(imageHolder);
		ImageHolder.convertToBGR888AndGray(imageHolder, bgrImageData, grayImageData);

		int src_height = imageHolder.getHeight();
		int src_width16 = imageHolder.getWidth16();

		ArrayList<FaceRect> faceRects = faceDetect(grayImageData, src_width16,
				src_height, time_interval, mRecoParams.face_detect_threshold);
		FaceRect faceRect = getBiggestFace(faceRects);

		// When no usable face is found, null is returned and nothing is extracted.
		if (faceRect != null) {
			// 人脸最终的数据:byte[] facebgr、float[] feature、String name
			byte[] facebgr = new byte[mFaceDBParamHolder.mFaceRGBSize];
			float[] feature = new float[mFaceDBParamHolder.mFaceFeatureSize];

			String extractResult = NativeFaceProcessor.FaceExtractOneFace(
					grayImageData, bgrImageData, src_width16, src_height,
					faceRect.mRect_left, faceRect.mRect_top,
					faceRect.mRect_right, faceRect.mRect_bottom, time_interval,
					true);

			if (!isEmpty(extractResult)) {
				// 检测人脸输出特征图片、特征数据
				String name = getSearchFaceData(0, 0, facebgr, feature);

				faceClear();
				if (!isEmpty(name)) {
					// All four output arrays are sized search_topK; the native search fills
					// resultCount entries, best match first.
					String[] nameList = new String[mRecoParams.search_topK];
					long[] personIdList = new long[mRecoParams.search_topK];
					long[] faceIdList = new long[mRecoParams.search_topK];
					float[] simList = new float[mRecoParams.search_topK];

					int resultCount = NativeFaceProcessor.searchOneFeature(
							feature, mRecoParams.search_topK,
							mRecoParams.search_threshold, nameList,
							personIdList, faceIdList, simList);
					// The result lists are replaced even when the search finds nothing, so a face
					// that went through the search ends up with empty lists rather than null.
					faceRect.mRecoNameList = new ArrayList<String>();
					faceRect.mRecoSimList = new ArrayList<Float>();
					if (resultCount > 0) {  // 识别成功
						faceRect.mName = nameList[0];
						faceRect.mSimilarity = simList[0];
					}
					
					// Copies only the filled entries. Example: with search_topK 5 and resultCount
					// 2, indices 0 and 1 are added and the rest of the arrays are ignored.
					for (int j = 0; j < resultCount; j++) { // topK返回列表
						faceRect.mRecoNameList.add(nameList[j]);
						faceRect.mRecoSimList.add(simList[j]);
					}
				}
			}
		}
		return faceRect;
	}

	/**
	 * 
	 * 方法功能:人的人脸1：1识别 修改注释:
	 * 
	 * @param imageHolder
	 * @param personName
	 * @param maxFace
	 *            true:取最大的人脸
	 * @param time_interval
	 * @return
	 **/

	public ArrayList<FaceRect> faceMatchOnePerson(ImageHolder imageHolder,
			String personName, boolean maxFace, float time_interval) {
		byte[] grayImageData = mFaceImageBuffer.getGray8(imageHolder);
		byte[] brgImageData = mFaceImageBuffer.getBGR888(imageHolder);
		ImageHolder.convertToBGR888AndGray(imageHolder, brgImageData, grayImageData);

		int src_height = imageHolder.getHeight();
		int src_width16 = imageHolder.getWidth16();

		ArrayList<FaceRect> faceRects = faceDetect(grayImageData, src_width16,
				src_height, time_interval, mRecoParams.face_detect_threshold);

		// With maxFace set, the list is narrowed to the biggest face; if getBiggestFace returns
		// null, the list is left unchanged.
		if (maxFace) {
			FaceRect faceRect = getBiggestFace(faceRects);
			if (faceRect != null) {
				faceRects.clear();
				faceRects.add(faceRect);
			}
		}

		long personId = NativeFaceProcessor.getPersonId(personName);
		// An unknown name (negative id) returns the detected faces without any match data.
		if (personId >= 0) {
			for (int i = 0; i < faceRects.size(); i++) {
				FaceRect rect = faceRects.get(i);

				byte[] facebgr = new byte[mFaceDBParamHolder.mFaceRGBSize];
				float[] feature = new float[mFaceDBParamHolder.mFaceFeatureSize];

				String extractResult = NativeFaceProcessor.FaceExtractOneFace(
						grayImageData, brgImageData, src_width16, src_height,
						rect.mRect_left, rect.mRect_top, rect.mRect_right,
						rect.mRect_bottom, time_interval, false);

				if (!isEmpty(extractResult)) {
					String name = getSearchFaceData(0, 0, facebgr, feature);
					faceClear();

					if (!isEmpty(name)) {
						long[] faceIds = new long[mRecoParams.search_topK];
						float[] sims = new float[mRecoParams.search_topK];
						// Unlike searchOneFeature, the argument order here is threshold then topK,
						// and the outputs are similarities then face ids.
						int resultCount = NativeFaceProcessor.matchOnePerson(
								feature, personId,
								mRecoParams.search_threshold,
								mRecoParams.search_topK, sims, faceIds);

						rect.mRecoNameList = new ArrayList<String>();
						rect.mRecoSimList = new ArrayList<Float>();

						// Only the best similarity is kept, and the name is the requested person
						// rather than one from the database.
						if (resultCount > 0) {  // 识别成功
							rect.mName = personName;
							rect.mSimilarity = sims[0];
							Log.d(TAG, "Match one Person:" + personName);

							rect.mRecoNameList.add(personName);
							rect.mRecoSimList.add(sims[0]);
						}
					}
				}
			}
		}
		return faceRects;
	}
	
	/**
	 * 
	 * 方法功能:人脸1:N识别,批量,topK识别
	 * 
	 * 修改注释:
	 * 
	 * @param imageHolder
	 * @return
	 **/
	public ArrayList<FaceRect> faceReco(ImageHolder imageHolder,
			float time_interval, boolean displaying) {
		byte[] grayImageData = mFaceImageBuffer.getGray8(imageHolder);
		byte[] bgrImageData = mFaceImageBuffer.getBGR888(imageHolder);
		ImageHolder.convertToBGR888AndGray(imageHolder, bgrImageData,
				grayImageData);

		int src_height = imageHolder.getHeight();
		int src_width16 = imageHolder.getWidth16();

		ArrayList<FaceRect> faceRects = faceDetect(grayImageData, src_width16,
				src_height, time_interval, mRecoParams.face_detect_threshold);

		// The faces are searched in place, so the returned list is the detected list with any
		// match results added to each entry.
		searchByFaceRects(faceRects, grayImageData, bgrImageData,
				src_width16, src_height, time_interval, displaying);
		return faceRects;
	}
	
	private void searchByFaceRects(List<FaceRect> faceList, byte[] grayImageData,
			byte[] brgImageData, int width16, int height, float time_interval, boolean isDisplaying) {
		for (int i = 0; i < faceList.size(); i++) {
			FaceRect rect = faceList.get(i);

			// 人脸最终的数据:byte[] facebgr、float[] feature、String name
			byte[] facebgr = new byte[mFaceDBParamHolder.mFaceRGBSize];
			float[] feature = new float[mFaceDBParamHolder.mFaceFeatureSize];

			String extractResult = NativeFaceProcessor.FaceExtractOneFace(
					grayImageData, brgImageData, width16, height,
					rect.mRect_left, rect.mRect_top, rect.mRect_right,
					rect.mRect_bottom, time_interval, isDisplaying);

			if (!isEmpty(extractResult)) {
				// 检测人脸输出特征图片、特征数据
				String name = getSearchFaceData(0, 0, facebgr, feature);

				// Clears after reading slot 0,0 so the next face's extraction again lands in that
				// slot.
				faceClear();

				if (!isEmpty(name)) {
					String[] names = new String[mRecoParams.search_topK];
					long[] personIds = new long[mRecoParams.search_topK];
					long[] faceIds = new long[mRecoParams.search_topK];
					float[] sims = new float[mRecoParams.search_topK];

					int resultCount = NativeFaceProcessor.searchOneFeature(
							feature, mRecoParams.search_topK,
							mRecoParams.search_threshold, names, personIds,
							faceIds, sims);
					rect.mRecoNameList = new ArrayList<String>();
					rect.mRecoSimList = new ArrayList<Float>();
					// A positive count puts the best name and similarity first; a zero count
					// leaves mName and mSimilarity as they were.
					if (resultCount > 0) {
						rect.mName = names[0];
						rect.mSimilarity = sims[0];
						Log.d(TAG, "faceReco()" + "成功识别:" + names[0]);
					} else {
						Log.d(TAG, "faceReco():未识别成功");
					}
					// 返回搜索结果列表
					for (int j = 0; j < resultCount; j++) {
						rect.mRecoNameList.add(names[j]);
						rect.mRecoSimList.add(sims[j]);
					}
				}
			}
		}
	}
	/**
	 * 人脸注册单个人注册,返回face_id 修改注释:
	 * 
	 * @param person_name
	 * @param facebgr
	 * @param facefeature
	 * @return
	 **/
	public long registOneFace(String person_name, byte[] facebgr,
			float[] facefeature) {

		// A new person id must be strictly positive here, while faceRegister also accepts 0;
		// anything else returns -1 without adding a face.
		long person_id = NativeFaceProcessor.addPerson(person_name);

		long face_id = 0;
		if (person_id > 0) {
			face_id = NativeFaceProcessor
					.addFace(person_id, facebgr, facefeature);
		} else {
			return -1;
		}

		return face_id;
	}

	/*
	 * 人脸添加单个人,返回face_id
	 */
	private long mergeOneFace(String person_name, byte[] facebgr,
			float[] facefeature) {
		long person_id = 0;
		// The person id is looked up again for every face, and addFace is called without checking
		// it.
		person_id = NativeFaceProcessor.getPersonId(person_name);
		long face_id = NativeFaceProcessor.addFace(person_id, facebgr,
				facefeature);
		return face_id;
	}

	/**
	 * 
	 * 方法功能:人脸注册
	 * 
	 * 修改注释:
	 * 
	 * @param name
	 * @param faceList
	 * @return 0:成功, -1:添加人失败, -2:添加人脸失败
	 **/
	public int faceRegister(String name, List<FaceData> faceList) {
		long person_id = 0;

		person_id = NativeFaceProcessor.addPerson(name);

		// Ids of 0 or more count as a successful add here.
		if (person_id >= 0) {
			for (int i = 0; i < faceList.size(); i++) {
				FaceData faceData = faceList.get(i);

				// Null image or feature data is only logged; the face is still passed to addFace.
				if (faceData.faceImage == null) {
					Log.e(TAG, "faceRegister image null");
				}

				if (faceData.feature == null) {
					Log.e(TAG, "faceRegister feature null");
				}

				long face_id = NativeFaceProcessor.addFace(person_id,
						faceData.faceImage, faceData.feature);

				// Stops at the first face that fails; faces already added stay in the database,
				// and faceClear is skipped on this path.
				if (face_id < 0) {
					return -2;
				}
			}

			// Runs only after every face was added without error.
			faceClear();
		} else {
			return -1;
		}

		return 0;
	}

	/**
	 * 
	 * 方法功能:人的人脸合并
	 * 
	 * 修改注释:
	 * 
	 * @param person_id
	 * @param faceList
	 * @return 成功增加的人脸个数
	 **/
	public int mergeFaceToPerson(long person_id, List<FaceData> faceList) {
		int addCount = 0;
		for (int i = 0; i < faceList.size(); i++) {
			FaceData faceData = faceList.get(i);

			long face_id = NativeFaceProcessor.addFace(person_id,
					faceData.getFaceImage(), faceData.getFeature());

			// Counts only strictly positive face ids. Example: three faces returning ids 5, -1 and
			// 7 give 2.
			if (face_id > 0) {
				addCount++;
			}
		}

		return addCount;
	}

	/**
	 * 
	 * 方法功能:人向人脸合并
	 * 
	 * 修改注释:
	 * 
	 * @param person_name
	 * @param faceList
	 * @return 成功增加的人脸个数
	 **/
	public int mergeFaceToPerson(String person_name,
			ArrayList<FaceData> faceList) {
		int addCount = 0;
		long person_id = NativeFaceProcessor.getPersonId(person_name);
		// An unknown person adds nothing; mergeOneFace then resolves the same name again for each
		// face.
		if (person_id < 0) {
			return 0;
		}

		for (int i = 0; i < faceList.size(); i++) {
			FaceData faceData = faceList.get(i);

			long face_id = mergeOneFace(person_name, faceData.getFaceImage(),
					faceData.getFeature());

			if (face_id > 0) {
				addCount++;
			}
		}

		return addCount;
	}

	/**
	 * 方法功能:删除数据库里，1个人的 多个face
	 * 
	 * @param person_id
	 * @param faceIdList
	 * @return
	 **/
	public boolean deleteFaces(long person_id, long[] faceIdList) {
		return NativeFaceProcessor.delFaces(person_id, faceIdList);
	}

	/**
	 * 方法功能:删除数据库里，1个人的所有人脸
	 * 
	 * @param person_name
	 * @return
	 **/
	public long deletePerson(String person_name) {
		// The id is passed on even when the lookup returned a negative value; how that is handled
		// is left to delPerson.
		long person_id = NativeFaceProcessor.getPersonId(person_name);
		return NativeFaceProcessor.delPerson(person_id);
	}

	public long deletePerson(long person_id) {
		return NativeFaceProcessor.delPerson(person_id);
	}

	/**
	 * 
	 * 方法功能:数据库是否有此人
	 * 
	 * 修改注释:
	 * 
	 * @param person_name
	 * @return
	 **/
	public boolean hasPerson(String person_name) {
		long person_id = NativeFaceProcessor.getPersonId(person_name);
		return person_id >= 0;
	}

	/**
	 * 
	 * 方法功能:根据人名在数据库里查数据
	 * 
	 * 修改注释:
	 * 
	 * @param person_name
	 * @return
	 **/
	public List<FaceData> getDataBasePersonFaces(String person_name) {
		List<FaceData> faceList = null;

		// An unknown name returns null; a known name returns a list whose FaceData objects have
		// images but null features.
		long persion_id = NativeFaceProcessor.getPersonId(person_name);
		if (persion_id < 0) {
			return null;
		} else {
			faceList = new ArrayList<FaceData>();

			int faceCount = NativeFaceProcessor.getFacesCount(persion_id);
			// Only the outer array is sized here; getFaceImgList fills its rows and returns how
			// many are usable, and only that many are wrapped.
			byte[][] imageList = new byte[faceCount][];

			int result = NativeFaceProcessor.getFaceImgList(persion_id,
					imageList);

			for (int i = 0; i < result; i++) {
				byte[] image = imageList[i];
				FaceData faceData = new FaceData(image, null, person_name);
				faceList.add(faceData);
			}
		}

		return faceList;
	}

	/**
	 * 
	 * 方法功能:根据人ID取人脸个数
	 * 
	 * 修改注释:
	 * 
	 * @param person_id
	 * @return
	 **/
	public int getPersonFacesCount(long person_id) {
		return NativeFaceProcessor.getFacesCount(person_id);
	}

	/**
	 * 
	 * 方法功能:根据人名取人脸个数
	 * 
	 * 修改注释:
	 * 
	 * @param person_name
	 * @return
	 **/
	public int getPersonFacesCount(String person_name) {
		long personId = NativeFaceProcessor.getPersonId(person_name);
		// Maps an unknown name to 0 instead of passing a negative id to getFacesCount.
		return personId < 0 ? 0 : NativeFaceProcessor
				.getFacesCount(personId);
	}

	/**
	 * 
	 * 方法功能:根据人名在数据库里查数据(只有图片)
	 * 
	 * 修改注释:
	 * 
	 * @param person_name
	 * @return
	 **/
	public FaceData getDataBasePersonFace(String person_name) {
		FaceData faceData = null;

		long persion_id = NativeFaceProcessor.getPersonId(person_name);
		if (persion_id < 0) {
			return null;
		} else {
			// Sized from mFaceRGBSize, the display data size read in loadDataBaseInfo.
			byte[] rgb = new byte[mFaceDBParamHolder.mFaceRGBSize];

			int faceCount = NativeFaceProcessor.getFacesCount(persion_id);
			if (faceCount == 0) {
				return null;
			} else {
				long faceIdList[] = new long[faceCount];
				// Every face id of the person is fetched, but only the first one's image is read.
				NativeFaceProcessor.getFaceIdList(persion_id, faceIdList);

				// 获取人的第一个脸的数据
				NativeFaceProcessor.getFaceImage(faceIdList[0], rgb);

				faceData = new FaceData(rgb, null, person_name);
			}
		}

		return faceData;
	}

	/**
	 * 
	 * 方法功能:根据人ID在数据库里查数据(只有图片)
	 * 
	 * 修改注释:
	 * 
	 * @param person_id
	 * @return
	 **/
	public ArrayList<FaceData> getDataBasePersonFaces(long person_id) {
		ArrayList<FaceData> faceList = new ArrayList<FaceData>();

		int faceCount = NativeFaceProcessor.getFacesCount(person_id);

		// Unlike the by-name overload, a count of zero or less returns null, and each FaceData
		// carries neither a feature nor a name.
		if (faceCount <= 0) {
			return null;
		} else {
			byte[][] imageList = new byte[faceCount][];

			int result = NativeFaceProcessor.getFaceImgList(person_id,
					imageList);

			for (int i = 0; i < result; i++) {
				byte[] image = imageList[i];
				FaceData faceData = new FaceData(image, null, null);
				faceList.add(faceData);
			}
		}

		return faceList;
	}

	public RecoParams getRecoParams() {
		return mRecoParams;
	}

	/**
	 * 
	 * 方法功能:在数据库里查人的总数
	 * 
	 * 修改注释:
	 * 
	 * @return
	 **/
	public int getPersonNum() {
		return NativeFaceProcessor.getPersonCount();
	}

	/**
	 * 
	 * 方法功能:获取数据库所有人名
	 * 
	 * 修改注释:
	 * 
	 * @param limit
	 * @param offset
	 * @param personIdList
	 * @param personNameList
	 * @return
	 **/
	public boolean getPersonList(int limit, int offset, long[] personIdList,
			String[] personNameList) {
		// The caller supplies the output arrays; they are filled from offset for at most limit
		// entries, according to the native call.
		return NativeFaceProcessor
				.getPersonList(limit, offset, personIdList, personNameList);
	}

	/**
	 * The two FaceGetImage helpers differ only in the flag they pass. This one is used when
	 * walking registered faces by person and face index.
	 */
	private String getRegisterFaceData(int person_idx, int face_idx,
			byte[] facebgr, float[] facefeature) {
		return NativeFaceProcessor.FaceGetImage(person_idx, face_idx, facebgr,
				facefeature, 0x01000000);
	}

	/**
	 * Used with indices 0,0 right after FaceExtractOneFace to read that face's display image and
	 * feature.
	 */
	private String getSearchFaceData(int person_idx, int face_idx,
			byte[] facebgr, float[] faceFeature) {
		return NativeFaceProcessor.FaceGetImage(person_idx, face_idx, facebgr,
				faceFeature, 0x02000000);
	}

	private boolean loadDataBaseInfo() {
		Log.d(TAG, "before FaceGetParam");
		// The native side fills nine ints, and ImageInfo turns them into named sizes.
		int[] refParam = new int[9];
		boolean result = false;
		if (NativeFaceProcessor.FaceRecogParam(refParam)) {
			ImageInfo mFaceInfo = new ImageInfo(refParam);

			mFaceDBParamHolder.mWidthStep = mFaceInfo.mDisplayWidthstep;
			mFaceDBParamHolder.mFaceWidth = mFaceInfo.mWidth;
			mFaceDBParamHolder.mFaceHeight = mFaceInfo.mHeight;
			// The BGR buffer size comes directly from the native display data size, while the RGBA
			// size is computed as width times height times 4. Example: 112 by 112 gives 50176
			// bytes.
			mFaceDBParamHolder.mFaceRGBSize = mFaceInfo.mDisplayDatasize;
			mFaceDBParamHolder.mFaceRGBASize = mFaceInfo.mWidth
					* mFaceInfo.mHeight * 4;

			mFaceDBParamHolder.mFaceFeatureSize = mFaceInfo.mFeatureDim;

			// The static copies mirror the holder so other classes in the package can read the
			// database geometry without the instance.
			DB_WIDTH = mFaceDBParamHolder.mFaceWidth;
			DB_HEIGHT = mFaceDBParamHolder.mFaceHeight;
			DB_DISPLAY_WIDTHSTEP = mFaceDBParamHolder.mWidthStep;

			result = true;
		}
		return result;
	}

	public FaceDBParamHolder getFaceParamters() {
		return mFaceDBParamHolder;
	}

	/**
	 * Shared detector for the pipelines that have already converted their gray buffer; it hands
	 * mRecoParams.face_detect_threshold to the native detector and returns the parsed list.
	 */
	private ArrayList<FaceRect> faceDetect(byte[] grayImageData, int width16, int height,
			float time_interval, float threshold) {
		String result = NativeFaceProcessor.FaceDetect(grayImageData, width16,
				height, time_interval, mRecoParams.face_detect_threshold);

		ImageResult imageResult = new ImageResult();
		imageResult.parseXML(result);
		return imageResult.mListFace;
	}
	
	/**
	 * Null and zero-length strings are both treated as "no result" from the native calls.
	 */
	private boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
