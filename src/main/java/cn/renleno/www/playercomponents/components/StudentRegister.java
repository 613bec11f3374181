/*
 * Runs a student card registration overlay: show() takes a card id and posts it to the main-thread
 * handler, which makes the overlay visible and sends a form POST to the download server. Parsed
 * replies come back to the handler as messages: a success moves the inner view to face capture
 * through the sign callback, and an error shows a message and then schedules hiding. Face images,
 * loading text and face errors arrive from outside through public methods and go through the same
 * handler. mSignEnable blocks a new request until a result, an error or close() re-opens it. The
 * static modelMark is true from construction until release().
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.face.RecoFaceModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.student.StudentSignInfoModel;
import cn.renleno.www.playercomponents.components.util.IStudentSignCallBack;
import cn.renleno.www.playercomponents.components.util.StudentRegisterView;
import cn.renleno.www.playercomponents.components.util.StudentSignView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StudentRegister extends BaseElementView implements StudentSignView.ICloseCallBack {
	/**
	 * Holds the last drawing cache grabbed in doDraw so that release() can recycle it.
	 */
	private Bitmap bitmap = null;
	private OkHttpClient mOkHttpClient;
	private Request request = null;
	private Call call = null;
	private String mDeviceId;
	/**
	 * doDraw copies the view to the canvas only while this is not STOPED.
	 */
	State state = State.NONE;
	private StudentRegisterView mStudentSignView;
	/**
	 * Milliseconds the result stays on screen before GONE_VIEW hides it; setElement can replace
	 * it.
	 */
	private int mGoneDelay = 10000;
    private int mSignMode = 1;
    private String mSignSuccess = "注册成功";
    private String mSignFail = "注册失败";
	/**
	 * Message codes for mHandler; each case in handleMessage matches one of them.
	 */
	private final int GET_STUDENT_INFO = 1;
	private final int SHOW_VIEW = 2;
	private final int SHOW_STUDENT_SIGN_RESULT = 3;
	private final int GONE_VIEW = 4;
	private final int RESULT_ERROR = 5;
	private final int SHOW_FACE_IMAGE = 6;
	private final int FACE_LOADING = 7;
    private String url = "";
    /**
     * Static, so one flag covers every instance: the last constructor call sets it and any
     * release() clears it.
     */
    private static boolean modelMark = false;
    private IStudentRegisterCallBack mStudentRegisterCallBack;
    private IStudentSignCallBack mStudentSignCallBack;
    public void setStudentSignCallBack(IStudentSignCallBack studentSignCallBack){
    	mStudentSignCallBack = studentSignCallBack;
    }
    public void setStudentRegisterCallBack(IStudentRegisterCallBack studentRegisetrCallBack){
    	mStudentRegisterCallBack = studentRegisetrCallBack;
    	// Registering a callback sends mode 1 at once; pause() and release() send 0 later.
    	mStudentRegisterCallBack.setModelCallBack(1);
    }

    public static boolean getModelMark(){
    	return modelMark;
    }

	/**
	 * Builds the inner register view hidden, fills this layout with it, and hides this view until
	 * a card is shown.
	 */
	public StudentRegister(Context context) {
		super(context);
		mOkHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS).build();
		mDeviceId = Utils.getDeviceId(context);
		url = Utils.getDownloadServerWebUri(context);
		mStudentSignView = new StudentRegisterView(context);
		mStudentSignView.setICloseCallBack(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		mStudentSignView.setVisibility(View.GONE);
		addView(mStudentSignView,params);
		this.setVisibility(View.GONE);
		modelMark = true;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the first message raises the overlay and its child above sibling views.
			if(frist){
    			bringToFront();
    			mStudentSignView.bringToFront();
    			requestLayout();
    			frist = false;
    		}
			switch(msg.what){
			case GET_STUDENT_INFO:
				StudentRegister.this.setVisibility(View.VISIBLE);
				mStudentSignView.showFaceImage(null, true);
				mStudentSignView.setVisibility(View.VISIBLE);
				// Drops any duplicate card request still queued behind this one.
				mHandler.removeMessages(GET_STUDENT_INFO);
				String studentId = (String) msg.obj;
				mStudentSignView.show("正在获取卡号信息");
				 //请求跟进学生卡号获取学号
				getStudentInfo(studentId);
				break;
			case SHOW_VIEW:
				    StudentSignInfoModel.SecondModel socondModel = (StudentSignInfoModel.SecondModel)msg.obj;
				    mStudentSignView.sign(socondModel, false);
				    // setElement forces mode 2, so this branch asks the face callback to capture
				    // for the returned card id.
				    if(mSignMode == 2){
				    	mStudentSignView.show2("获取信息成功，正在截取人脸");
				    	mStudentSignCallBack.sign2Face(socondModel.getCardId());
				    }else{
				    	Bundle data = new Bundle();
					    data.putString("studentId", socondModel.getCardId());
				    }
				break;
			case SHOW_STUDENT_SIGN_RESULT:
				// A result re-opens show() and leaves the outcome visible for mGoneDelay before
				// GONE_VIEW.
				mSignEnable = true;
				mStudentSignView.endSign(mSignSuccess);
				mStudentSignView.openButton();
				mHandler.removeMessages(GONE_VIEW);
				// Removing GONE_VIEW first means that only the latest result's timer hides the
				// view.
				mHandler.sendEmptyMessageDelayed(GONE_VIEW, mGoneDelay);
				break;
			case GONE_VIEW:
				mStudentSignView.showFaceImage(null, true);
				stop();
				break;
			case RESULT_ERROR:
				mSignEnable = true;
				String error = (String)msg.obj;
				// Server or exception text wins; when it is null or empty the configured failure
				// text is shown.
				if(!TextUtils.isEmpty(error)){
					mStudentSignView.endSign(error);
				}else{
					mStudentSignView.endSign(mSignFail);
				}
				mStudentSignView.openButton();
				mHandler.removeMessages(GONE_VIEW);
				mHandler.sendEmptyMessageDelayed(GONE_VIEW, mGoneDelay);
				break;
			case SHOW_FACE_IMAGE :
				mHandler.removeMessages(SHOW_FACE_IMAGE);
				Bitmap imageBitmap = msg.getData().getParcelable("image");
				mStudentSignView.showFaceImage(imageBitmap, false);
				break;
			case FACE_LOADING :
				mHandler.removeMessages(FACE_LOADING);
				String loading = (String)msg.obj;
				mStudentSignView.endSign(loading);
				break;
			}
		}
	};
	

	/**
	 * Cancels any request still in flight so that only the newest card gets a reply, then posts
	 * the card id with the device id and a millisecond timestamp as form fields.
	 */
	private void getStudentInfo(String studentId) {
		if(call != null){
			call.cancel();
			call = null;
		}
		RequestBody body = new FormBody.Builder().add("responderid", "classplayerresponder").add("action", "getcardinfo").add("deviceId", mDeviceId)
				.add("cardid", studentId).add("timestamp", System.currentTimeMillis() + "").build();
		request = new Request.Builder().post(body).url(url).build();
		call = mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				mHandler.removeMessages(SHOW_VIEW);
				String result = response.body().string();
				if(TextUtils.isEmpty(result)){
					mHandler.removeMessages(RESULT_ERROR);
					sendMessage(RESULT_ERROR, "返回数据为空");
				}else{
					StudentSignInfoModel studentSignInfoModel = null;
					try{
						// A JSON parse failure is logged and its message becomes the error text,
						// ending this callback.
						studentSignInfoModel = GSONHelper.getInstance().fromJson(result, StudentSignInfoModel.class);
					}catch(Exception e){
						e.printStackTrace();
						ComponentLogWriter.getLogWriter().log(e);
						mHandler.removeMessages(RESULT_ERROR);
						sendMessage(RESULT_ERROR, e.getMessage());
						return;
					}
					if(studentSignInfoModel == null){
						mHandler.removeMessages(RESULT_ERROR);
						sendMessage(RESULT_ERROR,"返回数据为空");
					}else{
						if (studentSignInfoModel.getSecond() == null) {
							mHandler.removeMessages(RESULT_ERROR);
							sendMessage(RESULT_ERROR, "返回数据为空");
						}else{
							// The reply's success flag picks the path: true shows the student data
							// after a one-second delay, and false shows the reply's fourth field
							// as the error.
							if (studentSignInfoModel.isFirst()) {
								Message msg = new Message();
								msg.what = SHOW_VIEW;
								msg.obj = studentSignInfoModel.getSecond();
								mHandler.sendMessageDelayed(msg, 1000);
							} else {
								mHandler.removeMessages(RESULT_ERROR);
								sendMessage(RESULT_ERROR, studentSignInfoModel.getFourth());
							}
						}
					}
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				ComponentLogWriter.getLogWriter().log(e);
				mHandler.removeMessages(RESULT_ERROR);
				sendMessage(RESULT_ERROR, e.getMessage());
			}
		});
	}
	
	/**
	 * obtainMessage takes a message from the pool, and sendToTarget queues it on mHandler without
	 * delay.
	 */
	private void sendMessage(int what, Object obj) {
		Message message = mHandler.obtainMessage(what, obj);
		message.sendToTarget();
	}
	
	/**
	 * Expects the bitmap under the key "image"; a newer frame replaces one not yet handled.
	 */
	public void showFaceImage(Bundle date){
		if(mSignMode == 2){
			mHandler.removeMessages(SHOW_FACE_IMAGE);
			Message msg = new Message();
			msg.what = SHOW_FACE_IMAGE;
			msg.setData(date);
			mHandler.sendMessage(msg);
		}
	}
	
	
	public void setRecoFaceError(String error){
		mHandler.removeMessages(RESULT_ERROR);
		sendMessage(RESULT_ERROR, error);
	}
	
	public void setRecoFaceLoad(String loading){
		mHandler.removeMessages(FACE_LOADING);
		sendMessage(FACE_LOADING, loading);
	}

	@Override
	public boolean doAction(ActionData action) {
		// Only a "setdata" action counts as handled; any other value returns false.
		return action.get("action").equals("setdata");
		
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		mStudentSignView.setElement(element);
		try {
			// disappearTime is in seconds, so "5" gives 5000 ms; a missing or non-numeric value
			// throws, and the 10000 ms default stays.
			mGoneDelay = Integer.parseInt(element.getElementData().get("disappearTime")) * 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mSignMode = Integer.parseInt(element.getElementData().get("signMode"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the face capture mode is always used, whatever the element data says
		mSignMode = 2;
		try {
			mSignSuccess = element.getElementData().get("signSuccessText");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mSignFail = element.getElementData().get("signFailureText");
		} catch (Exception e) {
			e.printStackTrace();
		}
		RecoFaceModel.setFaceModel(2);
	}

	/**
	 * Gate for show(): cleared when a request starts and set again by a result, an error or
	 * close().
	 */
	private  boolean mSignEnable = true;
	public void show(String studentId){
		if(mSignEnable){
			mSignEnable = false;
			// Stops a pending hide so that a new card does not close the overlay while its request
			// runs.
			mHandler.removeMessages(GONE_VIEW);
			sendMessage(GET_STUDENT_INFO, studentId);
		}
	}

	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = this.getLayoutParams();
		// Sizes the inner view to this view's own layout width and height.
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width,params.height);
		lparams.setMargins(0, 0, 0, 0);
		mStudentSignView.setLayoutParams(lparams);
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		if(mStudentRegisterCallBack != null){
        	// Tells the registered callback that registration mode is off while paused.
        	mStudentRegisterCallBack.setModelCallBack(0);
         }
	}

	@Override
	public void stop() {
		this.setVisibility(View.GONE);
		mStudentSignView.stop();
		mStudentSignView.setVisibility(View.GONE);
		// Once STOPED, doDraw draws nothing until play() sets PLAYING.
		state = State.STOPED;
	}

	@Override
	public void release() {
		// Passing null removes every pending message and callback, so no delayed hide or result
		// runs after release.
		mHandler.removeCallbacksAndMessages(null);
		try {
			if(mStudentRegisterCallBack != null){
	        	mStudentRegisterCallBack.setModelCallBack(0);
	         }
			modelMark = false;
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			removeAllViews();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}
	

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED) {
				setDrawingCacheEnabled(true);
				bitmap = getDrawingCache();
				if (bitmap == null)
					return;
				ViewGroup.LayoutParams params = getLayoutParams();
				int[] location = new int[2];
				getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
				Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
				mStudentSignView.doDraw(canvas);
				// Turning the cache off after each frame makes the next frame build a fresh one.
				setDrawingCacheEnabled(false);
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	
	@Override
	public void close() {
		mSignEnable = true;
		if(call != null){
			call.cancel();
			call = null;
		}
		mHandler.removeMessages(GET_STUDENT_INFO);
		mHandler.removeMessages(SHOW_STUDENT_SIGN_RESULT);
		mHandler.sendEmptyMessage(GONE_VIEW);
	}
	
	public interface IStudentRegisterCallBack {
		public void setModelCallBack(int mode);
	}
	
	/**
	 * Cleared by the first handled message, so the bring-to-front step runs only once.
	 */
	private boolean frist = true;
}
