/*
 * Shows called queue tickets as formatted text rows and reads them aloud, either as a fixed column
 * of TextViews paged on a timer or as a ListView that cannot be touched and steps through its rows
 * on a timer. setElement must run first: it parses the element's property JSON into the config and
 * builds the row views. addData only filters by business state and posts a message, so every
 * change to the shared datas list runs inside the Handler callback in arrival order. Each row's
 * text comes from the config's line templates, whose placeholders are padded to a fixed pixel
 * width with squeezed full-width spaces. A new call blinks through an alpha animation that holds
 * paging until it ends.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.LinesModel;
import cn.renleno.www.models.government.queuedata.YXQueueModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.QueueConfigUtils;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 叫号屏(电子屏)
 */
public class ThroughComoisiteScreenView extends LinearLayout {

	/**
	 * Every shown entry, newest first. In paging mode it can hold null slots left by
	 * addQueueModel, which the PAGE message compacts away. In scroll mode it is also the adapter's
	 * backing list. It is null until initYTQueueWindow runs and again after release.
	 */
	private List<QueueModel> datas = null;
	/**
	 * Message codes for the Handler callback: UPDATA, ADD, REMOVE and PAGE drive paging mode;
	 * SCROLL_ADD, SCROLL_REMOVE and FRESHEN drive scroll mode.
	 */
	private static final int UPDATA = 1;
	private static final int REMOVE = 2;
	private static final int ADD = 3;
	private static final int PAGE = 4;
	private static final int SCROLL_REMOVE = 5;
	private static final int FRESHEN = 6;
	private static final int SCROLL_ADD = 7;
	/**
	 * Parsed config; while it is null, addData drops every input.
	 */
	private YXQueueModel CompositeQueueModel = null;
	/**
	 * Line templates from the config's synthesize mode: text with placeholders, font size and
	 * colour, a line-break flag and sound settings. Rendering and speech both read it, and speech
	 * is skipped while it is empty.
	 */
	List<LinesModel> lines = new ArrayList<LinesModel>();
	private boolean insertStart = false;
	private boolean isFlipOver = true;// 是否翻页
	private Context mContext;
	/**
	 * Rows per page in paging mode and visible rows in scroll mode; a configured 0 keeps 10. It is
	 * also the divisor for page maths.
	 */
	private int maxCallShowCount = 10; // 叫号屏可显示的号码数
	private int pageInterval = 5000;// 自动翻页的时间间隔（单位：毫秒）默认5秒
	private String blinkColor = null;// 闪烁颜色
	private String defaultBlinkColor = "#000000";
	private int blinkInterval = 0;// 每次闪烁的时间间隔（单位：毫秒） 默认1秒
	private int blinkCount = 0;// 闪烁的次数 默认：0 不闪烁
	/**
	 * Moves forward by maxCallShowCount on each PAGE and wraps to 0 once it reaches the list size.
	 */
	private int currentFirstIndex = 0;// 每页显示数组的首个元素下标
	/**
	 * Either a subList view of datas for the current page or datas itself when everything fits on
	 * one page. Structural edits to datas invalidate a subList, which is why ADD and REMOVE call
	 * getCurrentDatas again after each change.
	 */
	private List<QueueModel> currentDatas = null;

	/**
	 * Lazily built string of 2000 copies of char 12288 (U+3000, the full-width space), shared by
	 * all instances and used as the stock for padding.
	 */
	private static String spaceStr = "";
	/**
	 * Placeholders that may appear in a line's text or voice text.
	 */
	private final String WINDOW = "{window}";// 窗口标识符
	private final String TICKET = "{ticket}";// 票号标识符
	private final String WINNAME = "{winName}";// 窗口名称标识符
	private final String NAME = "{name}";// 姓名名称标识符
	/**
	 * Temporary markers swapped in for the placeholders so the value can be padded by completionEm
	 * and then put back.
	 */
	final String TICKET_2 = "_ticket_";// 票号临时标识符
	final String WINDOW_2 = "_window_";// 窗口临时标识符
	private final String WINNAME_2 = "_winName_";// 窗口名称临时标识符
	private final String NAME_2 = "_name_";// 姓名临时标识符
	private int voiceNumberTimeSpan = 1000;// 播音时轮询这批播音的时间间隔
	private int voiceNumberTime = 1;// 播音次数
	private float voiceSpeed = 1;// 语速
	/**
	 * Field width in multiples of the font size; 0 turns padding off, and negative config values
	 * are clamped to 0.
	 */
	private int ticketLength = 8;// 票号占位长度
	private int windowLength = 8;// 窗口占位长度
	private int winNameLength = 8;// 窗口名称占位长度
	private int nameLength = 8;// 姓名占位长度
	/**
	 * Taken from the first line; only "center", "left" and "right" change a row's gravity.
	 */
	private String align = "center";
	/**
	 * When true, a new call replaces earlier entries for the same window. addQueueModel forces it
	 * on in flip-over mode, and addItemView forces it on in scroll mode.
	 */
	private boolean isCoverTheWindow = false;
	private ListView listView;
	private boolean isScroll = false;
	private boolean isFirst = false;
	/**
	 * Set by the SCROLL messages so that the next bind of position 0 draws that row blinking once;
	 * getView clears it.
	 */
	private boolean isTag = false;
	private boolean isClean = false;
	private Runnable scrollRunnable;
	private ScrollAdapter adapter;
	/**
	 * Filled from the config's comma-separated window list with all spaces removed.
	 */
	private List<String> windowList = new ArrayList<String>();

	private Element element;

	public ThroughComoisiteScreenView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The Handler is bound to the looper of the thread that builds the view, so every message
	 * below runs on that thread one at a time.
	 */
	private void init(Context context) {
		mContext = context;
		setOrientation(VERTICAL);

		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case UPDATA:
							// An empty list reports the element as complete, passing its id.
							if (datas != null && datas.isEmpty() && element != null)
								element.onComplete(element.getElementData().get("id"), true);
							// Redraws only when the page fits the rows. Rows past the end of
							// currentDatas are blanked, so a short last page leaves empty rows at
							// the bottom.
							if (currentDatas.size() <= getChildCount()) {
								for (int i = 0; i < getChildCount(); i++) {
									TextView textView = (TextView) getChildAt(i);
									if (i >= currentDatas.size()) {
										setTextView(textView, null);
										continue;
									} else {
										QueueModel queueModel = currentDatas.get(i);
										setTextView(textView, queueModel);
									}
								}
							}
							break;
						// Inserts the call, recomputes the page and redraws at once. It then
						// re-arms paging, which addQueueModel cancelled, and speaks the call.
						// Speech errors are swallowed so a bad template cannot stop the display.
						case ADD:
							QueueModel data2 = (QueueModel) msg.obj;
							if (data2 != null) {
								addQueueModel(datas, data2);
								getCurrentDatas();
								handler.sendEmptyMessage(UPDATA);
								handler.sendEmptyMessageDelayed(PAGE, pageInterval);
								// 添加完以后播音
								if (lines.size() != 0) {
									try {
										speakToString(data2.getNumber(), data2.getWindow(), data2.getWindowname(), data2.getName());
									} catch (Exception e) {

									}
								}

							}
							break;
						// Removes every entry with the same number and window, then recomputes the
						// page and restarts the paging timer from zero.
						case REMOVE:
							QueueModel data1 = (QueueModel) msg.obj;
							if (data1 != null) {
								removeQueueModel(datas, data1);
								// 删除完需要判定时候滚动
								handler.removeMessages(PAGE);
								getCurrentDatas();// 刷新页面
								handler.sendEmptyMessage(UPDATA);
								handler.sendEmptyMessageDelayed(PAGE, pageInterval);
							}
							break;
						// Stops the stepping before editing the list. When the count drops back to
						// one more than the visible rows, entries without a number (the blank
						// added by SCROLL_ADD) are stripped. Example: 10 visible rows, 11 entries
						// left including the blank, so the blank is removed and 10 remain. The
						// runnable then stops stepping because the size no longer exceeds the row
						// count.
						case SCROLL_REMOVE:
							QueueModel d = (QueueModel) msg.obj;
							if (d != null) {
								handler.removeCallbacks(scrollRunnable);
								removeQueueModel(datas, d);
								if (datas.size() == maxCallShowCount + 1) {
									for (int i = 0; i < datas.size(); i++) {
										QueueModel queueModel = datas.get(i);
										if (TextUtils.isEmpty(queueModel.getNumber())) {
											datas.remove(queueModel);
										}
									}
								}
								adapter.notifyDataSetChanged();
								positions = 0;
								isTag = true;
								// The view goes back to the top, and the top row blinks on its
								// next bind; stepping resumes after 1.5 s.
								handler.postDelayed(scrollRunnable, 1500);
							}

							break;
						case SCROLL_ADD:
							QueueModel models = (QueueModel) msg.obj;
							if (models != null) {
								addQueueModel(datas, models);
								// Once the list grows past the visible rows, a blank QueueModel is
								// appended; getView renders an entry with no window, name or
								// number as an empty row.
								if (datas.size() == maxCallShowCount + 1) {
									QueueModel queueModelss = new QueueModel();
									datas.add(queueModelss);
								}
								// Queued rather than called directly, so the refresh runs after
								// messages that are already waiting.
								handler.sendEmptyMessage(FRESHEN);
								positions = 0;
								isTag = true;
								handler.removeCallbacks(scrollRunnable);
								handler.postDelayed(scrollRunnable, 1500);
								// 添加完以后播音
								if (lines.size() != 0) {
									try {
										speakToString(models.getNumber(), models.getWindow(), models.getWindowname(), models.getName());
									} catch (Exception e) {

									}
								}
							}
							break;
						case FRESHEN:
							adapter.notifyDataSetChanged();
							break;
						// Compacts out the null slots that addQueueModel left behind. When there
						// is more than one page, it advances to the next page, clears blink state
						// on its rows so they draw steadily, and redraws. It always re-posts
						// itself, so paging keeps ticking even on a single page. Example: 23
						// entries and 10 rows give pages starting at 0, 10 and 20, where the last
						// page covers 20 to 23; the next step reaches 30, which is at least 23, so
						// it wraps to 0.
						case PAGE:
							handler.removeMessages(PAGE);
							List<QueueModel> models1 = new ArrayList<QueueModel>();
							for (QueueModel queueModel : datas) {
								if (queueModel != null) {
									models1.add(queueModel);
								}
							}
							datas.clear();
							datas.addAll(models1);
							int size = datas.size();
							// Number of entries on a partial last page; 0 when the size is an
							// exact multiple of the row count.
							int index = size % maxCallShowCount;
							if (size > maxCallShowCount) {
								currentFirstIndex += maxCallShowCount; // 首位下标递增页面显示个数
								if (currentFirstIndex >= size) { // 如果大于总数量则从零开始
									currentFirstIndex = 0;
								}
								int currentLastIndex = getCurrentLastIndex(size, index);
								currentDatas = datas.subList(currentFirstIndex, currentLastIndex);
								for (QueueModel queueModel : currentDatas) {
									if (queueModel != null) {
										queueModel.setShowAnima(false);
										queueModel.setRepeatCount(0);
									}
								}
								handler.sendEmptyMessage(UPDATA);
							}
							handler.sendEmptyMessageDelayed(PAGE, pageInterval);
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					PlayerLogWriter.getLogWriter().log(e);
				}
				return false;
			}

			// Exclusive end of the page. Example: size 23, first index 20, so 30 is past the end
			// and the result is 20 + 3 = 23. For size 20 and first index 10, 20 is not past the
			// end and is returned unchanged.
			private int getCurrentLastIndex(int size, int index) {
				int currentLastIndex = currentFirstIndex + maxCallShowCount; // 页面显示个数+首位下标
				if (currentLastIndex > size) { // 如果大于数组总数量则取不足一页的剩余个数
					currentLastIndex = currentFirstIndex + index;
				}
				return currentLastIndex;
			}

			// Resets to the first page when a removal has shrunk the list below the current first
			// index.
			private void getCurrentDatas() {
				int size = datas.size();
				if (currentFirstIndex >= size) {
					currentFirstIndex = 0;
				}
				int index = size % maxCallShowCount;
				if (size > maxCallShowCount) {
					int currentLastIndex = getCurrentLastIndex(size, index);
					currentDatas = datas.subList(currentFirstIndex, currentLastIndex);
				} else {
					currentDatas = datas;
				}
			}
		});
	}

	public ThroughComoisiteScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ThroughComoisiteScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * A null model blanks the row. The templates are re-read from the config on each draw.
	 */
	private void setTextView(TextView queueText, QueueModel queueModel) {
		if (queueModel == null) {
			queueText.setText("");
			return;
		}
		String num = queueModel.getNumber();
		String w_id = queueModel.getWindow();
		String winname = queueModel.getWindowname();
		String name = queueModel.getName();
		try {
			lines = CompositeQueueModel.getSynthesizeMode().getLines();
		} catch (NullPointerException e) {

		}
		// Drawn first without line colours, so the TextView colour that onAnimationStart sets to
		// blinkColor shows during the blink.
		setTextSpannable(queueText, num, w_id, winname, name, false);
		if (queueModel.isShowAnima()) {
			int repeatCount = queueModel.getRepeatCount();
			// A fresh call still has its full blinkCount. A count already lowered by
			// onAnimationRepeat loses one more before restarting, so a redraw mid-blink resumes
			// with fewer repeats, for example 2 becomes 1.
			if (repeatCount == blinkCount) {
			} else {
				if (repeatCount > 0) {
					repeatCount--;
				}
			}
			AlphaAnimation anima = setItemAnimation(queueText, queueModel, repeatCount);
			if (anima != null) {
				queueText.startAnimation(anima);
			}
		} else {
			setTextSpannable(queueText, num, w_id, winname, name, true);
		}
	}

	/**
	 * Walks the templates and builds utterances from sounding lines, using the voice text or, when
	 * that is empty, the display text, with placeholders filled. A line with a break flushes the
	 * collected text as one utterance, and a silent line flushes whatever is pending. Example:
	 * sounding "Ticket {ticket} " with no break, then sounding "to window {window}" with a break,
	 * gives a single utterance "Ticket A001 to window 3\n".
	 */
	private void speakToString(String num, String w_id, String winname, String name) {
		StringBuilder result = new StringBuilder();
		boolean isSound = lines.get(0).hasSound();
		int voiceNumberTime = 1;
		int voiceNumberTimeSpan = 1000;
		try {
			// The repeat count comes from the first line only; a negative value becomes 1, and
			// unparsable text keeps 1.
			voiceNumberTime = Integer.parseInt(lines.get(0).getVoiceTimes());
			if (voiceNumberTime < 0) {
				voiceNumberTime = 1;
			}
		} catch (Exception e) {
		}
		try {
			voiceNumberTimeSpan = Integer.parseInt(lines.get(0).getVoiceInterval());
		} catch (Exception e) {
		}
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).hasSound()) {
				String text = lines.get(i).getVoiceText();
				if (TextUtils.isEmpty(text)) {
					String textRead = lines.get(i).getText();
					if (!TextUtils.isEmpty(textRead)) {
						if (textRead.contains(TICKET)) {
							textRead = textRead.replace(TICKET, num);
						}
						if (textRead.contains(WINDOW)) {
							textRead = textRead.replace(WINDOW, w_id);
						}
						if (textRead.contains(WINNAME)) {
							textRead = textRead.replace(WINNAME, winname);
						}
						if (textRead.contains(NAME)) {
							textRead = textRead.replace(NAME, name);
						}
						if (lines.get(i).isHasLineBreak()) {
							if (i != lines.size() - 1) {
								// At a break, isSound follows the next line's flag, which decides
								// the final flush below.
								isSound = lines.get(i + 1).hasSound();
							}
							textRead += "\n";
							result.append(textRead);
							setSpeakText(result.toString(), voiceNumberTime);
							result.delete(0, result.length());
						} else {
							result.append(textRead);
						}
					} else {
						continue;
					}
				} else {
					if (text.contains(TICKET)) {
						text = text.replace(TICKET, num);
					}
					if (text.contains(WINDOW)) {
						text = text.replace(WINDOW, w_id);
					}
					if (text.contains(WINNAME)) {
						text = text.replace(WINNAME, winname);
					}
					if (text.contains(NAME)) {
						text = text.replace(NAME, name);
					}
					if (lines.get(i).isHasLineBreak()) {
						if (i != lines.size() - 1) {
							isSound = lines.get(i + 1).hasSound();
						}
						text += "\n";
						result.append(text);
						setSpeakText(result.toString(), voiceNumberTime);
						result.delete(0, result.length());
					} else {
						result.append(text);
					}
				}

			} else {
				if (result.length() == 0) {
					continue;
				}
				setSpeakText(result.toString(), voiceNumberTime);
				result.delete(0, result.length());
				continue;
			}
		}
		// Trailing text is spoken whenever some is left, since only sounding lines add to it.
		if (isSound || result.length() != 0) {
			setSpeakText(result.toString(), voiceNumberTime);
			result.delete(0, result.length());
		}
	}

	/**
	 * Empty text is skipped; each non-empty chunk is handed to the shared speech queue, which
	 * starts speaking.
	 */
	private void setSpeakText(String text, int voiceNumberTime) {
		if (!StringUtil.isEmpty(text)) {
			QueueCallUtilFactory.getInstance().addAndStartSpeak(text);
		}
	}

	/**
	 * 关闭语音合成
	 */
	private void shutdownTTS() {
	}

	/**
	 * A null element is ignored. If the "propertyData" string does not parse into a config, the
	 * view stays unbuilt and addData drops all input.
	 */
	public void setElement(Element element) {
		if (element == null)
			return;
		String queueConfigStr = element.getElementData().get("propertyData");
		QueueConfigUtils queueconfigUtils = new QueueConfigUtils();
		YXQueueModel model = QueueConfigUtils.loadConfigStr2Json(queueConfigStr);
		CompositeQueueModel = model;
		if (model != null) {
			insertStart = model.isInsertStart();
			initYTQueueWindow(mContext);
		}
	}

	private void initYTQueueWindow(Context context) {
		// 根据数据源动态显示条号、名称、类型等
		this.setBackgroundColor(Color.TRANSPARENT);
		datas = new ArrayList<QueueModel>();
		currentDatas = new ArrayList<QueueModel>();
		// A configured 0 keeps the default of 10 rows.
		int max = CompositeQueueModel.getMaxCallShowCount();
		this.maxCallShowCount = max == 0 ? maxCallShowCount : max;
		int interval = CompositeQueueModel.getPageInterval();
		// An interval of 0 keeps the default page interval.
		pageInterval = interval == 0 ? pageInterval : interval;
		String blinkcolor = CompositeQueueModel.getBlinkColor();
		this.blinkColor = TextUtils.isEmpty(blinkcolor) ? defaultBlinkColor : blinkcolor;
		blinkInterval = CompositeQueueModel.getBlinkInterval();
		// A 0 interval becomes 1 s per fade; a blinkCount of 0 means no blink at all, as
		// setItemAnimation shows.
		if (blinkInterval == 0) {
			blinkInterval = 1000;
		}
		blinkCount = CompositeQueueModel.getBlinkCount();

		ticketLength = CompositeQueueModel.getTicketPlaceholderLength() < 0 ? 0 : CompositeQueueModel.getTicketPlaceholderLength();
		windowLength = CompositeQueueModel.getWindowPlaceholderLength() < 0 ? 0 : CompositeQueueModel.getWindowPlaceholderLength();
		winNameLength = CompositeQueueModel.getWinNamePlaceholderLength() < 0 ? 0 : CompositeQueueModel.getWinNamePlaceholderLength();
		nameLength = CompositeQueueModel.getNamePlaceholderLength() < 0 ? 0 : CompositeQueueModel.getNamePlaceholderLength();

		// align must be read here, before addItemView, because gravity is fixed when each row is
		// created; a missing synthesize mode or an empty line list leaves the defaults.
		try {
			lines = CompositeQueueModel.getSynthesizeMode().getLines();
			align = lines.get(0).getAlign();
		} catch (Exception e) {

		}

		isFlipOver = CompositeQueueModel.isFlipOver();
		isScroll = CompositeQueueModel.isRoll();
		isCoverTheWindow = CompositeQueueModel.isCoverWinNumber();
		addItemView();
		try {
			// "1, 2,3" becomes ["1","2","3"]; a missing window list is swallowed and leaves the
			// list empty.
			String[] windowArr = CompositeQueueModel.getConfigWindow().replace(" ", "").split(",");
			List<String> list = Arrays.asList(windowArr);
			windowList.addAll(list);
		} catch (Exception e) {

		}
	}

	public List<String> getWindowList() {
		return windowList;
	}

	/**
	 * Paging mode adds maxCallShowCount full-width TextViews. Scroll mode adds one ListView that
	 * fills the view and is bound to the same datas list, so list edits show after
	 * notifyDataSetChanged.
	 */
	private void addItemView() {
		if (!isScroll) {
			for (int i = 0; i < maxCallShowCount; i++) {
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView textView = new TextView(mContext);
				if (align.equals("center")) {
					textView.setGravity(Gravity.CENTER);
				}
				if (align.equals("left")) {
					textView.setGravity(Gravity.LEFT);
				}
				if (align.equals("right")) {
					textView.setGravity(Gravity.RIGHT);
				}
				addView(textView, lparams);
			}
		} else {
			isCoverTheWindow = true;
			listView = new ListView(mContext);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			addView(listView, lparams);
			isFirst = true;
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			// Consumes every touch so the list cannot be scrolled or tapped by hand; only the
			// scroll runnable moves it.
			listView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: 	//Touche screen
							return true;
						case MotionEvent.ACTION_MOVE:	 //Slide if return true,Cannot sliding; return false, you can slide
							return true;
						default:
							break;
					}
					return true;
				}
			});
			adapter = new ScrollAdapter(datas);
			listView.setAdapter(adapter);
		}

	}

	/**
	 * 闪烁后刷新重复的号码在第一个显示
	 */
	public synchronized void addData(QueueModel queuemodel) {
		// Only states L, T, W and E pass. T and E post a removal; L and W post an addition. The
		// list itself is changed later on the Handler thread.
		if (!isScroll) {
			if (queuemodel == null)
				return;
			String state = queuemodel.getBusiness();
			if (("L".equalsIgnoreCase(state) //修改过号信息时
					|| "T".equalsIgnoreCase(state) //取消
					|| "W".equalsIgnoreCase(state) //呼叫
					|| "E".equalsIgnoreCase(state)// 过号
					) == false)
				return;
			if (datas == null)
				return;
			if (CompositeQueueModel == null)
				return;
			if ("T".equalsIgnoreCase(state) || //取消
					"E".equalsIgnoreCase(state)) {// 过号及时删除

				if (handler != null)
					handler.obtainMessage(REMOVE, queuemodel).sendToTarget();
				return;
			}

			if (handler != null)
				handler.obtainMessage(ADD, queuemodel).sendToTarget();
		} else {
			if (queuemodel == null)
				return;
			String state = queuemodel.getBusiness();
			if (("L".equalsIgnoreCase(state) //修改过号信息时
					|| "T".equalsIgnoreCase(state) //取消
					|| "W".equalsIgnoreCase(state) //呼叫
					|| "E".equalsIgnoreCase(state)// 过号
					) == false)
				return;
			if (datas == null)
				return;
			if (CompositeQueueModel == null)
				return;
			if ("T".equalsIgnoreCase(state) || //取消
					"E".equalsIgnoreCase(state)) {// 过号及时删除

				if (handler != null)
					handler.obtainMessage(SCROLL_REMOVE, queuemodel).sendToTarget();
				return;
			}

			if (handler != null) {
				// Clears the pending scroll step and refresh message before queuing this call.
				// Queued SCROLL_ADD and SCROLL_REMOVE messages are kept.
				handler.removeCallbacks(scrollRunnable);
				handler.removeMessages(FRESHEN);
				handler.obtainMessage(SCROLL_ADD, queuemodel).sendToTarget();
			}
		}
	}

	/**
	 * Inserts a new call at the top of the current page (paging) or of the list (scroll) and arms
	 * it to blink blinkCount times. Pending paging is cancelled so the page does not flip
	 * mid-update; ADD re-arms it.
	 */
	private synchronized void addQueueModel(List<QueueModel> models, QueueModel queuemodel) {
		List<QueueModel> removeModels = new ArrayList<QueueModel>();
		// Uses > rather than >=, so an index equal to the size is still a valid insert point,
		// meaning an append.
		if (currentFirstIndex > models.size()) {
			currentFirstIndex = 0;
		}
		handler.removeMessages(PAGE);
		if (isFlipOver) {	//修改同个窗口相同票号
			isCoverTheWindow = true;
		}
		// Every earlier entry for the same window is dropped. Off the first page they are nulled
		// rather than removed, which keeps the positions of the other entries until PAGE compacts
		// the nulls. Example: first index 10, window 3 found at index 4, so index 4 becomes null
		// and the new call goes in at index 10, the top of page two.
		if (isCoverTheWindow) {
			for (QueueModel model : models) {
				if (model != null) {
					if (model.getWindow() != null && model.getWindow().equals(queuemodel.getWindow()))// 相同窗口
					{
						removeModels.add(model);
					}
				}
			}
			queuemodel.setRepeatCount(blinkCount);
			for (QueueModel removemodel : removeModels) {
				if (currentFirstIndex != 0) {
					int indexOf = models.indexOf(removemodel);
					if (indexOf != -1 && indexOf < models.size()) {
						models.set(indexOf, null);
					}
				} else {
					models.remove(removemodel);
				}
			}
			// 新呼叫添加到第一项
			if (!isScroll) {
				models.add(currentFirstIndex, queuemodel);
			} else {
				models.add(0, queuemodel);
			}
		} else {// 不修改同个窗口下的票号
			queuemodel.setRepeatCount(blinkCount);
			if (!isScroll) {
				models.add(currentFirstIndex, queuemodel);
			} else {
				models.add(0, queuemodel);
			}
		}
	}

	/**
	 * Removes every entry whose number and window both match. Entries with an empty number or
	 * window never match. Matches are collected first, because removing during the for-each would
	 * throw ConcurrentModificationException.
	 */
	private void removeQueueModel(List<QueueModel> models, QueueModel queuemodel) {
		if (queuemodel == null)
			return;
		if (models == null)
			return;
		List<QueueModel> removeModels = new ArrayList<QueueModel>();
		for (QueueModel model : models) {
			if (model == null)
				continue;
			String num = model.getNumber();
			String w = model.getWindow();
			if (TextUtils.isEmpty(num))
				continue;
			if (TextUtils.isEmpty(w))
				continue;
			if (num.equals(queuemodel.getNumber()) && w.equals(queuemodel.getWindow())) {
				removeModels.add(model);
			}
		}
		for (QueueModel removemodel : removeModels) {
			models.remove(removemodel);
		}

	}

	/**
	 * Next ListView position to jump to; it is reset to 0 by the SCROLL messages and whenever
	 * getView builds the last item.
	 */
	int positions = 0;

	/**
	 * 
	 * description：滚动
	 */
	public void play() {
		if (datas == null) return;
		if (isScroll) {
			scrollRunnable = new Runnable() {
				@Override
				public void run() {
					if (datas.size() > maxCallShowCount) {
						isClean = false;
						if (datas.size() != 0) {
							try {
								if (isLastItemVisible()) {
									positions = 0;
									Scroll(listView, positions);
								} else {
									Scroll(listView, positions);
								}
								positions += 1;
							} catch (Exception e) {

							}
							handler.postDelayed(this, 2000);// 设置延时时间
						}
					}
				}
			};
			handler.postDelayed(scrollRunnable, 0);
		}
	}

	/**
	 * 
	 * description：停止滚动
	 */
	public void stop() {
	}

	public void pause() {
	}

	/**
	 * Afterwards datas and handler are null, so addData's null checks drop any later input.
	 */
	public void release() {
		shutdownTTS();
		if (datas != null) {
			datas.clear();
			datas = null;
		}
		if (handler != null) {
			handler.removeCallbacks(scrollRunnable);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	private Handler handler = null;

	/**
	 * The blinkCount parameter shadows the field. For 0, the row is drawn at once in its line
	 * colours, its flag is cleared, and null is returned. Otherwise the row fades from 1.0 to 0.1
	 * over blinkInterval, and with Android's repeat count it runs blinkCount + 1 cycles; for
	 * example 3 repeats at 1000 ms take about 4 s.
	 */
	private AlphaAnimation setItemAnimation(final TextView queueText, final QueueModel queueModel, int blinkCount) {
		if (blinkCount == 0) {
			// 如果闪烁为0 直接显示
			setTextSpannable(queueText, queueModel.getNumber(), queueModel.getWindow(), queueModel.getWindowname(), queueModel.getName(), true);
			queueModel.setShowAnima(false);
			return null;
		}
		AlphaAnimation anima = new AlphaAnimation(1.0f, 0.1f); // 从不透明到接近透明
		anima.setDuration(blinkInterval);
		anima.setRepeatMode(Animation.RESTART);
		anima.setRepeatCount(blinkCount);
		anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				try {
					// A colour string that Color.parseColor rejects falls back to the default
					// colour.
					queueText.setTextColor(Color.parseColor(blinkColor));
				} catch (Exception e) {
					e.printStackTrace();
					queueText.setTextColor(Color.parseColor(defaultBlinkColor));
				}
				// Paging is held while a row blinks and is re-armed in onAnimationEnd outside scroll
				// mode and in flip-over mode.
				handler.removeMessages(PAGE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Mirrors progress into the model so a redraw mid-blink can resume with fewer
				// repeats.
				int repeatCount = queueModel.getRepeatCount();
				repeatCount--;
				queueModel.setRepeatCount(repeatCount);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The blink is done, so the row is redrawn with each line's own colour.
				queueModel.setShowAnima(false);
				setTextSpannable(queueText, queueModel.getNumber(), queueModel.getWindow(), queueModel.getWindowname(), queueModel.getName(), true);
				if ((isFlipOver || !isScroll) && handler != null) {
					handler.sendEmptyMessageDelayed(PAGE, pageInterval);
				}
			}
		});
		return anima;
	}

	private void setTextSpannable2(TextView queueText, String num, String w_id, String winname, boolean isColor) {
		queueText.setText("");
		if (lines != null) {
			for (LinesModel l : lines) {
				String text = l.getText();
				if (text.contains(TICKET)) {
					text = text.replace(TICKET, num);
				}
				if (text.contains(WINDOW)) {
					text = text.replace(WINDOW, w_id);
				}
				if (text.contains(WINNAME)) {
					text = text.replace(WINNAME, winname);
				}
				if (l.isHasLineBreak()) {
					text = text + "\n";
				}
				Spannable sp = new SpannableString(text);
				if (isColor) {
					sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				queueText.append(sp);
			}
		}
	}

	/**
	 * For each template line, every placeholder is swapped for its marker, the value is padded by
	 * completionEm, and the marker is replaced with the padded text. Colour spans are added only
	 * when isColor is set. The font size is applied in pixels.
	 */
	private void setTextSpannable(TextView queueText, String num, String w_id, String winname, String name, boolean isColor) {
		SpannableStringBuilder sp1 = new SpannableStringBuilder();
		queueText.setText("");
		if (lines != null) {
			for (LinesModel l : lines) {
				String text = l.getText();
				int fontSize = Integer.parseInt(l.getFontSize());
				if (text.contains(TICKET)) {
					text = text.replace(TICKET, TICKET_2);
					CharSequence spTicket = completionEm(TICKET_2, num, text, ticketLength, fontSize, queueText);
					text = text.replace(TICKET_2, spTicket);
				}
				if (text.contains(WINDOW)) {
					text = text.replace(WINDOW, WINDOW_2);
					CharSequence spWindow = completionEm(WINDOW_2, w_id, text, windowLength, fontSize, queueText);
					text = text.replace(WINDOW_2, spWindow);
				}
				if (text.contains(WINNAME)) {
					text = text.replace(WINNAME, WINNAME_2);
					CharSequence spWinname = completionEm(WINNAME_2, winname, text, winNameLength, fontSize, queueText);
					text = text.replace(WINNAME_2, spWinname);
				}
				if (text.contains(NAME)) {
					text = text.replace(NAME, NAME_2);
					CharSequence spName = completionEm(NAME_2, name, text, nameLength, fontSize, queueText);
					text = text.replace(NAME_2, spName);
				}
				if (l.isHasLineBreak()) {
					text = text + "\n";
					sp1.append("\n");
				}
				Spannable sp = new SpannableString(text);
				if (isColor) {
					sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Every run of full-width spaces in the line, including any written into the
				// template, is squeezed to 1/fontSize of its width. Since one such space is about
				// fontSize pixels wide, N spaces become about N pixels of padding.
				ArrayList<EMS> ls = findEms(text);
				for (EMS ems : ls) {
					sp.setSpan(new ScaleXSpan((float) 1 / (float) fontSize), ems.start, ems.end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				queueText.append(sp);
			}
		}

	}

	/**
	 * Same rendering as the six-argument form; the scroll adapter calls this one.
	 */
	private void setTextSpannable(TextView queueText, String num, String w_id, String winname, String name, boolean isColor, boolean isChange) {
		SpannableStringBuilder sp1 = new SpannableStringBuilder();
		queueText.setText("");
		if (lines != null) {
			for (LinesModel l : lines) {
				String text = l.getText();
				int fontSize = Integer.parseInt(l.getFontSize());

				if (text.contains(TICKET)) {
					text = text.replace(TICKET, TICKET_2);
					CharSequence spTicket = completionEm(TICKET_2, num, text, ticketLength, fontSize, queueText);
					text = text.replace(TICKET_2, spTicket);
				}
				if (text.contains(WINDOW)) {
					text = text.replace(WINDOW, WINDOW_2);
					CharSequence spWindow = completionEm(WINDOW_2, w_id, text, windowLength, fontSize, queueText);
					text = text.replace(WINDOW_2, spWindow);
				}
				if (text.contains(WINNAME)) {
					text = text.replace(WINNAME, WINNAME_2);
					CharSequence spWinname = completionEm(WINNAME_2, winname, text, winNameLength, fontSize, queueText);
					text = text.replace(WINNAME_2, spWinname);
				}
				if (text.contains(NAME)) {
					text = text.replace(NAME, NAME_2);
					CharSequence spName = completionEm(NAME_2, name, text, nameLength, fontSize, queueText);
					text = text.replace(NAME_2, spName);
				}
				if (l.isHasLineBreak()) {
					text = text + "\n";
					sp1.append("\n");
				}
				Spannable sp = new SpannableString(text);
				if (isColor) {
					sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (isChange) {
					sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ArrayList<EMS> ls = findEms(text);
				for (EMS ems : ls) {
					sp.setSpan(new ScaleXSpan((float) 1 / (float) fontSize), ems.start, ems.end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				queueText.append(sp);
			}
		}

	}

	/**
	 * Pads markContent on both sides so it fills length × textSize pixels, measured with a
	 * throwaway TextView's paint at the same size. Empty content returns null, a 0 length returns
	 * the bare value, and a value wider than the field is returned unpadded. Example: size 40 and
	 * length 8 give 320 px; a value measuring 119 px leaves 201, so 100 spaces go left and 101
	 * right.
	 */
	private CharSequence completionEm(String mark, String markContent, String content, int length, int textSize, TextView textView) {
		CharSequence result = null;
		if (TextUtils.isEmpty(content))
			return null;
		// A missing value, such as an entry without a name, fills the field with padding only.
		if (markContent == null)
			markContent = "";
		if (length == 0)
			return markContent;
		try {
			TextView t = new TextView(mContext);
			t.getPaint().setTextSize(textSize);
			int markLength = (int) t.getPaint().measureText(markContent);
			int allLength = (length * textSize);
			int needLength = (allLength - markLength) / 2;
			if ((allLength - markLength) < 0)
				return markContent;
			// Padding beyond the 2000 stocked spaces makes substring throw, and the catch returns
			// the bare value.
			String needSp = getEms().substring(0, needLength);
			if ((allLength - markLength) % 2 == 1) {
				needLength += 1;
			}
			String needSp2 = getEms().substring(0, needLength);
			result = new SpannableStringBuilder().append(needSp).append(markContent).append(needSp2);
		} catch (Exception e) {
			return markContent;
		}
		return result;
	}

	/**
	 * Built once on the first call; later calls return the cached string.
	 */
	private static String getEms() {
		if (spaceStr.equals("")) {
			String em = new String(new char[] { 12288 });
			spaceStr = "";
			for (int i = 0; i < 2000; i++) {
				spaceStr += em;
			}
		}
		return spaceStr;
	}

	// 存储em的开始和 结束位子的数据结构
	static class EMS {
		public int start;
		public int end;

		public EMS(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * k counts characters since the last full-width space, starting at -100, so the first space of
	 * a string or of any run records a start. A run closes at the next other character or at the
	 * end of the string. Example: "ab" + two spaces + "c" + one space gives runs (2,3) and (5,5).
	 */
	private static ArrayList<EMS> findEms(String testString) {
		char em = 12288;
		ArrayList<EMS> lds = new ArrayList<ThroughComoisiteScreenView.EMS>();
		int i = 0, k = -100, start1 = -100, end1 = -100;
		char[] cs = testString.toCharArray();
		for (i = 0; i < cs.length; i++) {
			if (cs[i] == em) {
				if (k != 0) {
					start1 = i;
				}
				k = 0;
			} else {
				if (start1 != -100) {
					end1 = i - 1;
					lds.add(new EMS(start1, end1));
					start1 = -100;
				}
				k++;
			}
			if (i == cs.length - 1 && cs[i] == em) {
				if (start1 != -100) {
					end1 = i;
					lds.add(new EMS(start1, end1));
					start1 = -100;
				}
			}
		}
		return lds;
	}

	/**
	 * No adapter, or an empty one, counts as showing the last item. Otherwise the bottom of the
	 * last visible child is compared with the list's bottom, but only once the last visible
	 * position has reached the second-to-last item.
	 */
	private boolean isLastItemVisible() {
		final Adapter adapter = listView.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		final int lastItemPosition = adapter.getCount() - 1;
		final int lastVisiblePosition = listView.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition - 1) {
			final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
			final int childCount = listView.getChildCount();

			final int index = Math.min(childIndex, childCount - 1);
			final View lastVisibleChild = listView.getChildAt(index);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= (listView).getBottom();
			}
		}
		return false;
	}

	/**
	 * 
	 * description：实现ListView滚动
	 */
	public void Scroll(ListView lv, int position) {
		lv.setSelection(position);
	}

	/**
	 * Shares the datas list itself, so edits to datas show after notifyDataSetChanged. Every item
	 * is disabled, so rows never highlight or respond.
	 */
	class ScrollAdapter extends BaseAdapter {
		List<QueueModel> data;

		public ScrollAdapter(List<QueueModel> datas) {
			data = datas;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == datas.size() - 1) {
				positions = 0;
			}
			View view;
			ScrollViewHolder holder;
			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.composite_item, null);
				holder = new ScrollViewHolder();
				holder.tv = (TextView) view.findViewById(R.id.id_tv);
				// Each row takes an equal share of the list height, so exactly maxCallShowCount
				// rows fill the visible area.
				holder.tv.setHeight(listView.getHeight() / maxCallShowCount);
				if (align.equals("center")) {
					holder.tv.setGravity(Gravity.CENTER);
				}
				if (align.equals("left")) {
					holder.tv.setGravity(Gravity.LEFT);
				}
				if (align.equals("right")) {
					holder.tv.setGravity(Gravity.RIGHT);
				}
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ScrollViewHolder) view.getTag();
			}
			QueueModel queueModel = data.get(position);
			try {
				// The blank entry added by SCROLL_ADD has no window, name or number and renders as
				// an empty row.
				if (queueModel.getWindow() == null && queueModel.getName() == null && queueModel.getNumber() == null) {
					holder.tv.setText("");
				} else {
					String num = queueModel.getNumber();
					String w_id = queueModel.getWindow();
					String winname = queueModel.getWindowname();
					String name = queueModel.getName();
					setTextSpannable(holder.tv, num, w_id, winname, name, true, true);
					// Only the first bind of the top row after a SCROLL message may blink, because
					// isTag is cleared right away. Exceptions while drawing a row are swallowed,
					// and the row keeps what was drawn before the failure.
					if (position == 0 && isTag) {
						isTag = false;
						setTextSpannable(holder.tv, num, w_id, winname, name, false, false);
						if (queueModel.isShowAnima()) {
							int repeatCount = queueModel.getRepeatCount();
							if (repeatCount == blinkCount) {
							} else {
								if (repeatCount > 0) {
									repeatCount--;
								}
							}
							AlphaAnimation anima = setItemAnimation(holder.tv, queueModel, repeatCount);
							if (anima != null) {
								holder.tv.startAnimation(anima);
							}
						} else {
							setTextSpannable(holder.tv, num, w_id, winname, name, true, true);
						}
					}
				}
			} catch (Exception e) {
			}
			return view;
		}

	}

	/**
	 * Holds the row's TextView in the view tag so recycled rows skip findViewById.
	 */
	class ScrollViewHolder {
		TextView tv;
	}

}
