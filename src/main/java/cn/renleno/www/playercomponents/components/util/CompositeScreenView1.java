/*
 * Shows queue calls as a vertical stack of TextView rows, one page of maxCallShowCount calls at a
 * time, styled and voiced from a line template read from an Element's config. setElement must run
 * first: it parses the config, fills the settings and creates the rows, and until then addData
 * drops its input. addData may be called from any thread and only posts ADD or REMOVE messages, so
 * datas, currentFirstIndex and currentDatas change only inside the handler. The handler's UPDATA
 * message redraws the rows and its self-posting PAGE message turns pages. Calls marked for
 * animation blink, which suspends paging until the blink ends, and new calls are spoken through
 * EvaluateTTSUtil; release shuts speech down and drops pending messages.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.LinesModel;
import cn.renleno.www.models.queuedata.YXQueueModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.EvaluateTTSUtil;
import cn.renleno.www.playercomponents.util.QueueConfigUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class CompositeScreenView1 extends LinearLayout{
	/**
	 * 取位机显示单位
	 */
	private List<QueueModel> datas = null;
	// Parsed configuration; stays null until setElement gets a parsable "propertyData", and
	// addData ignores input while it is null.
	private YXQueueModel CompositeQueueModel = null;
	// Replaced from the config in initYTQueueWindow and again on every setTextView; speech,
	// rendering and row alignment all read it.
	List<LinesModel> lines = new ArrayList<LinesModel>();		//模板格式和文本内容

    private boolean insertStart = false; //是否新呼叫信息插入到显示列表的首部
    
    // Page size and also the number of TextView rows; a configured 0 keeps 10.
    private int maxCallShowCount = 10; //编辑取号机对象用的最大叫号显示数量
    private int pageInterval = 5000; //根据需求个,首信息自信息循环显示时间间隔
    private String blinkColor = null;
    private String defaultBlinkColor = "#000000";//当字体颜色选取为背景色  或 获取达到到闪烁颜色 出现异常  默认黑色
    // Duration in ms of one fade of the blink; a configured 0 becomes 1000.
    private int blinkInterval = 0;
    // Copied into each added model's repeat count; 0 means the call is shown without blinking.
    private int blinkCount = 0;//新信息闪烁次数 
    // Index in datas of the first row of the current page; PAGE advances it by maxCallShowCount
    // and wraps it to 0.
    private int currentFirstIndex = 0;
    // Either datas itself or a subList view of it; a subList view fails once its backing list
    // changes structurally, so every handler branch that changes datas recomputes it before UPDATA
    // reads it.
    private List<QueueModel> currentDatas = null;
    
    /****************调用setTextSpannable方法时要使用的参数   开始**********************/
    private final String WINDOW = "{window}"; //窗体号
    private final String TICKET = "{ticket}"; //排队号
    private final String WINNAME = "{winName}"; //窗体名称
    final String TICKET_2 = "_ticket_"; //排队号
	private final String WINDOW_2 = "_window_"; //窗体号
	private final String WINNAME_2 = "_winName_"; //窗体名称
    /****************调用setTextSpannable方法时要使用的参数   结束**********************/
	
    /****************调用setSpeakText方法时要使用的参数   开始**********************/
	private EvaluateTTSUtil ttsUtil;//只在IU线程中适用
    private int voiceNumberTimeSpan = 1000; //同一组模板内语音播完下一组以及语音播报间隔
    // Repeat count handed to ttsUtil.add for each phrase; parsed from the first line, a negative
    // value becomes 1.
    private int voiceNumberTime = 1;//语音播报次数
    // Speech rate derived from the first line's voice interval code in initYTQueueWindow.
    private float voiceSpeed = 1; 
    /****************调用setSpeakText方法时要使用的参数   结束**********************/
    
    
    private int ticketLength = 8,windowLength = 8,winNameLength = 8;
    
    // Row gravity, taken from the first template line.
    private String align = "center";
    
    private Context mContext;
	private Element element;
	
	// All list changes and row updates run in this handler, on the looper of the thread that built
	// the view.
	private Handler handler;
    private static final int UPDATA = 1;
    private static final int REMOVE = 2;
    private static final int ADD = 3;
    private static final int PAGE = 4;
	// Every constructor creates the TTS helper and the handler through initView.
	@SuppressWarnings("deprecation")
	public CompositeScreenView1(Context context) {
		super(context);
		initView(context);
	}

	// Creating the handler here binds it to the constructing thread's looper; its callback keeps
	// the paging state in currentFirstIndex and currentDatas.
	private void initView(Context context) {
		mContext = context;
		setOrientation(VERTICAL);
		ttsUtil = new EvaluateTTSUtil(context,voiceNumberTimeSpan,true);
		
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case ADD:
					
						// ADD replaces any call for the same window, recomputes the page, redraws,
						// restarts paging and speaks the new call.
						QueueModel data = (QueueModel)msg.obj;
						if(data != null){
							addQueueModel(datas, data);
							//检查翻页机制
							getCurrentDatas();
							//及时响应用户数据
							handler.sendEmptyMessage(UPDATA);
							// addQueueModel removed the pending PAGE, so paging is rescheduled a
							// full interval from now.
							handler.sendEmptyMessageDelayed(PAGE, pageInterval);
							/********************调用add语音播放  开始********************/
							if(lines.size() != 0){
								// Any exception, such as String.replace receiving a null field, is
								// swallowed so the redraw already posted still happens.
								try {
									speakToString(data.getNumber(), data.getWindow(), data.getWindowname());
								} catch (Exception e) {
								}
							}
							/********************调用add语音播放  结束********************/
						}
					break;
				case REMOVE:
					removeQueueModel(datas, (QueueModel)msg.obj);
					// Removal may shrink the list below the page start; for example 11 calls with
					// start 10, after one removal size is 10 and start falls back to 0.
					if(currentFirstIndex >= datas.size()){
						currentFirstIndex = 0;
					}
					getCurrentDatas();
					handler.sendEmptyMessage(UPDATA);
					break;
				case UPDATA:
					// An empty list reports completion to the element with its "id" on every
					// UPDATA while it stays empty.
					if(datas != null && datas.isEmpty() && element != null){
						element.onComplete(element.getElementData().get("id"), true);
						
					}
					
					// Rows beyond the current page are blanked, so a shorter last page leaves no
					// stale tickets.
					if(currentDatas.size() <= getChildCount()){
						for(int i = 0 ; i < getChildCount() ; i++){
							
							TextView textView = (TextView)getChildAt(i);
							if(i >= currentDatas.size()){
								setTextView(textView, null);
								continue;
							}
							
							QueueModel queueModel = currentDatas.get(i);
							
							/********************调用TextView设置数据 开始********************/
							setTextView(textView, queueModel);
							/********************调用TextView设置数据 结束********************/
						}
						
					}
					
					break;
				case PAGE:
					// Dropping any queued PAGE first keeps a single PAGE chain pending.
					handler.removeMessages(PAGE);
					// Nulls left by addQueueModel are compacted here, which can shift later calls
					// to lower indices.
					List<QueueModel> newDatas = new ArrayList<>();
					for (QueueModel queueModel : datas) {
						if(queueModel != null){
							newDatas.add(queueModel);
						}
					}
					datas.clear();
					datas.addAll(newDatas);
					int size = datas.size();
						int remainder = size % maxCallShowCount;//余数
						// Example: size 23, max 10, start 10 gives start 20 and last index 20 + 3
						// = 23; the next PAGE gives 30, which wraps to 0 with last index 10.
						if(size > maxCallShowCount){
							
								currentFirstIndex = currentFirstIndex + maxCallShowCount;
								if(currentFirstIndex >= size){
									currentFirstIndex = 0;
								}
								int currentLastIndex = getCurrentLastIndex(size,remainder);
								currentDatas = datas.subList(currentFirstIndex, currentLastIndex);
								// Calls reached by paging lose any pending blink, so they do not
								// blink again when their page comes back.
								for (QueueModel queueModel : currentDatas) {
									if(queueModel != null){
										queueModel.setShowAnima(false);
										queueModel.setRepeatCount(0);
									}
								}
								handler.sendEmptyMessage(UPDATA);
						}
						
						// Reposted even when everything fits on one page, so paging resumes by
						// itself once the list grows.
						handler.sendEmptyMessageDelayed(PAGE, pageInterval);
						break;

				default:
					break;
				}
				// Returning false also lets Handler run its own handleMessage, which does nothing
				// for a plain Handler.
				return false;
			}

			

			// Uses the whole list when it fits on one page, otherwise a view from
			// currentFirstIndex to the computed end.
			private void getCurrentDatas() {
				int size = datas.size();
				if(size > maxCallShowCount){
					int remainder = size % maxCallShowCount;//余数
					int currentLastIndex = getCurrentLastIndex(size,remainder);//结尾下标
					currentDatas = datas.subList(currentFirstIndex, currentLastIndex);
				}else {
					currentDatas = datas;
				} 
			}

			// Clamps the page end to the list size by adding the remainder; for size 23, max 10
			// and start 20 it returns 23 instead of 30.
			private int getCurrentLastIndex(int size,int remainder) {
				int currentLastIndex = currentFirstIndex + maxCallShowCount;//结尾下标
				if(currentLastIndex > size){
					currentLastIndex = currentFirstIndex + remainder;
				}
				return currentLastIndex;
			}
		});
		
	}

	public CompositeScreenView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CompositeScreenView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void setTextView(TextView queueText, QueueModel queueModel){
		if(queueModel == null){
			queueText.setText("");
		}else {
			String num = queueModel.getNumber();
			String w_id = queueModel.getWindow();
			String winname = queueModel.getWindowname();
			try {
				// A missing synthesize mode throws NullPointerException, which is caught and
				// leaves the previous lines in use.
				lines = CompositeQueueModel.getSynthesizeMode().getLines();
			} catch (NullPointerException e) {
			}
			// Rendered first without per-line colour spans, so the TextView colour that
			// onAnimationStart sets to blinkColor is what shows while blinking.
			setTextSpannable(queueText, num, w_id, winname,false);
			if (queueModel.isShowAnima()) {
				int repeatCount = queueModel.getRepeatCount();
				// A count lower than blinkCount was already reduced by onAnimationRepeat, so a
				// redraw mid-blink restarts with one repeat fewer; with blinkCount 3 and count 2
				// the new animation repeats once.
				if(repeatCount != blinkCount  && repeatCount > 0){
					repeatCount --;
				}
				AlphaAnimation anima = setItemAnimation(queueText, queueModel,repeatCount);
				if (anima != null) {
					queueText.startAnimation(anima);
				}
			} else {
				
				// Calls not blinking get the configured per-line colours.
				setTextSpannable(queueText, num, w_id, winname,true);
			}

		}
	
	}
	
	/**
	 * 调用语音播放
	 * @param num ticket
	 * @param w_id window
	 * @param winname winName
	 */
	private void speakToString(String num,String w_id,String winname){
		// Groups consecutive sounding lines into phrases and speaks each phrase when a line break
		// or a silent line ends it. Example: "Ticket {ticket}" with sound and no break, then " to
		// window {window}" with sound and a break, gives one phrase "Ticket A01 to window 3\n".
		StringBuilder result = new StringBuilder();
        String text,textRead ;
		// Pending speech text is flushed after the loop if this flag is true or text is still pending. It starts as
		// the first line's sound flag and, at each line break, takes the sound flag of the next
		// line.
		Boolean isSound = lines.get(0).hasSound();
		for(int i = 0 ; i < lines.size(); i++){
			if(lines.get(i).hasSound()){//需要播放语音
				text = lines.get(i).getVoiceText();
                // The display text is used when a line has no voice text; if both are empty, the
                // line adds nothing and its line break is not applied.
                if (TextUtils.isEmpty(text)) {//无语音模板
                    textRead = lines.get(i).getText();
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
                        // A line break closes the phrase: it is spoken and the buffer cleared.
                        if(lines.get(i).isHasLineBreak()){
                        	if(i != lines.size() - 1){
                        		isSound = lines.get(i+1).hasSound();
                        	}
                            textRead += "\n";
                            result.append(textRead);
                            setSpeakText(result.toString());
                            result.delete(0, result.length());
                        }else {
							result.append(textRead);
						} 
                    }
                }else {//有语音模板
                    if(text.contains(TICKET)){
                    	text=  text.replace(TICKET, num);
                    }
                    if(text.contains(WINDOW)){
                    	text=  text.replace(WINDOW, w_id);
                    }
                    if(text.contains(WINNAME)){
                    	text=  text.replace(WINNAME, winname);
                    }
                    if(lines.get(i).isHasLineBreak()){
                    	if(i != lines.size() - 1){
                    		isSound = lines.get(i+1).hasSound();
                    	}
                        text += "\n";
                        result.append(text);
                    	setSpeakText(result.toString());
                    	result.delete(0, result.length());
                    }else {
						result.append(text);
					} 
				}
				
				
			}else {//非需要播放语音模板
				// A silent line ends any pending phrase.
				if(result.length() != 0){
					setSpeakText(result.toString());
                    result.delete(0, result.length());
				}
			}
		
		}
		if(isSound || result.length() != 0){
			if(result.length() != 0){
				setSpeakText(result.toString());
				result.delete(0, result.length());
			}
		}
		
		
	}
	
	
	/**
	 * 设置播放语音
	 * @param text
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void setSpeakText(String text){
		
		// Each phrase is queued with voiceNumberTime repeats and startSpeak is called once per
		// phrase.
		if (ttsUtil != null) {
			ttsUtil.add(text, voiceNumberTime);
			ttsUtil.startSpeak();
		}
	
	}
	
	private void shutdownTTS(){
		if (ttsUtil != null) {
			ttsUtil.shutdown();
		}
	
	}
	
	/**
	 * 获得配置数据，初始化数据
	 * @param element
	 */
	public void setElement(Element element){

		// A null element is ignored; the config is read from the element data under
		// "propertyData", and an unparsable config leaves the view without rows.
		if(element != null){
			this.element = element;
			String queueConfigStr = element.getElementData().get("propertyData");
			QueueConfigUtils queueUtils = new QueueConfigUtils();
			CompositeQueueModel = queueUtils.loadConfigStr2Json(queueConfigStr);
			if(CompositeQueueModel != null){
				insertStart = CompositeQueueModel.isInsertStart();
				initYTQueueWindow(mContext);
			}
		}
	}
	/**
	 * 初始化数据，功能配置
	 * @param context
	 */
	private void initYTQueueWindow(Context context) {
		// Fresh lists are created here; for the numeric settings below, a configured 0 keeps the
		// field defaults.
		setBackgroundColor(Color.TRANSPARENT);//窗体界面，背景；
		datas = new ArrayList<QueueModel>();
		currentDatas = new ArrayList<>();

		
		int max = CompositeQueueModel.getMaxCallShowCount();
		maxCallShowCount =  max == 0 ? maxCallShowCount : max;
		
		int interval = CompositeQueueModel.getPageInterval();
		// An interval of 0 keeps the default page interval.
		pageInterval = interval == 0 ? pageInterval : interval;
		
		
		/*******************滚动信息新消息的闪烁设置   开始*******************/
		String blinkcolor = CompositeQueueModel.getBlinkColor();
		// An empty blink colour falls back to black.
		blinkColor = TextUtils.isEmpty(blinkcolor) ? defaultBlinkColor : blinkcolor;
		blinkInterval = CompositeQueueModel.getBlinkInterval();
		blinkInterval = blinkInterval == 0 ? 1000 : blinkInterval;
		blinkCount = CompositeQueueModel.getBlinkCount();
		/*******************滚动信息新消息的闪烁设置   结束*******************/
		
		/*******************占位相关配置   开始*******************/
		ticketLength = CompositeQueueModel.getTicketPlaceholderLength() < 0 ? 0 :
			CompositeQueueModel.getTicketPlaceholderLength();
		// Negative widths are clamped to 0, which turns off padding in completionEm.
		windowLength = CompositeQueueModel.getWindowPlaceholderLength() < 0 ? 0 : 
			CompositeQueueModel.getWindowPlaceholderLength();
		winNameLength = CompositeQueueModel.getWinNamePlaceholderLength() < 0 ? 0 : 
			CompositeQueueModel.getWinNamePlaceholderLength();
		/*******************占位相关配置   结束*******************/
		
		/*******************初始化设置	否则为空   开始*******************/
		try {
			//添加播放信息文本字体颜色
			
			lines = CompositeQueueModel.getSynthesizeMode().getLines();
			
			// Any failure, such as an empty line list, keeps the previous lines and "center"
			// alignment.
			align = lines.get(0).getAlign();
		} catch (Exception e) {
			
		}
		/*******************初始化设置	否则为空   结束*******************/
		
		/*******************调用get语音播放   开始*******************/
        try {
            //语音播报次数
        	voiceNumberTime = Integer.parseInt(lines.get(0).getVoiceTimes());
            // Only negative counts become 1; 0 is kept, and a parse failure keeps 1.
            voiceNumberTime = voiceNumberTime < 0 ? 1 : voiceNumberTime;
        } catch (Exception e) {
			
		}
        try {
			// Maps the interval code to a rate: 0 gives 1.5, 60 gives 1.25, 100 gives 1.0, 300
			// gives 0.75, 500 gives 0.5, and any other number gives 1.0. A parse failure keeps the
			// previous rate.
			int voiceSpeedCode = Integer.parseInt(lines.get(0).getVoiceInterval());
			switch (voiceSpeedCode) {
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
        /*******************调用get语音播放   结束*******************/
        //调用设置语速
        ttsUtil.setSpeechRate(voiceSpeed);
		addItemView();
	}
	

	/**
	 * 根据数据个数添加空item
	 */
	private void addItemView() {
		// One row per page slot; an alignment other than center, left or right keeps the
		// TextView's default gravity.
		for(int i =0 ; i < maxCallShowCount; i++){
			LinearLayout.LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TextView textView =new TextView(mContext);
			if(align.equals("center")){
				textView.setGravity(Gravity.CENTER);
			} 
			if(align.equals("left")){
				textView.setGravity(Gravity.LEFT);
			}
			if(align.equals("right")){
				textView.setGravity(Gravity.RIGHT);
			}
			addView(textView, lparams);
		}
	}

	// Business code "L" removes a call and "T" or "W" adds one, matched case-insensitively; other
	// codes, and any input before setElement or after release, are dropped.
	public synchronized void addData(QueueModel queuemodel) {
		if (queuemodel == null) {
			return;
		}
		String state = queuemodel.getBusiness();
		boolean isState = false;
		if ("L".equalsIgnoreCase(state) || "T".equalsIgnoreCase(state)
				|| "W".equalsIgnoreCase(state)) {
			isState = true;
		}
		if (isState) {
			if (datas != null && CompositeQueueModel != null) {
                if ("L".equalsIgnoreCase(state) && handler != null) { //删除
                    handler.obtainMessage(REMOVE, queuemodel).sendToTarget();
                } else if(handler != null){ //添加
                	handler.obtainMessage(ADD, queuemodel).sendToTarget();
                }
			}
		}

	}
	

	// Keeps one call per window. Example: with [A(window 1), B(window 2)] and start 0, adding C
	// for window 1 removes A and gives [C, B].
	private synchronized void addQueueModel(List<QueueModel> models, QueueModel queuemodel) {
		List<QueueModel> removeModels = new ArrayList<QueueModel>();
		// Paging is held while the list changes; ADD posts PAGE again, and a blink holds it until
		// the blink animation ends.
		if(handler != null){
			handler.removeMessages(PAGE);
		}
		
		for (QueueModel model : models) {
			if(model == null){
				continue;
			}
			if (model.getWindow().equals(queuemodel.getWindow())) {
				removeModels.add(model);
			}
		}
		queuemodel.setRepeatCount(blinkCount);
		for (QueueModel removemodel : removeModels) {
			// Off the first page, old entries are nulled instead of removed so indices do not
			// shift and the insert lands at the top of the current page; PAGE compacts the nulls
			// later.
			if(currentFirstIndex != 0){
				int indexOf = models.indexOf(removemodel);
				if(indexOf != -1 && indexOf < models.size()){
					models.set(indexOf, null);
				}
				continue;
				
			}
			models.remove(removemodel);
		}
		models.add(currentFirstIndex, queuemodel);

	}

	// A call matches only when both number and window match, and every match is removed.
	private void removeQueueModel(List<QueueModel> models,QueueModel queuemodel){
		if (queuemodel == null || models == null) {
			return;
		}
		List<QueueModel> removeModels = new ArrayList<QueueModel>();
		for (QueueModel model : models) {
			if(model == null){
				continue;
			}
			String num = model.getNumber();
			String w = model.getWindow();
			if (num.equals(queuemodel.getNumber())
					&& w.equals(queuemodel.getWindow())) {
				removeModels.add(model);
			}
		}
		for (QueueModel removemodel : removeModels) {
			models.remove(removemodel);
		}
	}
	
	public void play() {
	}

	public void stop() {
	}

	public void pause() {
	}

	// With datas null afterwards, onAnimationEnd no longer reposts PAGE and addData ignores input.
	public void release() {
		shutdownTTS();
		if(datas != null){
			datas.clear();
			datas = null;
		}
		if(handler != null){
    		handler.removeCallbacksAndMessages(null);
    	}
	}
	
	

	/**
	 * 设置滚动信息新消息闪烁
	 * 
	 * @param queueText
	 * @param queueModel
	 * @param blinkCount
	 * @return
	 */
	@SuppressLint("NewApi")
	private AlphaAnimation setItemAnimation(final TextView queueText, final QueueModel queueModel, int blinkCount) {

		final AlphaAnimation anima;
		// A count of 0 renders the colours at once and resumes paging without an animation.
		if (blinkCount == 0) {
			// 闪烁次数为0时：表示不闪烁
			anima = null;
			setTextSpannable(queueText, queueModel.getNumber(), queueModel.getWindow(), queueModel.getWindowname(), true);
			queueModel.setShowAnima(false);
			handler.sendEmptyMessageDelayed(PAGE, pageInterval);
		} else {
			// Fades from full to 10% opacity over blinkInterval ms and restarts blinkCount more
			// times, so a count of 3 gives 4 fades.
			anima = new AlphaAnimation(1, 0.1f);
			anima.setDuration(blinkInterval);
			anima.setRepeatMode(Animation.RESTART);
			anima.setRepeatCount(blinkCount);
			anima.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					try {
						// An unparsable blink colour falls back to black.
						queueText.setTextColor(Color.parseColor(blinkColor));
					} catch (Exception e) {
						e.printStackTrace();
						queueText.setTextColor(Color.parseColor(defaultBlinkColor));
					}
					// Paging stays suspended while the blink runs.
					handler.removeMessages(PAGE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// The remaining repeats are kept on the model so a redraw can resume the blink
					// with fewer repeats.
					int repeatCount = queueModel.getRepeatCount();
					repeatCount--;
					queueModel.setRepeatCount(repeatCount);
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Restores the configured colours and restarts paging unless release has run.
					queueModel.setShowAnima(false);
					setTextSpannable(queueText, queueModel.getNumber(), queueModel.getWindow(), queueModel.getWindowname(), true);
					if(datas != null){
						handler.sendEmptyMessageDelayed(PAGE, pageInterval);
					}
				}
			});
		}

		return anima;
	}
	
	// Same per-line colour and size spans as setTextSpannable, but it substitutes values directly,
	// without padding or space scaling.
	private void setTextSpannable2(TextView queueText,String num,String w_id,String winname,boolean isColor){
		queueText.setText("");//初始化文本内容
		if(lines != null){
			for (LinesModel l : lines) {
	            String text = l.getText();
                if(text.contains(TICKET)){
                    text=  text.replace(TICKET, num);
                }
                if(text.contains(WINDOW)){
                    text=  text.replace(WINDOW, w_id);
                }
                if(text.contains(WINNAME)){
                    text=  text.replace(WINNAME, winname);
                }
				if(l.isHasLineBreak()){
					text += "\n";
				}
				Spannable sp = new SpannableString(text);
				if(isColor){
					sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0,
							text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//特殊字体颜色：
				}
				// AbsoluteSizeSpan with a plain int sizes text in pixels.
				sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0,
						text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//文字大小：
				queueText.append(sp);
			}
		}
	}
	
	private void setTextSpannable(TextView queueText,String num,String w_id,String winname,boolean isColor){
		SpannableStringBuilder sp1 = new SpannableStringBuilder();
		queueText.setText("");//初始化文本内容
		if(lines != null){
			for (LinesModel l : lines) {
	            String text = l.getText();
	            int fontSize = Integer.parseInt(l.getFontSize());
                if(text.contains(TICKET)){
                	// The placeholder becomes a marker, then the marker is replaced by the padded
                	// value; String.replace keeps only the characters, so the spacing effect comes
                	// from ScaleXSpan below.
                	text=  text.replace(TICKET, TICKET_2);
                	String s = new String(text);
                	CharSequence spTicket = completionEm(TICKET_2,num,text,ticketLength,fontSize,queueText);
                	text=  text.replace(TICKET_2, spTicket);
                }
                if(text.contains(WINDOW)){
                	text=  text.replace(WINDOW, WINDOW_2);
                	CharSequence spWindow = completionEm(WINDOW_2,w_id,text,windowLength,fontSize,queueText);
                	text=  text.replace(WINDOW_2, spWindow);
                }
                if(text.contains(WINNAME)){
                	text=  text.replace(WINNAME, WINNAME_2);
                	CharSequence spWinname = completionEm(WINNAME_2,winname,text,winNameLength,fontSize,queueText);
                	text=  text.replace(WINNAME_2, spWinname);
                }
				// A line break ends this line's span so the next line starts a new row of text.
				if(l.isHasLineBreak()){
					text += "\n";
					sp1.append("\n");
				}
				
				Spannable sp = new SpannableString(text);
				
				if(isColor){
					sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0,
							sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//特殊字体颜色：
				}
				
				sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0,
						sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//文字大小：
				ArrayList<EMS> findEms = findEms(text);
				for (EMS ems : findEms) {
					// Each full-width space is shrunk to 1/fontSize of its width, about one pixel,
					// which is why completionEm counts padding spaces in pixels; end + 1 is used
					// because EMS ends are inclusive.
					sp.setSpan(new ScaleXSpan(1f / fontSize), ems.start, ems.end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//全角空格
				}
				queueText.append(sp);
			}
		}
	}

	/**
	 * 根据占位符 查看整个数据是否需要补齐位置并返回结果，两侧用全角空格补齐
	 * 
	 * @param mark
	 *            占位标记
	 * @param s
	 *            内容
	 * @param content
	 *            根据占位符 查看整个内容占多少宽度，不足占位宽度，补齐位置
	 * @param length
	 *            占位大小
	 * @return
	 */
	private CharSequence completionEm(String mark,String s, String content,int length,int textSize,TextView textView) {
		// Centres a value in a field of length × textSize pixels using full-width spaces. Example:
		// length 8, size 40 and a value measuring 100 px gives 220 px to fill, so 110 spaces go on
		// each side; a difference of 221 puts 111 on the right.
		CharSequence result = s;
		if(TextUtils.isEmpty(content)){
			s = null;
			result = null;
		}else {
			// A width of 0 returns the value unpadded; an empty content returns null.
			if(length == 0){
				
			}else {
				try {
					TextView t = new TextView(mContext);
					t.getPaint().setTextSize(textSize);
					int markLength = (int)(t.getPaint().measureText(s));
					int allLength = length * textSize;
					int needLength = (allLength - markLength)/2;
					// A value wider than the field is returned unpadded.
					if(allLength - markLength >= 0){
						// The space pool holds 2000 characters, so a larger need throws; the
						// exception is caught and the value is left unpadded.
						String needSp = getEms().substring(0, needLength);
						if((allLength - markLength) % 2 == 1){
							needLength++;
						}
						String needSp2 = getEms().substring(0, needLength);
						result = new SpannableStringBuilder().append(needSp).append(s).append(needSp2);
					}
				} catch (Exception e) {
				}
				
				
			}
		}
		return result;
	
	}
	// Cache of full-width spaces, built once on the first getEms call.
	private static String spaceStr = ""; 
	/**
	 * 全角空格的代替符 
	 * @return
	 */
	private static String getEms(){
		// Builds a 2000-character run of U+3000 ideographic spaces on first use and returns the
		// cached string after that.
		if(spaceStr.equals("")){
			String em = new String(new char[]{(char)12288});
			spaceStr = "";
			for(int i=0;i<2000;i++){
				spaceStr +=em;
			}
		}
		return spaceStr;
	}
	
	/**
	 * 找出所有的全角空格的位置
	 * @param testString
	 * @return
	 */
	private static ArrayList<EMS> findEms(String testString){
		// Returns each maximal run of U+3000 spaces with inclusive bounds; for "ab", two spaces,
		// "c", then one space, it yields (2,3) and (5,5).
		String em = new String(new char[]{(char)12288});
		char test = 12288;
		ArrayList<EMS> lds = new ArrayList<EMS>();
		char[] cs = testString.toCharArray();
		int start = -100;
		int k = -100;
		for(int i=0;i<cs.length;i++){
			char c = cs[i];
			EMS ld;
			if(c==test){
				// k is 0 only right after a space, so start is set only at the first space of a
				// run.
				if(k!=0){
					start = i;
				}
				k=0;
			}else {
				if(start!=-100){
					ld = new EMS(start, i-1);
					lds.add(ld);
					start = -100;
				}
				k++;
			}
			// A run that reaches the last character is closed here, since no later non-space
			// character follows to close it.
			if(i== cs.length-1 && cs[i]==test && start!=-100){
				ld = new EMS(start, i);
				lds.add(ld);
				start = -100;
			}
		}
		return lds;
	 }
	
	@SuppressWarnings("unused")
	static class EMS{
		public EMS(int start,int end){
			this.start = start;
			this.end = end;
		}
		public int start ; 
		public int end ;
	}
}
