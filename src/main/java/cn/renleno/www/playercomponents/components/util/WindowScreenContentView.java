/*
 * Shows a window's current queue text as styled lines and speaks the same lines with
 * text-to-speech. setElement parses the element's "propertyData" into a YXQueueModel and creates
 * the title TextView. addData posts each QueueModel to a Handler, which runs on the looper of the
 * thread that built the view. When that handler sees a loaded model, initYTQueueWindow picks the
 * line set for the model's business state and redraws the title; queueModelToString then speaks
 * those lines. The two steps share the lines field and the voice repeat and speed fields. Only the
 * one-argument constructor sets up the context, TTS helper and handler.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;

import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.LinesModel;
import cn.renleno.www.models.queuedata.YXQueueModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.EvaluateTTSUtil;
import cn.renleno.www.playercomponents.util.QueueConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class WindowScreenContentView extends LinearLayout {

    private android.widget.TextView titleView;

    private final String PREFERENCES_NAME = "player";
    private final String CODE_KEY = "code";

    /**
     * Rebuilt for every line and appended to the title; it holds no state between updates.
     */
    private Spannable sp = null;
    private Context mContext;
    private YXQueueModel mWindowQueueModel = null;

    /**
     * Set after the title view's first insertion so that later updates only change its text.
     */
    private boolean isAdd = false;

    /**
     * Repeat count passed to the TTS helper with each utterance; it is reset from the element data
     * and again from the first line of each update.
     */
    private int voiceNumberTime = 1;
    private int voiceNumberTimeSpan = 1000;
    private float voiceSpeed = 1;
    private static final String VOICE_NUMBERTIME ="";
    private static final String VOICE_SPEED ="";

    private final float SPEECHRATE = 0.5f;

    private final String WINDOW = "{window}";
    private final String TICKET = "{ticket}";
    private final String WINNAME = "{winName}";



    private static final int UPDATA = 1;

    /**
     * Line set chosen for the latest business state; both display and speech read it, and release
     * empties it.
     */
    List<LinesModel> lines = new ArrayList<LinesModel>();

    private EvaluateTTSUtil ttsUtil;
    private Handler handler;

    public WindowScreenContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowScreenContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowScreenContentView(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);

        ttsUtil = new EvaluateTTSUtil(context, voiceNumberTimeSpan,true);

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false marks the message as not consumed, so Handler.handleMessage also
                // runs; that default does nothing.
                switch (msg.what) {
                    case UPDATA:
                        QueueModel queueModel = (QueueModel) msg.obj;
                        if (queueModel != null) {
                            // Updates that arrive before setElement has loaded a model are
                            // dropped.
                            if (null != mWindowQueueModel) {

                                // Display comes first because initYTQueueWindow also sets
                                // voiceNumberTime and the speech rate from the first line, and
                                // speech then uses those values.
                                initYTQueueWindow(mContext, queueModel);
                                queueModelToString(queueModel);

                            } else {

                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The state maps T to free, E to pause, S to work and W to call. Any other state keeps the
     * line set from the previous update.
     */
    private void queueModelToString(QueueModel queueModel) {

        String state = queueModel.getBusiness();

        if (state.equals("T")) {
            lines = mWindowQueueModel.getFree().getLines();
        } else if (state.equals("E")) {
            lines = mWindowQueueModel.getPause().getLines();
        } else if (state.equals("S")) {
            lines = mWindowQueueModel.getWork().getLines();
        } else if (state.equals("W")) {
            lines = mWindowQueueModel.getCall().getLines();
        }

        if (0 == lines.size()) {
            return;
        }

        String num = queueModel.getNumber();
        
        // Any exception while building or queuing speech is swallowed, so a bad line silences this
        // update but leaves the display alone.
        try {
            speakToString(num,queueModel.getWindow(),queueModel.getWindowname());
        }catch(Exception e){

        }
    }

    /**
     * Sound-enabled lines are gathered in order into one buffer, and voice text is preferred over
     * display text. A line break flushes the buffer as one utterance, and so does reaching a line
     * without sound. A sound line whose voice and display text are both empty adds nothing. For
     * example, with num "A012" and w_id "3", lines "Ticket {ticket} " (sound, no break) and
     * "window {window}" (sound, break) are spoken as the single utterance "Ticket A012 window
     * 3\n".
     */
    private void speakToString(String num, String w_id, String winname){

        StringBuilder result = new StringBuilder();

        // Tracks whether the line after the most recent break has sound; it starts from the first
        // line.
        Boolean isSound = lines.get(0).hasSound();

        for (int i = 0; i < lines.size(); i++){
            if(lines.get(i).hasSound()){

                String text = lines.get(i).getVoiceText();

                if(TextUtils.isEmpty(text)){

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

                        if (lines.get(i).isHasLineBreak()) {

                            if(i!=lines.size()-1){
                                isSound = lines.get(i+1).hasSound();
                            }
                            textRead = textRead + "\n";
                            result.append(textRead);
                            setSpeakText(result.toString());
                            result.delete(0, result.length());
                        } else {
                            result.append(textRead);
                        }
                    }
                }
                else { //有语音合成文本的情况

                    if (text.contains(TICKET)) {
                        text = text.replace(TICKET, num);
                    }

                    if (text.contains(WINDOW)) {
                        text = text.replace(WINDOW, w_id);
                    }

                    if (text.contains(WINNAME)) {
                        text = text.replace(WINNAME, winname);
                    }

                    if (lines.get(i).isHasLineBreak()) {

                        if(i!=lines.size()-1){
                            isSound = lines.get(i+1).hasSound();
                        }
                        text = text + "\n";
                        result.append(text);
                        setSpeakText(result.toString());
                        result.delete(0, result.length());
                    } else {
                        result.append(text);
                    }

                }
            }else{
                // A silent line ends the current phrase, so buffered sound text is spoken before
                // the silent gap.
                if(result.length() != 0){
                    setSpeakText(result.toString());
                    result.delete(0,result.length());
                }
            }

        }
        // Text left after the last break holds only sound lines, so it is always spoken.
        if(isSound || result.length() != 0){
            if(result.length() != 0){
                setSpeakText(result.toString());
                result.delete(0,result.length());
            }
        }

    }


    /**
     * A fresh title view is created on each call, and the model is reparsed from "propertyData".
     */
    public void setElement(Element element)
    {
        if (element != null) {

            titleView = new android.widget.TextView(mContext);

            String queueConfigStr = element.getElementData().get("propertyData");

            QueueConfigUtils queueUtils =  new QueueConfigUtils();

            mWindowQueueModel = queueUtils.loadConfigStr2Json(queueConfigStr);

            //区域属性中传入的是第几次播放
            try {
                // A parse failure keeps the previous count, and a negative value becomes 1; zero
                // is kept as given.
                voiceNumberTime = Integer.parseInt(element.getElementData().get(VOICE_NUMBERTIME));

                if (voiceNumberTime < 0){
                    voiceNumberTime = 1;
                }
            }catch (Exception e){

            }
            //区域属性中传入的是语音播放的语速
            try {
                voiceSpeed = Float.parseFloat(element.getElementData().get(VOICE_SPEED));
            }catch (Exception e){

            }

            // This rate applies until the next update, when the first line's voice interval code
            // replaces it.
            ttsUtil.setSpeechRate(voiceSpeed);

        }

    }
    /**
     * The title text is built from the line set for the update's state, with placeholders replaced
     * by the ticket number, window and window name. The speech settings are taken from the first
     * line.
     */
    private void initYTQueueWindow(Context context, QueueModel queueModel) {

        this.setBackgroundColor(Color.TRANSPARENT);

        String state = queueModel.getBusiness();

        if (state.equals("T")) {
            lines = mWindowQueueModel.getFree().getLines();
        } else if (state.equals("E")) {
            lines = mWindowQueueModel.getPause().getLines();
        } else if (state.equals("S")) {
            lines = mWindowQueueModel.getWork().getLines();
        } else if (state.equals("W")) {
            lines = mWindowQueueModel.getCall().getLines();
        }

        // An empty line set returns before the text is cleared, so the previous title stays on
        // screen.
        if (0 == lines.size()) {
            return;
        }

        // Cleared first because each line is appended, and the title must show only this update.
        titleView.setText("");

        String num = queueModel.getNumber();
        String window = queueModel.getWindow();
        String winname = queueModel.getWindowname();

        for (LinesModel l:lines) {

            String text = l.getText();

            if (text.contains(TICKET)) {
                text = text.replace(TICKET, num);
            }

            if (text.contains(WINDOW)) {
                text = text.replace(WINDOW, window);
            }

            if (text.contains(WINNAME)) {
                text = text.replace(WINNAME, winname);
            }

            if (l.isHasLineBreak()) {
                text = text + "\n";
            }

            // An unknown colour or a non-numeric font size leaves that span out; the line is still
            // shown. AbsoluteSizeSpan(int) treats the size as pixels.
            sp = new SpannableString(text);
            try {
                sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }catch (Exception e){}
            try {
                sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }catch (Exception e){}
            titleView.append(sp);

        }

        // Alignment comes from the first line only. A null value makes equals throw, which the
        // catch turns into centred text. An unrecognised value leaves the gravity as it was.
        String align = "center";
        try {
            align = lines.get(0).getAlign();
        }catch (Exception e){}

        try {
            if (align.equals("center")) {
                titleView.setGravity(Gravity.CENTER);
            }
            if (align.equals("left")) {
                titleView.setGravity(Gravity.LEFT);
            }
            if (align.equals("right")) {
                titleView.setGravity(Gravity.RIGHT);
            }
        }catch (Exception e){
            titleView.setGravity(Gravity.CENTER);
        }

        try {
            // The first line's repeat count overrides the element's value; text that does not
            // parse keeps the current count.
            voiceNumberTime = Integer.parseInt(lines.get(0).getVoiceTimes());
            if (voiceNumberTime < 0){
                voiceNumberTime = 1;
            }
        }catch (Exception e){

        }

        try {
            // For example, an interval of "60" gives rate 1.25 and an unlisted "200" gives 1. Text
            // that does not parse keeps the previous rate.
            int voiceSpeedCode = Integer.parseInt(lines.get(0).getVoiceInterval());

            // the configured voice interval code selects the speech rate
            switch(voiceSpeedCode){
                case 500:
                    voiceSpeed = 0.5f;
                    break;
                case 300:
                    voiceSpeed = 0.75f;
                    break;
                case 100:
                    voiceSpeed = 1f;
                    break;
                case 60:
                    voiceSpeed = 1.25f;
                    break;
                case 0:
                    voiceSpeed = 1.5f;
                    break;
                default:
                    voiceSpeed = 1f;
                    break;
            }
        }catch (Exception e){

        }

        ttsUtil.setSpeechRate(voiceSpeed);


        if (!isAdd) {
            // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout accepts
            // it; FILL_PARENT has the same value as MATCH_PARENT.
            addView(titleView, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.FILL_PARENT));
        }

        isAdd = true;

    }

    private String getCode() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(CODE_KEY, "");
    }

    /**
     * This can be called from any thread, because the handler moves the work onto its own looper.
     * It ignores null models and calls made after release.
     */
    public void addData(QueueModel queuemodel)
    {
        if (queuemodel != null && handler != null)
        {

            handler.obtainMessage(UPDATA,queuemodel).sendToTarget();

        }

    }

    /**
     * Each utterance is queued with the current repeat count and playback is started right away,
     * so flushes made in one pass of speakToString queue up one after another.
     */
    private void setSpeakText(String text){

        if(ttsUtil !=null){
            ttsUtil.add(text, voiceNumberTime);
            ttsUtil.startSpeak();
        }
    }



    private void shutdownTTS(){

        if(ttsUtil !=null){
            ttsUtil.shutdown();
        }
    }


    public void play() {

    }

    public void stop() {

    }

    public void pause() {

    }

    /**
     * After release the TTS helper is shut down, the line list is emptied and dropped, and pending
     * updates are removed. Nulling the handler makes addData ignore later data.
     */
    public void release() {

        shutdownTTS();

        if (lines != null) {
            lines.clear();
            lines = null;
        }

        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }
}
