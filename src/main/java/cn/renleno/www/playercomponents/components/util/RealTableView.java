/*
 * Grid view that shows realtime table data page by page and reads call announcements aloud through
 * TextToSpeech. setElement parses the attributes, and init() builds a hidden title plus a
 * rows×cols grid of marquee cells divided by border views, keeping the cells row-major in tvList.
 * addData stores the table and computes the page count. It posts UPDATA so that update() fills the
 * cells on the handler thread, and it starts a Timer that cycles curPage. Then, depending on
 * ViewNumber, it collects phrases into speakingwords and speaks them one at a time, with
 * onSpeakDone chaining each next phrase after a gap. state gates speech, and release() stops the
 * timers and the engine and drops the handler.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.models.realdata.Table;
import cn.renleno.www.models.realdata.TableTd;
import cn.renleno.www.models.realdata.TableTr;
import cn.renleno.www.models.realtable.RealTableViewAttribute;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时信息显示
 */
@SuppressLint("HandlerLeak")
public class RealTableView extends TableLayout {

	/**
	 * Package of the speech engine requested when it is installed; otherwise null is passed and
	 * the default engine is used.
	 */
	private static final String XunFeiPackageName = "com.iflytek.vflynote";
	String ViewNumber;
	private Context mContext;
	private ArrayList<TextView> tvList = new ArrayList<>();
	private RealTableViewAttribute realtableviewatrr;
	private Element element;
	private Table tableData;
	private TextView title;
	private final int UPDATA = 1;
	State state = State.NONE;
	/**
	 * Kept at 1 or more by addData, because nextPage uses it as a modulus.
	 */
	int pageNum = 1;
	int curPage = 0;
	/**
	 * Number of grid rows, including grid row 0, which always shows data row 0.
	 */
	int Row_TotalNum = 0;
	Timer pagetimer;
	/**
	 * Page flip period in milliseconds.
	 */
	int timeout = 5000;
	/**
	 * Index into speakingwords of the phrase currently being spoken.
	 */
	int curindex = 0;
	private ArrayList<String> speakingwords = new ArrayList<>();
	Timer speaktimer;
	private String speaking = "";
	/**
	 * Pause in milliseconds between consecutive phrases.
	 */
	private final long interval = 2000;
	private boolean isInstallXunFei = true;
	private TextToSpeech tts;

	private Handler handler;

	public RealTableView(Context context) {
		super(context);
		mContext = context;

		// 检查是否安装科大讯飞，没有安装时不朗读
		isInstallXunFei = Utils.checkApplication(context, XunFeiPackageName);

		// 初始化TTS
		tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				// The language is set only after a successful engine init; on failure a toast is
				// shown instead.
				if (status == TextToSpeech.SUCCESS) {
					tts.setLanguage(Locale.CHINA);
				} else {
					Toast.makeText(mContext, "初始化tts引擎不成功！", Toast.LENGTH_LONG).show();
				}
			}
		}, isInstallXunFei ? XunFeiPackageName : null);

		UtteranceProgressListener ut = new UtteranceProgressListener() {

			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onError(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				// Each finished utterance advances the phrase chain.
				onSpeakDone();
			}
		};
		tts.setOnUtteranceProgressListener(ut);

		// Timer threads never touch the cells directly; they post UPDATA, and update() runs on
		// this handler's looper.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATA:
					update();
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Vertical border, bordersize wide and as tall as the row.
	 */
	private TextView getVTextView() {
		TextView v_iv = new TextView(mContext);
		v_iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		v_iv.setBackgroundColor(realtableviewatrr.getBordercolor());
		v_iv.setLayoutParams(new TableRow.LayoutParams(
				realtableviewatrr.getBordersize(), TableRow.LayoutParams.MATCH_PARENT));
		return v_iv;
	}

	/**
	 * Horizontal border line placed between grid rows.
	 */
	private TextView getHTextView() {
		TextView H_iv = new TextView(mContext);
		H_iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		H_iv.setBackgroundColor(realtableviewatrr.getBordercolor());
		H_iv.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, realtableviewatrr.getBordersize()));
		return H_iv;
	}

	/**
	 * The title uses a font 10 units larger than the cells and stays GONE until update() sees a
	 * non-empty title.
	 */
	private TextView getTitleTextView() {
		TextView H_iv = new TextView(mContext);
		H_iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		if (!realtableviewatrr.isTransparent()) {
			H_iv.setBackgroundColor(realtableviewatrr.getBackgroundcolor());
		}

		H_iv.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		H_iv.setTextSize(realtableviewatrr.getFontsize() + 10);
		H_iv.setTextColor(realtableviewatrr.getForecolor());
		H_iv.setGravity(Gravity.CENTER);
		H_iv.setSingleLine(true);
		H_iv.setEllipsize(TruncateAt.END);
		H_iv.setVisibility(View.GONE);
		return H_iv;
	}

	/**
	 * 初始化
	 */
	private void init() {

		// A background image path must be longer than 5 characters. The view's layout params must
		// already be set, because the bitmap is sized to their width and height.
		if (!realtableviewatrr.isTransparent()) {
			if (realtableviewatrr.getBackimg() != null
					&& realtableviewatrr.getBackimg().length() > 5) {
				LayoutParams params = (LayoutParams) getLayoutParams();
				String src = element.getDataProvider().getFilePrefix()
						+ realtableviewatrr.getBackimg();
				File file = new File(src);
				if (file.exists()) {
					Bitmap bmp = element.getDataProvider().getBitmap(src,
							params.width, params.height);
					setBackgroundDrawable(new BitmapDrawable(bmp));
				} else {
					setBackgroundColor(realtableviewatrr.getBackgroundcolor());
				}

			} else {
				setBackgroundColor(realtableviewatrr.getBackgroundcolor());
			}
		}

		title = getTitleTextView();
		// The title gets weight 0.5 and each grid row gets weight 1.0, so the title takes half a
		// row's share of the height.
		addView(title, new LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT, 0.5f));

		// Each grid row is preceded by a horizontal border, and each cell by a vertical one; a row
		// with 3 columns therefore holds 4 vertical borders and 3 cells.
		for (int j = 0; j < realtableviewatrr.getRows(); j++) {
			addView(getHTextView());
			TableRow row = new TableRow(mContext);

			for (int i = 0; i < realtableviewatrr.getCols(); i++) {
				// 自定义跑马灯
				AlwaysMarqueeTextView tv = new AlwaysMarqueeTextView(mContext);
				tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				// A per-cell font size of 0 means the table-wide font size is used.
				if (realtableviewatrr.getTdArrtribute(j, i).getCellfontsize() != 0) {
					tv.setTextSize(realtableviewatrr.getTdArrtribute(j, i)
							.getCellfontsize());
				} else {
					tv.setTextSize(realtableviewatrr.getFontsize());
				}
				tv.setTextColor(realtableviewatrr.getForecolor());

				int padding = realtableviewatrr.getCellpadding();
				tv.setPadding(padding, padding, padding, padding);
				// Integer.MAX_VALUE marks "no per-cell horizontal alignment", in which case the
				// table-wide cellalign is used.
				if (realtableviewatrr.getTdArrtribute(j, i).getCellhalign() != Integer.MAX_VALUE) {

					tv.setGravity(realtableviewatrr.getTdArrtribute(j, i)
							.getCellhalign()
							| realtableviewatrr.getTdArrtribute(j, i)
									.getCellvalign());
				} else {
					tv.setGravity(realtableviewatrr.getCellalign()
							| realtableviewatrr.getTdArrtribute(j, i)
									.getCellvalign());
				}
				if (!realtableviewatrr.isTransparent()) {
					tv.setBackgroundColor(realtableviewatrr.getTdArrtribute(j, i)
							.getCellbackcolor());
				}
				// Width 0 with weight cellwidth splits the row width among the columns in
				// proportion to their weights.
				tv.setLayoutParams(new TableRow.LayoutParams(0,
						TableRow.LayoutParams.MATCH_PARENT, realtableviewatrr
								.getTdArrtribute(j, i).getCellwidth()));

				tv.setText(" ");
				tv.setSingleLine(true);
				tv.setEllipsize(TruncateAt.MARQUEE);
				// 跑马灯循环无限
				tv.setMarqueeRepeatLimit(-1);
				row.addView(getVTextView());
				row.addView(tv);

				// The position in tvList is cols*row+col, which setCellText and
				// setCellBackgroundColor rely on.
				tvList.add(tv);

			}
			row.addView(getVTextView());
			addView(row, new LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}
		// The bottom border is added only when at least one grid row exists.
		if (realtableviewatrr.getRows() > 0)
		{
			addView(getHTextView());
		}

		Row_TotalNum = realtableviewatrr.getRows();

		setPadding(10, 10, 10, 10);
	}


	/**
	 * 设置文字
	 * 
	 * @param row
	 * @param col
	 * @param text
	 */
	public void setCellText(int row, int col, String text) {
		if (row < realtableviewatrr.getRows() && col < realtableviewatrr.getCols()) {
			// Example: with 3 columns, row 2 and col 1 give index 7. Negative arguments pass the
			// bounds check and then throw in get().
			int cell = realtableviewatrr.getCols() * row + col;
			tvList.get(cell).setText(text);
		}
	}

	/**
	 * 设置颜色
	 * 
	 * @param row
	 * @param col
	 * @param color
	 */
	public void setCellBackgroundColor(int row, int col, int color) {
		if (row < realtableviewatrr.getRows() && col < realtableviewatrr.getCols()) {
			int cell = realtableviewatrr.getCols() * row + col;
			tvList.get(cell).setBackgroundColor(color);
		}
	}

	/**
	 * 设置待播放元件
	 * 
	 * @param element
	 */
	public void setElement(Element element) {
		try {
			this.element = element;
			this.realtableviewatrr = RealTableViewAttribute.newInstance(this.element
					.getElementData());
			if (realtableviewatrr == null) {
				// When parsing gives null, a default attribute set is used so that init() can
				// still build the grid.
				realtableviewatrr = new RealTableViewAttribute();
			}

			init();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

	}

	/**
	 * 获取属性信息
	 * @return
	 */
	public RealTableViewAttribute getRealtableviewatrr() {
		return realtableviewatrr;
	}

	/**
	 * 添加数据
	 */
	public void addData(RealDataModel shangTaiDataModel) {
		if (shangTaiDataModel != null) {
			try {
				ViewNumber = shangTaiDataModel.getViewnumber();
				tableData = shangTaiDataModel.getTable();
				// Data row 0 stays fixed, so each page shows Row_TotalNum-1 further rows. Example:
				// 5 grid rows and 10 data rows give 9/4 = 2.25, so 3 pages. A single-row grid or
				// empty data gives 1 page.
				if (Row_TotalNum > 1 && tableData.getRownum() > 0) {
					double d = (double) (tableData.getRownum() - 1)
							/ (Row_TotalNum - 1);
					pageNum = (int) Math.ceil(d);
				} else {
					pageNum = 1;
				}

				if (pageNum <= 1) {
					pageNum = 1;
				}
				if (handler != null) {
					// New data resets to the first page and restarts the timer, so the first flip
					// comes one timeout later.
					curPage = 0;
					handler.sendEmptyMessage(UPDATA);
					if (pageNum > 1) {
						startPageTimer();
					} else {
						cancelPageTimer();
					}
				}

				// 语音朗读
				if (speakingwords == null) {
					speakingwords = new ArrayList<>();
				} else {
					speakingwords.clear();
				}
				// 显示之前，进行检查是否有需要朗读的内容，如果有，则组装
				if (ViewNumber.equalsIgnoreCase("0")) {
					if (realtableviewatrr.getRows() > 1 && realtableviewatrr.getCols() > 1
							&& tableData.getColnum() > 1 && tableData.getRownum() > 1) {

						for (int k = 0; k < tableData.getRownum(); k++) {
							// 先找出IsCall列序号，如果其值是5，则读出诊室和就诊患者
							int iscall_index = getColIndexByColName("IsCall");
							if (iscall_index > -1) {
								String iscall_value = tableData.getTabletrs().get(k)
										.getTabletds().get(iscall_index).getText();
								if (!TextUtils.isEmpty(iscall_value)
										&& iscall_value.equalsIgnoreCase("5")) {
									int zhenshi_index = getColIndexByColName("诊室");
									int jiuzhenhuanzhe_index = getColIndexByColName("就诊患者");
									if (jiuzhenhuanzhe_index > -1 && zhenshi_index > -1) {
										final String zhenshi_value = tableData
												.getTabletrs().get(k).getTabletds()
												.get(zhenshi_index).getText();
										final String jiuzhenhuanzhe_value = tableData
												.getTabletrs().get(k).getTabletds()
												.get(jiuzhenhuanzhe_index).getText();
										if (!TextUtils.isEmpty(zhenshi_value)
												&& !TextUtils.isEmpty(jiuzhenhuanzhe_value)) {
											final String str_speaking = "请 "
													+ jiuzhenhuanzhe_value + " 到 "
													+ zhenshi_value + " 就诊";
											speakingwords.add(str_speaking);
										}
									}
								}
							}
						}
					}
				} else if (ViewNumber.equalsIgnoreCase("2")) {
					if (realtableviewatrr.getRows() > 1 && realtableviewatrr.getCols() > 1
							&& tableData.getColnum() > 1 && tableData.getRownum() > 1
							&& tableData.getRownum() > 1) {
						String roomTitle = tableData.getTitle();
						if (roomTitle != null) {
							roomTitle = roomTitle.trim();
						}
						String patientName = tableData.getTabletrs().get(0).getTabletds()
								.get(1).getText();
						if (patientName != null) {
							patientName = patientName.trim();
						}
						if (!TextUtils.isEmpty(roomTitle) && !TextUtils.isEmpty(patientName)) {
							String str_speaking = "请 " + patientName + " 到 " + roomTitle + " 就诊";
							speakingwords.add(str_speaking);
							speakingwords.add(str_speaking);
						}
					}
				}

				// 开始朗读
				if (speakingwords != null && !speakingwords.isEmpty()) {
					// Starting flushes any phrase still being spoken from earlier data.
					speakstarting();
				}
			} catch (Exception e) {
				try {
					ComponentLogWriter.getLogWriter().log(e);
				} catch (Exception e1) {
					ComponentLogWriter.getLogWriter().log(e1);
				}
			}
		}
	}

	/**
	 * 刷新UI
	 */
	private void update() {
		try {

			// Expects tableData to be set by addData; otherwise the exception is caught and
			// logged.
			String strtitle = tableData.getTitle();
			if (TextUtils.isEmpty(strtitle)) {
				title.setVisibility(View.GONE);
			} else {
				if (!strtitle.equals(title.getText())) {
					title.setText(strtitle);
				}
				if (title.getVisibility() != View.VISIBLE) {
					title.setVisibility(View.VISIBLE);
				}
			}

			for (int m_row = 0; m_row < realtableviewatrr.getRows(); m_row++) {
				for (int m_col = 0; m_col < realtableviewatrr.getCols(); m_col++) {
					String tempStr = "";
					// Grid row 0 always shows data row 0. Grid row r>0 shows data row
					// curPage*(Row_TotalNum-1)+r, so with 5 grid rows and curPage 1, grid rows 1
					// to 4 show data rows 5 to 8. Cells past the data are cleared to "".
					if (m_row < tableData.getRownum() && m_col < tableData.getColnum()) {
						if (m_row == 0) {
							tempStr = tableData.getTabletrs().get(m_row).getTabletds()
									.get(m_col).getText();
						} else {
							if (Row_TotalNum > 1) {
								if (curPage * (Row_TotalNum - 1) + m_row < tableData
										.getRownum()) {
									tempStr = tableData
											.getTabletrs()
											.get(curPage * (Row_TotalNum - 1) + m_row)
											.getTabletds().get(m_col).getText();
								} else {
									tempStr = "";
								}
							} else {
								tempStr = "";
							}
						}
					} else {
						tempStr = "";
					}
					setCellText(m_row, m_col, tempStr);
				}
			}

		} catch (Exception e) {
			try {
				ComponentLogWriter.getLogWriter().log(e);
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}
		}
	}

	/**
	 * 按列名称得到列号
	 * 
	 * @param colname
	 * @return
	 */
	private int getColIndexByColName(String colname) {
		// Searches only row 0, ignoring case, and returns -1 when there are no rows or no match.
		int colindex = -1;
		if (tableData.getRownum() > 0) {
			for (int i = 0; i < tableData.getColnum(); i++) {
				String s = tableData.getTabletrs().get(0).getTabletds().get(i)
						.getText();
				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(colname)
						&& s.equalsIgnoreCase(colname)) {
					colindex = i;
					break;
				}
			}
		}
		return colindex;
	}

	/**
	 * 显示下一页
	 */
	private void nextPage() {
		try {
			if (handler != null) {

				curPage = curPage + 1;
				// Wraps around; with 3 pages the sequence is 0, 1, 2, 0. This runs on the Timer
				// thread and only changes curPage, while the redraw goes through the handler.
				curPage = curPage % pageNum;
				handler.sendEmptyMessage(UPDATA);
			}
		} catch (Exception e) {
			try {
				ComponentLogWriter.getLogWriter().log(e);
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}
		}
	}

	/**
	 * 播放
	 */
	public void play() {
		// Only sets state, which speakstarting and onSpeakDone check before speaking.
		state = State.PLAYING;
	}

	/**
	 * 停止
	 */
	public void stop() {
		state = State.STOPED;
	}

	/**
	 * 暂停
	 */
	public void pause() {
		state = State.PAUSED;
	}

	/**
	 * 回收
	 */
	public void release() {
		// Stops the timers and speech first, then shuts the engine down. Setting the handler to
		// null makes later nextPage ticks do nothing.
		cancelPageTimer();
		if (tvList != null) {
			tvList.clear();
			tvList = null;
		}

		if (tableData != null) {
			tableData = null;
		}
		if (tts != null) {
			if (tts.isSpeaking()) {
				tts.stop();
			}
		}
		stopspeaking();

		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		if (speakingwords != null) {
			speakingwords.clear();
			speakingwords = null;
		}

		handler = null;

	}

	/**
	 * 截屏处理
	 * 
	 * @param tempC
	 */
	public void doScreenPrt(Canvas tempC) {
		draw(tempC);
	}

	/**
	 * 启动翻页功能
	 */
	private void startPageTimer() {
		// A cancelled java.util.Timer cannot schedule again, so any old timer is cancelled and a
		// fresh one is created, which leaves only one page timer running.
		cancelPageTimer();
		if (pagetimer == null) {
			pagetimer = new Timer();
		}

		pagetimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				nextPage();
			}
		}, timeout, timeout);
	}

	/**
	 * 停止翻页功能
	 */
	private void cancelPageTimer() {
		try {
			if (pagetimer != null) {
				pagetimer.cancel();
				pagetimer.purge();
				pagetimer = null;
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	private Timer startSpeakTimer() {
		// Same pattern as the page timer: each pending gap gets a new Timer, replacing any earlier
		// one.
		cancelSpeakTimer();
		if (speaktimer == null) {
			speaktimer = new Timer();
		}
		return speaktimer;
	}

	private void cancelSpeakTimer() {
		try {
			if (speaktimer != null) {
				speaktimer.cancel();
				speaktimer.purge();
				speaktimer = null;
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void speakstarting() {
		stopspeaking();
		Boolean isplay = false;
		// NONE also allows speech, so announcements play even before play() is called.
		if (state == State.PLAYING || state == State.NONE) {
			isplay = true;
		}
		if (isplay && speakingwords != null && !speakingwords.isEmpty()) {
			curindex = 0;
			speaking = speakingwords.get(curindex);
			HashMap<String, String> map = new HashMap<String, String>();
			// The progress listener is called only for utterances that carry an utterance id, so
			// the current millisecond timestamp is supplied as one.
			map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""
					+ Calendar.getInstance().getTimeInMillis());
			tts.speak(speaking, TextToSpeech.QUEUE_FLUSH, map);
		}
	}

	private void onSpeakDone() {
		Boolean isplay = false;
		if (state == State.PLAYING || state == State.NONE) {
			isplay = true;
		}

		// 还有下一句时，间隔一段时间后继续朗读
		if (curindex + 1 < speakingwords.size() && isplay) {
			curindex++;
			speaking = speakingwords.get(curindex);

			Timer timer = startSpeakTimer();
			timer.schedule(new TimerTask() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					Boolean isplay = false;
					// State is checked again when the timer fires, because a pause during the gap
					// must prevent the next phrase.
					if (state == State.PLAYING || state == State.NONE) {
						isplay = true;
					}

					if (!TextUtils.isEmpty(speaking) && isplay) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""
								+ Calendar.getInstance().getTimeInMillis());
						tts.speak(speaking, TextToSpeech.QUEUE_FLUSH, map);
					}
				}
			}, interval);
		}
	}

	private void stopspeaking()
	{
		cancelSpeakTimer();
		if (tts != null) {
			if (tts.isSpeaking()) {
				tts.stop();
			}

		}
		cancelSpeakTimer();
	}

	/**
	 * 自己扩展的无限跑马灯文本
	 */
	private class AlwaysMarqueeTextView extends TextView {

		public AlwaysMarqueeTextView(Context context) {
			super(context);
		}

		public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * Reporting focus at all times lets the marquee scroll even though the cell never actually
		 * holds focus.
		 */
		@Override
		public boolean isFocused() {
			return true;
		}
	}
}
