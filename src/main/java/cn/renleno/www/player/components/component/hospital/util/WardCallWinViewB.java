/*
 * Shows the ward calls in dataQueue as a paged grid of rows times cols text cells and, when speech
 * is on, reads them out as one combined announcement. updata, remove and clear reset to page one
 * and post UPDATA. UPDATA fills the cells from the reversed queue and advances currentPage,
 * schedules a page flip every changePageTime seconds when there is more than one page, and posts
 * PLAYSPEAK when openSpeechTag is set. PLAYSPEAK joins the snapshot of call descriptions, minus
 * the nursing sessions marked in nursingQueue, into one utterance. onAllDone then marks every
 * nursing session and posts PLAYSPEAK again, so the announcement repeats after each completion.
 */
package cn.renleno.www.player.components.component.hospital.util;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.hospital.WardCallWin;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class WardCallWinViewB extends WardCallWinView implements OnQueueListener<CallContent<RtcCallModel>>, View.OnClickListener {

    private final static int UPDATA = 10001;
    private final static int PLAYSPEAK = 10002;
    /**
     * One-based page to draw on the next UPDATA; it is incremented after each draw and falls back
     * to 1 once it passes the page count.
     */
    private int currentPage = 1;
    private LinearLayout container;
    private boolean isCall = false;//true为有呼叫
    /**
     * Set by updata and remove so that the next UPDATA starts speech; scheduled page flips clear
     * it, so turning pages stays silent.
     */
    private boolean openSpeechTag = false;
    /**
     * False for the first announcement after an update and true for the repeats posted by
     * onAllDone; it selects the number passed to addAndStartSpeak.
     */
    private boolean playSpeakTag = false;
    private long hidetime = 100;
    private long callTime = 2000;
    /**
     * Snapshot of the calls, in display order, that PLAYSPEAK announces. Nursing sessions are
     * removed from it in place, so they stay out of later repeats until the next update rebuilds
     * it.
     */
    private ArrayList<RtcCallModel> rtcCallModelCalls;

    public WardCallWinViewB(Context context, String key, WardCallWin wardCallWin) {
        super(context, key, wardCallWin);
    }

    @Override
    public void setElement(Element model) {
        super.setElement(model);
        // The speech listener is registered only when speech is on; if registration fails, the
        // error is printed and the grid is still built.
        if (isspeech) {
            try {
                initQueueCallUtilFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initView();
    }

    private void initView() {
        setVisibility(VISIBLE);
        container = new LinearLayout(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.TRANSPARENT);
        addView(container, lparams);
        initTable();
    }

    private void initTable() {
        // Rows are added from tag rows-1 down to 0, so the top row holds the highest cell tags,
        // and each cell's tag is its index on a page. With rows 2 and cols 3, the top row holds 3,
        // 4, 5 and the bottom row 0, 1, 2, so the first call lands in the bottom-left cell.
        for (int i = rows - 1; i >= 0; i--) {
            LinearLayout tempLinearLayout = new LinearLayout(context);
            tempLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            tempLinearLayout.setBackgroundColor(Color.TRANSPARENT);
            tempLinearLayout.setTag(i);
            // A zero size with equal weights makes the rows share the height equally; the cells
            // below share each row's width the same way.
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.1f);
            container.addView(tempLinearLayout, lparams);
            for (int j = 0; j < cols; j++) {
                TextView textView = new TextView(context);
                textView.setTag(i * cols + j);
                textView.setTextColor(textcolor);
                textView.setTextSize(textsize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
                llparams.setMargins(2, 2, 2, 2);
                tempLinearLayout.addView(textView, llparams);
            }
        }
    }

    @Override
    public boolean doAction(ActionData data) {
        return super.doAction(data);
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

    /**
     * After the views are removed, the speech listener and every pending UPDATA or PLAYSPEAK are
     * dropped, so no further page flips or announcements run.
     */
    @Override
    public void release() {
        super.release();
        try {
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
            PlayerLogWriter.getLogWriter().log(e);
        }
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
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
        // Restarts at page one, marks the next draw to blink item 0 and requests speech; removing
        // any pending UPDATA first leaves a single refresh queued.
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
        isCall = false;//是否有呼叫
        openSpeechTag = true;
        if (handler != null) {
            handler.removeMessages(UPDATA);
            handler.sendEmptyMessage(UPDATA);
        }
    }

    @Override
    protected void clear() {
        // Unlike updata and remove, clear leaves openSpeechTag alone, so this refresh speaks only
        // if the flag is still set from earlier.
        currentPage = 1;
        isCall = false;//是否有呼叫
        if (handler != null) {
            handler.removeMessages(UPDATA);
            handler.sendEmptyMessage(UPDATA);
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA:
                    // A direct refresh replaces any scheduled page flip instead of running next to
                    // it.
                    handler.removeMessages(UPDATA);
                    /**
                     * 倒序
                     */
                    ArrayList<RtcCallModel> rtcCallModels = new ArrayList<>(dataQueue.values());
                    // The cells show the queue's values in the reverse of its iteration order.
                    Collections.reverse(rtcCallModels);
                    int size = rtcCallModels.size();
                    int itemCounts = rows * cols;
                    // Rounds up: with 7 calls and 6 cells, d is 1 and pagecount is 2. With 0
                    // calls, pagecount is 0, currentPage falls back to 1 and every cell is
                    // blanked.
                    int d = size % (itemCounts);
                    int pagecount = d == 0 ? (size / (itemCounts)) : (size / (itemCounts)) + 1;
                    if (currentPage > pagecount)
                        currentPage = 1;
                    if (container != null)
                        for (int i = rows - 1; i >= 0; i--) {
                            LinearLayout tempLinearLayout = (LinearLayout) container.getChildAt(i);
                            for (int j = 0; j < cols; j++) {
                                TextView textView = (TextView) tempLinearLayout.getChildAt(j);
                                int tag = (int) textView.getTag();
                                // Item index for this cell is its tag plus the cells of all
                                // earlier pages. On page 2 with 6 cells and 7 calls, tag 0 shows
                                // item 6 and every other cell is blank.
                                int temp = tag + (currentPage - 1) * (itemCounts);
                                if (temp < size) {
                                    final RtcCallModel rtcCallModel = rtcCallModels.get(temp);
                                    textView.setText(rtcCallModel.getCallDesc());
                                    textView.setClickable(true);
                                    // Only item 0, which is on page one, blinks, and only on the
                                    // draw right after updata, because isCall is cleared after
                                    // every draw.
                                    if (isCall && temp == 0) {
                                        AlphaAnimation alphaAnimation = setItemAnimation(textView, twinklenum, textcolor, textcolor);
                                        textView.setAnimation(alphaAnimation);
                                    }
                                    // The cell background is drawn by ShadowViewHelper in the call
                                    // type's colour, with the shadow settings given here.
                                    ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                                            .setShadowColor(0x87000000)
                                            .setShadowDy(2)
                                            .setShadowDx(2)
                                            .setShadowRadius(2), textView, colViewBackColor(rtcCallModel.getCallType()));
                                }else {
                                    // Unused cells are blanked, made unclickable and given a
                                    // transparent background.
                                    textView.setText("");
                                    textView.setClickable(false);
                                    textView.setBackgroundColor(0);
                                }
                            }
                        }
                    currentPage++;
                    isCall = false;
                    if (openSpeechTag) {
                        playSpeakTag = false;
                        // Speech works on a copy of the list as drawn, so later page flips do not
                        // change what is announced.
                        rtcCallModelCalls = new ArrayList<RtcCallModel>(rtcCallModels);
                        handler.sendEmptyMessage(PLAYSPEAK);
                    }
                    // With a single page no flip is scheduled, and the grid stays as it is until
                    // the next updata, remove or clear.
                    if (pagecount > 1) {
                        openSpeechTag = false;//刷新翻页。不播放语音，
                        handler.sendEmptyMessageDelayed(UPDATA, changePageTime * 1000);
                    }
                    break;
                case PLAYSPEAK:
                    // Removing any pending PLAYSPEAK merges repeated requests into one
                    // announcement.
                    handler.removeMessages(PLAYSPEAK);
                    if (isspeech) {
                        if (rtcCallModelCalls != null && rtcCallModelCalls.size() != 0) {
                            // Each nursing session marked true removes only the first call with
                            // that session id from the snapshot.
                            if (nursingQueue != null && nursingQueue.size() > 0) {
                                Set<String> keySet = nursingQueue.keySet();
                                for (String key : keySet) {
                                    Boolean aBoolean = nursingQueue.get(key);
                                    if (aBoolean){
                                        Iterator<RtcCallModel> iterator = rtcCallModelCalls.iterator();
                                        while (iterator.hasNext()){
                                            RtcCallModel next = iterator.next();
                                            if (key.equals(next.getSessionId())){
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // All remaining descriptions are joined into one utterance, each
                            // followed by the separator; any voice still queued for the tag is
                            // dropped first, so only this utterance remains.
                            StringBuilder stringBuffer = new StringBuilder();
                            for (RtcCallModel rtcCallModel : rtcCallModelCalls) {
                                stringBuffer.append(rtcCallModel.getCallDesc());
                                stringBuffer.append("。。");
                            }
                            QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
                            try {
                                CallContent<RtcCallModel> tmp = new CallContent<>();
                                tmp.setContent(stringBuffer.toString());
                                CallData<CallContent<RtcCallModel>> callData = new CallData<CallContent<RtcCallModel>>(tmp, true);
                                if (!playSpeakTag) {
                                    QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, 2);
                                } else {
                                    QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, 1000);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With nothing left to announce, pending speech for the tag is
                            // dropped.
                            QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onBefore(CallContent<RtcCallModel> obj, boolean isCall) {
    }

    @Override
    public void onAfter(CallData<CallContent<RtcCallModel>> current, CallData<CallContent<RtcCallModel>> next) {
    }

    @Override
    public void onAllDone() {
        // Once an announcement finishes, every nursing session is marked so that later repeats
        // leave it out, and PLAYSPEAK runs again with playSpeakTag set.
        if (nursingQueue != null && nursingQueue.size() > 0) {
            Set<String> nursingQueueKeys = nursingQueue.keySet();
            for (String key : nursingQueueKeys) {
                nursingQueue.put(key,true);
            }
        }
        playSpeakTag = true;
        handler.sendEmptyMessage(PLAYSPEAK);
    }

    @Override
    public String tranString(CallContent<RtcCallModel> obj) {
        // Each non-greedy run from < to > becomes two spaces, so "Bed<b>3" gives "Bed  3"; null or
        // empty content gives an empty string.
        String result = "";
        if (obj != null) {
            result = obj.getContent();
            if (!TextUtils.isEmpty(result)) {
                result = result.replaceAll("<.+?>", "  ");
            } else
                result = "";
        }
        return result;
    }

    private void initQueueCallUtilFactory() {
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
    }


    @Override
    public void onClick(View v) {
        // Shows the tapped cell's text as a short toast.
        if (v instanceof TextView && ((TextView) v).getText() != null){
            String str = ((TextView) v).getText().toString();
            Toast.makeText(getContext(),str,Toast.LENGTH_SHORT).show();
        }
    }
}
