/*
 * Wraps the native body and face detector behind a lazily created singleton. BodyFaceInit must
 * succeed before BodyDetect or BodyFaceDetect give results. Each detect call turns the frame into
 * an 8-bit gray buffer, hands it to the native layer with the stored thresholds, and parses the
 * returned XML into head rectangles. BodyFaceFinalize releases the native side.
 */
package com.weltarix.processor;

import android.content.Context;

import com.weltarix.data.ImageStruct;

import java.util.ArrayList;

public class BodyFaceProcessor
{
	private static BodyFaceProcessor sInstance;
	
	/**
	 * Face and body confidence thresholds are fixed here and forwarded on every detect call;
	 * BodyDetect uses only the body threshold.
	 */
	private float mParamFaceThreshold = 0.6f;
	private float mParamBodyThreshold =0.5f;

	private boolean mBodyFaceInitOk = false;

	public static BodyFaceProcessor getInstance()
	{
		if (sInstance == null)
			sInstance = new BodyFaceProcessor();
		return sInstance;
	}

	public boolean isBodyFaceInitSuccess()
	{
		return mBodyFaceInitOk;
	}

	public boolean BodyFaceInit(Context context, String dirpath)
	{
		String fn_dir = dirpath + "/assets/";
		String license_no = "-";
		String license_url = "-";
		String response = "";
		// The license check runs first and its boolean is not kept; only the native init result
		// sets mBodyFaceInitOk.
		NativeBodyFaceProcessor.CheckLicenseResponse(license_no, license_url, response);
		mBodyFaceInitOk = NativeBodyFaceProcessor.BodyFaceInit(context, fn_dir);
		
		return mBodyFaceInitOk;
	}
	
	public ArrayList<ImageStruct.ImageResult.HeadRect> BodyDetect(ImageHolder imageHolderSrc, float time_interval)
	{		
		// A new gray buffer is allocated on every call.
		byte[] source_gray_data = ImageHolder.allocateGray8(imageHolderSrc);

		ImageHolder.convertToGray8(imageHolderSrc, source_gray_data);

		// getWidth16() is passed because the native detector requires a buffer width that is a
		// multiple of 16.
		int source_width = imageHolderSrc.getWidth16();
		int source_height = imageHolderSrc.getHeight();

		String outputXML = NativeBodyFaceProcessor.BodyDetect(source_gray_data, source_width,source_height, time_interval,mParamBodyThreshold);
			
		ImageStruct.ImageResult imageResult = new ImageStruct.ImageResult(); 
		imageResult.parseXML(outputXML);
		return imageResult.mListHead;
	}

	public ArrayList<ImageStruct.ImageResult.HeadRect> BodyFaceDetect(ImageHolder imageHolderSrc, float time_interval)
	{		
		byte[] source_gray_data = ImageHolder.allocateGray8(imageHolderSrc);

		ImageHolder.convertToGray8(imageHolderSrc,source_gray_data);

		int source_width = imageHolderSrc.getWidth16();
		int source_height = imageHolderSrc.getHeight();

		String outputXML = NativeBodyFaceProcessor.BodyFaceDetect(source_gray_data, source_width,source_height, time_interval, mParamFaceThreshold,mParamBodyThreshold);
			
		ImageStruct.ImageResult imageResult = new ImageStruct.ImageResult(); 
		imageResult.parseXML(outputXML);
		return imageResult.mListHead;
	}

	public boolean BodyFaceFinalize()
	{
		return NativeBodyFaceProcessor.BodyFaceFinalize();
	}
}
