/*
 * Shows an examination room table: a header row followed by seat rows separated by coloured split
 * lines. setElement reads colours, font size and spacing from the element data, draws a
 * placeholder table of six rows and starts a background thread that posts a form request every two
 * seconds. Each OkHttp callback parses the reply and sends it to the main-thread handler, which
 * rebuilds the table from the reply's row count and attendance figures. pause and detaching stop
 * the polling; play and re-attaching start it again when no thread is running.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.schedule.ExaminationRInformationModel;
import cn.renleno.www.playercomponents.R;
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

public class Test1 extends BaseElementView {

	/**
	 * Handler message codes: SUCCESS carries a parsed model in obj, ERROR carries
	 * CONNECTION_TIMED_OUT.
	 */
	private static final int ERROR = 2;
	private State state = State.NONE;
	private final String CONNECTION_TIMED_OUT = "连接超时";
	/**
	 * 成功标志
	 */
	private static final int SUCCESS = 1;
	/**
	 * Only the connect timeout is set, at 10 seconds; the other timeouts keep the client defaults.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10L, TimeUnit.SECONDS).build();

	private String deviceID;

	private LinearLayout layout_2;
	private LinearLayout table1;
	private LinearLayout table;
	private String url;
	/**
	 * At most one live polling thread is referenced; stopPolling clears it and startPolling
	 * replaces it.
	 */
	private RequestThread refreshThread;

	public Test1(Context context) {
		super(context);
		this.context = context;
		table = new LinearLayout(context);
		table.setOrientation(LinearLayout.VERTICAL);
		this.addView(table);
	}

	/**
	 * Row index that is built as the field row and preceded by an extra split line.
	 */
	public static final int TOP_FIELD = 0;

	private static final String FILE_NAME = "/Test1.txt";
	private Context context;
	private String platformBackgroundColor = "#333399";
	private String platformFontColor = "#333333";
	private int platformFontSize = 20;
	private String classroomBGColor = "#FF0000";
	private int seatRowSpacing = 20;
	private boolean falseData = false;

	@Override
	public void setElement(Element element) {
		this.element = element;
		try {
			// A missing key returns null without throwing, so the colour fields can become null;
			// the catch only covers exceptions from the element itself.
			platformBackgroundColor = element.getElementData().get(
					"platformBackgroundColor");
		} catch (Exception e) {
			platformBackgroundColor = "#333399";
		}
		try {
			platformFontColor = element.getElementData().get(
					"platformFontColor");
		} catch (Exception e) {
			platformFontColor = "#333333";
		}
		try {
			// Integer.parseInt throws on a null or non-numeric entry, so the size falls back to
			// 20.
			platformFontSize = Integer.parseInt(element.getElementData()
					.get("platformFontSize"));
		} catch (Exception e) {
			platformFontSize = 20;
		}
		try {
			classroomBGColor = element.getElementData().get("classroomBGColor");
		} catch (Exception e) {
			classroomBGColor = "#FF0000";
		}
		try {
			seatRowSpacing = Integer.parseInt(element.getElementData().get(
					"seatRowSpacing"));
		} catch (Exception e) {
			seatRowSpacing = 20;
		}
		// Read once per setElement and sent with every poll request.
		deviceID = (String) element.getDataProvider().getData("deviceid");
		url = Utils.getDownloadServerWebUri1(context);

		// The placeholder is drawn first so the view has content until the first successful reply
		// arrives.
		initFalseData(element);
		startPolling();

	}

	private void initFalseData(Element element) {
		falseData = false;
		LinearLayout layout1 = (LinearLayout) LinearLayout.inflate(context,
				R.layout.kaochang_title, null);
		TextView tv = (TextView) layout1.findViewById(R.id.id_number);
		TextView plat = (TextView) layout1.findViewById(R.id.id_platform);
		TextView gate = (TextView) layout1.findViewById(R.id.id_tv);
		
		table.addView(layout1);

		// Null or unparsable colours leave the layout's own colours in place.
		if(classroomBGColor != null && !classroomBGColor.isEmpty()) {
			try {
				tv.setBackgroundColor(Color.parseColor(classroomBGColor));
				gate.setBackgroundColor(Color.parseColor(classroomBGColor));
			} catch (Exception e) {
			}
		}
		try {
			//平台字体的大小
			plat.setTextSize(platformFontSize);
		} catch (Exception e) {
		}
		try {
			//平台、座位字体的颜色
			plat.setTextColor(Color.parseColor(platformFontColor));
			tv.setTextColor(Color.parseColor(platformFontColor));
		} catch (Exception e) {
		}
		try {
			//平台背景色
			plat.setBackgroundColor(Color.parseColor(platformBackgroundColor));
		} catch (Exception e) {
		}
		// Builds six placeholder rows: header, split line, row 0 as field, split line, then each
		// later row with one split line after it.
		for (int i = 0; i < 6; i++) {

			ClassTableRowTest1.Builder builder = new ClassTableRowTest1.Builder(
					context, element);
			ClassTableRowTest1 t = null;
			if (i == TOP_FIELD) {
				createSplitLine();

				t = builder.isField(true).build();

			} else {
				t = builder.build();
			}

			// Height 0 with weight 10 makes every row share the space left after the fixed-height
			// split lines equally.
			table.addView(t, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0, 10f));

			createSplitLine();
			if (falseData) {
				t.removeAllViews();
				layout1.removeAllViews();
			}

		}
	}

	@Override
	public void prepare() {
		super.prepare();

	}

	@Override
	public void play() {
		setVisibility(VISIBLE);
		state = State.PLAYING;
		// Polling restarts only after setElement has run and when no thread is running.
		if (element != null && refreshThread == null) {
			startPolling();
		}
	}

	@Override
	public void pause() {
		// Polling stops and queued messages are cleared; play starts polling again.
		stopPolling();
		// Drops any SUCCESS or ERROR messages already queued so the table is not rebuilt while
		// paused.
		handler.removeCallbacksAndMessages(null);

		state = State.PAUSED;
	}

	private void createSplitLine() {
		View SplitLine = new View(context);

		// classroomBGColor may be null or invalid; parseColor then throws and the fixed fallback
		// colour is used.
		try {

			SplitLine.setBackgroundColor(Color.parseColor(classroomBGColor));

		} catch (Exception e) {
			SplitLine.setBackgroundColor(Color.parseColor("#FFA500"));
		}
		// Each split line is seatRowSpacing pixels tall, 20 by default.
		table.addView(SplitLine, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, seatRowSpacing));
	}

	public void requestInfo(final String url) {

		// The server is asked for room information with these fixed form fields plus the device
		// id.
		RequestBody body = new FormBody.Builder()
				.add("responderid", "ClassPlayerResponder")
				.add("action", "getexamroominfo").add("deviceId", deviceID)
				.build();
		Request request = new Request.Builder().post(body).url(url).build();
		Call call = mOkHttpClient.newCall(request);
		// Callbacks run on an OkHttp worker thread, so the table is only changed through handler
		// messages.
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// Line breaks are removed before parsing; an empty body sends no message at all.
				String result = response.body().string()
						.replaceAll("\r\n", "");
				if (!TextUtils.isEmpty(result)) {
					ExaminationRInformationModel ExaminationRInformationInfoModel = null;
					try {
						ExaminationRInformationInfoModel = GSONHelper.getInstance()
								.fromJson(result, ExaminationRInformationModel.class);
					} catch (Exception e) {
						// A parse failure also leaves the model null, so the branch below sends a
						// second ERROR message.
						Message message = handler.obtainMessage(ERROR,CONNECTION_TIMED_OUT);
						message.sendToTarget();
					}

					if (ExaminationRInformationInfoModel != null) {
						Message msg = new Message();
						msg.obj = ExaminationRInformationInfoModel;
						msg.what = SUCCESS;
						handler.sendMessage(msg);
					} else {
						Message message = handler.obtainMessage(ERROR,CONNECTION_TIMED_OUT);
						message.sendToTarget();
					}

				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Message message = handler.obtainMessage(ERROR,CONNECTION_TIMED_OUT);
				message.sendToTarget();
				ComponentLogWriter.getLogWriter().log(e);
			}
		});
	}

	private void startPolling() {
		// Stopping first keeps a single poller; the old thread leaves its loop at its next check
		// of live.
		stopPolling();
		refreshThread = new RequestThread();
		refreshThread.live = true;
		refreshThread.start();
	}

	private void stopPolling() {
		if (refreshThread != null) {
			refreshThread.live = false;
			refreshThread = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaching resumes polling unless pause was the last lifecycle call.
		if (element != null && state != State.PAUSED && refreshThread == null) {
			startPolling();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops polling before the view is detached so no further requests are started.
		stopPolling();
		super.onDetachedFromWindow();
	}

	/**
	 * Polls every 2 seconds while live is set. enqueue returns at once, so a request does not wait
	 * for earlier responses; each setElement call replaces the previous thread.
	 */
	private class RequestThread extends Thread {
		/**
		 * volatile so the flag written on the UI thread is seen by the polling thread without
		 * delay.
		 */
		public volatile boolean live = false;

		@Override
		public void run() {
			while (live) {
				try {
					requestInfo(url);
					// Exceptions from the request or sleep are printed and the loop continues
					// while live is set.
					Thread.sleep(2 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Created during construction, so handleMessage runs on the Looper of the thread that builds
	 * this view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:

				// initFalseData resets this flag to false at its start.
				falseData = true;
				if (table != null) {
					// The whole table, header included, is rebuilt from scratch on each successful
					// reply.
					table.removeAllViews();
				}
				ExaminationRInformationModel examinationRInformationInfoModel = (ExaminationRInformationModel) msg.obj;
				layout_2 = (LinearLayout) LinearLayout.inflate(context,
						R.layout.kaochang_title, null);
				TextView tv = (TextView) layout_2.findViewById(R.id.id_number);
				TextView plat = (TextView) layout_2
						.findViewById(R.id.id_platform);
				TextView gate = (TextView) layout_2.findViewById(R.id.id_tv);
				
				if (classroomBGColor != null && !classroomBGColor.isEmpty()) {
					try {
						tv.setBackgroundColor(Color.parseColor(classroomBGColor));
						gate.setBackgroundColor(Color.parseColor(classroomBGColor));
					} catch (Exception e) {
					}
				}
				plat.setTextSize(platformFontSize);

				if (platformFontColor != null && !platformFontColor.isEmpty()) {
					try {
						plat.setTextColor(Color.parseColor(platformFontColor));
						tv.setTextColor(Color.parseColor(platformFontColor));
					} catch (Exception e) {
					}
				}
				if (platformBackgroundColor != null && !platformBackgroundColor.isEmpty()) {
					try {
						plat.setBackgroundColor(Color
								.parseColor(platformBackgroundColor));
					} catch (Exception e) {
					}
				}

				// Without the room section the header built here is not added; initFalseData adds
				// its own header and placeholder rows.
				if (examinationRInformationInfoModel.getThird() == null) {
					initFalseData(element);
					break;
				}

				int allStudent = examinationRInformationInfoModel.getThird()
						.getAllStudentCount();
				int attendStudent = examinationRInformationInfoModel
						.getThird().getAttendStudentCount();

				// Example: 28 attended out of 30 gives a header reading that 28 are signed in out
				// of 30 in total.
				tv.setText("已签到" + attendStudent + "人" + "/共" + allStudent + "人");

				table.addView(layout_2);

				try {
					// rowCount arrives as a string; a non-numeric value throws and the catch below
					// restores the placeholder.
					int row = Integer.parseInt(examinationRInformationInfoModel
							.getThird().getRowCount());

					// Example: row count 3 gives header, split line, row 0 as field, split line,
					// row 1, split line, row 2, split line; 0 gives the header only.
					for (int i = 0; i < row; i++) {

						ClassTableRowTest.Builder builder = new ClassTableRowTest.Builder(
								context, i, element, 0,
								examinationRInformationInfoModel);

						ClassTableRowTest t = null;
						if (i == TOP_FIELD) {
							createSplitLine();

							t = builder.isField(true).build();

						} else {
							t = builder.build();
						}

						table.addView(t, new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, 0, 10f));

						createSplitLine();

					}
				} catch (Exception e) {

					// Clears any rows added before the failure so the placeholder is not appended
					// to them.
					if (table != null) {
						table.removeAllViews();
					}
					initFalseData(element);
				}

				break;
			// ERROR changes nothing, so the table keeps its last content.
			case ERROR:
				
				break;

			}
		}
	};

}
