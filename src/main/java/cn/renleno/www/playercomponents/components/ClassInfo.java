/*
 * Shows a class information panel, filled by polling a server, on top of a playback layout.
 * setElement reads the polling interval and starts a RequestThread. play, pause and stop change
 * the shared state field and the thread's isStart flag, and the thread posts a form request to url
 * only while state is PLAYING. OkHttp's callback hands either a parsed ClassInfoModel or an error
 * to mHandler, which writes the fields into the child CourseInfoItem views and uses the cached
 * static lastSecond when a request fails. lastSecond is read from SharedPreferences in the
 * constructor and written back in release.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ClassInfo extends BaseElementView {

	private String url = "http://192.168.0.125:6101/sw.aspx";
	/**
	 * Polling period in milliseconds; 30000 until parseElementData replaces it with allTimeLength
	 * seconds times 1000, clamped to at least 7000.
	 */
	private int time = 1000 * 30;
	private Bitmap bitmap = null;
	/**
	 * Read by RequestThread on its own thread to decide whether to send a request, and by doDraw
	 * to skip drawing once stopped.
	 */
	State state = State.NONE;
	/**
	 * Message codes for mHandler; they only need to differ from each other.
	 */
	private final int SUCCESS = 4;
	private final int ERROR = 5;
	private final String CONNECTION_TIMED_OUT = "连接超时";
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * Only the connect timeout is set, so a connection that cannot be opened within 10 seconds
	 * ends in onFailure.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).build();
	private ImageView mBackground;
	private RequestThread requestThread;
	private String mDeviceId;
	private Context mContext;
	/**
	 * Static, so every ClassInfo instance shares the last good payload; it is the fallback shown
	 * when a request fails and survives restarts through save and take.
	 */
	private static ClassInfoItemModel lastSecond;
//处理班级信息请求结果
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, so view updates triggered from OkHttp's
			// background callback happen there rather than on the network thread.
			switch (msg.what) {
			case SUCCESS:
				ClassInfoModel c = ((ClassInfoModel) msg.obj);

				// The payload is shown and cached only when the first flag is true and second is
				// present; otherwise the current content stays.
				if (c.getFirst()) {
					ClassInfoItemModel second = c.getSecond();

					if (second != null) {
						lastSecond = second;

						String logoUrl = second.getLogo();
						setItemContent(logoUrl, false, second.getClassName(),
								second.getTeacher(),
								second.getStudentOnDuty(),
								second.getStudentCount(), second.getSeatCount());
					}
				}

				break;
			case ERROR:
				// On failure the cached payload is shown again, so a constructor-loaded or earlier
				// successful value stays visible.
				if (lastSecond != null) {
					String logoUrl = lastSecond.getLogo();
					setItemContent(logoUrl, false, lastSecond.getClassName(),
							lastSecond.getTeacher(),
							lastSecond.getStudentOnDuty(),
							lastSecond.getStudentCount(),
							lastSecond.getSeatCount());
				}
				break;
			default:
			}
		}
	};

	public ClassInfo(Context context) {
		super(context);

		mContext = context;
		mDeviceId = Utils.getDeviceId(context);
		// Replaces the default url with the configured server address before any request can run.
		url = Utils.getDownloadServerWebUri(context);
		initView(context);

		// Only the first instance loads the cache from preferences; later instances reuse the
		// static value.
		if (lastSecond == null) {
			lastSecond = new ClassInfoItemModel();
			lastSecond = lastSecond.take(context);
		}
	}

	private void initView(Context context) {

		mBackground = new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		back.setMargins(0, 0, 0, 0);
		addView(mBackground, back);

		// Zero is a fully transparent ARGB color.
		setBackgroundColor(0);// 0全透明

	}

	/**
	 * 和服务端同步数据
	 */
	public void requestInfo(String url) {

		// Form fields identify the responder, the action and this device; the response is expected
		// to be JSON matching ClassInfoModel.
		RequestBody body = new FormBody.Builder()
				.add("responderid", "ClassPlayerResponder")
				.add("action", "getclassinfo").add("deviceid", mDeviceId)
				.build();
		Request request = new Request.Builder().post(body).url(url).build();

		Call call = mOkHttpClient.newCall(request);

		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {

				// Line breaks are stripped before parsing; an empty body sends no message at all,
				// so the display is left unchanged.
				String result = response.body().string()
						.replaceAll("\r\n", "");

				if (!TextUtils.isEmpty(result)) {
					ClassInfoModel CourseInfoModel = null;
					try {
						CourseInfoModel = GSONHelper.getInstance().fromJson(
								result, ClassInfoModel.class);
					} catch (Exception e) {
						Message message = mHandler.obtainMessage(ERROR,
								CONNECTION_TIMED_OUT);
						message.sendToTarget();
					}

					if (CourseInfoModel != null) {
						Message msg = new Message();
						msg.obj = CourseInfoModel;
						msg.what = SUCCESS;
						mHandler.sendMessage(msg);
					} else {
						Message message = mHandler.obtainMessage(ERROR,
								CONNECTION_TIMED_OUT);
						message.sendToTarget();
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Message message = mHandler
						.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
				message.sendToTarget();
				ComponentLogWriter writer = ComponentLogWriter.getLogWriter();
				writer.log(e);
			}
		});

	}

	/**
	 * 重写设置元素的方法，在组件完成初始化时加载新加载的元素数据
	 */

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		this.element = element;

		parseElementData();

		// The thread starts idle; it sends nothing until play sets isStart.
		requestThread = new RequestThread();
		requestThread.live = true;
		requestThread.start();

	}

	/**
	 * 播放组件
	 */

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = getLayoutParams();
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
		lparams.setMargins(0, 0, 0, 0);

		// The state check runs before state is set, so the background is loaded only when entering
		// PLAYING, not on repeated play calls.
		if (state != State.PLAYING) {
			setTellerBackground();
			mBackground.setVisibility(View.VISIBLE);
		}

		state = State.PLAYING;
		if (requestThread != null) {
			requestThread.isStart = true;
		}

	}

	private void setItemContent(String logoUrl, boolean isDefault,
			String className, String teacher, String studentOnDuty,
			String studentCount, String seatCount) {

		if (element != null) {
			List<Element> children = element.getChildren();

			if (children == null || children.size() == 0)
				return;

			// Each child that is a CourseInfoItem gets one value: the logo when its courseInfoType
			// equals the image marker, otherwise the field named by its bindcontent key; unknown
			// bindcontent values are left untouched.
			for (Element child : children) {
				View view = child.getView();
				if (view instanceof IElementView) {
					if (view instanceof CourseInfoItem) {
						CourseInfoItem courseInfoItem = (CourseInfoItem) view;

						if (child.getElementData().get("courseInfoType")
								.equals("图片")) {
							courseInfoItem.setClassItemContent(true, logoUrl);

						} else {
							String type = child.getElementData().get(
									"bindcontent");

							if (type != null) {
								if (type.equals("className")) {// 班级名称
									courseInfoItem.setClassItemContent(false,
											className);
								} else if (type.equals("teacher")) {// 教师
									courseInfoItem.setClassItemContent(false,
											teacher);
								} else if (type.equals("studentOnDuty")) {// 值日生
									courseInfoItem.setClassItemContent(false,
											studentOnDuty);
								} else if (type.equals("studentCount")) {// 在校人数
									courseInfoItem.setClassItemContent(false,
											studentCount);
								} else if (type.equals("seatCount")) {// 座位人数
									courseInfoItem.setClassItemContent(false,
											seatCount);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 设置背景
	 */
	private void setTellerBackground() {

		String src = element.getElementData().get("background");

		try {
			// A missing or unparsable backgroundColor throws, and the exception is ignored, so the
			// background keeps its transparent color.
			int backgroundColor = Color.parseColor(element.getElementData()
					.get("backgroundColor"));
			mBackground.setBackgroundColor(backgroundColor);
		} catch (Exception e) {
		}

		if (!TextUtils.isEmpty(src)) {
			// The background path is relative to the data provider's file prefix; it is loaded
			// only if that file exists locally.
			String url = element.getDataProvider().getFilePrefix() + src;
			File file = new File(url);
			if (file.exists()) {
				Picasso.get().load(file).into(mBackground);
			}
		}
	}

	/**
	 * 获取自定义标签中的模板数据
	 */
	private void parseElementData() {
		try {
			// Example: allTimeLength "5" gives 5000, which the check below raises to 7000; an
			// unparsable value keeps the previous time.
			time = Integer.parseInt(element.getElementData().get(
					"allTimeLength")) * 1000;
		} catch (Exception e) {

		}

		// 请求间隔最少7秒
		if (time < 7000) {
			time = 7000;
		}

	}

	/**
	 * Reads the downloadServer preference and returns "error" when it is unset.
	 */
	private String getWebUri() {
		return getContext().getSharedPreferences("player", Context.MODE_PRIVATE)
				.getString("downloadServer", "error");
	}

	@Override
	public void pause() {
		// Only the state changes; the thread keeps looping but skips requests because state is no
		// longer PLAYING.
		state = State.PAUSED;

	}

	/**
	 * 停止组件
	 */
	@Override
	public void stop() {
		setVisibility(View.GONE);
		mBackground.setVisibility(View.GONE);
		state = State.STOPED;
		if (requestThread != null) {
			// Clearing isStart stops the sleep-and-request cycle without ending the thread, so a
			// later play resumes it.
			requestThread.isStart = false;
		}
	}

	@Override
	public void release() {
		try {

			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			state = State.STOPED;

			// Ending the loop lets the thread exit once its current sleep finishes.
			requestThread.live = false;
			removeAllViews();

			// Persists the latest payload so the next constructor call can show it before the
			// first response.
			lastSecond.save(getContext(), lastSecond);
		} catch (Exception e) {
			ComponentLogWriter writer = ComponentLogWriter.getLogWriter();
			writer.log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

	/**
	 * 通过画布重绘当前视图
	 */
	@Override
	public void doDraw(Canvas canvas) {

		try {
			if (state != State.STOPED) {

				// Enabling the cache makes getDrawingCache render the whole view, including the
				// background and child items, into a bitmap.
				setDrawingCacheEnabled(true);
				if (mBackground.getVisibility() == View.VISIBLE) {
					mBackground.setDrawingCacheEnabled(true);
				}

				bitmap = getDrawingCache();

				if (bitmap != null) {

					ViewGroup.LayoutParams params = getLayoutParams();
					int[] location = new int[2];
					getLocationInWindow(location);
					// The bitmap is drawn at the view's window position using its layout size; for
					// example location (100, 50) and size 400x300 gives the rectangle 100,50 to
					// 500,350.
					Rect destRect = new Rect(location[0], location[1],
							location[0] + params.width, location[1]
									+ params.height);
					Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
							bitmap.getHeight());

					canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());

					// Disabling the cache after each draw makes the next doDraw render the current
					// content again instead of reusing the old bitmap.
					setDrawingCacheEnabled(false);
					if (mBackground.getVisibility() == View.VISIBLE) {
						mBackground.setDrawingCacheEnabled(false);
					}
				}
			}
		} catch (Exception e) {
			ComponentLogWriter writer = ComponentLogWriter.getLogWriter();
			writer.log(e);
		}

	}

	/**
	 * Gson maps the response's first and second fields here: first is the flag the handler checks,
	 * and second holds the class details.
	 */
	private class ClassInfoModel {

		private boolean first;

		private ClassInfoItemModel second;

		public boolean getFirst() {
			return first;
		}

		public void setFirst(boolean first) {
			this.first = first;
		}

		public ClassInfoItemModel getSecond() {
			return second;
		}

		public void setSecond(ClassInfoItemModel second) {
			this.second = second;
		}
	}

	private class ClassInfoItemModel {

		private static final String TAG = "ClassInfoItemModel";

		private String className;

		private String teacher;

		private String studentOnDuty;

		private String studentCount;

		private String seatCount;

		private String logo;

		/**
		 * Writes every field to the preferences file named by TAG; commit writes synchronously,
		 * and any exception is ignored.
		 */
		public void save(Context context, ClassInfoItemModel item) {

			try {
				String key = TAG;
				SharedPreferences pre = context.getSharedPreferences(key, 0);
				SharedPreferences.Editor editor = pre.edit();
				editor.putString("className", item.className);
				editor.putString("teacher", item.teacher);
				editor.putString("studentOnDuty", item.studentOnDuty);
				editor.putString("studentCount", item.studentCount);
				editor.putString("seatCount", item.seatCount);
				editor.putString("logo", item.logo);
				editor.commit();

			} catch (Exception e) {

			}
		}
		
		/**
		 * Returns a new model rather than filling this one; any key missing from the store reads
		 * as an empty string, so fields are never null.
		 */
		public ClassInfoItemModel take(Context context) {
				
				ClassInfoItemModel model = new ClassInfoItemModel();
				
				try {
					
					String key = TAG;
					SharedPreferences pre = context.getSharedPreferences(key, 0);

					String empty = "";

					model.className = pre.getString("className", empty);
					model.teacher = pre.getString("teacher", empty);
					model.studentOnDuty = pre.getString("studentOnDuty", empty);
					model.studentCount = pre.getString("studentCount", empty);
					model.seatCount = pre.getString("seatCount", empty);
					model.logo = pre.getString("logo", empty);
					
				} catch (Exception e) {

				}
				return model;
			}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public String getTeacher() {
			return teacher;
		}

		public void setTeacher(String teacher) {
			this.teacher = teacher;
		}

		public String getStudentOnDuty() {
			return studentOnDuty;
		}

		public void setStudentOnDuty(String studentOnDuty) {
			this.studentOnDuty = studentOnDuty;
		}

		public String getStudentCount() {
			return studentCount;
		}

		public void setStudentCount(String studentCount) {
			this.studentCount = studentCount;
		}

		public String getSeatCount() {
			return seatCount;
		}

		public void setSeatCount(String seatCount) {
			this.seatCount = seatCount;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

	}

	/**
	 * 定时请求班级信息的线程
	 */
	private class RequestThread extends Thread {

		public volatile boolean live = false;
		public volatile boolean isStart = false;

		@Override
		public void run() {
			while (live) {
				try {
					// Each cycle waits one second, sends at most one request, then sleeps the rest
					// of the period; with time 30000 that is 1000 plus 29000 milliseconds, so one
					// request every 30 seconds.
					if (isStart) {

						Thread.sleep(1000);
						if (state == ClassInfo.State.PLAYING) {
							requestInfo(url);
						}
						Thread.sleep(time - 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
