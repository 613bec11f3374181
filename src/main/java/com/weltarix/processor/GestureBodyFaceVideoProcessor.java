/*
 * Drives a combined native gesture, body, face and motion detector for video frames through one
 * eagerly created singleton. Initialisation resolves model files under dir/assets/, swaps in
 * fallback hand models when the preferred ones are missing, and retries native init once. Each
 * detect call converts a frame to 8-bit gray, runs native detection with the caller's thresholds
 * and parses the XML result. HandEventTracker then stamps mouse-style event bits on the first
 * hand. The tracker and the hand-present flag keep state across frames, so frames must be fed in
 * order.
 */
package com.weltarix.processor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.weltarix.data.ImageStruct;

import java.io.File;
import java.util.List;

public class GestureBodyFaceVideoProcessor
{
	private static GestureBodyFaceVideoProcessor sIntance = new GestureBodyFaceVideoProcessor();
	
	// used for Gesture Model
	private String mGestureOpen = "detection_hand_ex2/android_model_hando_ex2.dat";
	private String mGestureClose = "detection_hand_ex3/android_model_handc_ex3.dat";
	// used for body and face model
	private String mModelBody = "detection_body_ex/android_model_body_ex.dat";
	private String mFaceDetecModelEx = "detection_face_ex/android_model_faced_ex.dat";
	private String mModelLeftFace = "detection_lsface_ex/android_model_faced_left_ex.dat";
	private String mModelRightFace = "detection_rsface_ex/android_model_faced_right_ex.dat";
	private String mCNNModelBody = "detection_cnn_ex/head_cnn_fixed_0721_1732.mean65.bin";
	private String mCNNModelFace = "detection_cnn_ex/face_20150821_1913_fix.bin";
	private String mCNNModelGestOpen = "detection_cnn_ex/run_cls-0825_iter_450000_mean_100.fixedbin";
	private String mCNNModelGestTrack = "detection_cnn_ex3/hand_parsing_1003_0933_iter_1000000_mean128.bin";

	private ImageBuffer mImageBuffer = new ImageBuffer();

	private boolean mIsInitSuccess = false;
	
	private boolean mHasHand = false;
	/**
	 * Turns per-frame hand detections into events using two flags carried between frames. Tracking
	 * starts only on a frame where the first hand is open (mType 0) and mStable equals 1.0. From
	 * then on, every frame with a hand gets the move bit, and open/closed flips give up or down
	 * bits. Example: an open, stable hand sets move; a following mType 1 gives close, move and
	 * down; then mType -1 keeps the last state, giving close and move; an empty list resets both
	 * flags.
	 */
	public static class HandEventTracker
	{
		boolean isLastHandOpen = false;
		boolean isLastHandTracking = false;
		
		public void markEvent(List<ImageStruct.ImageResult.HandRect> listhand)
		{
			if (listhand !=null && !listhand.isEmpty()) {
				ImageStruct.ImageResult.HandRect handRect = listhand.get(0);
				boolean isHandOpen = false;
				boolean isHandMove = false;
				boolean isHandUp = false;
				boolean isHandDown = false;
				
				// mStable must be exactly 1.0f to count as tracking; any other value cannot start
				// tracking.
				boolean tracking = handRect.mStable == 1.0f;
				if (handRect.mType == 0 ) {// 手张开的
					isHandOpen = true;
				} else {// 手握拳的
					isHandOpen = false;
					
				}
				
				if(isHandOpen)
				{
					if(tracking && false == isLastHandTracking)// 上一步没有tracking成功，而且此次是tracking成功而且是open的
					{
						isLastHandTracking = true;
						isLastHandOpen = true;
					}
				}
				
				if(isLastHandTracking)// 上一步如果是tracking成功，就认为接下的手都是tracking
				{
					if(handRect.mType == -1)// 只要检测不出来,都都是和上一个状态一样的
					{
						isHandOpen = isLastHandOpen;
					}
					else// 如果检测出来了，就根据检测的属性
					{
						if(isHandOpen != isLastHandOpen)// 上一帧和当前帧不一样
						{
							if(isHandOpen) //握拳-》张开
								isHandUp = true;
							else //张开-》握拳
								isHandDown = true;
							isLastHandOpen = isHandOpen;
						}	
					}
					isHandMove = true;
				}
				
				// Called for every non-empty list, so even before tracking starts the first hand's
				// mMouseEvent is written, and set to zero.
				markEvent(handRect, isHandOpen , isHandMove, isHandUp ,isHandDown);
			} else {
				// An empty or null list ends tracking, so the next hand must again be open and
				// stable to restart events.
				isLastHandTracking = false;
				isLastHandOpen = false;
			}
		}
		
		private void markEvent(ImageStruct.ImageResult.HandRect hand, boolean handOpen, boolean isHandMove, boolean isHandUp, boolean isHandDown)
		{
			if(isLastHandTracking == false)
			{
				hand.mMouseEvent = 0;
			}
			else
			{
				// While tracking, bits are ORed onto the value mMouseEvent already holds; 0x4 is
				// set on a closed-to-open change and 0x8 on an open-to-closed change.
				if(!handOpen)
					hand.mMouseEvent |= 0x00100000; // Close
				if(isHandMove)
					hand.mMouseEvent |= 0x00000400; // move				
				if(isHandUp)
					hand.mMouseEvent |= 0x00000004; 
				if(isHandDown)
					hand.mMouseEvent |= 0x00000008;
			}
		}
	}
	
	private HandEventTracker mHandEventTracker  = new HandEventTracker();
	
	private GestureBodyFaceVideoProcessor()
	{
	}

	public static GestureBodyFaceVideoProcessor getInstance()
	{
		return sIntance;
	}

	public boolean isInitSuccess()
	{
		return mIsInitSuccess;
	}

	/**
	 * A failed first attempt is retried once with the same arguments; mIsInitSuccess holds the
	 * result of the last attempt.
	 */
	public boolean gestureBodyFaceVideoInit(Context context, String dir){
		if (!GestureBodyFaceVideoInit(context, dir))
			GestureBodyFaceVideoInit(context, dir);
		return mIsInitSuccess;
	}

	private boolean GestureBodyFaceVideoInit(Context context, String dir)
	{
		String fn_dir = dir + "/assets/";
		String fn_hand = TestFileExist(fn_dir + mGestureOpen);
		String fn_hand_close = TestFileExist(fn_dir + mGestureClose);
		String fn_body = TestFileExist(fn_dir + mModelBody);

		String fn_face = TestFileExist(fn_dir + mFaceDetecModelEx);
		String fn_lface = TestFileExist(fn_dir + mModelLeftFace);
		String fn_rface = TestFileExist(fn_dir + mModelRightFace);

		String fn_cnn_body = TestFileExist(fn_dir + mCNNModelBody);
		String fn_cnn_face = TestFileExist(fn_dir + mCNNModelFace);

		String fn_cnn_gest_open = TestFileExist(fn_dir + mCNNModelGestOpen);
		String fn_cnn_gest_track = TestFileExist(fn_dir + mCNNModelGestTrack);

		String hand = TestFileExist(fn_dir +  "detection_hand/android_model_hando_flip.dat");
		String hand_close = TestFileExist(fn_dir + "detection_hand/android_model_handc_flip.dat");
		// If the preferred open or closed hand model is missing, the matching model under
		// detection_hand is used; if that is also missing, the path stays empty.
		if(TextUtils.isEmpty(fn_hand))
		{
			fn_hand = hand;
		}
		if(TextUtils.isEmpty(fn_hand_close))
		{
			fn_hand_close = hand_close;
		}
		
		// Missing files reach the native init as empty strings, while the argument after the
		// gesture tracking model is passed as null.
		mIsInitSuccess = NativeGestureBodyFaceVideoProcessor.GestureBodyFaceVideoInit(
				fn_hand, 
				fn_hand_close, 
				fn_body, 
				fn_face, 
				fn_lface, 
				fn_rface, 
				fn_cnn_body, 
				fn_cnn_face, 
				fn_cnn_gest_open, 
				fn_cnn_gest_track, 
				null, 
				fn_dir,
				context);
		
		return mIsInitSuccess;
	}

	public boolean gestureBodyFaceAddBlackRect(int left, int top, int right, int bottom)
	{
		return NativeGestureBodyFaceVideoProcessor.GestureBodyFaceAddBlackRect(left, top, right, bottom, 0xffffffff);
	}

	public ImageStruct.ImageResult gestureBodyFaceVideoDetect(ImageHolder imageHolder, float time_interval,
			float bodyThreshold, float faceThreshold, float handThreshold, float motionThreshold)
	{
		byte[] source_gray_data = mImageBuffer.getGray8(imageHolder);
		ImageHolder.convertToGray8(imageHolder, source_gray_data);
		int source_width = imageHolder.getWidth();
		int source_height = imageHolder.getHeight();
		
		long start = System.currentTimeMillis();
		String outputXML = NativeGestureBodyFaceVideoProcessor.GestureBodyFaceVideoDetect(
				source_gray_data,
				source_width, 
				source_height, 
				time_interval,
				bodyThreshold,
				faceThreshold,
				handThreshold,
				motionThreshold);
		long tm = System.currentTimeMillis() - start;
		ImageStruct.ImageResult imageResult = new ImageStruct.ImageResult();
		imageResult.parseXML(outputXML);
		this.attachMouseEvent(imageResult.mListHand);// 已添加事件
		if(imageResult!=null&&imageResult.mListHand!=null&&!imageResult.mListHand.isEmpty())
		{
			ImageStruct.ImageResult.HandRect handRect = imageResult.mListHand.get(0);
			// mHasHand turns on only when the first hand carries the move bit 0x0400, which the
			// tracker sets only while tracking. It turns off when the hand list is null or empty,
			// and otherwise keeps its value.
			if (((handRect.mMouseEvent & 0x0400) >0)&&!mHasHand) {
				mHasHand = true;
				Log.e("gestureBodyFaceVideoDetect", "HandIn handIn!!!!!");
			}
		}
		else
		{
			if(mHasHand)
			{
				mHasHand = false;
				Log.e("gestureBodyFaceVideoDetect", "HandLost!!!!!");
			}
		}
				
		return imageResult;
	}
	
	private void attachMouseEvent(List<ImageStruct.ImageResult.HandRect> lststored)
	{	
		mHandEventTracker.markEvent(lststored);
	}
	
	public boolean gestureBodyFaceSwitchState(int state)
	{
		return NativeGestureBodyFaceVideoProcessor.GestureBodyFaceSwitchState(state);
	}
	public boolean gestureBodyFaceVideoClear()
	{
		return NativeGestureBodyFaceVideoProcessor.GestureBodyFaceVideoClear();
	}

	public boolean gestureBodyFaceVideoFinalize()
	{
		// The flag is cleared before the native call, so isInitSuccess reports false even if the
		// native finalize fails.
		mIsInitSuccess=false;
		return NativeGestureBodyFaceVideoProcessor.GestureBodyFaceVideoFinalize();
	}

	@Override
	public void finalize()
	{
		gestureBodyFaceVideoFinalize();
	}

	public float gestureGetParam(String param_name)
	{
		return NativeGestureBodyFaceVideoProcessor.GestureGetParam(param_name);
	}
    public boolean gestureSetParam(String param_name, float param_value)
    {
    	return NativeGestureBodyFaceVideoProcessor.GestureSetParam(param_name, param_value);
    }

	/**
	 * Returns the path unchanged when the file exists; otherwise logs the missing path and returns
	 * an empty string. A null path also yields an empty string.
	 */
	private static String TestFileExist(String fn_file)
	{
		if (fn_file != null)
		{
			File file = new File(fn_file);
			if (!file.exists())
			{
				Log.e("", "File not found:" + fn_file);
				fn_file = "";
			}
		}
		else
			fn_file = "";
		return fn_file;
	}

}
