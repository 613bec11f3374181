/*
 * Shows and announces the state of one service window on a queue display. setElement must run
 * first: it parses the element's propertyData into per-state line templates, reads the voice
 * settings and creates the text view. Each addData call picks the template for the window's
 * business code, fills the {ticket}, {window}, {winName} and {name} placeholders from the
 * QueueModel, and renders the lines as coloured, sized spans in that view. It then builds spoken
 * text from the lines flagged for sound and queues it with the shared speech factory. The lines
 * field carries the selected template between those two steps, and release clears it.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.LinesModel;
import cn.renleno.www.models.government.queuedata.YXQueueModel;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.utils.QueueConfigUtils;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import java.util.ArrayList;
import java.util.List;

public class WindowScreenContentView extends LinearLayout {
    private TextView titleView;
    private Spannable sp = null;
    private YXQueueModel mWindowQueueModel = null;
    /**
     * This is set once the text view has been added, so later addData calls reuse that view
     * instead of adding it again.
     */
    private boolean isAdd = false;

    private int voiceNumberTime = 1;//呼叫号码的次数
    private int voiceNumberTimeSpan = 1000;//呼叫间隔
    private float voiceSpeed = 1.0f;//语音速度
    //添加语音策略需要替换的关键字
    private final float SPEECHRATE = 0.5f;//语音播放速度，未使用
    /**
     * These placeholders are replaced with QueueModel values in both the displayed and the spoken
     * text.
     */
    private final String WINDOW = "{window}"; //窗口数组号
    private final String TICKET = "{ticket}"; //序列号
    private final String WINNAME = "{winName}"; //窗口名称
    private final String NAME = "{name}"; //子窗口名称

    private final static String VOICE_NUMBERTIME = "";
    private final static String VOICE_SPEED = "";

    /**
     * Holds the template lines for the current state. Each addData reassigns it for a known
     * business code, and release sets it to null.
     */
    List<LinesModel> lines = new ArrayList<LinesModel>();

    public WindowScreenContentView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The selection matches initYTQueueWindow. An unrecognised business code keeps the lines
     * chosen by the previous call, and an empty template means nothing is spoken.
     */
    private void queueModelToString(QueueModel window) {
        String ywly = window.getBusiness();
        if (ywly.equals("T")) {  //"空闲
            lines = mWindowQueueModel.getFree().getLines();
        } else if (ywly.equals("E")) {  //暂停
            lines = mWindowQueueModel.getPause().getLines();
        } else if (ywly.equals("S")) {  //正在受理
            lines = mWindowQueueModel.getWork().getLines();
        } else if (ywly.equals("W")) {  //正在呼叫
            lines = mWindowQueueModel.getCall().getLines();
        }
        if (lines.size() == 0)return;
        speakToString(window.getNumber(), window.getWindow(),window.getWindowname(),window.getName());
    }

    //语音播报
    private void speakToString(String num, String w_id,String winname,String name) {
        StringBuilder stringBuilder = new StringBuilder();
        // Starts with the first line's flag and is updated at each line break to the flag of the
        // line that follows.
        boolean isSound = lines.get(0).hasSound();

        int voiceNumberTime_local = 1;//播放次数
        try {
            // The repeat count comes from the first template line only. "3" gives 3, a negative
            // value falls back to 1, unparsable text keeps the default 1, and 0 is passed on
            // unchanged.
            voiceNumberTime_local = Integer.parseInt(lines.get(0).getVoiceTimes());
            if (voiceNumberTime_local<0){
                voiceNumberTime_local = 1;
            }
        }catch (Exception e){}

        //获取播放时间间隔
        try {
            int voiceNumberTimeSpan_local = Integer.parseInt(lines.get(0).getVoiceInterval());
        }catch (Exception e){}

        String voiceText_local = null;
        String text_local = null;
        // Consecutive sound lines are joined into one utterance until a line break or a silent
        // line ends it. Example: A (sound), B (sound, break), C (silent) speaks "AB\n" once at B,
        // and C adds nothing. A (sound) followed by C (silent) speaks "A" when C is reached.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).hasSound()) {
                // A non-empty voiceText is spoken instead of the displayed text, and an empty one
                // falls back to the line's text. If both are empty, the line adds nothing and does
                // not end the pending utterance.
                voiceText_local = lines.get(i).getVoiceText();
                if (TextUtils.isEmpty(voiceText_local)) {
                    text_local = lines.get(i).getText();
                    if (TextUtils.isEmpty(text_local)) {
                        continue;
                    }
                    if (text_local.contains(TICKET)) {
                        text_local = text_local.replace(TICKET, (num));
                    }
                    if (text_local.contains(WINDOW)) {
                        text_local = text_local.replace(WINDOW, (w_id));
                    }
                    if (text_local.contains(WINNAME)) {
                        text_local = text_local.replace(WINNAME, (winname));
                    }
                    if (text_local.contains(NAME)) {
                        text_local = text_local.replace(NAME, (name));
                    }
                    // At each break, isSound takes the next line's flag; pending sound text
                    // left after the last break is still spoken below.
                    if (lines.get(i).isHasLineBreak()) {
                        if (i != lines.size() - 1) {
                            isSound = lines.get(i + 1).hasSound();
                        }
                        text_local += "\n";
                        stringBuilder.append(text_local);
                        //数据拼接播放
                        setSpeakText(stringBuilder.toString(), voiceNumberTime_local);
                        stringBuilder.delete(0, stringBuilder.length());
                    } else {
                        stringBuilder.append(text_local);
                    }
                } else {
                    if (voiceText_local.contains(TICKET)) {
                        voiceText_local = voiceText_local.replace(TICKET, (num));
                    }
                    if (voiceText_local.contains(WINDOW)) {
                        voiceText_local = voiceText_local.replace(WINDOW, (w_id));
                    }
                    if (voiceText_local.contains(WINNAME)) {
                        voiceText_local = voiceText_local.replace(WINNAME, (winname));
                    }
                    if (voiceText_local.contains(NAME)) {
                        voiceText_local = voiceText_local.replace(NAME, (name));
                    }
                    if (lines.get(i).isHasLineBreak()) {
                        if (i != lines.size() - 1) {
                            isSound = lines.get(i + 1).hasSound();
                        }
                        voiceText_local += "\n";
                        stringBuilder.append(voiceText_local);
                        //数据拼接播放
                        setSpeakText(stringBuilder.toString(), voiceNumberTime_local);
                        stringBuilder.delete(0, stringBuilder.length());
                    } else {
                        //多条数据拼接播放时
                        stringBuilder.append(voiceText_local);
                    }
                }
            } else {
                // A silent line flushes any pending sound text, so that text is spoken even
                // without a line break.
                if (stringBuilder.length() != 0) {
                    setSpeakText(stringBuilder.toString(), voiceNumberTime_local);
                    stringBuilder.delete(0, stringBuilder.length());
                }
            }
        }

        //最后一个内容是否播放
        if (isSound || stringBuilder.length() != 0) {
            // Text left after the last break holds only sound lines, so it is always spoken.
            if (stringBuilder.length() != 0) {
                setSpeakText(stringBuilder.toString(), voiceNumberTime_local);
                stringBuilder.delete(0, stringBuilder.length());
            }
        }
    }

    /**
     * A null element is ignored. The text view is created here, so this call must come before
     * addData. A failed parse of either voice value keeps the field's current value.
     */
    public void setElement(Element element) {
        if (element == null) return;
        titleView = new TextView(getContext());

        String configStr = element.getElementData().get("propertyData");
        QueueConfigUtils mQueueConfigUtils = new QueueConfigUtils();
        // addData does nothing while this result is null.
        mWindowQueueModel = mQueueConfigUtils.loadConfigStr2Json(configStr);

        try {
            voiceNumberTime = Integer.parseInt(element.getElementData().get(VOICE_NUMBERTIME));
            if (voiceNumberTime<0){
                voiceNumberTime = 1;
            }
        }catch (Exception e){}

        try {
            voiceSpeed = Float.parseFloat(element.getElementData().get(VOICE_SPEED));
        }catch (Exception e){}
    }

    private void initYTQueueWindow(Context context,QueueModel queueModel) {
        // A colour of 0 is fully transparent.
        WindowScreenContentView.this.setBackgroundColor(0);

        String ywly = queueModel.getBusiness();
        if (ywly.equals("T")) {  //"空闲
            lines = mWindowQueueModel.getFree().getLines();
        } else if (ywly.equals("E")) {  //暂停
            lines = mWindowQueueModel.getPause().getLines();
        } else if (ywly.equals("S")) {  //正在受理
            lines = mWindowQueueModel.getWork().getLines();
        } else if (ywly.equals("W")) {  //正在呼叫
            lines = mWindowQueueModel.getCall().getLines();
        }
        if (lines.size() == 0)return;

        // Clearing first makes each call replace the previous rendering rather than append to it.
        titleView.setText("");
        String num = queueModel.getNumber();
        String w_id = queueModel.getWindow();
        String winname= queueModel.getWindowname();
        String name = queueModel.getName();
        String text = null;
        for (LinesModel bean : lines) {
            text = bean.getText();
            if (text.contains("{ticket}")) {
                text = text.replace("{ticket}", (num));
            }
            if (text.contains("{window}")) {
                text = text.replace("{window}", (w_id));
            }
            if (text.contains("{winName}")) {
                text = text.replace("{winName}", (winname));
            }
            if (text.contains("{name}")) {
                text = text.replace("{name}", (name));
            }
            // A line marked with a break ends in a newline, so the next segment starts on a new
            // line of the same view.
            if (bean.isHasLineBreak()) {
                text += "\n";
            }
            // Each segment carries its own colour and pixel size over its full length. A malformed
            // fontColor or fontSize leaves that span out; the segment is still shown.
            sp = new SpannableString(text);
            try {
                sp.setSpan(new ForegroundColorSpan(Color.parseColor(bean.getFontColor())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            }catch (Exception e){}
            try {
                sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(bean.getFontSize())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }catch (Exception e){}
            titleView.append(sp);
        }

        // Alignment is read from the first template line only and applies to the whole view. A
        // null value makes equals throw, and the catch sets centre; an unrecognised string leaves
        // the gravity as it was.
        String alig = "center";
        try {
            alig = lines.get(0).getAlign();
        }catch (Exception e){}
        try {
            if (alig.equals("center")) {
                this.titleView.setGravity(Gravity.CENTER);
            }
            if (alig.equals("left")) {
                this.titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            }
            if (alig.equals("right")) {
                this.titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            }
        } catch (Exception e) {
            this.titleView.setGravity(Gravity.CENTER);
        }

        if (!isAdd) {
            this.addView(titleView,new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
            WindowScreenContentView.this.isAdd = true;
        }
    }

    public void addData(QueueModel queueModel) {
        // A null model is ignored, and so is any call made while the parsed config is null.
        if (queueModel == null)return;
        if (queueModel != null && mWindowQueueModel!=null) {
            // The display is updated before speech, and both steps select the template from the
            // same business code.
            initYTQueueWindow(getContext(),queueModel);
            queueModelToString(queueModel);
        }
    }

    //播放消息队列
    private void setSpeakText(String text, int voiceNumber) {
        // Empty text is dropped. Other text is queued with its repeat count on the single instance
        // that QueueCallUtilFactory.getInstance() returns.
        if (!StringUtil.isEmpty(text)) {
            QueueCallUtilFactory.getInstance().addAndStartSpeak(text,voiceNumber);
        }
    }

    private void shutdownTTS() {
    }

    /**
     * Clears and drops the template list, while the view stays attached to its parent.
     */
    public void release() {
        shutdownTTS();
        if (lines!=null) {
            lines.clear();
            lines = null;
        }
    }

}
