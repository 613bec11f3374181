/*
 * A sign-in overlay element: a card id from show() or a face result from showFaceImage() is looked
 * up on the server with an OkHttp form POST, and then a sign record is uploaded as a multipart
 * POST, with a captured photo and similarity when a photo file exists. OkHttp callbacks never
 * touch views; they post codes to mHandler, whose switch does all UI work on the thread that built
 * the element. mSignMode picks the path: mode 3 ignores card scans and starts from face results,
 * mode 2 asks the callback for a face capture after the lookup, and other modes upload straight
 * after the lookup. One shared call field means each new request cancels the previous one. Result
 * and error paths reschedule GONE_VIEW after mGoneDelay, which hides everything through stop().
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
import cn.renleno.www.models.student.StudentSignResultModel;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.components.util.IStudentSignCallBack;
import cn.renleno.www.playercomponents.components.util.StudentSignView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 学生签到类
 * 
 */
public class StudentSign extends BaseElementView implements StudentSignView.ICloseCallBack {

	/**
	 * Holds the drawing cache that doDraw captures; release recycles it.
	 */
	private Bitmap bitmap = null;

	private static final String SIGN_SUCCESS_TEXT = "签到成功";

	private static final String SIGN_FAIL_TEXT = "签到失败";

	/**
	 * One client serves both the lookup and the upload; only the connect timeout is set, so the
	 * other timeouts are the library defaults.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).build();
	/**
	 * request and call always hold the newest request; getStudentInfo, uploadStudentSign and close
	 * cancel call before replacing or dropping it.
	 */
	private Request request = null;
	private Call call = null;

	/**
	 * 学生签到主界面
	 */
	private StudentSignView mStudentSignView;

	/**
	 * 当前控件状态
	 */
	State state = State.NONE;

	/**
	 * 消失延迟
	 */
	private int mGoneDelay = 10000;

	/**
	 * 签到模式
	 */
	private int mSignMode = 1;

	/**
	 * 控件模式
	 * 
	 * @param signMode
	 *            1 本地签到
	 * @param signMode
	 *            2 本地签到+云平台签到
	 * @param signMode
	 *            3 云平台签到
	 */
	public void setSignMode(int signMode) {
		// Only 2 and 3 get their own branches; any other value takes the mode 1 path of direct
		// upload, and showFaceImage drops its face results. setElement can override this value
		// from the element data.
		this.mSignMode = signMode;
	}

	/**
	 * 签到成功提示语
	 */
	private String mSignSuccess = SIGN_SUCCESS_TEXT;

	/**
	 * 签到失败提示语
	 */
	private String mSignFail = SIGN_FAIL_TEXT;

	/**
	 * Message codes for mHandler; most senders remove a queued message of the same code first, so
	 * a newer one replaces it.
	 */
	private final int GET_STUDENT_INFO = 1;

	private final int SHOW_VIEW = 2;

	private final int SHOW_STUDENT_SIGN_RESULT = 3;

	private final int GONE_VIEW = 4;

	private final int RESULT_ERROR = 5;

	private final int SHOW_FACE_IMAGE = 6;

	private final int FACE_LOADING = 7;
	
	private final int SINGLE_FACE_LOADING = 8;
	
	private final int MSIGNMODE_BUTTON = 9;

	private final int UPDETA_FACE = 17;

	private String url = "";

	/**
	 * Cleared while a card lookup runs, so show() ignores further scans until a result, an error
	 * or close() sets it back.
	 */
	private boolean mSignEnable = true;

	/**
	 * Used only by the first handled message, which raises this view and the sign view above their
	 * siblings one time.
	 */
	private boolean frist = true;
	// 标记上一次扫描用户 id
	private String signId;
	// 个人信息页面名称
	private String PersonalInfoPageName;
	// 标记是否显示个人信息按钮
	private boolean isShowLogon;

	/**
	 * Sent as the attendType form field; setElement turns a missing value back into "0".
	 */
	private String attendType = "0";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			if (frist) {
				bringToFront();
				mStudentSignView.bringToFront();
				requestLayout();
				frist = false;
			}
			switch (msg.what) {
			// Card path: the lookup gets no bundle, so getStudentInfo takes its local branch and
			// replies with SHOW_VIEW.
			case GET_STUDENT_INFO:
				StudentSign.this.setVisibility(View.VISIBLE);
				mStudentSignView.showFaceImage(null, true);
				mStudentSignView.setVisibility(View.VISIBLE);
				mHandler.removeMessages(GET_STUDENT_INFO);
				String studentId = (String) msg.obj;
				mStudentSignView.show("正在获取卡号信息");
				getStudentInfo(studentId, null);
				break;
			case SHOW_VIEW:
				StudentSignInfoModel.SecondModel socondModel = (StudentSignInfoModel.SecondModel) msg.obj;
				// Result "0" shows the info as final with no upload and starts the hide timer; any
				// other result goes on to an upload that depends on the mode.
				if (socondModel.getResult().equals("0")) {
					mSignEnable = true;
					mStudentSignView.sign(socondModel, true);
					mStudentSignView.openButton();
					openLogonButton();
					mHandler.removeMessages(GONE_VIEW);
					mHandler.sendEmptyMessageDelayed(GONE_VIEW, mGoneDelay);
				} else {
					mStudentSignView.sign(socondModel, false);
					// The captured face comes back through showFaceImage as SHOW_FACE_IMAGE, which
					// shows the image and uploads that bundle.
					if (mSignMode == 2) {
						// 本地签到+云平台签到：先截取人脸再上传
						mStudentSignView.show2("获取信息成功，正在截取人脸");
						mStudentSignCallBack.sign2Face(socondModel.getCardId());
					} else {
						// The bundle carries only studentId, so the upload sends no photo or
						// similarity.
						Bundle bundle = new Bundle();
						bundle.putString("studentId", socondModel.getCardId());
						// 本地签到模式：直接上传签到信息
						uploadStudentSign(bundle);
					}
				}
				break;
			case SHOW_STUDENT_SIGN_RESULT:
				mSignEnable = true;
				String str = (String) msg.obj;
				// The server text follows the configured prefix, e.g. "签到成功" and "ok" give "签到成功:
				// ok".
				if (!TextUtils.isEmpty(str)) {// 签到成功并附带服务端提示
					mStudentSignView.endSign(mSignSuccess + ": " + str);
				} else {
					mStudentSignView.endSign(mSignSuccess);
				}
				mStudentSignView.openButton();
				openLogonButton();
				mHandler.removeMessages(GONE_VIEW);
				mHandler.sendEmptyMessageDelayed(GONE_VIEW, mGoneDelay);
				break;
			// Hides through stop(); mSignEnable is not touched here.
			case GONE_VIEW:
				mStudentSignView.showFaceImage(null, true);
				stop();
				break;
			case RESULT_ERROR:
				mSignEnable = true;
				String string = (String) msg.obj;
				if (!TextUtils.isEmpty(string)) {
					mStudentSignView.endSign(mSignFail + ": " + string);
				} else {
					mStudentSignView.endSign(mSignFail);
				}
				mStudentSignView.openButton();
				openLogonButton();
				mHandler.removeMessages(GONE_VIEW);
				mHandler.sendEmptyMessageDelayed(GONE_VIEW, mGoneDelay);
				break;
			case FACE_LOADING:
				mHandler.removeMessages(FACE_LOADING);
				// In mode 3 this is the first sign of a face attempt, so it shows the overlay and
				// blocks card scans; in other modes it only updates the text.
				if (mSignMode == 3) {
					mSignEnable = false;
					StudentSign.this.setVisibility(View.VISIBLE);
					mStudentSignView.ContentLayoutVisitity();
					mStudentSignView.showFaceImage(null, true);
					mStudentSignView.setVisibility(View.VISIBLE);
				}
				String string1 = (String) msg.obj;
				mStudentSignView.endSign(string1);
				break;
			case SHOW_FACE_IMAGE:
				mHandler.removeMessages(SHOW_FACE_IMAGE);
				mStudentSignView.ContentLayoutVisitity();
				// The bundle is read for image here and for saveFilePath, similarity and studentId
				// in uploadStudentSign.
				Bitmap bitmap = msg.getData().getParcelable("image");
				mStudentSignView.showFaceImage(bitmap, false);
				uploadStudentSign(msg.getData());
				break;
			case SINGLE_FACE_LOADING:
				mHandler.removeMessages(SINGLE_FACE_LOADING);
				if (StudentSign.this.getVisibility() != View.VISIBLE) {
					StudentSign.this.setVisibility(View.VISIBLE);
				}
				// Mode 3 entry point; passing the bundle on makes getStudentInfo take its cloud
				// branch.
				String stu = (String) msg.getData().get("studentId");
				// In mode 3 each recognised id replaces signId, as a card scan through show()
				// does.
				if (!TextUtils.isEmpty(stu)) {
					signId = stu;
				}
				getStudentInfo(stu, msg.getData());
				break;
			case MSIGNMODE_BUTTON:
				mHandler.removeMessages(MSIGNMODE_BUTTON);
				// Mode 3 with result "0": shown as final, no upload, hide timer restarted.
				StudentSignInfoModel.SecondModel secondModel = (StudentSignInfoModel.SecondModel) msg.obj;
				mSignEnable = true;
				mStudentSignView.sign(secondModel, true);
				mStudentSignView.openButton();
				openLogonButton();
				mHandler.removeMessages(GONE_VIEW);
				mHandler.sendEmptyMessageDelayed(GONE_VIEW, mGoneDelay);
				break;
			
			case UPDETA_FACE:
				mHandler.removeMessages(UPDETA_FACE);
				// Uploads the bundle directly without showing an image.
				uploadStudentSign(msg.getData());
				break;
			}
		};
	};

	private String mDeviceId;

	public StudentSign(Context context) {
		super(context);
		// Device id and server url are read once here and sent with every request.
		mDeviceId = Utils.getDeviceId(context);
		url = Utils.getDownloadServerWebUri(context);

		mStudentSignView = new StudentSignView(context);
		mStudentSignView.setICloseCallBack(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		// Both the sign view and this element stay hidden until a scan or face result arrives.
		mStudentSignView.setVisibility(View.GONE);
		this.addView(mStudentSignView, params);
		this.setVisibility(View.GONE);
	}

	public void setStudentSignCallBack(IStudentSignCallBack callBack) {
		this.mStudentSignCallBack = callBack;
	}

	private IStudentSignCallBack mStudentSignCallBack;
	
	/**
	 * 获取卡号对应的学生信息
	 * @param studentId
	 */
	private void getStudentInfo(final String studentId, final Bundle date) {

		if (call != null) {
			call.cancel();
			call = null;
		}
		
		// An empty id fails at once with no network request.
		if (TextUtils.isEmpty(studentId)) {
			mHandler.removeMessages(RESULT_ERROR);
			sendMessage(RESULT_ERROR, "卡号为空");
			return;
		}

		RequestBody body = new FormBody.Builder()
				.add("responderid", "classplayerresponder")
				.add("action", "getcardinfo").add("deviceId", mDeviceId)
				.add("cardid", studentId)
				.add("timestamp", "" + System.currentTimeMillis()).build();

		request = new Request.Builder().post(body).url(url).build();

		call = mOkHttpClient.newCall(request);

		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				mHandler.removeMessages(SHOW_VIEW);
				// Reading the body as a string consumes the response.
				String respStr = response.body().string();
				if (TextUtils.isEmpty(respStr)) {
					mHandler.removeMessages(RESULT_ERROR);
					sendMessage(RESULT_ERROR, "返回数据为空");
				} else {
					StudentSignInfoModel studentSignInfoModel;
					try {
						studentSignInfoModel = GSONHelper.getInstance().fromJson(
								respStr, StudentSignInfoModel.class);
					} catch (Exception e) {
						e.printStackTrace();
						ComponentLogWriter.getLogWriter().log(e);
						mHandler.removeMessages(RESULT_ERROR);
						sendMessage(RESULT_ERROR, e.getMessage());
						return;
					}
					if (studentSignInfoModel == null) {
						mHandler.removeMessages(RESULT_ERROR);
						sendMessage(RESULT_ERROR, "返回数据为空");
					} else {
						if (studentSignInfoModel.getSecond() == null) {
							mHandler.removeMessages(RESULT_ERROR);
							sendMessage(RESULT_ERROR, "返回数据为空");
						} else {
							// isFirst false is a server-side failure; its getFourth text is shown
							// as the error.
							if (studentSignInfoModel.isFirst()) {
								// The cloud branch needs both a bundle and mode 3; a card lookup
								// passes null, so it always ends in SHOW_VIEW.
								if (date != null
										&& mSignMode == 3) {
									// 云平台签到
									StudentSignInfoModel.SecondModel studentSign = 
										studentSignInfoModel.getSecond();
									if (studentSign != null && studentSign.getResult() != null && studentSign.getResult().equals("0")) {
										mHandler.removeMessages(MSIGNMODE_BUTTON);
										Message message = Message.obtain();
										message.what = MSIGNMODE_BUTTON;
										message.obj = studentSign;
										mHandler.sendMessage(message);
									} else {
										mHandler.removeMessages(SHOW_FACE_IMAGE);
										Message msg = new Message();
										msg.what = SHOW_FACE_IMAGE;
										msg.setData(date);
										mHandler.sendMessage(msg);
									}
								} else {
									// 本地签到
									Message msg = new Message();
									msg.what = SHOW_VIEW;
									msg.obj = studentSignInfoModel.getSecond();
									// Posted a second late; unlike the other replies, pending
									// SHOW_VIEW messages are removed at the top of onResponse, not
									// here.
									mHandler.sendMessageDelayed(msg, 1000);
								}
							} else {
								mHandler.removeMessages(RESULT_ERROR);
								sendMessage(RESULT_ERROR,
										studentSignInfoModel.getFourth());
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// OkHttp also reports a cancelled call here, so cancelling a lookup posts
				// RESULT_ERROR too.
				ComponentLogWriter.getLogWriter().log(e);
				mHandler.removeMessages(RESULT_ERROR);
				sendMessage(RESULT_ERROR, e.getMessage());
			}
		});
	}

	/**
	 * Uploads one sign record built from the bundle's studentId, optional saveFilePath and
	 * similarity; the outcome returns as SHOW_STUDENT_SIGN_RESULT or RESULT_ERROR.
	 */
	private void uploadStudentSign(Bundle data) {
		mStudentSignView.endSign("正在上传签到信息");

		if (call != null) {
			call.cancel();
			call = null;
		}

		RequestBody requestBody = null;
		MultipartBody.Builder multiBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM);

		final String saveFilePath = data.getString("saveFilePath");
		String similarity = data.getString("similarity");
		String studentId = data.getString("studentId");

		// Returns with no request and no message, leaving the upload status text shown.
		if (TextUtils.isEmpty(studentId)) {
			return;
		}
		// Photo and similarity are attached only when the file exists; otherwise the upload is a
		// plain card check.
		if (!TextUtils.isEmpty(saveFilePath)) {
			File file = new File(saveFilePath);
			if (file.exists()) {
				multiBody.addFormDataPart("photo", file.getName(), RequestBody
						.create(MediaType.parse("image/jpg"), file));
				multiBody.addFormDataPart("similarity", similarity);
			}
		}
		multiBody.addFormDataPart("responderid", "classplayerresponder");
		multiBody.addFormDataPart("action", "checkcard");
		multiBody.addFormDataPart("deviceId", mDeviceId);
		multiBody.addFormDataPart("cardid", studentId);
		multiBody.addFormDataPart("attendType", attendType);
		// checktime and timestamp read the clock separately, so they may differ slightly.
		multiBody.addFormDataPart("checktime", "" + System.currentTimeMillis());
		multiBody.addFormDataPart("timestamp", "" + System.currentTimeMillis());

		requestBody = multiBody.build();

		request = new Request.Builder().post(requestBody).url(url).build();

		call = mOkHttpClient.newCall(request);

		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// The captured photo file is deleted once the server answers, and in onFailure as
				// well, so it is kept only for the upload.
				if (!TextUtils.isEmpty(saveFilePath)) {
					File file = new File(saveFilePath);
					if (file.exists()) {
						file.delete();
					}
				}

				String respStr = response.body().string();

				if (TextUtils.isEmpty(respStr)) {
					mHandler.removeMessages(RESULT_ERROR);
					sendMessage(RESULT_ERROR, "返回数据为空");
				} else {
					StudentSignResultModel studentSignResultModel;
					try {
						studentSignResultModel = GSONHelper.getInstance().fromJson(
								respStr, StudentSignResultModel.class);
					} catch (Exception e) {
						e.printStackTrace();
						ComponentLogWriter.getLogWriter().log(e);
						mHandler.removeMessages(RESULT_ERROR);
						sendMessage(RESULT_ERROR, e.getMessage());
						return;
					}
					if (studentSignResultModel == null) {
						mHandler.removeMessages(RESULT_ERROR);
						sendMessage(RESULT_ERROR, "返回数据为空");
						return;
					}
					// isFirst true counts as signed; the server's getFourth text goes to the
					// success message.
					if (studentSignResultModel.isFirst()) {
						mHandler.removeMessages(SHOW_STUDENT_SIGN_RESULT);
						sendMessage(SHOW_STUDENT_SIGN_RESULT,
								studentSignResultModel.getFourth());
					} else {
						mHandler.removeMessages(RESULT_ERROR);
						sendMessage(RESULT_ERROR,
								studentSignResultModel.getFourth());
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				if (!TextUtils.isEmpty(saveFilePath)) {
					File file = new File(saveFilePath);
					if (file.exists()) {
						file.delete();
					}
				}
				ComponentLogWriter.getLogWriter().log(e);
				e.printStackTrace();
				mHandler.removeMessages(RESULT_ERROR);
				sendMessage(RESULT_ERROR, e.getMessage());
			}
		});
	}

	private void sendMessage(int type, Object obj) {
		// Posting works from any thread, which is how the OkHttp callbacks reach the handler's
		// thread.
		Message message = mHandler.obtainMessage(type, obj);
		message.sendToTarget();
	}

	/**
	 * 接收截取的人脸信息
	 * 
	 * @param date
	 */
	public void showFaceImage(Bundle date) {
		// Mode 2 has already looked the card up, so the face goes straight to upload; mode 3 still
		// needs the lookup. Other modes drop the bundle.
		if (mSignMode == 2) {
			// 本地签到+云平台签到
			mHandler.removeMessages(SHOW_FACE_IMAGE);
			Message msg = new Message();
			msg.what = SHOW_FACE_IMAGE;
			msg.setData(date);
			mHandler.sendMessage(msg);
		} else if (mSignMode == 3) {
			// 云平台签到
			mHandler.removeMessages(SINGLE_FACE_LOADING);
			Message msg = new Message();
			msg.what = SINGLE_FACE_LOADING;
			msg.setData(date);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 签到失败
	 * 
	 * @param error
	 */
	public void setRecoFaceError(String error){
		mHandler.removeMessages(RESULT_ERROR);
		// Shown with the configured failure prefix and restarts the hide timer.
		sendMessage(RESULT_ERROR, error);
	}
	
	/**
	 * 加载提示
	 * 
	 * @param load
	 */
	public void setRecoFaceLoad(String load) {
		mHandler.removeMessages(FACE_LOADING);
		// Only shows the text, plus the overlay in mode 3; the hide timer is not started.
		sendMessage(FACE_LOADING, load);
	}
	
	/**
	 *  跳转个人信息页面
	 */
	private void logonPersionalInformation(String signId, String pageName) {
		// The player is found from the view of this element's parent and cast without a check.
		ProgramPlayer p1 = (ProgramPlayer) Utils
				.findProgramPlayerByView(this.element.getParent().getView());
		p1.logonPersonalInfo(signId, pageName);
	}
	
	/**
	 * 处理动作
	 * 
	 * @param actiondata
	 *            动作数据
	 * @return 是否为 setdata 动作
	 */
	@Override
	public boolean doAction(ActionData actiondata) {
		// Reports true only for a "setdata" action; nothing else is done with it.
		return actiondata.get("action").equals("setdata");
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		mStudentSignView.setElement(element);

		try {
			// A missing or non-numeric value leaves the previous delay.
			this.mGoneDelay = Integer.parseInt(element.getElementData().get(
					"disappearTime")) * 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			this.mSignMode = Integer.parseInt(element.getElementData().get(
					"signMode"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Face model 1 for modes up to 2 and 4 for mode 3; other modes leave it unchanged. release
		// resets it to 1.
		if (mSignMode <= 2) {
			// 本地签到有两种模式
			RecoFaceModel.setFaceModel(1);
		} else if (mSignMode == 3){
			// 云平台签到
			RecoFaceModel.setFaceModel(4);
		}

		try {
			mSignSuccess = element.getElementData().get("signSuccessText");
			// An empty or missing text falls back to the default message.
			if (TextUtils.isEmpty(mSignSuccess)) {
				mSignSuccess = SIGN_SUCCESS_TEXT;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mSignFail = element.getElementData().get("signFailureText");
			if (TextUtils.isEmpty(mSignFail)) {
				mSignFail = SIGN_FAIL_TEXT;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// 是否显示个人信息按钮
			isShowLogon = Boolean.parseBoolean(element.getElementData().get("isshowpersonbtn"));
		} catch (Exception e) {
		}
		
		try {
			PersonalInfoPageName = element.getElementData().get("personalpage");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			attendType = element.getElementData().get("attendType");
			if (attendType == null) {
				attendType = "0";
			}
		} catch (Exception e) {
		}
		
		// The callback is installed only when the button is enabled; a click acts only when both a
		// page name and a scanned signId exist.
		if (isShowLogon) {
			// 跳转个人信息页面
			mStudentSignView.setCallBack(new StudentSignView.ILogonCallBack() {

				@Override
				public void logonOnclick() {
					if ( PersonalInfoPageName != null & !"".equals(PersonalInfoPageName)) {
						if (!TextUtils.isEmpty(signId)) {
							logonPersionalInformation(signId, PersonalInfoPageName);
						}
					}
				}
			});
		}
	}

	/**
	 * 是否显示跳转按钮
	 */
	private void openLogonButton() {
		if (isShowLogon) {
			mStudentSignView.openLogonButton();
		}
	}
	
	/**
	 * 显示控件
	 * 
	 * @param studentId
	 */
	public void show(String studentId) {
		// Mode 3 ignores card scans; a scan while a lookup runs is also dropped.
		if (mSignEnable && mSignMode != 3) {
			// 云平台签到模式不支持本地扫码
			mSignEnable = false;
			mHandler.removeMessages(GONE_VIEW);
			sendMessage(GET_STUDENT_INFO, studentId);
			// Remembered for the personal-info button after the result shows.
			signId = studentId;
		}
	}

	/**
	 * 开始
	 */
	@Override
	public void play() {
		this.setVisibility(android.view.View.VISIBLE);

		ViewGroup.LayoutParams params = getLayoutParams();

		// The inner view is sized to this element's own layout width and height.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(params.width,
				params.height);

		params1.setMargins(0, 0, 0, 0);

		mStudentSignView.setLayoutParams(params1);

		state = State.PLAYING;
	}

	/**
	 * 暂停
	 */
	@Override
	public void pause() {
		state = State.PAUSED;
	}

	/**
	 * 停止
	 */
	@Override
	public void stop() {
		// Hides both views; pending messages and requests stay, so a later reply can show the
		// overlay again.
		setVisibility(View.GONE);
		mStudentSignView.stop();
		mStudentSignView.setVisibility(View.GONE);
		state = State.STOPED;
	}

	/**
	 * 释放
	 */
	@Override
	public void release() {
		// Pending messages are cleared first so no handler case touches views after they are
		// removed.
		mHandler.removeCallbacksAndMessages(null);
		try {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			removeAllViews();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

		RecoFaceModel.setFaceModel(1);
	}

	/**
	 * 是否置顶
	 */
	@Override
	public boolean topMost() {
		return true;
	}

	/**
	 * 绘制
	 */
	@Override
	public void doDraw(Canvas canvas) {

		try {
			// Draws the cached bitmap at this view's window position, scaled to the layout width
			// and height, then lets the sign view draw over it.
			if (state != State.STOPED) {
				setDrawingCacheEnabled(true);

				bitmap = getDrawingCache();
				if (bitmap != null) {
					ViewGroup.LayoutParams params = getLayoutParams();

					int[] location = new int[2];
					getLocationInWindow(location);

					Rect destRect = new Rect(location[0], location[1],
							location[0] + params.width, location[1]
									+ params.height);
					Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(),
							bitmap.getHeight());

					canvas.drawBitmap(bitmap, bitmapRect, destRect, new Paint());

					mStudentSignView.doDraw(canvas);

					// Disabling the cache after each draw makes the next frame capture a fresh
					// one.
					setDrawingCacheEnabled(false);
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 关闭控件
	 */
	@Override
	public void close() {
		// Re-enables scans, cancels the request in flight, drops queued lookups and results, and
		// hides at once.
		mSignEnable = true;
		if (call != null) {
			call.cancel();
			call = null;
		}
		mHandler.removeMessages(GET_STUDENT_INFO);
		mHandler.removeMessages(SHOW_STUDENT_SIGN_RESULT);
		mHandler.sendEmptyMessage(GONE_VIEW);
	}
}
