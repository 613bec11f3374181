/*
 * Shows all current calls as a grid of rows by cols text cells, turning pages when there are more
 * calls than cells, and reads the whole list aloud when speech is on. Data changes arrive through
 * updata, remove and clear, which reset to page one and post UPDATA. UPDATA fills the cells from
 * the inherited dataQueue, schedules the next page turn and, after a data change, posts PLAYSPEAK
 * with a copy of all calls. PLAYSPEAK joins the descriptions into one string, leaves out calls
 * whose session id is flagged in nursingQueue, and queues it on a new voicer. onAllDone flags
 * every nursingQueue entry and posts PLAYSPEAK again, so the list is read again without the
 * flagged calls, and an empty list shuts the voicer down.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.playercomponents.components.WardCallWin;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.QueueCallUtil;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;

import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class WardCallWinViewB extends WardCallWinView implements OnQueueListener<CallContent<RtcCallModel>>,View.OnClickListener{
    private LinearLayout container;
    private static final int UPDATA = 10001;
    private static final int PLAYSPEAK = 10002;
    /**
     * One-based page that the next UPDATA renders; it is incremented after each render and wraps
     * to 1 past the last page.
     */
    private int currentPage = 1;
    /**
     * Set by updata so that the next render blinks the first item; cleared after that render.
     */
    private boolean isCall = false;
    /**
     * Asks the next render to start a reading of the list.
     */
    private boolean openSpeechTag = false;
    /**
     * False for the first reading after a data change and true for repeats posted by onAllDone; it
     * picks the value passed to the voicer.
     */
    private boolean playSpeakTag = false;
    /**
     * Snapshot read by PLAYSPEAK; flagged calls are removed from it across repeats until UPDATA
     * takes a new copy.
     */
    private ArrayList<RtcCallModel> rtcCallModelCalls;

    /**
     * Both values go to the voicer constructor wherever a voicer is created.
     */
    private long hidetime = 100;
    private long callTime = 2000;
    private QueueCallVoicer<CallContent<RtcCallModel>> queueCallUtil;

    public WardCallWinViewB(Context context, String winname, WardCallWin wardCallWin) {
        super(context, winname, wardCallWin);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        if (isspeech) {
            try {
                // A voicer is created only when speech is on; a failure is printed and leaves it
                // null.
                queueCallUtil = new QueueCallUtil<>(getContext(), hidetime, callTime);
                queueCallUtil.setOnQueueListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initView();
    }

    private void initView() {
        setVisibility(VISIBLE);
        container = new LinearLayout(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.TRANSPARENT);
        addView(container, lparams);
        initTable();
    }

    private void initTable() {
        // Rows are added starting from the highest index, so child 0 carries tag rows-1 and the
        // lowest row holds cells 0 to cols-1. With rows 2 and cols 3, the top row's cells are
        // tagged 3, 4, 5 and the bottom row's 0, 1, 2.
        for (int i = rows - 1; i >= 0; i--) {
            LinearLayout lineContainer = new LinearLayout(context);
            lineContainer.setOrientation(LinearLayout.HORIZONTAL);
            lineContainer.setBackgroundColor(Color.TRANSPARENT);
            lineContainer.setTag(i);
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0, (float) 0.1);
            container.addView(lineContainer, mParams);
            for (int j = 0; j < cols; j++) {
                android.widget.TextView mTextView = new android.widget.TextView(context);
                // The tag is the cell's data index on page one; UPDATA reads it back rather than
                // using the loop position.
                mTextView.setTag(cols * i + j);
                mTextView.setTextColor(textcolor);
                mTextView.setTextSize(textsize);
                mTextView.setGravity(Gravity.CENTER);
                // Zero width with equal weights splits each row evenly among its cells, just as
                // the rows share the column height.
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.1);
                itemParams.setMargins(2, 2, 2, 2);
                lineContainer.addView(mTextView, itemParams);
            }
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA:
                    // Drops any pending page turn, so a refresh caused by new data also restarts
                    // the page timer.
                    handler.removeMessages(UPDATA);
                    ArrayList<RtcCallModel> rtcCallModels = new ArrayList<>(dataQueue.values());
                    // Cells are filled in the reverse of dataQueue's iteration order.
                    Collections.reverse(rtcCallModels);
                    int dataSize = rtcCallModels.size();

                    int totalPage;
                    // Ceiling division: 7 calls with 6 cells give 2 pages. 0 calls give 0 pages,
                    // so currentPage resets to 1 and every cell is blanked.
                    if (dataSize % (rows * cols) == 0) {
                        totalPage = dataSize / (rows * cols);
                    } else {
                        totalPage = dataSize / (rows * cols) + 1;
                    }
                    if (currentPage > totalPage) {
                        currentPage = 1;
                    }

                    if (container != null) {
                        for (int i = rows - 1; i >= 0; i--) {
                            LinearLayout lineContainer = (LinearLayout) container.getChildAt(i);
                            for (int j = 0; j < cols; j++) {
                                android.widget.TextView mTextView = (android.widget.TextView) lineContainer.getChildAt(j);
                                int index = (int) mTextView.getTag();
                                // Adds the page offset. On page 2 with 6 cells and 7 calls, the
                                // cell tagged 0 shows item 6 and every other cell is blanked.
                                int indexTemp = index + (currentPage - 1) * (rows * cols);
                                if (indexTemp < dataSize) {
                                    RtcCallModel rtcCallModel = rtcCallModels.get(indexTemp);
                                    mTextView.setText(rtcCallModel.getCallDesc());
                                    mTextView.setClickable(true);
                                    // Only item 0 blinks, and only on the render right after
                                    // updata, because isCall is cleared below.
                                    if (isCall && indexTemp == 0) {
                                        AlphaAnimation alphaAnimation = setItemAnimation(mTextView, twinklenum, textcolor, textcolor);
                                        mTextView.setAnimation(alphaAnimation);
                                    }
                                    ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000)
                                            .setShadowDy(2).setShadowDx(2).setShadowRadius(2), mTextView, colViewBackColor(rtcCallModel.getCallType()));
                                } else {
                                    mTextView.setText("");
                                    mTextView.setClickable(false);
                                    mTextView.setBackgroundColor(Color.TRANSPARENT);
                                }
                            }
                        }
                    }

                    currentPage++;
                    isCall = false;
                    if (openSpeechTag) {
                        playSpeakTag = false;
                        // The copy holds every call, not just the current page, so the reading
                        // covers all pages.
                        rtcCallModelCalls = new ArrayList<>(rtcCallModels);
                        handler.sendEmptyMessage(PLAYSPEAK);
                    }
                    // Page turns repeat every changePageTime seconds only when there is more than
                    // one page; clearing openSpeechTag here stops later page turns from restarting
                    // the reading.
                    if (totalPage > 1) {
                        openSpeechTag = false;
                        handler.sendEmptyMessageDelayed(UPDATA, changePageTime * 1000);
                    }
                    break;
                case PLAYSPEAK:
                    handler.removeMessages(PLAYSPEAK);
                    if (isspeech) {
                        if (rtcCallModelCalls != null && rtcCallModelCalls.size() != 0) {

                            // For each session id flagged true, removes the first matching call
                            // from the snapshot; the removals persist across repeats.
                            if (nursingQueue != null && nursingQueue.size() > 0) {
                                Set<String> nursingQueueKeys = nursingQueue.keySet();
                                for (String key : nursingQueueKeys) {
                                    if (nursingQueue.get(key)) {
                                        Iterator<RtcCallModel> iterator = rtcCallModelCalls.iterator();
                                        while (iterator.hasNext()) {
                                            RtcCallModel rtcCallModel = iterator.next();
                                            if (key.equals(rtcCallModel.getSessionId())) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            StringBuilder stringBuffer = new StringBuilder();
                            for (RtcCallModel rtcCallModel : rtcCallModelCalls) {
                                // Descriptions are joined with a separator after each one,
                                // including the last.
                                stringBuffer.append(rtcCallModel.getCallDesc()).append("。。");
                            }

                            // A new voicer replaces any earlier one before every reading.
                            initSpeech();
                            try {
                                CallContent<RtcCallModel> tmp = new CallContent<>();
                                tmp.setContent(stringBuffer.toString());
                                QueueCallVoicer.CallData<CallContent<RtcCallModel>> callData
                                        = new QueueCallVoicer.CallData<>(tmp, true);
                                // The first reading after a data change is queued with value 2,
                                // and repeats after onAllDone with 1000.
                                if (!playSpeakTag) {
                                    queueCallUtil.add(callData, 2);
                                } else {
                                    queueCallUtil.add(callData, 1000);
                                }
                                queueCallUtil.startSpeak();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With nothing left to read, speech stops until the next data change
                            // posts PLAYSPEAK with a new snapshot.
                            if (queueCallUtil != null) {
                                queueCallUtil.shutdown();
                                queueCallUtil = null;
                            }
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void play() {
        super.play();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void release() {
        // Views are removed first, then the voicer is shut down, the snapshot dropped and all
        // pending messages cleared.
        super.release();
        try {
            removeAllViews();
        } catch (Exception ex) {
            ex.printStackTrace();
            ComponentLogWriter.getLogWriter().log(ex);
        }
        if (queueCallUtil != null) {
            queueCallUtil.shutdown();
        }
        queueCallUtil = null;
        rtcCallModelCalls = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    protected void updata(RtcCallModel rtcCallModel) {
        // A new call goes back to page 1, blinks the first item and starts a new reading; any
        // pending page turn is replaced by an immediate refresh.
        currentPage = 1;
        isCall = true;
        openSpeechTag = true;
        if (handler != null) {
            handler.removeMessages(UPDATA);
            handler.sendEmptyMessage(UPDATA);
        }
    }

    @Override
    protected void remove(RtcCallModel rtcCallModel) {
        currentPage = 1;
        isCall = false;
        // Same as updata but without blinking.
        openSpeechTag = true;
        if (handler != null) {
            handler.removeMessages(UPDATA);
            handler.sendEmptyMessage(UPDATA);
        }
    }

    @Override
    protected void clear() {
        // Refreshes without setting openSpeechTag, so clear on its own does not start a new
        // reading.
        currentPage = 1;
        isCall = false;
        if (handler != null) {
            handler.removeMessages(UPDATA);
            handler.sendEmptyMessage(UPDATA);
        }
    }

    @Override
    public void onBefore(CallContent<RtcCallModel> obj, boolean isCall) {

    }

    @Override
    public void onAfter(QueueCallVoicer.CallData<CallContent<RtcCallModel>> current
            , QueueCallVoicer.CallData<CallContent<RtcCallModel>> next) {

    }

    @Override
    public void onAllDone() {
        // Marks every nursing-queue session as done so the next PLAYSPEAK drops those calls, then
        // posts that PLAYSPEAK as a repeat.
        if (nursingQueue != null && nursingQueue.size() > 0) {
            Set<String> nursingQueueKeys = nursingQueue.keySet();
            for (String key : nursingQueueKeys) {
                nursingQueue.put(key, true);
            }
        }
        playSpeakTag = true;
        handler.sendEmptyMessage(PLAYSPEAK);
    }

    @Override
    public String tranString(CallContent<RtcCallModel> obj, boolean isEnglish) {
        String result = "";
        if (obj != null) {
            result = obj.getContent();
            if (!TextUtils.isEmpty(result)) {
                // Each shortest span from < to > becomes two spaces, so "<b>Bed 3</b>" is spoken
                // as "  Bed 3  "; a null object or empty content gives "".
                result = result.replaceAll("<.+?>", "  ");
            } else {
                result = "";
            }
        }
        return result;
    }

    public void initSpeech() {
        if (queueCallUtil != null) {
            queueCallUtil.shutdown();
            queueCallUtil = null;
        }
        queueCallUtil = new QueueCallUtil<CallContent<RtcCallModel>>(getContext(), hidetime, callTime);
        queueCallUtil.setOnQueueListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shows the tapped cell's text in a short toast.
        if (v instanceof android.widget.TextView) {
            if (((android.widget.TextView) v).getText() != null) {
                String str = ((android.widget.TextView) v).getText().toString();
                Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
