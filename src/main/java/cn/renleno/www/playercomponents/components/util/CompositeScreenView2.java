/*
 * Shows queue calls as a paged vertical list of rows, each row made of six text views, and speaks
 * each new call through the speech helper. setElement must run first: it loads the display
 * configuration and builds maxCallShowCount rows, and until then addData ignores input. addData
 * turns a call with business state T or W into an ADD message and one with L into a REMOVE
 * message. The handler then edits datas, takes the visible page into currentDatas and redraws
 * through UPDATA. A delayed PAGE message turns pages every pageInterval, and it is held while a
 * new call's row blinks.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 叫号显示控件，每一行由六个文本字段组成
 */
@SuppressLint("HandlerLeak")
public class CompositeScreenView2 extends LinearLayout {

    /**
     * Source of the configuration and receiver of onComplete when the list empties; null until
     * setElement.
     */
    private Element element;
    private Context mContext;
    /**
     * Every call shown across all pages, with new calls inserted at currentFirstIndex. It may hold
     * null placeholders left by addQueueModel until the next PAGE compacts them, and it is null
     * until setElement loads a configuration and again after release.
     */
    private List<QueueModel> datas = null;
    /**
     * Parsed display configuration; null until setElement loads one, and addData does nothing
     * while it is null.
     */
    private YXQueueModel CompositeQueueModel = null;
    /**
     * Reassigned for each row in addItemView, so afterwards they refer to the last row's views.
     */
    private TextView tv, tv1, tv2, tv3, tv4, tv5;
    /**
     * Line templates from the configuration; setTextSpannable lays them out on a row and
     * speakToString builds speech from them.
     */
    List<LinesModel> Lines = new ArrayList<LinesModel>();
    private boolean insertStart = false;
    private String align = "center";             //left:居左  center：居中  right：居右
    /**
     * Also the number of rows addItemView builds and the page size; a configured 0 keeps 10.
     */
    private int maxCallShowCount = 10;                //最大显示呼叫信息条数
    private int pageInterval = 5000;              //翻页间隔
    /**
     * Empty in the configuration falls back to defaultBlinkColor, which is also used when this
     * value fails to parse in onAnimationStart.
     */
    private String blinkColor = null;
    private String defaultBlinkColor = "#000000";
    /**
     * Duration in ms of one fade; a configured 0 becomes 1000.
     */
    private int blinkInterval = 0;                //闪烁间隔
    /**
     * Repeats of the fade after its first run; 0 means the row does not blink.
     */
    private int blinkCount = 0;                   //闪烁次数
    private int fontSize;
    /**
     * Moves only in steps of maxCallShowCount or back to 0, so it always marks the start of a
     * page.
     */
    private int currentFirstIndex = 0;               //当前页第一条数据排队表的索引
    /**
     * The visible page: datas itself when everything fits on one page, otherwise a subList view of
     * datas. Such a view does not survive structural changes to datas, so it is taken again after
     * each add or remove.
     */
    private List<QueueModel> currentDatas = null;
    /**
     * Placeholders a line template may hold; they are filled with the call's window, ticket number
     * and window name.
     */
    private final String WINDOW = "{window}";
    private final String TICKET = "{ticket}";
    private final String WINNAME = "{winName}";

    /**
     * Created only by the one-argument constructor, so a view built with the other constructors
     * sends no messages; null after release.
     */
    private Handler handler;
    private static final int UPDATA = 1;//更新ui
    private static final int REMOVE = 2;//删除
    private static final int ADD = 3;//添加数据
    private static final int PAGE = 4;//分页

    /**
     * Widths in characters reserved for the ticket, window and window-name views; 0 leaves the
     * width to the text.
     */
    private int ticketPlaceholderLength = 0;
    private int windowPlaceholderLength = 0;
    private int winNamePlaceholderLength = 0;

    private EvaluateTTSUtil ttsUtil;
    /**
     * Passed to the speech helper at construction; voiceNumberTime goes with each text given to
     * it.
     */
    private int voiceNumberTimeSpan = 1000;
    private int voiceNumberTime = 1;

    /**
     * With no Looper given, the handler runs on the thread that builds the view, so every list
     * edit and redraw happens there, whatever thread calls addData.
     */
    public CompositeScreenView2(Context context) {
        super(context);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        ttsUtil = new EvaluateTTSUtil(context, voiceNumberTimeSpan, true);

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // Messages run one at a time in arrival order, so list edits, page turns and
                // redraws never overlap.
                switch (msg.what) {
                    case ADD:
                        Log.d("添加的方法", "添加的方法");
                        QueueModel data1 = (QueueModel) msg.obj;
                        if (null != data1) {
                            // The new call goes in at the start of the page in view, so it shows
                            // without waiting for a page turn.
                            addQueueModel(datas, data1);
                            getCurrentDatas();
                            // UPDATA is queued before the delayed PAGE, so the row is drawn and
                            // its blink can start first; a blink start cancels this PAGE again.
                            handler.sendEmptyMessage(UPDATA);
                            handler.sendEmptyMessageDelayed(PAGE, pageInterval);
                            // The new call is spoken once here, so redraws and page turns do not
                            // speak the rows again. Any exception while building speech is
                            // ignored, so the row is still drawn and blinked.
                            if (Lines.size() != 0) {
                                try {
                                    speakToString(data1.getNumber(), data1.getWindow(), data1.getWindowname());
                                } catch (Exception e) {

                                }
                            }
                        }
                        break;
                    case REMOVE:
                        QueueModel data = (QueueModel) msg.obj;
                        if (null != data) {
                            // Matches by number and window, so a cancel for a call already
                            // replaced at the same window removes nothing.
                            removeQueueModel(datas, data);
                            // The shorter list may end before the page in view, which then goes
                            // back to the first page.
                            if (currentFirstIndex >= datas.size()) {
                                currentFirstIndex = 0;
                            }
                            getCurrentDatas();
                            handler.sendEmptyMessage(UPDATA);
                        }
                        break;
                    case UPDATA:
                        // An empty list reports completion to the element, keyed by its id.
                        if (null != datas && datas.isEmpty()
                                && null != element) {
                            element.onComplete(element.getElementData().get("id"), true);
                        }
                        // Rows are built once, maxCallShowCount of them, and a page holds at most
                        // that many entries; rows past the page's end are cleared.
                        if (currentDatas.size() <= getChildCount()) {
                            for (int i = 0; i < getChildCount(); i++) {
                                LinearLayout textView = (LinearLayout) getChildAt(i);
                                if (i >= currentDatas.size()) {
                                    setTextView(textView, null);
                                } else {
                                    QueueModel queueModel = currentDatas.get(i);
                                    setTextView(textView, queueModel);
                                }
                            }
                        }
                        break;
                    case PAGE:
                        // Drops any other pending PAGE so that only one page timer runs.
                        handler.removeMessages(PAGE);
                        //去掉datas 里面的空项并封装为新的list
                        List<QueueModel> newDatas = new ArrayList<QueueModel>();
                        for (QueueModel model : datas) {
                            if (model != null)
                                newDatas.add(model);
                        }
                        // Compacting in place keeps currentDatas valid when it is datas itself, as
                        // it is whenever everything fits on one page.
                        datas.clear();
                        datas.addAll(newDatas);
                        int size = datas.size();
                        int index = size % maxCallShowCount;
                        // Pages turn only when calls exceed one page. Example with max 10 and size
                        // 23: the first index goes 0, 10, 20, then 30 wraps to 0; the page at 20
                        // ends at 20 + 23 % 10 = 23.
                        if (size > maxCallShowCount) {
                            currentFirstIndex = currentFirstIndex + maxCallShowCount;
                            if (currentFirstIndex >= size) {
                                currentFirstIndex = 0;
                            }
                            int currentLastIndex = getCurrentLastIndex(size, index);
                            currentDatas = datas.subList(currentFirstIndex, currentLastIndex);
                            // Rows reached by a page turn are shown plain: clearing the blink flag
                            // and count stops them blinking again each time their page comes back.
                            for (QueueModel qmodel : currentDatas) {
                                if (null != qmodel) {
                                    qmodel.setShowAnima(false);
                                    qmodel.setRepeatCount(0);
                                }
                            }
                            handler.sendEmptyMessage(UPDATA);
                        }
                        // Rescheduled on every run, so the timer keeps going even while one page
                        // is enough.
                        handler.sendEmptyMessageDelayed(PAGE, pageInterval);
                        break;
                }
                return false;
            }

            // End index of the page that starts at currentFirstIndex: a full page, or the
            // remainder size % maxCallShowCount when a full page would pass the end. Example: size
            // 15, max 10 and first 10 give 20, which passes 15, so the end is 10 + 5 = 15.
            private int getCurrentLastIndex(int size, int index) {
                int currentLastIndex = currentFirstIndex + maxCallShowCount;
                if (currentLastIndex > size) {
                    currentLastIndex = currentFirstIndex + index;
                }
                return currentLastIndex;
            }


            // Sets currentDatas to the whole list when it fits on one page, else to the slice
            // starting at currentFirstIndex.
            private void getCurrentDatas() {
                int size = datas.size();
                int index = size % maxCallShowCount;
                if (size > maxCallShowCount) {//添加了数据之后，刷新当前界面的数据，将数据缓存
                    int currentLastIndex = getCurrentLastIndex(size, index);
                    currentDatas = datas.subList(currentFirstIndex, currentLastIndex);
                } else {
                    currentDatas = datas;
                }

            }
        });

    }

    /**
     * Unlike the Context-only constructor, these set no handler, speech helper or mContext.
     */
    public CompositeScreenView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositeScreenView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 每一个排队表显示窗口
     *
     * @param queueText
     * @param queueModel
     */
    private void setTextView(LinearLayout queueText, QueueModel queueModel) {
        int repeatCount;
        if (queueModel != null) {
            String num = queueModel.getNumber();
            String w_id = queueModel.getWindow();
            String winname = queueModel.getWindowname();

            // Lines is read again from the configuration before each draw.
            Lines = CompositeQueueModel.getSynthesizeMode().getLines();
            // The row's text is put in place before any blink starts on it.
            setTextSpannable(queueText, num, w_id, winname, false);
            AlphaAnimation anima = null;
            if (queueModel.isShowAnima()) {
                // Example with blinkCount 3: a fresh call holds 3 and blinks with 3 repeats; a
                // redraw after one repeat reads 2 and passes 1.
                repeatCount = queueModel.getRepeatCount();
                if (repeatCount != blinkCount && repeatCount > 0) {//首先要判断次数不等于闪烁次数，而且次数要大于0才进行减法运算，否则这块代码程序就会出问题
                    repeatCount -= 1;
                }
                // With a count of 0, setItemAnimation returns null, draws the row itself and
                // restarts the page timer.
                anima = setItemAnimation(queueText, queueModel, repeatCount);
                if (anima != null) {
                    queueText.startAnimation(anima);
                }
            } else {
                setTextSpannable(queueText, num, w_id, winname, true);
            }
        } else {
            // A row with no call (past the end of the page, or a replaced entry) is emptied, so it
            // keeps no removed or earlier call.
            for (int i = 0; i < queueText.getChildCount(); i++) {
                ((TextView) queueText.getChildAt(i)).setText("");
            }
        }


    }

    /**
     * 播放语音信息
     *
     * @param num
     * @param w_id
     * @param winname
     */
    private void speakToString(String num, String w_id, String winname) {
        // Pending speech for the current run of lines; it is flushed at each line break, at a line
        // without sound and after the loop.
        StringBuilder result = new StringBuilder();
        String text, textRead;
        // Text still pending after the loop is spoken whether or not isSound holds. isSound starts
        // as the first line's flag, and after each line break it becomes the flag of the following
        // line.
        Boolean isSound = Lines.get(0).hasSound();
        // Example: lines A and B with sound and no break, C silent, D with sound: A and B are sent
        // together when C is reached, and D is sent after the loop.
        for (int i = 0; i < Lines.size(); i++) {
            // A line's voice text, if set, is spoken in place of its display text; either one has
            // its placeholders filled from this call.
            if (Lines.get(i).hasSound()) {
                text = Lines.get(i).getVoiceText();
                if (TextUtils.isEmpty(text)) {
                    textRead = Lines.get(i).getText();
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
                        // A line break ends a spoken phrase: the phrase is sent with a trailing
                        // newline and the buffer starts over.
                        if (Lines.get(i).isHasLineBreak()) {
                            if (i != Lines.size() - 1) {
                                isSound = Lines.get(i + 1).hasSound();
                            }
                            textRead = textRead + "\n";
                            result.append(textRead);
                            setSpeakText(result.toString());
                            result.delete(0, result.length());
                        } else {
                            result.append(textRead);
                        }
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
                    if (Lines.get(i).isHasLineBreak()) {
                        if (i != Lines.size() - 1) {
                            isSound = Lines.get(i + 1).hasSound();
                        }
                        text = text + "\n";
                        result.append(text);
                        setSpeakText(result.toString());
                        result.delete(0, result.length());
                    } else {
                        result.append(text);
                    }
                }
            } else {
                // A silent line splits the speech: text gathered from earlier lines is sent before
                // it.
                if (result.length() != 0) {
                    setSpeakText(result.toString());
                    result.delete(0, result.length());
                }
            }
        }
        if (isSound || result.length() != 0) {
            if (result.length() != 0) {
                setSpeakText(result.toString());
                result.delete(0, result.length());
            }
        }
    }

    /**
     * 进行语音播放
     *
     * @param text
     */
    private void setSpeakText(String text) {
        // Each part is passed to add with voiceNumberTime, then startSpeak is called; nothing is
        // spoken when the helper was never created.
        if (ttsUtil != null) {
            ttsUtil.add(text, voiceNumberTime);
            ttsUtil.startSpeak();
        }
    }

    /**
     * 销毁语音工具
     */
    private void shutdownTTS() {
        if (ttsUtil != null)
            ttsUtil.shutdown();
    }

    /**
     * 保存回调函数并加载排队表配置
     *
     * @param element
     */
    public void setElement(Element element) {
        // A null element or a configuration that fails to load leaves the view with no rows and no
        // list, so addData keeps ignoring calls.
        if (null != element) {
            this.element = element;
            String queueConfigStr2 = element.getElementData().get("propertyData");
            QueueConfigUtils queueConfigUtils = new QueueConfigUtils();
            CompositeQueueModel = queueConfigUtils.loadConfigStr2Json(queueConfigStr2);
            if (CompositeQueueModel != null) {
                insertStart = CompositeQueueModel.isInsertStart();
                Lines = CompositeQueueModel.getSynthesizeMode().getLines();
                initYTQueueWindow(mContext);
            }
        }
    }

    /**
     * Reads each display setting with a fallback, then builds the rows; this must happen before
     * any message is handled, since the handler reads datas and currentDatas.
     */
    private void initYTQueueWindow(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        datas = new ArrayList<QueueModel>();
        currentDatas = new ArrayList<QueueModel>();
        int max = CompositeQueueModel.getMaxCallShowCount();
        maxCallShowCount = max == 0 ? maxCallShowCount : max;
        int interval = CompositeQueueModel.getPageInterval();
        // An interval of 0 keeps the default page interval.
        pageInterval = interval == 0 ? pageInterval : interval;
        String blinkcolor = CompositeQueueModel.getBlinkColor();
        blinkColor = TextUtils.isEmpty(blinkcolor) ? defaultBlinkColor : blinkcolor;
        blinkInterval = CompositeQueueModel.getBlinkInterval();
        blinkInterval = blinkInterval == 0 ? 1000 : blinkInterval;
        blinkCount = CompositeQueueModel.getBlinkCount();
        // Any failure reading the placeholder lengths sets all three to 0, so no view gets a fixed
        // width.
        try {
            ticketPlaceholderLength = CompositeQueueModel.getTicketPlaceholderLength();
            windowPlaceholderLength = CompositeQueueModel.getWindowPlaceholderLength();
            winNamePlaceholderLength = CompositeQueueModel.getWinNamePlaceholderLength();
        } catch (Exception e) {
            ticketPlaceholderLength = 0;
            windowPlaceholderLength = 0;
            winNamePlaceholderLength = 0;
        }
        Lines = CompositeQueueModel.getSynthesizeMode().getLines();
        // Each line overwrites align and fontSize, so the last line's values apply to all rows; a
        // font size that fails to parse resets align to center and keeps the earlier fontSize.
        for (LinesModel l : Lines) {
            try {
                align = l.getAlign();
                fontSize = Integer.parseInt(l.getFontSize());
            } catch (Exception e) {
                align = "center";
            }
        }
        addItemView();
    }

    /**
     * 动态添加一条
     */
    private void addItemView() {
        // Each row is a horizontal layout of six TextViews added in the order tv, tv1, tv2, tv3,
        // tv4, tv5. setTextSpannable reaches them by child index 0 to 5 and casts each to
        // TextView, so this order and count must be kept.
        for (int i = 0; i < maxCallShowCount; i++) {
            LayoutParams param = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // An align value other than left, center or right keeps the layout's default gravity.
            if (align.equals("center")) {
                layout.setGravity(Gravity.CENTER);
            }
            if (align.equals("left")) {
                layout.setGravity(Gravity.LEFT);
            }
            if (align.equals("right")) {
                layout.setGravity(Gravity.RIGHT);
            }
            tv = new TextView(mContext);
            tv.setTextSize(fontSize);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv1 = new TextView(mContext);
            tv1.setTextSize(fontSize);
            tv1.setGravity(Gravity.CENTER_HORIZONTAL);

            tv2 = new TextView(mContext);
            tv2.setTextSize(fontSize);

            tv3 = new TextView(mContext);
            tv3.setTextSize(fontSize);
            tv4 = new TextView(mContext);
            tv4.setTextSize(fontSize);
            tv5 = new TextView(mContext);
            tv5.setTextSize(fontSize);

            layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(tv1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv1.setGravity(Gravity.CENTER_HORIZONTAL);
            try {
                if (ticketPlaceholderLength > 0) {
                    // setWidth takes pixels while setTextSize takes sp, so the width is the
                    // placeholder length times the font size number. Example: 4 characters at size
                    // 30 reserve 120 pixels.
                    tv1.setWidth(ticketPlaceholderLength * fontSize);
                }
            } catch (Exception e) {

            }
            layout.addView(tv2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tv3.setGravity(Gravity.CENTER_HORIZONTAL);
            try {
                if (windowPlaceholderLength > 0) {
                    tv3.setWidth(windowPlaceholderLength * fontSize);
                }
            } catch (Exception e) {

            }
            layout.addView(tv3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // tv5, child 5, gets the window-name width; tv4, added before it, keeps its natural
            // width.
            tv5.setGravity(Gravity.CENTER_HORIZONTAL);
            try {
                if (winNamePlaceholderLength > 0) {
                    tv5.setWidth(winNamePlaceholderLength * fontSize);
                }
            } catch (Exception e) {

            }
            layout.addView(tv4, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(tv5, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(layout, param);
        }
    }


    /**
     * 添加数据到队列中
     *
     * @param queuemodel
     */
    public synchronized void addData(QueueModel queuemodel) {
        // The business state decides the action: L removes the call, T or W adds it, and any other
        // state or a null call is dropped. The change itself runs later on the handler's thread.
        if (queuemodel != null) {
            boolean isState;
            String state = queuemodel.getBusiness();
            if (!"L".equalsIgnoreCase(state) && !"T".equalsIgnoreCase(state)
                    && !"W".equalsIgnoreCase(state)) {
                isState = false;
            } else {
                isState = true;
            }
            // Nothing happens before setElement has loaded a configuration or after release.
            if (isState && null != datas && null != CompositeQueueModel) {
                if ("L".equalsIgnoreCase(state)) {
                    if (null != handler) {
                        handler.obtainMessage(REMOVE, queuemodel)
                                .sendToTarget();
                    }
                } else {
                    if (null != handler) {
                        handler.obtainMessage(ADD, queuemodel)
                                .sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * 添加新的叫号数据，同一窗口的旧数据先从列表中移除（非第一页时置空）
     *
     * @param models
     * @param queuemodel
     */
    private synchronized void addQueueModel(List<QueueModel> models, QueueModel queuemodel) {
        List<QueueModel> removeModels = new ArrayList<QueueModel>();
        // Paging is held while the list changes. ADD schedules it again, and a blink holds it until
        // the blink animation ends.
        handler.removeMessages(PAGE);
        // Each earlier call at the same window is taken out, so a window shows only its newest
        // call.
        for (QueueModel model : models) {
            if (model != null && model.getWindow().equals(queuemodel.getWindow())) {
                removeModels.add(model);
            }
        }
        // A new call starts with the full blink count.
        queuemodel.setRepeatCount(blinkCount);
        for (QueueModel removemodel : removeModels) {
            // Off the first page the old entry is set to null instead of removed, so entries keep
            // their positions and the page boundaries do not move; PAGE later drops the nulls.
            if (currentFirstIndex != 0) {//不是第一页
                int indexOf = models.indexOf(removemodel);
                if (indexOf != -1 && indexOf < models.size()) {
                    models.set(indexOf, null);
                }
            } else {
                models.remove(removemodel);
            }
        }
        // Example: with max 10, first index 10 and a 15-entry list with no match, the call goes to
        // index 10 and the list grows to 16.
        models.add(currentFirstIndex, queuemodel);

    }

    /**
     * 控机取消，从当前的列表中删除
     *
     * @param models
     * @param queuemodel
     */
    private void removeQueueModel(List<QueueModel> models, QueueModel queuemodel) {
        if (null == queuemodel || null == models) {
            return;
        }
        // Matches are removed after the scan, since removing inside the for-each loop would throw
        // ConcurrentModificationException.
        List<QueueModel> removeModels = new ArrayList<QueueModel>();
        for (QueueModel model : models) {
            // addQueueModel leaves null placeholders off the first page until the next page turn.
            if (model == null) {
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

    /**
     * Stops speech and drops the list and the handler; afterwards addData does nothing, since
     * datas is null.
     */
    public void release() {
        shutdownTTS();
        if (datas != null) {
            datas.clear();
            datas = null;
        }
        if (handler != null) {
            // Cancels pending ADD, REMOVE, UPDATA and PAGE messages so no redraw runs after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 设置闪烁动画
     *
     * @param queueModel
     */
    private AlphaAnimation setItemAnimation(LinearLayout queueText, final QueueModel queueModel, int blinkCount) {
        // Returns null when blinkCount is 0; otherwise the caller starts the returned animation on
        // the row.
        AlphaAnimation anima = null;
        if (blinkCount == 0) {
            // With no blink the row is drawn in its final form at once, and the page timer
            // restarts here because no onAnimationEnd will run.
            setTextSpannable(queueText, queueModel.getNumber(), queueModel.getWindow(), queueModel.getWindowname(), true);
            queueModel.setShowAnima(false);
            handler.sendEmptyMessageDelayed(PAGE, pageInterval);
        } else {
            // Fades the row from full to 10% opacity over blinkInterval ms, then restarts; with
            // repeat count n it runs n + 1 times in all. Example: count 3 and 1000 ms give about 4
            // seconds of blinking.
            anima = new AlphaAnimation(1, 0.1f);
            anima.setDuration(blinkInterval);
            anima.setRepeatMode(Animation.RESTART);
            anima.setRepeatCount(blinkCount);
            anima.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    try {
                        for (int i = 0; i < queueText.getChildCount(); i++) {
                            TextView tv = (TextView) queueText.getChildAt(i);
                            // The blink color applies only while blinking; onAnimationEnd redraws
                            // with each line's own color.
                            tv.setTextColor(Color.parseColor(blinkColor));
                        }
                    } catch (Exception e) {
                        // A blink color that fails to parse falls back to defaultBlinkColor.
                        e.printStackTrace();
                        for (int i = 0; i < queueText.getChildCount(); i++) {
                            TextView tv = (TextView) queueText.getChildAt(i);
                            tv.setTextColor(Color.parseColor(defaultBlinkColor));
                        }
                    }
                    // Paging is held from the blink's start until onAnimationEnd schedules it
                    // again.
                    handler.removeMessages(PAGE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // The model keeps the repeats left, so a redraw during the blink resumes in
                    // setTextView with fewer.
                    int repeatCount = queueModel.getRepeatCount();
                    repeatCount -= 1;
                    queueModel.setRepeatCount(repeatCount);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the flag makes later redraws of this row skip the blink.
                    queueModel.setShowAnima(false);
                    setTextSpannable(queueText, queueModel.getNumber(), queueModel.getWindow(), queueModel.getWindowname(), true);
                    // The page cycle starts again after a blink ends, or at once when rows do not
                    // blink. After release handler is null and nothing is scheduled.
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(PAGE, pageInterval);
                    }
                }


            });
        }
        return anima;
    }

    /**
     * Splits a line template at its placeholders into parts, and each part goes to the child of
     * the same index. Children 1, 3 and 4 replace a part named ticket, window or winName with the
     * call's value, child 5 replaces only winName, and children 0 and 2 show their part as
     * written. A missing part hides its view. Each line writes the same six children, so the row
     * ends up showing the last line in Lines.
     */
    private void setTextSpannable(LinearLayout queueText, String num, String w_id, String winname, boolean isColor) {
        if (Lines != null) {
            for (LinesModel l : Lines) {
                String text = l.getText();
                String text1 = "";
                String color = l.getFontColor();
                String size = l.getFontSize();
                // Example: "Please {ticket} to {window}" becomes "Please ,ticket, to ,window," and
                // splits into four parts, as split drops the trailing empty one: child 0 shows
                // "Please ", child 1 the number, child 2 " to ", child 3 the window, and children
                // 4 and 5 are hidden.
                if (text.contains(TICKET)) {
                    text1 = text.replace("{", ",");
                    text1 = text1.replace("}", ",");
                }
                if (text.contains(WINDOW)) {
                    text1 = text.replace("{", ",");
                    text1 = text1.replace("}", ",");
                }
                if (text.contains(WINNAME)) {
                    text1 = text.replace("{", ",");
                    text1 = text1.replace("}", ",");
                }
                String[] arr;
                if (text1.contains(",")) {
                    arr = text1.split(",");
                } else if (text1.equals(TICKET)) {
                    arr = new String[]{num};
                } else if (text1.equals(WINDOW)) {
                    arr = new String[]{w_id};
                } else if (text1.equals(WINNAME)) {
                    arr = new String[]{winname};
                } else {
                    // A line with no placeholder leaves text1 empty and lands here: its whole text
                    // goes to child 0 and the other children are hidden.
                    arr = new String[]{text};
                }
                TextView v = (TextView) queueText.getChildAt(0);
                // A color or size that fails to parse hides child 0 instead of stopping the draw.
                try {
                    v.setTextColor(Color.parseColor(color));
                    v.setTextSize(Integer.parseInt(size));
                    v.setText(arr[0]);
                    v.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    v.setText("");
                    v.setVisibility(View.GONE);
                }
                TextView v1 = (TextView) queueText.getChildAt(1);
                v1.setTextColor(Color.parseColor(color));
                v1.setTextSize(Integer.parseInt(size));
                if (text.contains(TICKET) || text.contains(WINDOW) || text.contains(WINNAME)) {
                    try {
                        // Leading text puts the first placeholder at index 1, and a leading
                        // placeholder leaves part 0 empty with the same result. A comma in the
                        // template's own text also splits it and shifts the parts.
                        if (arr[1].equals("ticket")) {
                            v1.setText(num);
                            v1.setVisibility(View.VISIBLE);
                        } else if (arr[1].equals("window")) {
                            v1.setText(w_id);
                            v1.setVisibility(View.VISIBLE);
                        } else if (arr[1].equals("winName")) {
                            v1.setText(winname);
                            v1.setVisibility(View.VISIBLE);
                        } else {
                            v1.setText(arr[1]);
                            v1.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        v1.setVisibility(View.GONE);
                    }
                } else {
                    v1.setVisibility(View.GONE);
                }
                v1.setSingleLine(true);
                TextView v2 = (TextView) queueText.getChildAt(2);
                try {
                    v2.setTextColor(Color.parseColor(color));
                    v2.setTextSize(Integer.parseInt(size));
                    v2.setText(arr[2]);
                    v2.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    v2.setText("");
                    v2.setVisibility(View.GONE);
                }
                TextView v3 = (TextView) queueText.getChildAt(3);
                v3.setTextColor(Color.parseColor(color));
                v3.setTextSize(Integer.parseInt(size));
                if (text.contains(WINDOW) || text.contains(WINNAME) || text.contains(TICKET)) {
                    try {
                        if (arr[3].equals("window")) {
                            v3.setText(w_id);
                            v3.setVisibility(View.VISIBLE);
                        } else if (arr[3].equals("winName")) {
                            v3.setText(winname);
                            v3.setVisibility(View.VISIBLE);
                        } else if (arr[3].equals("ticket")) {
                            v3.setText(num);
                            v3.setVisibility(View.VISIBLE);
                        } else {
                            v3.setText(arr[3]);
                            v3.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        v3.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        v3.setText(arr[3]);
                        v3.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        v3.setVisibility(View.GONE);
                    }
                }
                v3.setSingleLine(true);
                TextView v4 = (TextView) queueText.getChildAt(4);
                try {
                    // An empty part hides child 4. Example: "a{ticket}b{window}{winName}" gives
                    // parts a, ticket, b, window, an empty part and winName, so child 4 is hidden
                    // and child 5 shows the window name.
                    if (arr[4] == null || arr[4].equals("")) {
                        v4.setVisibility(View.GONE);
                    } else {
                        if (arr[4].equals("ticket")) {
                            v4.setTextColor(Color.parseColor(color));
                            v4.setTextSize(Integer.parseInt(size));
                            v4.setText(num);
                            v4.setVisibility(View.VISIBLE);
                        } else if (arr[4].equals("window")) {
                            v4.setTextColor(Color.parseColor(color));
                            v4.setTextSize(Integer.parseInt(size));
                            v4.setText(w_id);
                            v4.setVisibility(View.VISIBLE);
                        } else if (arr[4].equals("winName")) {
                            v4.setTextColor(Color.parseColor(color));
                            v4.setTextSize(Integer.parseInt(size));
                            v4.setText(winname);
                            v4.setVisibility(View.VISIBLE);
                        } else {
                            v4.setTextColor(Color.parseColor(color));
                            v4.setTextSize(Integer.parseInt(size));
                            v4.setText(arr[4]);
                            v4.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    v4.setVisibility(View.GONE);
                }
                TextView v5 = (TextView) queueText.getChildAt(5);
                v5.setTextColor(Color.parseColor(color));
                v5.setTextSize(Integer.parseInt(size));
                if (text.contains(WINNAME)) {
                    try {
                        if (arr[5].equals("winName")) {
                            v5.setText(winname);
                            v5.setVisibility(View.VISIBLE);
                        } else {
                            v5.setText(arr[5]);
                            v5.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        v5.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        v5.setText(arr[5]);
                        v5.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        v5.setVisibility(View.GONE);
                    }
                }
                v5.setSingleLine(true);
            }
        }
    }
}
