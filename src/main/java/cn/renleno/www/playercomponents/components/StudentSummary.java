/*
 * Shows an attendance summary in a StudentSummaryView, refreshed on a timer, plus a class logo
 * fetched after each successful summary. play() posts GET_STUDENT_ALL. The handler posts the
 * summary form request, whose callback posts GET_SUCCESS or GET_ERROR back to the handler.
 * GET_SUCCESS shows the data, starts the logo request, which reports through GET_LOGO, and
 * schedules the next summary fetch after mGoneDelay. GET_ERROR reshows the cached summary and logo
 * and reschedules. Both caches are static and shared by all instances: the logo is kept in
 * SharedPreferences named TAG under "logo", and the summary is saved by release().
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.student.StudentClassInfoModel;
import cn.renleno.www.models.student.StudentSummaryModel;
import cn.renleno.www.playercomponents.components.util.StudentSummaryView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StudentSummary extends BaseElementView {
	private static final String TAG = "StudentSummary" ;

	private static String lastLogo;
	private static StudentSummaryModel.SecondModel lastStudentSummaryModel;

	private Bitmap bitmap = null;

	/**
	 * Sent as the summaryType form field; setElement sets it from configuration and falls back to
	 * "0" when that is empty.
	 */
	private String summaryType = "0";

	private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).build();
	private Request request = null;
	private Call call = null;
	/**
	 * Set by release() so the handler ignores messages posted by callbacks that were already
	 * running.
	 */
	private boolean released = false;

	State state = State.NONE;

	/**
	 * Milliseconds between summary fetches; setElement sets it from timeInterval seconds.
	 */
	private int mGoneDelay = 60 * 1000;

	private final int GET_STUDENT_ALL = 1;
	private final int GET_SUCCESS = 2;
	private final int GET_ERROR = 3;
	/**
	 * GET_LOGO carries the logo string in obj.
	 */
	private final int GET_LOGO = 4;

	private String url = "http://192.168.0.125:6101/sw.aspx?";

	private StudentSummaryView mStudentSummaryView;
	private String mDeviceId;

	private TextView mErrorText;
	
	public StudentSummary(Context context) {
		super(context);

		mDeviceId = Utils.getDeviceId(context);
		url = Utils.getDownloadServerWebUri(context);

		mStudentSummaryView = new StudentSummaryView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		addView(mStudentSummaryView, params);

		// Created hidden; each success or logo message hides it again while revealing the summary
		// view.
		mErrorText = new TextView(context);
		LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		errorParams.setMargins(0, 0, 0, 0);
		mErrorText.setGravity(Gravity.CENTER);
		mErrorText.setVisibility(View.GONE);
		addView(mErrorText, errorParams);
		
		setBackgroundColor(Color.WHITE);
		
		// The static caches are loaded once per process. An exception stops loading, leaves any
		// value not yet set unset, and is ignored.
		try {
			if (lastStudentSummaryModel == null) {
				lastStudentSummaryModel = StudentSummaryModel.take(context)
						.getSecond();
			}
			if (lastLogo == null) {
				lastLogo = (String)context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("logo", "");
			}
		} catch (Exception ex) {
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages posted after release() are dropped here, since a callback can still post
			// after removeCallbacksAndMessages.
			if (released) {
				return;
			}
			switch (msg.what) {
			case GET_STUDENT_ALL:
				getStudentClassInfo();
				break;
			case GET_SUCCESS:
				if(mStudentSummaryView.getVisibility() == View.GONE){
					mErrorText.setVisibility(View.GONE);
					mStudentSummaryView.setVisibility(View.VISIBLE);
				}
				// Starts the logo request while handling the summary result; it reuses the shared
				// call field.
				getStudentClassLogoInfo();
				StudentSummaryModel.SecondModel item = (StudentSummaryModel.SecondModel) msg.obj;
				mStudentSummaryView.show(item);
				lastStudentSummaryModel = item;
				mHandler.removeMessages(GET_STUDENT_ALL);
				mHandler.sendEmptyMessageDelayed(GET_STUDENT_ALL, mGoneDelay);
				break;
			case GET_ERROR:
				String content = (String) msg.obj;
				// Reshows the cached summary and logo. Any exception from the view is ignored, and
				// the refresh is rescheduled either way.
				try {
					mStudentSummaryView.show(lastStudentSummaryModel);
					mStudentSummaryView.showLogo(lastLogo);
				} catch (Exception ex) {
				}
				mHandler.removeMessages(GET_STUDENT_ALL);
				mHandler.sendEmptyMessageDelayed(GET_STUDENT_ALL, mGoneDelay);
				break;
			case GET_LOGO:
				if(mStudentSummaryView.getVisibility() == View.GONE){
					mErrorText.setVisibility(View.GONE);
					mStudentSummaryView.setVisibility(View.VISIBLE);
				}
				String logo = (String) msg.obj;
				mStudentSummaryView.showLogo(logo);
				// Remembered for error display and written to preferences by the next transition
				// into PLAYING.
				lastLogo = logo;
				break;
			}
		}
	};

	/**
	 * The logo request shares call with the summary request, so starting either one cancels the
	 * other if it is still running. An empty, unparsable or failed logo response only returns or
	 * logs, leaving the shown logo unchanged.
	 */
	private void getStudentClassLogoInfo() {
		if (call != null) {
			call.cancel();
			call = null;
		}

		RequestBody body = new FormBody.Builder()
				.add("responderid", "classplayerresponder")
				.add("action", "getclassinfo").add("deviceId", mDeviceId)
				.add("timestamp", "" + System.currentTimeMillis()).build();
		request = new Request.Builder()// 
				.post(body)// 
				.url(url)// 
				.build();

		call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// Drops a logo from an earlier response that has not been handled yet.
				mHandler.removeMessages(GET_LOGO);
				String content = response.body().string();

				if (TextUtils.isEmpty(content)) {
					return;
				}
				StudentClassInfoModel model = null;
				try {
					model = GSONHelper.getInstance().fromJson(content,
							StudentClassInfoModel.class);
					if (model == null) {
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ComponentLogWriter.getLogWriter().log(ex);
					return;
				}

				StudentClassInfoModel.SecondModel item = model.getSecond();

				if (item != null) {
					Message message = mHandler.obtainMessage(GET_LOGO,
							item.getLogo());
					message.sendToTarget();
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// Failures, including cancellation by the next summary fetch, are only logged; a
				// new logo request starts only after the next summary success.
				ComponentLogWriter.getLogWriter().log(e);
			}
		});
	}

	private void getStudentClassInfo() {
		if (call != null) {
			call.cancel();
			call = null;
		}

		RequestBody body = new FormBody.Builder()
				.add("responderid", "classplayerresponder")
				.add("action", "getclassattendanceinfo")
				.add("summaryType", summaryType).add("deviceId", mDeviceId)
				.add("timestamp", "" + System.currentTimeMillis()).build();
		request = new Request.Builder()// 
				.post(body)// 
				.url(url)// 
				.build();

		call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// Drops an unhandled success from an earlier response before posting this one's
				// outcome.
				mHandler.removeMessages(GET_SUCCESS);
				String content = response.body().string();

				if (TextUtils.isEmpty(content)) {
					mHandler.removeMessages(GET_ERROR);
					sendMessage(GET_ERROR, "返回数据为空");
					return;
				}
				StudentSummaryModel model = null;
				try {
					model = GSONHelper.getInstance().fromJson(content,
							StudentSummaryModel.class);
				} catch (Exception ex) {
					ex.printStackTrace();
					ComponentLogWriter.getLogWriter().log(ex);
					mHandler.removeMessages(GET_ERROR);
					sendMessage(GET_ERROR, ex.getMessage());
					return;
				}

				if (model == null) {
					mHandler.removeMessages(GET_ERROR);
					sendMessage(GET_ERROR, "返回数据为空");
				} else if (model.isFirst()) {
					StudentSummaryModel.SecondModel item = model.getSecond();
					if (item == null) {
						mHandler.removeMessages(GET_ERROR);
						sendMessage(GET_ERROR, "返回数据为空");
					} else {
						sendMessage(GET_SUCCESS, item);
					}
				} else {
					mHandler.removeMessages(GET_ERROR);
					sendMessage(GET_ERROR, model.getFourth());
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// Every failure, cancellation included, is reported as GET_ERROR, which reshows
				// cached data and reschedules the fetch.
				ComponentLogWriter.getLogWriter().log(e);
				mHandler.removeMessages(GET_ERROR);
				sendMessage(GET_ERROR, e.getMessage());
			}
		});
	}

	private void sendMessage(int what, Object object) {
		Message message = mHandler.obtainMessage(what, object);
		message.sendToTarget();
	}

	@Override
	public boolean doAction(ActionData action) {
		return action.get("action").equals("setdata");
	}

	@Override
	public void setElement(final Element element) {
		super.setElement(element);

		mStudentSummaryView.setElement(element);

		try {
			// timeInterval is in seconds, so "120" gives 120000. A missing or bad value keeps the
			// previous delay.
			mGoneDelay = Integer.parseInt(element.getElementData().get(
					"timeInterval")) * 1000;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		int backgroundColor = Color.WHITE;
		boolean transparentBGC = false;
		try {
			transparentBGC = Boolean.parseBoolean(element.getElementData().get(
					"transparentBGC"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (transparentBGC) {
			backgroundColor = Color.TRANSPARENT;
		} else {
			try {
				backgroundColor = Color.parseColor(element.getElementData()
						.get("backgroundColor"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		try {
			summaryType = element.getElementData().get("summaryType");
			// Missing or empty summaryType falls back to "0".
			if(TextUtils.isEmpty(summaryType)){
				summaryType = "0";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		setBackgroundColor(backgroundColor);
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		mStudentSummaryView.setVisibility(View.VISIBLE);
		// Only a transition into PLAYING resizes the summary view, fetches immediately and saves
		// the cached logo.
		if (state != State.PLAYING) {
			ViewGroup.LayoutParams params = getLayoutParams();
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
					params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			mStudentSummaryView.setLayoutParams(lparams);

			mHandler.removeMessages(GET_STUDENT_ALL);
			mHandler.sendEmptyMessage(GET_STUDENT_ALL);
			
			// Mode 0 equals MODE_PRIVATE. The value saved is the logo cached before this fetch; a
			// logo fetched now is saved on a later play().
			SharedPreferences sharedPreferences = getContext().getSharedPreferences(
			          TAG, 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("logo", lastLogo);
			editor.commit();
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		mStudentSummaryView.stop();
		mStudentSummaryView.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		// Set first, so messages already queued or posted by running callbacks are ignored.
		released = true;
		if (call != null) {
			call.cancel();
			call = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		try {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			removeAllViews();

			// The cached part is wrapped in a model with first set to true, so the constructor's
			// take(context).getSecond() returns it next time.
			StudentSummaryModel model = new StudentSummaryModel();
			model.setFirst(true);
			model.setSecond(lastStudentSummaryModel);
			StudentSummaryModel.save(getContext(), model);

		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state == State.STOPED) {
				return;
			}
			setDrawingCacheEnabled(true);
			// The drawing cache is drawn at this view's window position, scaled to its layout
			// size, and the summary view then draws its own content on top.
			bitmap = getDrawingCache();
			if (bitmap != null) {
				ViewGroup.LayoutParams params = getLayoutParams();
				int[] location = new int[2];
				this.getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1],
						location[0] + params.width, location[1] + params.height);
				Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());

				mStudentSummaryView.doDraw(canvas);

				setDrawingCacheEnabled(false);
			}
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}

}
