/*
 * Shows queue-call tickets in a vertical layout and speaks each newly called ticket through the
 * shared TTS queue. setElement parses the element's JSON config and then builds either a fixed
 * column of TextViews that pages on a timer or one ListView that scrolls itself. Callers push
 * tickets into addData: business codes L and W add a ticket, and T and E remove one. Every change
 * is posted to the handler, whose callback alone edits the shared list, recomputes the visible
 * page and redraws. Each row is drawn from configured line templates whose {ticket}, {window},
 * {winName} and {name} placeholders are filled with padded values. setElement must run before
 * addData, and scroll mode also needs play().
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.util.Log;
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
import java.util.List;

/**
 * 排队合成类
 */
public class QueuesynthesizeView extends LinearLayout {

	/**
	 * Full ticket list, shared by reference with ScrollAdapter. In page mode it can hold null
	 * holes left by addQueueModel; in scroll mode it can hold one empty QueueModel used as
	 * padding. It stays null until setElement succeeds and becomes null again after release.
	 */
	private List<QueueModel> datas = null;

	/**
	 * Parsed config. While it is null, addData drops all input.
	 */
	private YXQueueModel CompositeQueueModel = null;

	private Element element;

	/**
	 * Message codes for the handler. UPDATA redraws the TextViews from currentDatas, REMOVE and
	 * ADD edit the list in page mode, and PAGE advances the page.
	 */
	private static final int UPDATA = 1;
	private static final int REMOVE = 2;
	private static final int ADD = 3;
	private static final int PAGE = 4;
	/**
	 * Scroll-mode counterparts. SCROLL_REMOVE and SCROLL_ADD edit the list and restart the scroll
	 * runnable, and FRESHEN only notifies the adapter.
	 */
	private static final int SCROLL_REMOVE = 5;
	private static final int FRESHEN = 6;
	private static final int SCROLL_ADD = 7;

	private Context mContext;
	/**
	 * Line templates for display and speech. setTextView reloads them on every draw, and
	 * speakToString reads voice settings from element 0.
	 */
	List<LinesModel> lines = new ArrayList<>();

	// 是否插队
	private boolean insertStart = false;
	// 是否翻页
	private boolean isFlipOver = true;

	// 最多显示的条数
	private int maxCallShowCount = 10;
	// 翻页时间
	private int pageInterval = 5000;
	// 叫号闪烁颜色
	private String blinkColor = null;
	/**
	 * Used when the configured blink color is blank, and as the fallback when parsing the
	 * configured color throws.
	 */
	private String defaultBlinkColor = "#000000";
	// 叫号闪烁间隔
	private int blinkInterval = 0;
	// 闪烁次数
	private int blinkCount = 0;
	/**
	 * Created only by the one-argument constructor. release sets it to null, after which addData
	 * sends nothing.
	 */
	private Handler handler = null;
	// 当前开始位置索引
	private int currentFirstIndex = 0;
	// 当前page要显示的数据
	private List<QueueModel> currentDatas = null;
	/**
	 * Placeholder tokens looked for in each line's text.
	 */
	private final String WINDOW = "{window}";
	private final String TICKET = "{ticket}";
	private final String WINNAME = "{winName}";
	private final String NAME="{name}";
	// 临时字符串
	final String TICKET_2 = "_ticket_";
	/**
	 * Each placeholder is first swapped to its underscore form, and that form is then replaced by
	 * the padded value from completionEm.
	 */
	final String WINDOW_2 = "_window_";
	private final String WINNAME_2 = "_winName_";
	private final String NAME_2="_name_";
	// 语音播报间隔
	private int voiceNumberTimeSpan = 1000;
	// 语音播报次数
	private int voiceNumberTime = 1;
	// tts速度
	private float voiceSpeed = 1.0f;
	// 票号占位长度
	private int ticketLength = 8;
	// 窗口占位长度
	private int windowLength = 8;
	// 窗口名称
	private int winNameLength = 8;
	// 人员姓名
	private int nameLength=8;

	private String align = "center";

	/**
	 * When true, a new ticket replaces the older tickets of the same window. addItemView forces it
	 * on in scroll mode, and addQueueModel forces it on whenever paging is enabled.
	 */
	private boolean isCoverTheWindow = false;
	private boolean isScroll = false;
	private ListView listView;
	private ScrollAdapter adapter;
	private boolean isFirst = false;
	/**
	 * Set just before the scroll runnable is re-posted after an add or remove. getView clears it
	 * when it binds row 0, so only that one bind starts a blink.
	 */
	private boolean isTag = false;
	private boolean isClean = false;

	/**
	 * Built in play(). SCROLL_ADD and SCROLL_REMOVE remove it and post it again.
	 */
	private Runnable scrollRunnable;

	public QueuesynthesizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QueuesynthesizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor sets mContext, the vertical orientation and the handler, and
	 * setElement, addData and the drawing code rely on all three.
	 */
	public QueuesynthesizeView(Context context) {
		super(context);
		this.mContext = context;

		setOrientation(VERTICAL);

		// The callback returns false in every case, so the Handler's own handleMessage is still
		// called afterwards.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Any exception in a case is logged and swallowed, so one bad message does not
				// stop the ones that follow.
				try {
					switch (msg.what) {
					case UPDATA:
						// An empty list reports completion to the element under its "id" value.
						if (datas != null && datas.isEmpty()) {
							if (element != null) {
								element.onComplete(element.getElementData().get("id"), true);
							}
						}
						// Drawing assumes one TextView child per page item, so a page longer than
						// the child count is skipped.
						if (currentDatas.size() > getChildCount()) {
							return false;
						}
						// datas中的数据显示到每一个child上。
						for (int i = 0; i < getChildCount(); i++) {
							TextView textView = (TextView) getChildAt(i);
							if (i >= currentDatas.size()) {
								setTextView(textView, null);
							} else {
								QueueModel queueModel = currentDatas.get(i);
								setTextView(textView, queueModel);
							}
						}
						break;
					// Removes tickets matching both number and window. It then cancels any pending
					// flip, recomputes the page, redraws, and re-arms the page timer from zero.
					case REMOVE: // 完成
						QueueModel data = (QueueModel) msg.obj;
						if (data != null) {
							removeQueueModel(datas, data);
							handler.removeMessages(PAGE);
							getCurrentDatas();
							handler.sendEmptyMessage(UPDATA);
							// 即使无数据也要启动翻页
							handler.sendEmptyMessageDelayed(PAGE, pageInterval);
						}
						break;
					// addQueueModel inserts at currentFirstIndex, so the new ticket heads the page
					// now shown. Speech runs only when line templates exist, and speech failures
					// are ignored.
					case ADD: // 新增
						QueueModel data2 = (QueueModel) msg.obj;
						if (data2 != null) {
							addQueueModel(datas, data2);
							getCurrentDatas();
							handler.sendEmptyMessage(UPDATA);
							if (lines.size() != 0) {
								try {
									speakToString(data2.getNumber(), data2.getWindow(), data2.getWindowname(),data2.getName());
								} catch (Exception e) {
								}
							}
						}
						break;
					// Compacts null holes before flipping. x keeps only the last hole's index, and
					// that slot receives the item just before currentFirstIndex, whose old
					// position is then dropped. Example with currentFirstIndex 2: [null,B,X,C,D]
					// becomes [B,X,C,D]; inserting X at 0 gives [X,B,X,C,D], and removing index 2
					// leaves [X,B,C,D].
					case PAGE:
							handler.removeMessages(PAGE);
							// 将轮训到的空值放入新集合中，此空显示当前页最后一个数据
							List<QueueModel> newDatas = new ArrayList<QueueModel>();
							int x = -1;
							for (int i = 0; i < datas.size(); i++) {
								if(datas.get(i) != null)
									newDatas.add(datas.get(i));
								if(datas.get(i) == null){
									x = i;
									Log.e("HZH", "X = " + i);
								}
							}
							if(x != -1){
								newDatas.add(x, newDatas.get(currentFirstIndex - 1));
								newDatas.remove(currentFirstIndex);
							}
							datas.clear();
							datas.addAll(newDatas);
						int size = datas.size();
						// Length of the partial last page, used by getCurrentLastIndex.
						int index = size % maxCallShowCount;
						// Only a list longer than one page flips; otherwise the page stays as it
						// is and only the timer is re-armed. With 25 items and 10 per page, the
						// first index runs 0, 10, 20, then wraps back to 0 once it reaches 30 or
						// more.
						if (size > maxCallShowCount) {
							currentFirstIndex += maxCallShowCount;
							if (currentFirstIndex >= size) {
								currentFirstIndex = 0;
							}
							int currentLastIndex = getCurrentLastIndex(size, index);
							currentDatas = datas.subList(currentFirstIndex, currentLastIndex);
							// 翻页后的数据不再闪烁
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
					case SCROLL_REMOVE: {
						QueueModel d = (QueueModel) msg.obj;
						if (d != null) {
							handler.removeCallbacks(scrollRunnable);
							removeQueueModel(datas, d);
							// Exactly one over a page means the padding entry added by SCROLL_ADD
							// is still present, so entries with an empty number are dropped.
							if (datas.size() == maxCallShowCount+1) {
								for (int i = 0; i < datas.size(); i++) {
									QueueModel queueModel = datas.get(i);

									if (TextUtils.isEmpty(queueModel.getNumber())) {
										datas.remove(queueModel);
									}
								}

							}
							adapter.notifyDataSetChanged();
							// Scrolling restarts from row 0 after 1.5 s, and isTag lets the next
							// bind of row 0 blink.
							int speed = 1500;
							positions = 0;
							isTag = true;
							handler.postDelayed(scrollRunnable, speed);
						}
						break;
					}
					case FRESHEN: //刷新
						adapter.notifyDataSetChanged(); //刷新列表
						break;
					case SCROLL_ADD: {
						QueueModel models = (QueueModel) msg.obj;
						if (models != null) {
							
							addQueueModel(datas, models);
							// At exactly one over a page, an empty QueueModel is appended. getView
							// draws it blank because number, window and name are all null.
							if(datas.size()== maxCallShowCount+1){
								QueueModel queueModels = new QueueModel();
								datas.add(queueModels);
							}
							handler.sendEmptyMessage(FRESHEN);
							int speed = 1500;
							positions = 0;
							isTag = true;
							handler.removeCallbacks(scrollRunnable);
							handler.postDelayed(scrollRunnable, speed);
							if (lines.size() != 0) {
								try {
									speakToString(models.getNumber(), models.getWindow(),
											models.getWindowname(),models.getName());
								} catch (Exception e) {
								}
							}
						}
						break;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
					PlayerLogWriter.getLogWriter().log(e);
				}
				return false;
			}

			// End index is exclusive. Example: size 25, 10 per page, first index 20: 20+10=30
			// exceeds 25, so the end becomes 20+5=25.
			private int getCurrentLastIndex(int size, int index) {
				int currentLastIndex = currentFirstIndex + maxCallShowCount;
				if (currentLastIndex > size) {
					currentLastIndex = currentFirstIndex + index;
				}
				return currentLastIndex;
			}

			/**
			 * 获取当前页数据
			 */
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

	/**
	 * 设置textView上的数据
	 * 
	 * @param queueText
	 * @param queueModel
	 *            要显示的数据
	 */
	private void setTextView(TextView queueText, QueueModel queueModel) {
		if (queueModel == null) {
			queueText.setText("");
			return;
		}
		// 要显示的数据
		String num = queueModel.getNumber();
		String w_id = queueModel.getWindow();
		String winname=queueModel.getWindowname();
		String name=queueModel.getName();

		try {
			// A config without a synthesize mode throws here, and the previous lines are kept.
			lines = CompositeQueueModel.getSynthesizeMode().getLines();
		} catch (NullPointerException e) {

		}
		// 设置number 、windowName
		setTextSpannable(queueText, num, w_id,winname,name, false);
		// 是否要显示动画
		if (queueModel.isShowAnima()) {
			int repeatCount = queueModel.getRepeatCount();
			// A count that differs from blinkCount has already been lowered by onAnimationRepeat,
			// so it is lowered once more. Example: blinkCount 3, redrawn after one repeat: the
			// stored 2 becomes 1, giving one more run.
			if (repeatCount != blinkCount) {
				if (repeatCount > 0) {
					repeatCount--;
				}
			}
			AlphaAnimation anima = setItemAnimation(queueText, queueModel, repeatCount);
			if (anima != null) {
				queueText.startAnimation(anima);
			}
		} else {
			setTextSpannable(queueText, num, w_id,winname,name, true);
		}
	}
	/**
	 * 拼接并播报需要播报的字符串
	 * @param num
	 * @param w_id
	 * @param winname
	 * @param name
	 */
	private void speakToString(String num, String w_id, String winname,String name) {
		StringBuilder result = new StringBuilder();
		boolean is = lines.get(0).hasSound();
		int number = 1;
		try {
			// Each utterance is repeated this many times. A negative or unparseable setting leaves
			// it at 1.
			number = Integer.parseInt(lines.get(0).getVoiceTimes());
			if (number < 0) {
				number = 1;
			}
		} catch (Exception e) {
		}
		try {
			Integer.parseInt(lines.get(0).getVoiceInterval());
		} catch (Exception e) {
		}
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).hasSound()) {
				String string = lines.get(i).getVoiceText();
				if (TextUtils.isEmpty(string)) {
					string = lines.get(i).getText();
					if (!TextUtils.isEmpty(string)) {
						if (string.contains(TICKET)) {
							string = string.replace(TICKET, num);
						}
						if (string.contains(WINDOW)) {
							string = string.replace(WINDOW, w_id);
						}
						if (string.contains(WINNAME)) {
							string = string.replace(WINNAME, winname);
						}
						if (string.contains(NAME)) {
							string = string.replace(NAME, name);
						}
						if (lines.get(i).isHasLineBreak()) {
							if (i != lines.size() - 1) {
								is = lines.get(i + 1).hasSound();
							}
							string += "\n";
							result.append(string);
							setSpeakText(result.toString(), number);
							result.delete(0, result.length());
						} else {
							result.append(string);
						}
					}
				} else {
					if (string.contains(TICKET)) {
						string = string.replace(TICKET, num);
					}
					if (string.contains(WINDOW)) {
						string = string.replace(WINDOW, w_id);
					}
					if (string.contains(WINNAME)) {
						string = string.replace(WINNAME, winname);
					}
					if (string.contains(NAME)) {
						string = string.replace(NAME, name);
					}
					if (lines.get(i).isHasLineBreak()) {
						if (i != lines.size() - 1) {
							is = lines.get(i + 1).hasSound();
						}
						string += "\n";
						result.append(string);
						setSpeakText(result.toString(), number);
						result.delete(0, result.length());
					} else {
						result.append(string);
					}
				}
			} else {
				if (result.length() != 0) {
					setSpeakText(result.toString(), number);
					result.delete(0, result.length());
				}
			}
		}
		if (is) {
			if (result.length() != 0) {
				setSpeakText(result.toString(), number);
				result.delete(0, result.length());
			}
		}
	}

	/**
	 * 播报TTS语音
	 * 
	 * @param text
	 * @param number
	 */
	private void setSpeakText(String text, int number) {
		if (!StringUtil.isEmpty(text)) {
			QueueCallUtilFactory.getInstance().addAndStartSpeak(text, number);
		}
	}

	private void shutdownTTS() {
	}

	/**
	 * A null element is ignored. If the config does not parse, nothing is built and addData keeps
	 * dropping input. Each successful call appends another set of rows to those already present.
	 */
	public void setElement(Element element) {
		if (element == null) {
			return;
		}
		String queueConfigStr = element.getElementData().get("propertyData");
		QueueConfigUtils util = new QueueConfigUtils();
		CompositeQueueModel = util.loadConfigStr2Json(queueConfigStr);
		if (CompositeQueueModel != null) {
			insertStart = CompositeQueueModel.isInsertStart();
			// 初始化View
			initYTQueueWindow(mContext);
		}
	}

	private void initYTQueueWindow(Context context) {
		setBackgroundColor(Color.TRANSPARENT);
		datas = new ArrayList<>();
		currentDatas = new ArrayList<>();
		// 最多显示的条数
		int maxCount = CompositeQueueModel.getMaxCallShowCount();
		// A configured 0 keeps the default of 10 rows.
		maxCallShowCount = maxCount == 0 ? maxCallShowCount : maxCount;
		// 翻页时间
		pageInterval = CompositeQueueModel.getPageInterval() * 1000;
		// 叫号闪烁颜色
		String blinkcolor = CompositeQueueModel.getBlinkColor();
		blinkColor = TextUtils.isEmpty(blinkcolor) ? defaultBlinkColor : blinkcolor;
		// 叫号闪烁间隔
		blinkInterval = CompositeQueueModel.getBlinkInterval();
		// 0 means 1000 ms.
		blinkInterval = blinkInterval == 0 ? 1000 : blinkInterval;
		blinkCount = CompositeQueueModel.getBlinkCount();
		// 没有设置占位的票号、窗口号则没有占位符
		ticketLength = CompositeQueueModel.getTicketPlaceholderLength() < 0 ? 0
				: CompositeQueueModel.getTicketPlaceholderLength();
		windowLength = CompositeQueueModel.getWindowPlaceholderLength() < 0 ? 0
				: CompositeQueueModel.getWindowPlaceholderLength();
		winNameLength = CompositeQueueModel.getWinNamePlaceholderLength() < 0 ? 0
				: CompositeQueueModel.getWinNamePlaceholderLength();
		// 人名占位长度
		nameLength = CompositeQueueModel.getNamePlaceholderLength() < 0 ? 0 :
			CompositeQueueModel.getNamePlaceholderLength(); 

		try {
			lines = CompositeQueueModel.getSynthesizeMode().getLines();
			align = lines.get(0).getAlign();
		} catch (Exception e) {
		}
		// 是否翻页
		isFlipOver = CompositeQueueModel.isFlipOver();
		// 是否滚动
		isScroll = CompositeQueueModel.isRoll();
		// 是否只显示最新
		isCoverTheWindow = CompositeQueueModel.isCoverWinNumber();
		// 语音播报次数
		try {
			int number = Integer.parseInt(lines.get(0).getVoiceTimes());
			if (number < 0) {
				number = 1;
			}
			voiceNumberTime = number;
		} catch (Exception e) {
		}
		// 语音播报间隔
		try {
			int timer = Integer.parseInt(lines.get(0).getVoiceInterval());
			// Maps the interval setting to a speech speed: 0 gives 1.5, 60 gives 1.25, 100 or any
			// other value gives 1.0, 300 gives 0.75, 500 gives 0.5. An unparseable value leaves
			// the speed unchanged.
			switch (timer) {
			case 0:
				voiceSpeed = 1.5f;
				break;
			case 60:
				voiceSpeed = 1.25f;
				break;
			case 100:
				voiceSpeed = 1.0f;
				break;
			case 300:
				voiceSpeed = 0.75f;
				break;
			case 500:
				voiceSpeed = 0.5f;
				break;
			default:
				voiceSpeed = 1.0f;
				break;
			}
		} catch (Exception e) {
		}

		// Runs last because it reads isScroll, align and maxCallShowCount, all set above.
		addItemView();
	}

	/**
	 * 添加itemView
	 */
	private void addItemView() {
		if(!isScroll){
		for (int i = 0; i < maxCallShowCount; i++) {
			LinearLayout.LayoutParams lparams =  new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
			TextView textView = new TextView(mContext);
			if(align.equals("center")){
				textView.setGravity(Gravity.CENTER);
			}
			if(align.equals("left")){
				textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
			if(align.equals("right")){
				textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}

			addView(textView, lparams);  
		}}else{
			isCoverTheWindow = true;
			listView = new ListView(mContext);
			LinearLayout.LayoutParams lparams =  new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addView(listView, lparams); 
			isFirst = true;
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			// 拦截所有触摸事件，禁止手动滚动
			listView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:

						return true;
					case MotionEvent.ACTION_UP:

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
	 * Caches the row's TextView in the row's tag.
	 */
	class ScrollViewHolder {
		TextView tv;

	}
	/**
	 * Reads the same list object as datas, so edits show after notifyDataSetChanged. All items
	 * report disabled, so rows cannot be selected or clicked.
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
			// Reaching the last row resets positions, so the runnable's next step starts at the
			// top again.
			if (position == datas.size() - 1) { // 正好滚到最后一个item时,再重新赋值为0继续滚动
				positions = 0;
			}
			ScrollViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.composite_item, null);
				holder = new ScrollViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.id_tv);
				// Row height is set once, when the row is created, to the list height divided by
				// the row count, so one page of rows fills the list.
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
				convertView.setTag(holder);
			} else {
				holder = (ScrollViewHolder) convertView.getTag();
			}
			QueueModel queueModel = data.get(position);
			try {
				// The padding entry has null number, window and name and is drawn blank.
				if (queueModel.getWindow() == null && queueModel.getName() == null && queueModel.getNumber() == null) {
					holder.tv.setText("");
				} else {
					
					String num = queueModel.getNumber();
					String w_id = queueModel.getWindow();
					String winname = queueModel.getWindowname();
					String name=queueModel.getName();
					setTextSpannable(holder.tv, num, w_id, winname,name, true, true);

					// Only row 0 can blink, and only on the first bind after isTag was set.
					if (position == 0) {
						if (isTag) {
							isTag = false;
							setTextSpannable(holder.tv, num, w_id,winname,name, false, false);
							if (queueModel.isShowAnima()) {
								int repeatCount = queueModel.getRepeatCount();
								if (repeatCount != blinkCount) {
									if (repeatCount > 0) {
										repeatCount--;
									}
								}
								AlphaAnimation anima = setItemAnimation(holder.tv, queueModel, repeatCount);
								if (anima != null) {
									holder.tv.startAnimation(anima);
								}
							} else {
								setTextSpannable(holder.tv, num, w_id, winname,name, true, true);
							}

						}
					}
				}
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	/**
	 * 追加数据
	 * 
	 * @param queuemodel
	 */
	public synchronized void addData(QueueModel queuemodel) {

		if(!isScroll){
			if (queuemodel == null) {
				return;
			}
			String business = queuemodel.getBusiness();
			boolean isState = ("L".equalsIgnoreCase(business) || "T".equalsIgnoreCase(business)
					|| "W".equalsIgnoreCase(business) || "E".equalsIgnoreCase(business));
			if (!isState) {
				return;
			}
			if (datas == null) { // 这里做逻辑判断,防止数据为空
				return;
			}
			if (CompositeQueueModel == null) {
				return;
			}
			if ("T".equalsIgnoreCase(business) || "E".equalsIgnoreCase(business)) {
				if (handler != null) {
					Message message = handler.obtainMessage(REMOVE, queuemodel);
					message.sendToTarget();
					return;
				}
			}
			if (handler != null) {
				Message message = handler.obtainMessage(ADD, queuemodel);
				message.sendToTarget();
			}
		}else{
			if (queuemodel == null) {
				return;
			}
			String business = queuemodel.getBusiness();
			boolean isState = ("L".equalsIgnoreCase(business) || "T".equalsIgnoreCase(business)
					|| "W".equalsIgnoreCase(business) || "E".equalsIgnoreCase(business));
			if (!isState) {
				return;
			}
			if (datas == null) { // 这里做逻辑判断,防止数据为空
				return;
			}
			if (CompositeQueueModel == null) {
				return;
			}
			if ("T".equalsIgnoreCase(business) || "E".equalsIgnoreCase(business)) {
				if (handler != null) {
					Message message = handler.obtainMessage(SCROLL_REMOVE, queuemodel);
					message.sendToTarget();
					return;
				}
			}
			if (handler != null) {
				// Stops the scroll runnable before the add.
				handler.removeCallbacks(scrollRunnable);
				// Clears the scroll runnable and a pending refresh before the add. Queued
				// SCROLL_ADD and SCROLL_REMOVE messages are kept.
				handler.removeMessages(FRESHEN);
				 Message msg = Message.obtain();
			     msg.obj = queuemodel;
			     msg.what = SCROLL_ADD;
			     handler.sendMessage(msg);
			}
		
		}
	}

	/**
	 * 新增票号
	 * 
	 * @param models
	 * @param queuemodel
	 */
	private synchronized void addQueueModel(List<QueueModel> models, QueueModel queuemodel) {
		List<QueueModel> removeModels = new ArrayList<QueueModel>();
		int indexOf = 0;
		// Keeps the later add(currentFirstIndex, …) within bounds after the list has shrunk.
		if (currentFirstIndex > models.size()) {
			currentFirstIndex = 0;
		}
		handler.removeMessages(PAGE);
		// 若开启翻页
		if (isFlipOver) {
			isCoverTheWindow = true;
			// The page timer restarts with each new ticket. A blink holds it off until it ends.
			handler.sendEmptyMessageDelayed(PAGE, pageInterval);
		}
		// 若开启只显示最新一个，则去掉同一窗口的票号并插入集合
		if (isCoverTheWindow) {// 覆盖当前同一窗口内的非最新票
			for (QueueModel model : models) {
				if (model == null) {
					continue;
				}
				// A model with a null window is never covered. A new ticket with a null window
				// covers nothing, because equals(null) is false.
				if (model.getWindow() == null) {
					continue;
				}
				if (model.getWindow().equals(queuemodel.getWindow())) {
					removeModels.add(model);
				}

			}
			// The new ticket starts with the full blink count.
			queuemodel.setRepeatCount(blinkCount);

			for (QueueModel removemodel : removeModels) {
				if (currentFirstIndex != 0) {
					indexOf = models.indexOf(removemodel);
					if(indexOf !=-1 && indexOf < models.size())
						models.set(indexOf, null);
				} else {
					models.remove(removemodel);
				}

			}
			if (!isScroll) {
				models.add(currentFirstIndex, queuemodel);
			} else {
				// In scroll mode, when matches were removed outright, indexOf stays 0 and the
				// ticket lands at the top.
				models.add(indexOf, queuemodel);
			}
		} else {
			queuemodel.setRepeatCount(blinkCount);
			if (!isScroll) {
				models.add(currentFirstIndex, queuemodel);
			} else {
				models.add(indexOf, queuemodel);
			}
		}

	}

	/**
	 * 在集合中找到则删除
	 * 
	 * @param models
	 * @param queuemodel
	 */
	private void removeQueueModel(List<QueueModel> models, QueueModel queuemodel) {
		if (queuemodel == null) {
			return;
		}
		if (models == null) {
			return;
		}
		List<QueueModel> removeModels = new ArrayList<QueueModel>();

		for (QueueModel model : models) {
			if (model == null) {
				continue;
			}
			String num = model.getNumber();
			String w = model.getWindow();
			if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(w))
				if (num.equals(queuemodel.getNumber()) && w.equals(queuemodel.getWindow())) {
					removeModels.add(model);
				}
		}
		for (QueueModel removemodel : removeModels) {
			models.remove(removemodel);
		}
	}

	/**
	 * Only scroll mode with a built list starts scrolling. The runnable selects row positions
	 * every 2 s while the list is longer than a page. Once the list fits on one page it stops
	 * re-posting itself, until SCROLL_ADD or SCROLL_REMOVE posts it again.
	 */
	public void play() {
		if (datas !=null && isScroll) {
			scrollRunnable = new Runnable() {

				@Override
				public void run() {

					if (datas.size() > maxCallShowCount) {

						isClean = false;
						if (datas.size() != 0) {
							try {
								// When the last row is fully shown, scrolling jumps back to row 0
								// before moving on.
								if (isLastItemVisible()) {
									positions = 0; // 正好滚到最后一个item时,再重新赋值为0继续滚动
									Scroll(listView, positions);
								} else {
									Scroll(listView, positions);
								}
								positions++;
							} catch (Exception e) {
							}
							handler.postDelayed(this, 2000);
						}
					}

				}
			};
			handler.postDelayed(scrollRunnable, 0);

		}
	}

	public void stop() {
	}

	public void pause() {
	}

	/**
	 * After this, datas and handler are null, so addData drops everything. All pending messages
	 * and runnables are cleared first.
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

	/**
	 * 添加闪烁效果
	 * 
	 * @param queueText
	 * @param queueModel
	 *            数据
	 * @param repeatCount
	 *            闪烁次数
	 * @return
	 */
	private AlphaAnimation setItemAnimation(TextView queueText, QueueModel queueModel, int repeatCount) {
		if (repeatCount == 0) {
			setTextSpannable(queueText, queueModel.getNumber(), queueModel.getWindow(), queueModel.getWindowname(),queueModel.getName(), true);
			queueModel.setShowAnima(false);
			return null;
		}
		AlphaAnimation anima = new AlphaAnimation(1f, 0.1f);
		anima.setDuration(blinkInterval);
		anima.setRepeatMode(Animation.RESTART);
		anima.setRepeatCount(repeatCount - 1);
		anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				try {
					queueText.setTextColor(Color.parseColor(blinkColor));
				} catch (Exception e) {
					e.printStackTrace();
					queueText.setTextColor(Color.parseColor(defaultBlinkColor));
				}
				// Cancels any pending flip as the blink starts.
				handler.removeMessages(PAGE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// 重复次数减一
				int repeatCount = queueModel.getRepeatCount();
				repeatCount--;
				queueModel.setRepeatCount(repeatCount);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Redraws with the color spans, and with paging on, the flip timer restarts from a
				// full interval.
				queueModel.setShowAnima(false);
				setTextSpannable(queueText, queueModel.getNumber(), queueModel.getWindow(),queueModel.getWindowname(),queueModel.getName(), true);
				if (isFlipOver) {
					handler.sendEmptyMessageDelayed(PAGE, pageInterval);
				}
			}

		});
		return anima;
	}

	/**
	 * 设置textView数据
	 * 
	 * @param queueText 数据展示view
	 * @param num 票号
	 * @param w_id 窗口
	 * @param winname 窗口名称
	 * @param isColor	是否改变文字颜色
	 */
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
					text += "\n";
				}
				Spannable sp = new SpannableString(text);
				if (isColor) {
					sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, text.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				queueText.append(sp);
			}
		}
	}
	/**
	 * Builds the row line by line. fontSize must parse as an integer; if it does not, the
	 * exception reaches the caller. With isColor false no color span is added, so the TextView's
	 * own color shows. AbsoluteSizeSpan takes the size in pixels.
	 */
	private void setTextSpannable(TextView queueText, String num, String w_id, String winname,String name, boolean isColor) {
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
					text += "\n";
					sp1.append("\n");
				}
				Spannable sp = new SpannableString(text);
				if (isColor) {
					sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, sp.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, sp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// completionEm counts padding in pixels and emits one padding character per pixel.
				// Each run of them is squeezed horizontally by 1/fontSize. findEms gives inclusive
				// ends, hence end + 1.
				ArrayList<EMS> ls = findEms(text);
				for (EMS ems : ls) {
					sp.setSpan(new ScaleXSpan(1.0f / fontSize), ems.start, ems.end + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				queueText.append(sp);
			}
		}
	}

	/**
	 * Same drawing as the six-argument form, used by the scroll adapter. Both isChange branches
	 * apply the same size span.
	 */
	private void setTextSpannable(TextView queueText, String num, String w_id, String winname,String name, boolean isColor,
			boolean isChange) {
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
					text += "\n";
					sp1.append("\n");
				}
				Spannable sp = new SpannableString(text);
				if (isColor) {
					sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, sp.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (isChange) {
					sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, sp.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, sp.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ArrayList<EMS> ls = findEms(text);
				for (EMS ems : ls) {
					sp.setSpan(new ScaleXSpan(1.0f / fontSize), ems.start, ems.end + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				queueText.append(sp);
			}
		}
	}

	/**
	 * Centers a value in a slot length×textSize pixels wide. Empty content gives null, and a
	 * length of 0 or a value wider than the slot gives the value unpadded. Example: length 8 at
	 * size 40 gives a 320 px slot; a 101 px value leaves 219, so the left pad is 109 and the right
	 * pad 110.
	 */
	private CharSequence completionEm(String mark, String markContent, String content, int length, int textSize,
			TextView textView) {
		// 处理空数据
		CharSequence str = null;
		if (TextUtils.isEmpty(content)) {
			return str;
		}

		if (length == 0) {
			return markContent;
		}

		try {
		TextView t = new TextView(mContext);
		t.getPaint().setTextSize(textSize);
		// The value's width is measured in pixels with a throwaway TextView's paint at the line's
		// size.
		int markLength = (int) t.getPaint().measureText(markContent);
		int allLength = length * textSize;
		int needLength = (allLength - markLength) / 2;
		if (allLength - markLength < 0) {
			return markContent;
		}
		// A pad longer than the 2000-character string throws here, and the catch returns the value
		// unpadded.
		String needSp = getEms().substring(0, needLength);
		if ((allLength - markLength) % 2 == 1) { // 判断除以2之后是否余数为1
			needLength++; // 余数为1，左右占位
		}
		String needSp2 = getEms().substring(0, needLength);
		

		CharSequence result = new SpannableStringBuilder().append(needSp).append(markContent).append(needSp2);
		return result;
		} catch (Exception e){
			return markContent;
		}
	}

	private static String spaceStr = "";

	/**
	 * The 2000-character padding string is built on first use and then cached in the static field.
	 */
	private static String getEms() {
		if (spaceStr.equals("")) {
			String em = new String(new char[] { (char) 12288 });
			spaceStr = "";
			for (int i = 0; i < 2000; i++) {
				spaceStr += em;
			}
		}
		return spaceStr;
	}

	/**
	 * Returns inclusive index ranges of each run of the padding character. k is 0 while inside a
	 * run. Example: with P as the padding character, "abPPPc" gives one range, 2 to 4.
	 */
	private static ArrayList<EMS> findEms(String testString) {
		new String(new char[] { (char) 12288 });
		char em = (char) 12288;

		int k = -100;
		int start1 = -100;
		int end1;
		ArrayList<EMS> lds = new ArrayList<EMS>();
		char[] cs = testString.toCharArray();
		for (int i = 0; i < cs.length; i++) {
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
			// A run that reaches the end of the string is closed here, because no later character
			// ends it.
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
	 * Inclusive start and end indices of one run.
	 */
	static class EMS {
		public int start;
		public int end;

		public EMS(int start, int end) {
			this.start = start;
			this.end = end;
		}

	};
	

	/**
	 * True when there is no adapter or it has no items. Otherwise the last visible row must be the
	 * last or second-to-last item, and its bottom must not pass the list's bottom.
	 */
	private boolean isLastItemVisible() {

		final Adapter adapter = listView.getAdapter();

		if (null == adapter || adapter.isEmpty()) {

			return true;

		}

		final int lastItemPosition = adapter.getCount() - 1;

		final int lastVisiblePosition = listView.getLastVisiblePosition();

		// 最后一项可能只显示了一部分，通过比较其底部坐标与列表底部判断是否完全可见
		if (lastVisiblePosition >= lastItemPosition - 1) {

			final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();

			final int childCount = listView.getChildCount();

			// Clamped so the child lookup stays within the children actually laid out.
			final int index = Math.min(childIndex, childCount - 1);

			final View lastVisibleChild = listView.getChildAt(index);

			if (lastVisibleChild != null) {

				return lastVisibleChild.getBottom() <= listView.getBottom();

			}

		}

		return false;

	}
	/**
	 * Next row index to select. The runnable advances it, and getView and the SCROLL handlers
	 * reset it to 0.
	 */
	int positions = 0;

	/**
	 * Jumps to the row without animation through setSelection.
	 */
	public void Scroll(ListView lv, int position) {
		lv.setSelection(position);
	}
}
