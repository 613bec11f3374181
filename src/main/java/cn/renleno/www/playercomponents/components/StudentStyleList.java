/*
 * Shows a list of items fetched from the download server in a StudentStyleListView, refreshing it
 * on a timer. play() posts GET_STUDENT_ALL to mHandler, and the handler starts an OkHttp form
 * POST. The callback runs off the UI thread and reports back by posting GET_SUCCESS with the
 * parsed model, or GET_ERROR with a message. The handler then shows the new model, or the last
 * good one on error, and schedules the next fetch after mGoneDelay. The last good model lives in a
 * static field shared by all instances; it is loaded in the constructor and saved in release(). On
 * the first result, the handler also asks the enclosing ProgramPlayer to open the detail of the
 * first item.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.student.StudentStyleItemModel;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.components.util.StudentStyleListView;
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

public class StudentStyleList extends BaseElementView {

	private Bitmap bitmap = null;
	
	/**
	 * Shared by every instance in the process: it is shown again on GET_ERROR and written to
	 * storage by release().
	 */
	private static StudentStyleItemModel lastStudentStyleItemModel;
	
	private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).build();
	private Request request = null;
	private Call call = null;

	/**
	 * play() starts a fetch only when this is not already PLAYING, and doDraw skips drawing while
	 * it is STOPED.
	 */
	State state = State.NONE;
	
	/**
	 * Milliseconds between fetches. setElement replaces it with refreshTime seconds × 1000, so
	 * "30" gives 30000.
	 */
	private int mGoneDelay = 60 * 1000;
	
	/**
	 * Sent as the "type" form field; taken from mienType, with "1" used when that key is absent.
	 */
	private String mNewsType = "1";
	
	/**
	 * Handler codes: start a fetch; success with the model in obj; error with message text in obj.
	 */
	private final int GET_STUDENT_ALL = 1;
	private final int GET_SUCCESS = 2;
	private final int GET_ERROR = 3;
	
	private String url = "http://192.168.0.125:6101/sw.aspx?";
	
	private StudentStyleListView mStudentStyleListView;
	private ImageView mBackground;
	
	private String mDeviceId;

	public StudentStyleList(Context context) {
		super(context);

		mDeviceId = Utils.getDeviceId(context);
		url = Utils.getDownloadServerWebUri(context);
		
		// Full-size background image, created hidden; doDraw enables its drawing cache only while
		// it is visible.
		mBackground = new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY); 
		mBackground.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		back.setMargins(0, 0, 0, 0);
		mBackground.setVisibility(View.GONE);
		addView(mBackground, back);
		
		mStudentStyleListView = new StudentStyleListView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		addView(mStudentStyleListView, params);

		setBackgroundColor(Color.YELLOW);
		
		// Makes the first delivered result, success or error, open a detail view.
		isFrist = true;
		// Only the first instance in the process reads the saved model; later instances reuse the
		// static value.
		if(lastStudentStyleItemModel == null) {
			lastStudentStyleItemModel = StudentStyleItemModel.take(getContext());
		}
	}
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so every view update
	 * below runs there even though the HTTP callbacks post from worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_STUDENT_ALL:
				getStudentStyleList();
				break;
			case GET_SUCCESS:
				StudentStyleItemModel item = (StudentStyleItemModel) msg.obj;
				mStudentStyleListView.show(item);
				lastStudentStyleItemModel = item;
				// Removing any pending fetch before scheduling keeps a single refresh queued, so
				// repeated results do not stack timers.
				mHandler.removeMessages(GET_STUDENT_ALL);
				mHandler.sendEmptyMessageDelayed(GET_STUDENT_ALL, mGoneDelay);
				// On the first result, open the detail of the first item
				if(isFrist) {
					try {
						// Any exception here, for example an empty item list or no ProgramPlayer
						// ancestor, is caught before isFrist is cleared, so the next result tries
						// again.
						ProgramPlayer programPlayer = (ProgramPlayer) findProgramPlayerByView(element.getParent().getView());
						if (programPlayer != null) {
							programPlayer.showNewsDetail(item.getSecond().get(0).getId(),false);
						}
						isFrist = false;
					} catch(Exception e) {
					}
				}
				break;
			case GET_ERROR:
				String content = (String) msg.obj;
				// A failed refresh puts the last good list back on screen instead of clearing it.
				mStudentStyleListView.show(lastStudentStyleItemModel);
				if (!TextUtils.isEmpty(content)) {
				}
				if(isFrist) {
					try {
						ProgramPlayer programPlayer = (ProgramPlayer) findProgramPlayerByView(element.getParent().getView());
						if (programPlayer != null) {
							programPlayer.showNewsDetail(lastStudentStyleItemModel.getSecond().get(0).getId(),false);
						}
						isFrist = false;
					} catch(Exception e) {
					}
				}
				// Errors reschedule too, so polling continues at the same interval after a
				// failure.
				mHandler.removeMessages(GET_STUDENT_ALL);
				mHandler.sendEmptyMessageDelayed(GET_STUDENT_ALL, mGoneDelay);
				break;
			}
		}
	};

	private void getStudentStyleList() {
		// A running list request is cancelled first so two never overlap. A cancelled call
		// posts nothing; the new call reports the outcome.
		if (call != null) {
			call.cancel();
			call = null;
		}

		// Requests the first page of at most ten items; the timestamp makes each request body
		// differ.
		RequestBody body = new FormBody.Builder()
				.add("responderid", "classplayerresponder")
				.add("action", "getclassmienlist")
				.add("deviceId", mDeviceId)
				.add("type", mNewsType)
				.add("start", "0")
				.add("limit", "10")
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
				// Drops a success from an earlier response that has not been handled yet, before
				// this response posts its own outcome.
				mHandler.removeMessages(GET_SUCCESS);
				String content;
				try {
					content = response.body().string();
				} catch (IOException e) {
					// A cancelled call has been replaced by a newer one, so it posts nothing.
					if (call.isCanceled()) {
						return;
					}
					ComponentLogWriter.getLogWriter().log(e);
					mHandler.removeMessages(GET_ERROR);
					sendMessage(GET_ERROR, e.getMessage());
					return;
				}
				
				if (TextUtils.isEmpty(content)) {
					mHandler.removeMessages(GET_ERROR);
					sendMessage(GET_ERROR, "返回数据为空");
					return;
				}
				StudentStyleItemModel item = null;
				try {
					item = GSONHelper.getInstance().fromJson(content,
							StudentStyleItemModel.class);
				} catch (Exception ex) {
					ex.printStackTrace();
					ComponentLogWriter.getLogWriter().log(ex);
					mHandler.removeMessages(GET_ERROR);
					sendMessage(GET_ERROR, ex.getMessage());
					return;
				}

				// The model's isFirst() acts as the success flag; when it is false, getFourth()
				// supplies the error text passed to GET_ERROR.
				if (item == null) {
					mHandler.removeMessages(GET_ERROR);
					sendMessage(GET_ERROR, "返回数据为空");
				} else if (item.isFirst()) {
					sendMessage(GET_SUCCESS, item);
				} else {
					mHandler.removeMessages(GET_ERROR);
					sendMessage(GET_ERROR, item.getFourth());
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				if (call.isCanceled()) {
					return;
				}
				ComponentLogWriter.getLogWriter().log(e);
				mHandler.removeMessages(GET_ERROR);
				sendMessage(GET_ERROR, e.getMessage());
			}
		});
	}

	/**
	 * obtainMessage takes a pooled Message bound to mHandler, so this can be called from the
	 * callback threads.
	 */
	private void sendMessage(int what, Object object) {
		Message message = mHandler.obtainMessage(what, object);
		message.sendToTarget();
	}
	
	private boolean isFrist;
	
	// Walks up the view hierarchy to the enclosing ProgramPlayer
	private ViewGroup findProgramPlayerByView(View view) {
		ViewGroup group = null;
		
		ViewParent vp = view.getParent();
		
		if(vp instanceof ProgramPlayer) {
			group = (ProgramPlayer)vp;
		}else {
			group = findProgramPlayerByView((View)vp);
		}
		
		return group;
	}

	@Override
	public boolean doAction(ActionData action) {
		// Accepts only the "setdata" action and does nothing else with it.
		return action.get("action").equals("setdata");
	}

	@Override
	public void setElement(final Element element) {
		super.setElement(element);

		mStudentStyleListView.setElement(element);
		
		
		try {
			// Missing or non-numeric refreshTime leaves the previous delay in place.
			mGoneDelay = Integer.parseInt(element.getElementData().get(
					"refreshTime")) * 1000;
		} catch (Exception ex) {
		}

		int backgroundColor = Color.WHITE;
		boolean transparentBGC = false;
		try {
			transparentBGC = Boolean.parseBoolean(element.getElementData().get(
					"transparentBGC"));
		} catch (Exception ex) {
		}
		// transparentBGC "true" (any case) takes priority over backgroundColor; an unparsable
		// colour leaves white.
		if (transparentBGC) {
			backgroundColor = Color.TRANSPARENT;
		} else {
			try {
				backgroundColor = Color.parseColor(element.getElementData()
						.get("backgroundColor"));
			} catch (Exception ex) {
			}
		}
		
		setBackgroundColor(backgroundColor);
		
		try {
			mNewsType = element.getElementData().get("mienType");
			if (mNewsType == null) {
				mNewsType = "1";
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		mStudentStyleListView.setVisibility(View.VISIBLE);
		// Only a transition into PLAYING sizes the list view to this element's layout size and
		// triggers an immediate fetch. A repeated play() just shows the views again.
		if (state != State.PLAYING) {
			ViewGroup.LayoutParams params = getLayoutParams();
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			mStudentStyleListView.setLayoutParams(lparams);

			mHandler.removeMessages(GET_STUDENT_ALL);
			mHandler.sendEmptyMessage(GET_STUDENT_ALL);
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		// Only the state changes; scheduled fetches keep running while paused.
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		mBackground.setVisibility(View.GONE);
		mStudentStyleListView.stop();
		mStudentStyleListView.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		// Cancels the request in flight and clears every queued message so no fetch or view update
		// follows release. The last model is then saved for the next instance.
		if (call != null) {
			call.cancel();
			call = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		StudentStyleItemModel.save(getContext(), lastStudentStyleItemModel);
		
		try {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			removeAllViews();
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
			// This view is rendered into its drawing cache and copied onto the given canvas. The
			// list view then draws its own content on top.
			setDrawingCacheEnabled(true);
			if(mBackground.getVisibility() == View.VISIBLE) {
				mBackground.setDrawingCacheEnabled(true);
			}
			bitmap = getDrawingCache();
			if (bitmap != null) {
				ViewGroup.LayoutParams params = getLayoutParams();
				int[] location = new int[2];
				this.getLocationInWindow(location);
				// Window position plus layout size. For example, location (100, 50) with a 400×300
				// layout gives (100, 50, 500, 350), and the whole cache bitmap is scaled into it.
				Rect destRect = new Rect(location[0], location[1],
						location[0] + params.width, location[1] + params.height);
				Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
				
				mStudentStyleListView.doDraw(canvas);
				setDrawingCacheEnabled(false);
				if(mBackground.getVisibility() == View.VISIBLE) {
					mBackground.setDrawingCacheEnabled(false);
				}
			}
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}
}
