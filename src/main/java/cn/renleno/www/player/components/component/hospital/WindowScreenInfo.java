/*
 * Shows one service window's record (window number, window name and three extra fields c1 to c3)
 * by polling a server and pushing the first returned record into child WindowScreenInfoItem views.
 * setElement reads the poll period and starts a RequestThread. While the view is PLAYING, that
 * thread posts a form request through OkHttp, and the response callback parses the JSON with Gson
 * and passes either the result or an error to mHandler. The handler fills the children through
 * setItemContent; on error it re-shows the last good record held in the static lastSecond, which
 * is loaded from SharedPreferences and saved back there in release.
 */
package cn.renleno.www.player.components.component.hospital;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.helper.hospital.EvaluatorHelper;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WindowScreenInfo extends BaseElementView {

	/**
	 * Values of a child's "bindcontent" entry that choose which record field the child shows;
	 * setItemContent compares them ignoring case.
	 */
	private static final String WINDOW = "windowNumber";
	private static final String WINNAME = "windowName";
	private static final String C1 = "c1";
	private static final String C2 = "c2";
	private static final String C3 = "c3";

	/**
	 * Default endpoint; the constructor replaces it with the address from EvaluatorHelper before
	 * any request can be sent.
	 */
	private String url = "http://192.168.0.125:6101/sw.aspx";

	/**
	 * Poll period in milliseconds; parseElementData sets it from allTimeLength (in seconds) and
	 * never lets it fall below 7000.
	 */
	private int time = 30 * 1000;

	private SharedPreferences.Editor mEditor;
	private SharedPreferences mPreferences;
	private Context mContext;

	private ImageView mBackground;

	private Bitmap bitmap = null;

	/**
	 * Read by the request thread, which only sends requests while the state is PLAYING, and by
	 * doDraw, which skips drawing when it is STOPED.
	 */
	State state = State.NONE;
	
	/**
	 * Static, so every instance shares the last shown record; the ERROR branch redraws from it and
	 * release persists it.
	 */
	private static WindowScreenInfoItemModel lastSecond = null;

	/**
	 * Message.what codes that mHandler switches on.
	 */
	private final int SUCCESS = 4;
	private final int ERROR = 5;

	private final String CONNECTION_TIMED_OUT = "连接超时";

	// 请求标识
	private String mDeviceId;

	// 网络框架
	private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
	
	/**
	 * A new thread is created on each setElement call.
	 */
	private RequestThread requestThread;
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs this view; messages from OkHttp's callback thread are therefore handled
	 * there, not on the network thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				WindowScreenInfoModel return_result = (WindowScreenInfoModel) msg.obj;
				// A reply is shown only when its first flag is true, and only the first entry of
				// second is used; any later entries are ignored.
				if (return_result.getFirst()) {
					ArrayList<WindowScreenInfoItemModel> return_second = (ArrayList<WindowScreenInfoItemModel>) return_result
							.getSecond();
					if (return_second != null && return_second.size() >= 1) {
						WindowScreenInfoItemModel inner_result = return_second.get(0);
						if (inner_result != null) {
							// The record is stored before it is shown, so a later ERROR can redraw
							// it.
							lastSecond = inner_result;
							setItemContent(null, false,
									inner_result.getWinNumber(), inner_result.getWinName(),
									inner_result.getC1(), inner_result.getC2(), inner_result.getC3());
						}
					}
				}
				break;
			case ERROR:
				// After a failed or unparsable reply the children are refilled from the last
				// record, so the screen keeps its content instead of going blank.
				if(lastSecond != null)
					setItemContent(null, false,
							lastSecond.getWinNumber(), lastSecond.getWinName(),
							lastSecond.getC1(), lastSecond.getC2(), lastSecond.getC3());
				break;
			}
		}
	};

	public WindowScreenInfo(Context context) {
		super(context);
		mContext = context;
		mDeviceId = DataProvider.getInstance().getDeviceId();
		url = EvaluatorHelper.getDownloadServerWebUri(context);
		initView(context);
		// Only the first instance in the process reads the persisted record; later instances reuse
		// whatever lastSecond already holds.
		if(lastSecond == null){
			lastSecond = new WindowScreenInfoItemModel();
			lastSecond = lastSecond.take(context);
		}
	}

	private void initView(Context context) {
		mBackground = new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(0x00000000);
		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		back.setMargins(0, 0, 0, 0);
		addView(mBackground, back);

		setBackgroundColor(0x00000000);
	}

	/**
	 * Returns at once: the POST carries the device id, and the outcome reaches the UI only through
	 * mHandler. RequestThread calls this.
	 */
	public void requestInfo(final String url) {
		RequestBody requestBody = new FormBody.Builder().add("responderid", "QueueWin").add("action", "getwinbydeviceId").add("deviceid", mDeviceId)
				.build();
		Request request = new Request.Builder().post(requestBody).url(url).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Removes CRLF pairs, tabs and every space before parsing, so spaces inside JSON
				// string values are removed too; for example, a window name "A 1" arrives as "A1".
				String return_data = response.body().string().replaceAll("\r\n", "").replace("\t", "").replace(" ", "")
						.replace("\t", "");
				// An empty body sends no message, so for that poll neither the SUCCESS path nor
				// the ERROR path runs.
				if (TextUtils.isEmpty(return_data)) {
					return;
				}

				WindowScreenInfoModel return_result = null;

				try {
					// 尝试解析数据为WindowScreenInfoModel标准格式
					return_result = new Gson().fromJson(return_data, WindowScreenInfoModel.class);
				} catch (Exception e) {
					// return_result stays null after this, so the else branch below posts ERROR a
					// second time; each ERROR only redraws lastSecond.
					Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
					message.sendToTarget();
				}
				
				if (return_result != null) {
					// Carries the parsed model to the handler's SUCCESS branch.
					Message msg = new Message();
					msg.obj = return_result;
					msg.what = SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
					message.sendToTarget();
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// Reached on network failures, including the 10-second connect timeout set on the
				// client.
				Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
				message.sendToTarget();
				PlayerLogWriter.getLogWriter().log(e);
			}
		});
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		this.element = element;

		// Must run before the thread starts, so that the thread's first long sleep already uses
		// the parsed period.
		parseElementData();

		requestThread = new RequestThread();
		requestThread.live = true;
		requestThread.start();
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams params = getLayoutParams();
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
		lparams.setMargins(0, 0, 0, 0);

		// The background is applied only on the transition into PLAYING, so repeated play calls do
		// not reload it.
		if (state != State.PLAYING) {
			setTellerBackground();
			mBackground.setVisibility(View.VISIBLE);
		}

		state = State.PLAYING;
	}

	/**
	 * Assigns one value to each WindowScreenInfoItem child. A child without
	 * windowScreenInfoItemType is the image slot and receives photo with isDefault. A text child
	 * is chosen by its bindcontent; for example, "WindowName" matches WINNAME and shows winname.
	 */
	private void setItemContent(String photo, boolean isDefault, String window, String winname,
			String c1, String c2, String c3) {
		// Quietly does nothing if a reply arrives before setElement has run.
		if (element == null) {
			return;
		}

		List<Element> children = element.getChildren();

		if (children == null || children.size() == 0) {
			return;
		}

		for (Element child : children) {
			View view = child.getView();
			if (view instanceof IElementView && view instanceof WindowScreenInfoItem) {
				WindowScreenInfoItem courseInfoItem = (WindowScreenInfoItem) view;
				if (TextUtils.isEmpty(child.getElementData().get("windowScreenInfoItemType"))) {
					courseInfoItem.setItemContent(true, photo, false, 0, isDefault);
					continue;
				}

				String type = child.getElementData().get("bindcontent");

				// A child with no bindcontent, or with one matching none of the five keys, is left
				// unchanged.
				if (type == null) {
					continue;
				}

				if (type.equalsIgnoreCase(WINDOW)) {
					courseInfoItem.setItemContent(false, window, false, 0, false);
				} else if (type.equalsIgnoreCase(WINNAME)) {
					courseInfoItem.setItemContent(false, winname, false, 0, false);
				} else if (type.equalsIgnoreCase(C1)) {
					courseInfoItem.setItemContent(false, c1, false, 0, false);
				} else if (type.equalsIgnoreCase(C2)) {
					courseInfoItem.setItemContent(false, c2, false, 0, false);
				} else if (type.equalsIgnoreCase(C3)) {
					courseInfoItem.setItemContent(false, c3, false, 0, false);
				} 
			}
		}
	}

	/**
	 * The colour is set first; a missing or malformed backgroundColor makes Color.parseColor
	 * throw, and the transparent default is kept. The image path is the data provider's prefix
	 * plus src, and Picasso loads it only if that file exists.
	 */
	private void setTellerBackground() {
		String src = element.getElementData().get("background");

		try {
			int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
			mBackground.setBackgroundColor(backgroundColor);
		} catch (Exception e) {
		}

		if (TextUtils.isEmpty(src)) {
			return;
		}

		String url = element.getDataProvider().getFilePrefix() + src;
		File file = new File(url);

		if (!file.exists()) {
			return;
		}

		Picasso.get().load(file).into(mBackground);
	}

	@Override
	public boolean topMost() {
		return false;
	}

	private void parseElementData() {
		try {
			// A missing or non-numeric allTimeLength keeps the previous value (30000 on the first
			// call).
			time = Integer.parseInt(element.getElementData().get("allTimeLength")) * 1000;
		} catch (Exception e) {
		}
		// A zero, negative or small value is raised; for example, allTimeLength 5 gives 5000,
		// which becomes 7000, while 20 gives 20000.
		if (time < 7000) {
			time = 7000;
		}
	}

	@Override
	public void pause() {
		// Only changes state: the polling thread keeps looping but sends no requests.
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		mBackground.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			state = State.STOPED;
			requestThread.live = false;
			removeAllViews();
			
			// Persists the shared record so the first instance of the next run can show it before
			// any reply arrives.
			lastSecond.save(getContext(), lastSecond);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state == State.STOPED) {
				return;
			}
			setDrawingCacheEnabled(true);
			if (mBackground.getVisibility() == View.VISIBLE) {
				mBackground.setDrawingCacheEnabled(true);
			}
			bitmap = getDrawingCache();
			if (bitmap != null) {
				ViewGroup.LayoutParams params = getLayoutParams();
				int[] location = new int[2];
				getLocationInWindow(location);
				// For example, a view at window position (100, 50) with layout size 400x200 is
				// drawn into (100,50)-(500,250), scaled from the cache bitmap's size.
				Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
						location[1] + params.height);
				Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
				setDrawingCacheEnabled(false);

				if (mBackground.getVisibility() == View.VISIBLE) {
					mBackground.setDrawingCacheEnabled(false);
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Each cycle sleeps 1 second, requests if PLAYING, then sleeps time minus 1000 ms, so one
	 * cycle takes about time ms (time 30000 gives a request about every 30 s). Exceptions,
	 * including interrupts, are printed and the loop continues while live is set.
	 */
	private class RequestThread extends Thread {

		/**
		 * volatile so that release, which runs on another thread, stops the loop.
		 */
		public volatile boolean live = false;

		@Override
		public void run() {
			while (live) {
				try {
					Thread.sleep(1 * 1000);
					if (state == cn.renleno.www.constant.enums.State.PLAYING) {
						requestInfo(url);
					}
					Thread.sleep(time - 1 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Gson target for the reply: first is the success flag and second is the list of window
	 * records; Gson matches JSON keys to these field names.
	 */
	private class WindowScreenInfoModel {
		private boolean first;

		private List<WindowScreenInfoItemModel> second;

		private WindowScreenInfoItemModel second2;

		public boolean getFirst() {
			return first;
		}

		public void setFirst(boolean first) {
			this.first = first;
		}

		public List<WindowScreenInfoItemModel> getSecond() {
			return second;
		}

		public void setSecond(ArrayList<WindowScreenInfoItemModel> second) {
			this.second = second;
		}
	}

	/**
	 * One window record. The field names are both the JSON keys Gson fills and the
	 * SharedPreferences keys used by save and take.
	 */
	private class WindowScreenInfoItemModel {

		private static final String TAG = "WindowScreenInfoItemModel";

		private String winNumber;
		private String winName;

		private String c1;
		private String c2;
		private String c3;

		public String getC1() {
			return c1;
		}

		public void setC1(String c1) {
			this.c1 = c1;
		}

		public String getC2() {
			return c2;
		}

		public void setC2(String c2) {
			this.c2 = c2;
		}

		public String getC3() {
			return c3;
		}

		public void setC3(String c3) {
			this.c3 = c3;
		}

		public String getWinNumber() {
			return winNumber;
		}

		public void setWinNumber(String winNumber) {
			this.winNumber = winNumber;
		}

		public String getWinName() {
			return winName;
		}

		public void setWinName(String winName) {
			this.winName = winName;
		}

		/**
		 * Writes the given model's fields, not this object's, with a synchronous commit into the
		 * preferences file named by TAG; any error is ignored.
		 */
		public void save(Context context, WindowScreenInfoItemModel model) {
			try {
				SharedPreferences preferences = context.getSharedPreferences(TAG, 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("winNumber", model.winNumber);
				editor.putString("winName", model.winName);
				editor.putString("c1", model.c1);
				editor.putString("c2", model.c2);
				editor.putString("c3", model.c3);
				editor.commit();
			} catch (Exception e) {

			}
		}

		/**
		 * Returns a new instance. Keys that were never saved get the none default, and an
		 * exception leaves the result partly filled.
		 */
		public WindowScreenInfoItemModel take(Context context) {
			WindowScreenInfoItemModel result = new WindowScreenInfoItemModel();
			try {
				SharedPreferences preferences = context.getSharedPreferences(TAG, 0);
				String none = "";
				result.winNumber = preferences.getString("winNumber", none);
				result.winName = preferences.getString("winName", none);
				result.c1 = preferences.getString("c1", none);
				result.c2 = preferences.getString("c2", none);
				result.c3 = preferences.getString("c3", none);
			} catch (Exception e) {
				
			}
			return result;
		}

	}
}
