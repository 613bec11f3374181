/*
 * Shows a vertical list of called queue tickets, built from configured line templates, and
 * announces each new call through text-to-speech. setElement parses the element's "propertyData"
 * configuration and then builds either maxCallShowCount fixed TextView rows (page mode) or one
 * ListView backed by ScrollAdapter (scroll mode, chosen by the config's roll flag). addData turns
 * each incoming QueueModel into a message for the handler, so the shared datas list is changed and
 * redrawn only in handleMessage on the handler's thread. In page mode, timed PAGE messages move a
 * window of maxCallShowCount entries through datas; in scroll mode, play() starts the runnable r,
 * which steps the list selection every two seconds. Only the one-argument constructor creates the
 * handler and ttsUtil, and setElement must run before addData or play has any effect; release
 * stops speech and drops all pending work.
 */
package cn.renleno.www.playercomponents.components.util;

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
import cn.renleno.www.models.queuedata.YXQueueModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.EvaluateTTSUtil;
import cn.renleno.www.playercomponents.util.QueueConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class CompositeScreenView3 extends LinearLayout {
    /**
     * Message codes for the handler: UPDATA, REMOVE, ADD and PAGE serve page mode, and
     * SCROLL_REMOVE, FRESHEN and SCROLL_ADD serve scroll mode.
     */
    private static final int UPDATA = 1;
    private static final int REMOVE = 2;
    private static final int ADD = 3;
    private static final int PAGE = 4;
    private static final int SCROLL_REMOVE = 5;
    private static final int FRESHEN = 6;
    private static final int SCROLL_ADD = 7;
    private EvaluateTTSUtil ttsUtil;
    private Context mContext;
    private Element element;
    /**
     * Every tracked entry, newest first; stays null until setElement loads a config, and addData
     * ignores input while it is null.
     */
    private List<QueueModel> datas = null;
    /**
     * Parsed configuration; addData also ignores input while this is null.
     */
    private YXQueueModel CompositeQueueModel = null;
    /**
     * Line templates of the display and the speech; placeholders in their text are replaced per
     * entry, and an empty list turns speech off in ADD and SCROLL_ADD.
     */
    List<LinesModel> lines = new ArrayList<LinesModel>();
    private boolean insertStart = false;
    private boolean isFlipOver = true;
    /**
     * Rows per page in page mode and visible rows in scroll mode; the config replaces it unless it
     * gives 0.
     */
    private int maxCallShowCount = 10;
    /**
     * Milliseconds between page flips.
     */
    private int pageInterval = 5000;
    private String blinkColor = null;
    private String defaultBlinkColor = "#000000";
    /**
     * Blink duration in milliseconds for each pass of the alpha animation; a configured 0 becomes
     * 1000.
     */
    private int blinkInterval = 0;
    /**
     * Extra repeats of the blink animation for a new entry; 0 means the entry is drawn at once
     * with no blink.
     */
    private int blinkCount = 0;
    private Handler handler;
    /**
     * Index in datas of the first entry on the page now shown; PAGE moves it forward by
     * maxCallShowCount.
     */
    private int currentFirstIndex = 0;
    /**
     * The entries on the current page: a subList view of datas when it holds more than
     * maxCallShowCount entries, otherwise datas itself.
     */
    private List<QueueModel> currentDatas = null;
    /**
     * Cache of 2000 full-width space characters, filled on the first getEms call and shared by
     * every instance.
     */
    private static String spaceStr = "";
    /**
     * Placeholder tokens as they appear in template text; the underscore forms match the markers
     * that setTextSpannable puts in before padding a value.
     */
    private final String WINDOW = "{window}";
    private final String TICKET = "{ticket}";
    private final String WINNAME = "{winName}";
    private final String NAME = "{name}";
    final String TICKET_2 = "_ticket_";
    final String WINDOW_2 = "_window_";
    private final String WINNAME_2 = "_winName_";
    private final String NAME_2 = "_name_";
    /**
     * Passed to the EvaluateTTSUtil constructor.
     */
    private int voiceNumberTimeSpan = 1000;
    /**
     * Passed with each utterance to ttsUtil.add; read from the first line's voiceTimes.
     */
    private int voiceNumberTime = 1;
    private float voiceSpeed = 1.0f;
    /**
     * Slot widths of the four placeholders in units of the line's font size; 0 turns off padding
     * in completionEm.
     */
    private int ticketLength = 8;
    private int windowLength = 8;
    private int winNameLength = 8;
    private int nameLength = 8;
    private String align = "center";
    /**
     * When set, a new call replaces every existing entry with the same window; flip-over mode and
     * scroll mode both force it on.
     */
    private boolean isCoverTheWindow = false;
    private boolean isScroll = false;
    private boolean isFirst = false;
    ListView listView;
    ScrollAdapter adapter;
    /**
     * Scroll-mode stepping task created by play(); SCROLL_ADD and addData cancel and repost it.
     */
    private Runnable r;
    /**
     * Set by SCROLL_ADD so that the next binding of list position 0 plays the blink once and then
     * clears it.
     */
    private boolean isTag = false;
    private boolean isClean = false;

    public CompositeScreenView3(Context context) {
        super(context);
        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
        ttsUtil = new EvaluateTTSUtil(context, voiceNumberTimeSpan, true);
        // The handler takes the looper of the thread that builds the view, so the list changes
        // made in handleMessage all run on that one thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case UPDATA:
                        // Once all entries are gone, reports completion to the element with its
                        // "id" value.
                        if (datas != null && datas.isEmpty()) {
                            if (element != null) {
                                element.onComplete(
                                        element.getElementData().get("id"), true);
                            }
                        }
                        // Redraws only when the page fits the rows; rows past the end of the page
                        // are cleared so that entries from a longer page do not linger.
                        if (currentDatas.size() <= getChildCount()) {
                            for (int i = 0; i < getChildCount(); i++) {
                                TextView textView = (TextView) getChildAt(i);
                                if (i >= currentDatas.size()) {
                                    setTextView(textView, null);
                                } else {
                                    QueueModel queueModel = currentDatas.get(i);
                                    setTextView(textView, queueModel);
                                }
                            }

                        }

                        break;
                    case REMOVE:
                        // Removes every entry whose number and window both match, cancels the
                        // pending flip, rebuilds the page window and redraws, then starts a fresh
                        // page interval.
                        QueueModel data = (QueueModel) msg.obj;
                        if (data != null) {
                            removeQueueModel(datas, data);
                            handler.removeMessages(PAGE);
                            getCurrentDatas();
                            handler.sendEmptyMessage(UPDATA);
                            handler.sendEmptyMessageDelayed(PAGE, pageInterval);
                        }
                        break;

                    case ADD:
                        // addQueueModel has already cancelled any pending flip, so one PAGE
                        // message is armed after the redraw.
                        QueueModel data1 = (QueueModel) msg.obj;
                        if (data1 != null) {
                            addQueueModel(datas, data1);
                            getCurrentDatas();
                            handler.sendEmptyMessage(UPDATA);
                            handler.sendEmptyMessageDelayed(PAGE, pageInterval);
                            // Speech errors are swallowed so that a failed announcement still
                            // leaves the new entry on screen.
                            if (lines.size() != 0) {
                                try {
                                    speakToString(data1.getNumber(),
                                            data1.getWindow(), data1.getWindowname(), data1.getName());
                                } catch (Exception e) {
                                }
                            }
                        }
                        break;
                    case PAGE:
                        // Removes duplicate PAGE messages so only one flip chain runs, since ADD,
                        // REMOVE and the blink end each schedule their own.
                        handler.removeMessages(PAGE);
                        // Compacts out the null slots that addQueueModel leaves when it replaces a
                        // window while a page other than the first is shown.
                        List<QueueModel> newDatas = new ArrayList<QueueModel>();
                        for (QueueModel queueModel : datas) {
                            if (queueModel != null) {
                                newDatas.add(queueModel);
                            }
                        }
                        datas.clear();
                        datas.addAll(newDatas);
                        int size = datas.size();
                        // Number of entries on a last, partial page: with 23 entries and 10 rows,
                        // pages cover 0-10, 10-20 and 20-23, and the next flip wraps back to 0.
                        int unUseIndex = size % maxCallShowCount;
                        if (size > maxCallShowCount) {
                            currentFirstIndex = (currentFirstIndex + maxCallShowCount);
                            if (currentFirstIndex >= size) {
                                currentFirstIndex = 0;
                            }
                            int currentLastIndex = getCurrentLastIndex(size,
                                    unUseIndex);
                            currentDatas = datas.subList(currentFirstIndex,
                                    currentLastIndex);
                            // Entries that come into view by paging are marked as already shown,
                            // so they draw in line colours and do not blink again.
                            for (QueueModel queueModel : currentDatas) {
                                if (queueModel != null) {
                                    queueModel.setShowAnima(false);
                                    queueModel.setRepeatCount(0);
                                }
                            }
                            handler.sendEmptyMessage(UPDATA);
                        }
                        // Re-armed on every flip, even when all entries fit one page, so the cycle
                        // keeps running.
                        handler.sendEmptyMessageDelayed(PAGE, pageInterval);
                        break;

                    case SCROLL_REMOVE:
                        // Scroll mode only removes the match and refreshes the adapter; the scroll
                        // position is left to the runnable.
                        QueueModel d = (QueueModel) msg.obj;
                        if (d != null) {
                            removeQueueModel(datas, d);
                            handler.sendEmptyMessage(FRESHEN);
                        }
                        break;

                    case FRESHEN:
                        // The adapter holds datas itself, so this makes the list read the changed
                        // contents again.
                        adapter.notifyDataSetChanged();
                        break;

                    case SCROLL_ADD:
                        // 添加数据
                        QueueModel models = (QueueModel) msg.obj;
                        if (models != null) {
                            addQueueModel(datas, models);
                            // When the list first grows past the visible row count, one blank
                            // QueueModel is appended; getView shows it as an empty row when its
                            // window, name and number are null.
                            if (datas.size() == maxCallShowCount + 1) {
                                QueueModel queueModels = new QueueModel();
                                datas.add(queueModels);
                            }
                            handler.sendEmptyMessage(FRESHEN);
                            // Restarts scrolling from the top 1500 ms after the add, and isTag
                            // makes position 0 blink on its next bind.
                            positions = 0;
                            isTag = true;
                            handler.removeCallbacks(r);
                            handler.postDelayed(r, 1500);
                            if (lines.size() != 0) {
                                try {
                                    speakToString(models.getNumber(),
                                            models.getWindow(), models.getWindowname(), models.getName());
                                } catch (Exception e) {
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after the callback as
                // well.
                return false;
            }

            // Exclusive end of the page window: a full page unless that passes size, then only the
            // entries left over. Example: size 23, max 10, first 20 gives 20 + 3 = 23.
            private int getCurrentLastIndex(int size, int unUseIndex) {
                int currentLastIndex = currentFirstIndex + maxCallShowCount;
                if (currentLastIndex > size) {
                    currentLastIndex = currentFirstIndex + unUseIndex;
                }
                return currentLastIndex;
            }

            // Resets the page to the start when the first index is past the end, as after removals
            // shrink the list.
            private void getCurrentDatas() {
                int size = datas.size();
                int unUseIndex = size % maxCallShowCount;
                if (size > maxCallShowCount) {
                    if (currentFirstIndex >= size) {
                        currentFirstIndex = 0;
                    }
                    int currentLastIndex = getCurrentLastIndex(size, unUseIndex);
                    currentDatas = datas.subList(currentFirstIndex,
                            currentLastIndex);
                } else {
                    currentDatas = datas;
                }
            }
        });
    }

    public CompositeScreenView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositeScreenView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clears the row for a null entry. Otherwise it draws the text without line colours first, so
     * that the TextView's own colour (set to blinkColor when the blink starts) shows during the
     * blink.
     */
    private void setTextView(TextView queueText, QueueModel queueModel) {
        if (queueModel == null) {
            queueText.setText("");
        } else {
            String num = queueModel.getNumber();
            String w_id = queueModel.getWindow();
            String winname = queueModel.getWindowname();
            String name = queueModel.getName();
            try {
                // Reloads the templates from the config on each draw; a missing synthesize mode
                // keeps the previous lines.
                lines = CompositeQueueModel.getSynthesizeMode().getLines();
            } catch (NullPointerException e) {
            }
            setTextSpannable(queueText, num, w_id, winname, name, false);
            // A blink cut off by a redraw resumes with one repeat less than is stored. Example:
            // blinkCount 3 with 2 stored gives 1, while a stored 3 (a new entry) plays all three.
            if (queueModel.isShowAnima()) {
                int repeatCount = queueModel.getRepeatCount();
                if (repeatCount != blinkCount && repeatCount > 0) {
                    repeatCount--;
                }
                AlphaAnimation anima = setItemAnimation(queueText, queueModel,
                        repeatCount);
                if (anima != null) {
                    queueText.startAnimation(anima);
                }

            } else {
                // Entries that are not blinking draw at once in each line's configured colour.
                setTextSpannable(queueText, num, w_id, winname, name, true);
            }
        }
    }

    /**
     * Groups consecutive sounding lines into one utterance. voiceText is preferred over the
     * display text. A line with a line break closes the utterance. A non-sounding line flushes
     * whatever has accumulated. Example: A (sound, break), B (sound), C (no sound) speaks "A\n"
     * and then "B". Text left over at the end is always spoken; isSound starts as
     * the first line's flag and changes to the next line's flag after each line break. lines must
     * not be empty. A placeholder whose value is null makes String.replace throw, and the caller's
     * catch then drops the whole announcement.
     */
    private void speakToString(String num, String w_id, String winname, String name) {
        StringBuilder result = new StringBuilder();
        // isSound ends up decides nothing that result.length() does not already decide in the
        // final check.
        Boolean isSound = lines.get(0).hasSound();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).hasSound()) {
                String text = lines.get(i).getVoiceText();

                // With no voice text, the display text is read instead; a line whose texts are
                // both empty adds nothing, not even its line break.
                if (TextUtils.isEmpty(text)) {
                    String textRead = lines.get(i).getText();
                    if (!TextUtils.isEmpty(textRead)) {
                        if (textRead.contains("{ticket}")) {
                            textRead = textRead.replace("{ticket}", num);
                        }
                        if (textRead.contains("{window}")) {
                            textRead = textRead.replace("{window}", w_id);
                        }
                        if (textRead.contains("{winName}")) {
                            textRead = textRead.replace("{winName}", winname);
                        }

                        if (textRead.contains("{name}")) {
                            textRead = textRead.replace("{name}", name);
                        }
                        if (lines.get(i).isHasLineBreak()) {
                            // The last line has no following line whose sound flag could be read.
                            if (i != lines.size() - 1) {
                                isSound = lines.get(i + 1).hasSound();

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
                    if (text.contains("{ticket}")) {
                        text = text.replace("{ticket}", num);
                    }
                    if (text.contains("{window}")) {
                        text = text.replace("{window}", w_id);
                    }
                    if (text.contains("{winName}")) {
                        text = text.replace("{winName}", winname);
                    }

                    if (text.contains("{name}")) {
                        text = text.replace("{name}", name);
                    }
                    if (lines.get(i).isHasLineBreak()) {
                        if (i != lines.size() - 1) {
                            isSound = lines.get(i + 1).hasSound();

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
                // A silent line between sounding ones splits the announcement into separate
                // utterances.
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
     * Queues the text with the repeat count voiceNumberTime and starts playback; does nothing when
     * ttsUtil is null.
     */
    private void setSpeakText(String text) {
        if (null != ttsUtil) {
            ttsUtil.add(text, voiceNumberTime);
            ttsUtil.startSpeak();
        }
    }

    private void shutdownTTS() {
        if (null != ttsUtil) {
            ttsUtil.shutdown();
        }
    }

    /**
     * Parses the element's "propertyData" string into the config; a null element or a config that
     * fails to parse leaves the view empty and datas null.
     */
    public void setElement(Element element) {
        if (element != null) {
            String queueConfigStr = element.getElementData().get("propertyData");
            QueueConfigUtils queueUtils = new QueueConfigUtils();
            CompositeQueueModel = queueUtils.loadConfigStr2Json(queueConfigStr);
            if (CompositeQueueModel != null) {
                insertStart = CompositeQueueModel.isInsertStart();
                initYTQueueWindow(mContext);
            }
        }
    }

    /**
     * Must run after the config is parsed, and it builds the rows last, since addItemView needs
     * maxCallShowCount, align and isScroll already set.
     */
    private void initYTQueueWindow(Context context) {

        setBackgroundColor(Color.TRANSPARENT);
        datas = new ArrayList<QueueModel>();
        currentDatas = new ArrayList<QueueModel>();
        // A configured 0 keeps the default of 10 rows.
        int max = CompositeQueueModel.getMaxCallShowCount();
        if (max == 0) {
            max = maxCallShowCount;
        }
        maxCallShowCount = max;
        int interval = CompositeQueueModel.getPageInterval();
        // An interval of 0 keeps the default page interval.
        pageInterval = interval == 0 ? pageInterval : interval;
        blinkColor = CompositeQueueModel.getBlinkColor();
        if (TextUtils.isEmpty(blinkColor)) {
            blinkColor = defaultBlinkColor;
        }
        blinkInterval = CompositeQueueModel.getBlinkInterval();
        if (blinkInterval == 0) {
            blinkInterval = 1000;
        }

        blinkCount = CompositeQueueModel.getBlinkCount();
        // Negative placeholder widths are clamped to 0, which turns off padding for that
        // placeholder.
        ticketLength = CompositeQueueModel.getTicketPlaceholderLength() < 0 ? 0
                : CompositeQueueModel.getTicketPlaceholderLength();
        windowLength = CompositeQueueModel.getWindowPlaceholderLength() < 0 ? 0
                : CompositeQueueModel.getWindowPlaceholderLength();
        winNameLength = CompositeQueueModel.getWinNamePlaceholderLength() < 0 ? 0
                : CompositeQueueModel.getWinNamePlaceholderLength();
        nameLength = CompositeQueueModel.getNamePlaceholderLength() < 0 ? 0
                : CompositeQueueModel.getNamePlaceholderLength();
        // The first line's align sets the alignment of every row; a missing line keeps "center".
        try {
            lines = CompositeQueueModel.getSynthesizeMode().getLines();
            align = lines.get(0).getAlign();
        } catch (Exception e) {
        }

        isFlipOver = CompositeQueueModel.isFlipOver();
        isScroll = CompositeQueueModel.isRoll();

        isCoverTheWindow = CompositeQueueModel.isCoverWinNumber();

        try {
            // A non-numeric value keeps the earlier count, and a negative one becomes 1.
            voiceNumberTime = Integer.parseInt(lines.get(0).getVoiceTimes());
            if (voiceNumberTime < 0) {
                voiceNumberTime = 1;
            }
        } catch (Exception e) {
        }

        try {
            // Maps the first line's voice interval code to a speech rate; for example "300" gives
            // 0.75 and "0" gives 1.5. Other numbers give 1.0, and a non-numeric value keeps the
            // earlier rate.
            int voiceSpeedCode = Integer.parseInt((lines.get(0)
                    .getVoiceInterval()));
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
        ttsUtil.setSpeechRate(voiceSpeed);
        addItemView();


    }


    private void addItemView() {
        // Page mode: one TextView per row, each taking the full width and its own text height; an
        // align value other than the three named ones leaves the default gravity.
        if (!isScroll) {
            for (int i = 0; i < maxCallShowCount; i++) {
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                final TextView textView = new TextView(mContext);
                // 对齐方式
                if (align.equals("center"))
                    textView.setGravity(Gravity.CENTER);
                if (align.equals("left"))
                    textView.setGravity(Gravity.LEFT);
                if (align.equals("right"))
                    textView.setGravity(Gravity.RIGHT);
                addView(textView, lparams);
            }
        } else {
            // Scroll mode always replaces same-window entries, as flip-over mode does.
            isCoverTheWindow = true;
            listView = new ListView(mContext);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(listView, lparams);
            isFirst = true;
            listView.setDividerHeight(0);
            listView.setVerticalScrollBarEnabled(false);
            // Consumes every touch event, so the list cannot be scrolled or tapped by hand; only
            // setSelection from the runnable moves it.
            listView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            return true;
                        case MotionEvent.ACTION_UP:
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            // The adapter shares datas itself, so handler changes appear once FRESHEN calls
            // notifyDataSetChanged.
            adapter = new ScrollAdapter(datas);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Business states L and W (any case) are added and T and E are removed; every other state, and
     * any call before setElement or after release, is ignored.
     */
    public synchronized void addData(QueueModel queuemodel) {
        boolean isState = false;
        // Page mode posts ADD or REMOVE, while scroll mode below posts SCROLL_ADD or
        // SCROLL_REMOVE.
        if (!isScroll) {
            if (queuemodel != null) {
                String state = queuemodel.getBusiness();
                if ("L".equalsIgnoreCase(state) || "T".equalsIgnoreCase(state)
                        || "W".equalsIgnoreCase(state)
                        || "E".equalsIgnoreCase(state)) {
                    isState = true;
                }
                if (isState && datas != null && CompositeQueueModel != null) {
                    if (("T".equalsIgnoreCase(state) || "E".equalsIgnoreCase(state)) && handler != null) {
                        handler.obtainMessage(REMOVE, queuemodel).sendToTarget();
                    } else {
                        if (handler != null) {
                            handler.obtainMessage(ADD, queuemodel).sendToTarget();
                        }
                    }
                }
            }
        } else {
            if (queuemodel != null) {
                String state = queuemodel.getBusiness();
                if ("L".equalsIgnoreCase(state) || "T".equalsIgnoreCase(state)
                        || "W".equalsIgnoreCase(state)
                        || "E".equalsIgnoreCase(state)) {
                    isState = true;
                }
                if (isState && datas != null && CompositeQueueModel != null) {
                    if (("T".equalsIgnoreCase(state) || "E".equalsIgnoreCase(state)) && handler != null) {
                        handler.obtainMessage(SCROLL_REMOVE, queuemodel).sendToTarget();
                    } else {
                        if (handler != null) {
                            handler.removeCallbacks(r);
                            // Clears pending FRESHEN messages and the scroll runnable before a
                            // scroll add; queued SCROLL_ADD and SCROLL_REMOVE messages are kept.
                            // SCROLL_ADD reposts r afterwards.
                            handler.removeMessages(FRESHEN);
                            handler.obtainMessage(SCROLL_ADD, queuemodel).sendToTarget();
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts a new call at the top of the current page in page mode or at the head in scroll mode,
     * first dropping same-window entries when covering is on.
     */
    private synchronized void addQueueModel(List<QueueModel> models,
                                            QueueModel queuemodel) {
        List<QueueModel> removeModels = new ArrayList<QueueModel>();
        // Any pending page flip is cancelled. ADD and REMOVE re-arm the timer themselves, and the
        // blink animation re-arms it on its end outside scroll mode or when isFlipOver is set.
        handler.removeMessages(PAGE);
        // A first index past the end, left by removals, would make the insert below throw, so it
        // is reset to 0.
        if (currentFirstIndex > models.size()) {
            currentFirstIndex = 0;
        }
        if (isFlipOver) {
            isCoverTheWindow = true;
        }
        if (isCoverTheWindow) {
            for (QueueModel model : models) {
                if (model != null && model.getWindow() != null) {
                    if (model.getWindow().equals(queuemodel.getWindow())) {
                        removeModels.add(model);
                    }
                }

            }
            // Every new entry starts with the full blink count, which setTextView and getView pass
            // to setItemAnimation.
            queuemodel.setRepeatCount(blinkCount);
            for (QueueModel removemodel : removeModels) {
                // Away from the first page, replaced entries become null in place so the current
                // page's indices do not shift; PAGE compacts the nulls later. On the first page
                // they are removed. Example: [A(w1), B(w2), C(w1)] plus D(w1) on the first page
                // gives [D, B].
                if (currentFirstIndex != 0) {
                    int indexOf = models.indexOf(removemodel);
                    if (indexOf != -1 && indexOf < models.size()) {
                        models.set(indexOf, null);
                    }
                } else {
                    models.remove(removemodel);
                }
            }
            if (!isScroll) {
                models.add(currentFirstIndex, queuemodel);
            } else {
                models.add(0, queuemodel);
            }
        } else {
            queuemodel.setRepeatCount(blinkCount);
            if (!isScroll) {
                models.add(currentFirstIndex, queuemodel);
            } else {
                models.add(0, queuemodel);
            }
        }
    }

    /**
     * Removes every entry with the same non-null number and the same non-null window; null slots
     * are skipped, and a list with no match is left unchanged.
     */
    private void removeQueueModel(List<QueueModel> models,
                                  QueueModel queuemodel) {
        if (queuemodel != null && models != null) {
            List<QueueModel> removeModels = new ArrayList<QueueModel>();
            for (QueueModel model : models) {
                // entries may be null placeholders or empty padding items
                if (model == null) {
                    continue;
                }
                String num = model.getNumber();
                String w = model.getWindow();
                if (num != null && num.equals(queuemodel.getNumber())) {
                    if (w != null && w.equals(queuemodel.getWindow())) {
                        removeModels.add(model);
                    }
                }
            }
            for (QueueModel removemodel : removeModels) {
                models.remove(removemodel);
            }
        }
    }

    /**
     * Only scroll mode has anything to start. Each tick selects positions, or goes back to 0 once
     * the last row is in view, then adds one.
     */
    public void play() {
        if (datas != null) {
            if (isScroll) {
                r = new Runnable() {

                    @Override
                    public void run() {
                        // While no more entries exist than visible rows, the task does not repost
                        // itself; scrolling stays stopped until SCROLL_ADD posts it again.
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
                                    positions++;
                                } catch (Exception e) {
                                }
                                // Steps one row every 2000 ms.
                                handler.postDelayed(this, 2000);
                            }
                        }
                    }

                };
                handler.postDelayed(r, 0);
            }
        }
    }

    public void stop() {
    }

    public void pause() {
    }

    /**
     * After this call, datas and handler are null, so addData ignores input and onAnimationEnd
     * schedules no flip.
     */
    public void release() {
        shutdownTTS();
        if (datas != null) {
            datas.clear();
            datas = null;
        }
        if (handler != null) {
            handler.removeCallbacks(r);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * The blinkCount parameter hides the field. With 0, the entry is drawn in line colours, marked
     * as shown, and null is returned. Otherwise the alpha goes from 1 to 0.1 over blinkInterval ms
     * and repeats blinkCount times after the first pass; with 3 repeats and 1000 ms that is about
     * four seconds.
     */
    private AlphaAnimation setItemAnimation(final TextView queueText,
                                            final QueueModel queueModel, int blinkCount) {
        AlphaAnimation anima = null;
        if (blinkCount == 0) {
            setTextSpannable(queueText, queueModel.getNumber(),
                    queueModel.getWindow(), queueModel.getWindowname(), queueModel.getName(), true);
            queueModel.setShowAnima(false);
        } else {
            anima = new AlphaAnimation(1, 0.1f);
            anima.setDuration(blinkInterval);
            anima.setRepeatMode(Animation.RESTART);
            anima.setRepeatCount(blinkCount);
            anima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // An unparsable blinkColor falls back to the default colour.
                    try {
                        queueText.setTextColor(Color.parseColor(blinkColor));
                    } catch (Exception e) {
                        e.printStackTrace();
                        queueText.setTextColor(Color
                                .parseColor(defaultBlinkColor));
                    }
                    // Holds back the page flip while a blink is playing.
                    handler.removeMessages(PAGE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Counts down the stored repeats, so that a redraw during the blink resumes
                    // with only the repeats still left.
                    int repeatCount = queueModel.getRepeatCount();
                    queueModel.setRepeatCount(--repeatCount);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    queueModel.setShowAnima(false);
                    setTextSpannable(queueText, queueModel.getNumber(),
                            queueModel.getWindow(), queueModel.getWindowname(), queueModel.getName(), true);

                    // The page timer is re-armed outside scroll mode, and in flip-over mode.
                    if (handler != null && (isFlipOver || !isScroll)) {
                        handler.sendEmptyMessageDelayed(PAGE, pageInterval);
                    }
                }
            });
        }
        return anima;
    }

    /**
     * Builds per-line spans as setTextSpannable does, but puts values in raw, with no {name} and
     * no padding or space scaling.
     */
    private void setTextSpannable2(TextView queueText, String num, String w_id, String winname, boolean isColor) {
        queueText.setText("");
        if (lines != null) {
            for (LinesModel l : lines) {
                String text = l.getText();
                CharSequence sp;
                if (text.contains("{ticket}")) {
                    text = text.replace("{ticket}", num);
                }
                if (text.contains("{window}")) {
                    text = text.replace("{window}", w_id);
                }
                if (text.contains("{winName}")) {
                    text = text.replace("{winName}", winname);
                }
                if (l.isHasLineBreak()) {
                    text = text + "\n";
                }
                sp = new SpannableString(text);
                if (isColor) {
                    ((SpannableString) sp).setSpan(new ForegroundColorSpan(
                                    Color.parseColor(l.getFontColor())), 0, text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((SpannableString) sp).setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                queueText.append(sp);
            }
        }
    }

    /**
     * For each template line, each placeholder becomes a marker and then its value padded by
     * completionEm. The line gets its absolute font size in pixels, and its line colour when
     * isColor is set, and then every run of full-width spaces is squeezed by ScaleXSpan(1 /
     * fontSize). Full-width spaces in the template itself are squeezed too. A non-numeric font
     * size throws NumberFormatException to the caller.
     */
    private void setTextSpannable(TextView queueText, String num, String w_id, String winname, String name, boolean isColor) {
        SpannableStringBuilder sp1 = new SpannableStringBuilder();
        queueText.setText("");
        if (lines != null) {
            for (LinesModel l : lines) {
                String text = l.getText();
                CharSequence sp;
                int fontSize = Integer.parseInt(l.getFontSize());
                CharSequence spTicket;
                if (text.contains("{ticket}")) {
                    spTicket = text.replace("{ticket}", "_ticket_");
                    // The marker step keeps a value from being counted as part of the template,
                    // since padding is worked out from the value alone.
                    text = new String(spTicket.toString());
                    spTicket = completionEm("_ticket_", num, text, ticketLength, fontSize, queueText);
                    text = text.replace("_ticket_", spTicket);
                }
                CharSequence spWindow;
                if (text.contains("{window}")) {
                    spWindow = text.replace("{window}", "_window_");
                    text = spWindow.toString();
                    spWindow = completionEm("_window_", w_id, text, windowLength, fontSize, queueText);
                    text = text.replace("_window_", spWindow);
                }
                CharSequence spWinname;
                if (text.contains("{winName}")) {
                    spWinname = text.replace("{winName}", "_winName_");
                    text = spWinname.toString();
                    spWinname = completionEm("_winName_", winname, text, winNameLength, fontSize, queueText);
                    text = text.replace("_winName_", spWinname);
                }
                CharSequence spName;
                if (text.contains("{name}")) {
                    spName = text.replace("{name}", "_name_");
                    text = spName.toString();
                    spName = completionEm("_name_", name, text, nameLength, fontSize, queueText);
                    text = text.replace("_name_", spName);
                }

                // A line break is added to the line's own text, so the colour and size spans cover
                // it as well.
                if (l.isHasLineBreak()) {
                    text = text + "\n";
                    sp1.append("\n");
                }
                sp = new SpannableString(text);
                if (isColor) {
                    ((SpannableString) sp).setSpan(new ForegroundColorSpan(
                            Color.parseColor(l.getFontColor())), 0, sp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((SpannableString) sp).setSpan(
                        new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize()))
                        , 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The span end is e.end + 1 because EMS ends are inclusive and the span end is
                // exclusive.
                ArrayList<EMS> ems = findEms(text);
                for (EMS e : ems) {
                    ((SpannableString) sp).setSpan(new ScaleXSpan(1f / fontSize), e.start, e.end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                queueText.append(sp);
            }
        }
    }

    /**
     * Gives the same rendering as the six-argument overload and is the form the scroll list rows
     * use; isChange picks between two AbsoluteSizeSpan calls.
     */
    private void setTextSpannable(TextView queueText, String num, String w_id,
                                  String winname, String name, boolean isColor, boolean isChange) {
        SpannableStringBuilder sp1 = new SpannableStringBuilder();
        queueText.setText("");
        if (lines != null) {
            for (LinesModel l : lines) {
                String text = l.getText();
                CharSequence sp;
                int fontSize = Integer.parseInt(l.getFontSize());
                CharSequence spTicket;
                if (text.contains("{ticket}")) {
                    spTicket = text.replace("{ticket}", "_ticket_");
                    text = new String(spTicket.toString());
                    spTicket = completionEm("_ticket_", num, text, ticketLength, fontSize, queueText);
                    text = text.replace("_ticket_", spTicket);
                }
                CharSequence spWindow;
                if (text.contains("{window}")) {
                    spWindow = text.replace("{window}", "_window_");
                    text = spWindow.toString();
                    spWindow = completionEm("_window_", w_id, text, windowLength, fontSize, queueText);
                    text = text.replace("_window_", spWindow);
                }
                CharSequence spWinname;
                if (text.contains("{winName}")) {
                    spWinname = text.replace("{winName}", "_winName_");
                    text = spWinname.toString();
                    spWinname = completionEm("_winName_", winname, text, winNameLength, fontSize, queueText);
                    text = text.replace("_winName_", spWinname);
                }
                CharSequence spName;
                if (text.contains("{name}")) {
                    spName = text.replace("{name}", "_name_");
                    text = spName.toString();
                    spName = completionEm("_name_", name, text, nameLength, fontSize, queueText);
                    text = text.replace("_name_", spName);
                }

                if (l.isHasLineBreak()) {
                    text = text + "\n";
                    sp1.append("\n");
                }
                sp = new SpannableString(text);
                if (isColor) {
                    ((SpannableString) sp).setSpan(new ForegroundColorSpan(
                                    Color.parseColor(l.getFontColor())), 0, sp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (isChange) {
                    ((SpannableString) sp).setSpan(
                            new AbsoluteSizeSpan(Integer.parseInt(l
                                    .getFontSize())), 0, sp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ((SpannableString) sp).setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, sp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ArrayList<EMS> ems = findEms(text);
                for (EMS e : ems) {
                    ((SpannableString) sp).setSpan(new ScaleXSpan(1f / fontSize), e.start, e.end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                queueText.append(sp);
            }
        }
    }

    /**
     * Pads s on both sides with full-width spaces, one character per pixel of the gap between the
     * slot (length × textSize) and the measured width of s. Example: length 8, size 40 and s
     * measuring 101 px give a gap of 219, so 109 characters go on the left and 110 on the right.
     */
    private CharSequence completionEm(String mark, String s, String content, int length,
                                      int textSize, TextView textView) {
        CharSequence result;
        String needSp;
        String needSp2;
        // A null value is drawn as empty, and the empty value is padded to the full slot.
        if (s == null) {
            s = "";
        }
        result = s;
        // An empty template gives null instead of a value.
        if (TextUtils.isEmpty(content)) {
            result = s = null;
        } else {
            if (length != 0) {
                try {
                    TextView t = new TextView(mContext);
                    t.getPaint().setTextSize(textSize);
                    int markLength = (int) t.getPaint().measureText(s);
                    int allLength = (length * textSize);
                    int needLength = (allLength - markLength) / 2;
                    // A value wider than its slot is returned without padding.
                    if ((allLength - markLength) >= 0) {
                        // Needing more than the 2000 cached characters makes substring throw; the
                        // catch then returns s unpadded.
                        needSp = getEms().substring(0, needLength);
                        if ((allLength - markLength) % 2 == 1) {
                            needLength = needLength + 1;
                        }
                        needSp2 = getEms().substring(0, needLength);

                        result = new SpannableStringBuilder().append(needSp).append(s).append(needSp2);
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * The loop runs once per process, and later calls reuse the cached string.
     */
    private static String getEms() {
        if (spaceStr.equals("")) {
            String em = new String(new char[]{'　'});
            spaceStr = "";
            for (int i = 0; i < 2000; i++) {
                spaceStr += em;
            }
        }
        return spaceStr;
    }

    /**
     * Returns each run of full-width spaces as an inclusive index range; start at -100 means no
     * run is open, and k is 0 only right after a space. Example: in "a" + two spaces + "b" + one
     * space, the runs found are 1..2 and 4..4, the last closed by the end-of-string check.
     */
    private static ArrayList<EMS> findEms(String testString) {
        String em = new String(new char[]{'　'});
        ArrayList<EMS> lds = new ArrayList<EMS>();
        int start = -100;
        int k = -100;
        char[] cs = testString.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] == '　') {
                if (k != 0) {
                    start = i;
                }
                k = 0;
            } else {
                if (start != -100) {
                    int end = i - 1;
                    lds.add(new EMS(start, end));
                    start = -100;
                }
                k++;
            }
            if (i == cs.length - 1) {
                if (cs[i] == '　') {
                    if (start != -100) {
                        int end = i;
                        lds.add(new EMS(start, end));
                        start = -100;
                    }
                }
            }

        }
        return lds;
    }

    /**
     * An inclusive character range, start to end, of one run of full-width spaces.
     */
    static class EMS {
        public int start;
        public int end;

        public EMS(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 判断ListView是否滚动到最后一个Item
     */
    private boolean isLastItemVisible() {
        final Adapter adapter = listView.getAdapter();

        // No adapter or no items counts as the end, so the runnable starts again from position 0.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }

        final int lastItemPosition = adapter.getCount() - 1;

        final int lastVisiblePosition = listView.getLastVisiblePosition();

        // Only when the last or second-to-last position is on screen does it check whether the
        // last visible child's bottom lies within the list's bottom edge.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition
                    - listView.getFirstVisiblePosition();
            final int childCount = listView.getChildCount();
            // Clamped so that the lookup never asks for a child beyond those laid out.
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = listView.getChildAt(index);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= listView.getBottom();
            }
        }
        return false;
    }

    /**
     * ListView.setSelection jumps so that the given position sits at the top, with no smooth
     * scrolling.
     */
    public void Scroll(ListView lv, int position) {
        lv.setSelection(position);
    }

    /**
     * Next position the scroll runnable selects; binding the last item, an add, or reaching the
     * end resets it to 0.
     */
    int positions = 0;

    class ScrollViewHolder {
        TextView tv;
    }

    /**
     * Adapter over the shared datas list; every row is disabled, so none can be selected or
     * clicked.
     */
    class ScrollAdapter extends BaseAdapter {
        List<QueueModel> data;

        public ScrollAdapter(List<QueueModel> datas) {
            data = datas;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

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

        public View getView(int position, View convertView, ViewGroup parent) {
            // Binding the last item restarts the scroll cycle at the top.
            if (position == datas.size() - 1) {
                positions = 0;
            }
            ScrollViewHolder holder;
            View view = null;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.composite_item, null);
                holder = new ScrollViewHolder();
                holder.tv = (TextView) view.findViewById(R.id.id_tv);
                // Each row gets a fixed share of the list height, so maxCallShowCount rows fill
                // it; the height is worked out only when a row is inflated.
                holder.tv.setHeight(listView.getHeight() / maxCallShowCount);
                // 对齐方式
                if (align.equals("center"))
                    holder.tv.setGravity(Gravity.CENTER);
                if (align.equals("left"))
                    holder.tv.setGravity(Gravity.LEFT);
                if (align.equals("right"))
                    holder.tv.setGravity(Gravity.RIGHT);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ScrollViewHolder) view.getTag();
            }
            QueueModel queueModel = data.get(position);
            try {
                // A padding entry with no window, name or number shows as an empty row.
                if (queueModel.getWindow() == null
                        && queueModel.getName() == null
                        && queueModel.getNumber() == null) {
                    holder.tv.setText("");
                } else {
                    String num = queueModel.getNumber();
                    String w_id = queueModel.getWindow();
                    String winname = queueModel.getWindowname();
                    String name = queueModel.getName();
                    setTextSpannable(holder.tv, num, w_id, winname, name, true, true);
                    // Only the first binding of position 0 after SCROLL_ADD blinks, because isTag
                    // is cleared here.
                    if (position == 0 && isTag) {
                        isTag = false;
                        setTextSpannable(holder.tv, num, w_id, winname, name, false, false);
                        if (queueModel.isShowAnima()) {
                            int repeatCount = queueModel.getRepeatCount();
                            if (repeatCount != blinkCount && repeatCount > 0) {
                                repeatCount--;
                            }
                            AlphaAnimation anima = setItemAnimation(holder.tv, queueModel,
                                    repeatCount);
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
}
