/*
 * Shows one queue window's text as styled spans inside a TextViewCircle over an optional
 * background image, and announces it by speech. setElement reads the circle options, a local
 * background file and a JSON config into mWindowQueueModel, then shows the config's free-state
 * lines. For each queue update, the container calls initYTQueueWindow, which picks the line set
 * for the business code, fills the {ticket}, {window}, {winName} and {name} placeholders, redraws
 * the text and passes the result to speakToString. speakToString groups sound-enabled lines into
 * speech requests for QueueCallUtilFactory. The lines field links these steps: it holds the set
 * chosen last, and speakToString reads it.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.LinesModel;
import cn.renleno.www.models.government.queuedata.YXQueueModel;
import cn.renleno.www.player.components.component.government.util.TextViewCircle;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.QueueConfigUtils;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//通道排队机组件（无背景）Item
public class ThroughScreenItem extends BaseElementView {

    /**
     * Read only by doDraw, which skips drawing once the state is STOPED.
     */
    private State state = State.NONE;
    private boolean isAddCircle = false;
    /**
     * Defaults are kept when the element data lacks a key or the value fails to parse; 0xffff0000
     * is opaque red in ARGB.
     */
    private int circleColor = 0xffff0000;
    private int borderRadius = 20;
    private int borderWidth = 5;

    private TextViewCircle circle;
    private ImageView imageView;
    private Spannable sp = null;

    /**
     * Placeholders are replaced literally with queue values, in both the displayed text and the
     * spoken text.
     */
    private final String WINDOW = "{window}";
    private final String TICKET = "{ticket}";
    private final String WINNAME = "{winName}";
    private final String NAME = "{name}";

    private YXQueueModel mWindowQueueModel = null;
    /**
     * Replaced as a whole list, so the check in initYTQueueWindow compares list objects, not their
     * contents.
     */
    List<LinesModel> lines = new ArrayList<>();
    /**
     * Emptied at the start of each update and then filled with the call-state template text.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    public ThroughScreenItem(Context context) {
        super(context);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageParams.setMargins(0, 0, 0, 0);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        addView(imageView, imageParams);

        circle = new TextViewCircle(context);
        FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        circleParams.setMargins(0, 0, 0, 0);
        addView(circle, circleParams);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        try {
            // Each option is parsed in its own try, so a bad value resets only that option; for
            // example, borderWidth "abc" keeps 5 while the other keys still apply. A missing
            // isAddCircle parses as false.
            isAddCircle = Boolean.parseBoolean(element.getElementData().get("isAddCircle"));
        } catch (Exception ex) {

        }
        try {
            circleColor = Color.parseColor(element.getElementData().get("circleColor"));
        } catch (Exception ex) {

        }
        try {
            borderRadius = Integer.parseInt(element.getElementData().get("borderRadius"));
        } catch (Exception ex) {

        }
        try {
            borderWidth = Integer.parseInt(element.getElementData().get("borderWidth"));
        } catch (Exception ex) {

        }

        if (element.getElementData().getItems().size() > 0) {
            String src = element.getElementData().getItems().get(0).get("src");

            if (!TextUtils.isEmpty(src)) {
                // The data provider's file prefix is joined directly to the item src, and the
                // image is loaded only when that file exists locally.
                String url = this.element.getDataProvider().getFilePrefix() + src;

                File file = new File(url);
                if (file.exists()) {
                    Picasso.get().load(file).into(imageView);
                }
            }
        }


        String queueConfigStr = element.getElementData().get("propertyData");
        mWindowQueueModel = QueueConfigUtils.loadConfigStr2Json(queueConfigStr);
        try {
            // If the config or its free section is missing, the exception is swallowed and lines
            // stays the empty list, so no text is appended.
            this.lines = mWindowQueueModel.getFree().getLines();
        } catch (Exception ex) {
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Each line becomes its own span with its colour and absolute size, appended in order,
        // with "\n" after it when its break flag is set. A bad colour or size throws here, outside
        // any try, and ends setElement before the alignment and circle settings below.
        for (LinesModel l : this.lines) {
            String text = l.getText();
            stringBuilder.append(text);
            int textSize = Integer.parseInt(l.getFontSize());

            if (l.isHasLineBreak()) {
                text += "\n";
            }
            sp = new SpannableString(text);
            sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            circle.append(sp);
        }

        String align = "center";
        try {
            // The first line alone sets the alignment of the whole text view; an empty list leaves
            // "center".
            align = lines.get(0).getAlign();
        } catch (Exception ex) {
        }

        try {
            if (align.equals("center")) {
                circle.setGravity(Gravity.CENTER);
            }
            if (align.equals("left")) {
                circle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
            if (align.equals("right")) {
                circle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        } catch (Exception ex) {
            // A null alignment from the first line throws on equals and lands here, which falls
            // back to centre.
            circle.setGravity(Gravity.CENTER);
        }


        circle.isShowCircle(isAddCircle);
        if (isAddCircle) {
            try {
                circle.setBorderColor(circleColor);
                circle.setCircleRadius(borderRadius);
                circle.setStrokeWidth(borderWidth);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Height is descent minus ascent, rounded up; ascent is negative, so an ascent of -28.1 and a
     * descent of 7.4 give ceil(35.5) = 36.
     */
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * The size is taken as sp and multiplied by scaledDensity; at a scaledDensity of 2, a size of
     * 20 is measured at 40 px.
     */
    public float getTextWidth(Context context, String text, int textSize) {
        TextPaint paint = new TextPaint();
        // 获取字体缩放比例
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // 因为获取到的字体大小单位是sp，这里应该乘一个字体缩放比例
        paint.setTextSize(textSize * scaledDensity);
        return paint.measureText(text);
    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Pause and stop only record the state, which doDraw reads; the text and image stay as
        // they are.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Speech entries under QUEUE_TAG are removed from the shared speech queue before the views
        // go.
        QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
        removeAllViews();
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {

            if (state == State.STOPED) {
                return;
            }
            // Same drawing as the composite screen: this view's cache is copied to its window
            // position, sized by its layout params in pixels.
            ViewGroup.LayoutParams params = this.getLayoutParams();
            this.setDrawingCacheEnabled(true);

            Bitmap bmp = this.getDrawingCache();

            int[] location = new int[2];
            this.getLocationInWindow(location);

            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            Paint paint = new Paint();
            canvas.drawBitmap(bmp, srcRect, destRect, paint);
            bmp.recycle();

            this.setDrawingCacheEnabled(false);
        } catch (Exception ex) {
            this.setDrawingCacheEnabled(false);
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }


    @Override
    public boolean topMost() {
        return true;
    }

    //初始化读取排队机数据，并展示
    public void initYTQueueWindow(QueueModel queueModel) {

        if (!stringBuilder.toString().equals("")) {
            stringBuilder.delete(0, stringBuilder.length());
        }

        // This local shadows the state field and holds the business code: T selects free, E pause,
        // S work and W call; any other code keeps the previous lines.
        String state = queueModel.getBusiness();
        // The lines on screen before this update.
        List<LinesModel> shownLines = this.lines;

        if (state.equals("T")) {
            this.lines = mWindowQueueModel.getFree().getLines();
        } else if (state.equals("E")) {
            this.lines = mWindowQueueModel.getPause().getLines();
        } else if (state.equals("S")) {
            this.lines = mWindowQueueModel.getWork().getLines();
        } else if (state.equals("W")) {
            this.lines = mWindowQueueModel.getCall().getLines();
        }
        // An empty section leaves both the display and the speech unchanged.
        if (lines.size() == 0) {
            return;
        }
        // Only call-state text is collected, so the early return below can apply only to calls.
        for (LinesModel l : this.lines) {
            String text = l.getText();
            if (state.equals("W")) {
                stringBuilder.append(text);
            }
        }

        // A call template with none of the four placeholders is neither redrawn nor spoken again
        // while it is already on screen.
        if (shownLines == this.lines && !stringBuilder.toString().equals("") && !stringBuilder.toString().contains(TICKET) &&
                !stringBuilder.toString().contains(WINDOW) && !stringBuilder.toString().contains(WINNAME) &&
                !stringBuilder.toString().contains(NAME)) {
            return;
        }

        // The text is cleared before it is rebuilt from the selected lines.
        circle.setText("");

        String num = queueModel.getNumber();
        String window = queueModel.getWindow();
        String winname = queueModel.getWindowname();
        String name = queueModel.getName();
        for (LinesModel l : this.lines) {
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
            if (text.contains(NAME)) {
                text = text.replace(NAME, name);
            }
            if (l.isHasLineBreak()) {
                text += "\n";
            }

            sp = new SpannableString(text);
            sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            circle.append(sp);
        }

        String align = "center";
        try {
            // Alignment follows the same first-line rule as setElement.
            align = lines.get(0).getAlign();
        } catch (Exception ex) {
        }

        try {
            if (align.equals("center")) {
                circle.setGravity(Gravity.CENTER);
            }
            if (align.equals("left")) {
                circle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
            if (align.equals("right")) {
                circle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        } catch (Exception ex) {
            circle.setGravity(Gravity.CENTER);
        }


        //播放TTS语音
        speakToString(num, window, winname, name);
    }


    //--Speak method------------------------------------------------------------------------------------------------------
    private void speakToString(String num, String w_id, String winname, String name) {
        // Example: A and B sound, B has a break, C is silent, D sounds. "AB\n" is spoken at B and
        // isSound takes C's false. D is still spoken at the end.
        StringBuilder result = new StringBuilder();

        // The first line's flag is the starting value; after each break, it is overwritten with
        // the flag of the next line.
        boolean isSound = lines.get(0).hasSound();
        int voiceNumberTime = 1;

        try {
            // The first line's repeat count applies to every chunk; a negative count or unparsable
            // text becomes 1, while 0 is passed on unchanged.
            voiceNumberTime = Integer.parseInt(lines.get(0).getVoiceTimes());
            if (voiceNumberTime < 0) {
                voiceNumberTime = 1;
            }
        } catch (Exception ex) {
        }
        try {
            int intervalNumberTime = Integer.parseInt(lines.get(0).getVoiceInterval());
        } catch (Exception ex) {
        }
        for (int i = 0; i < lines.size(); i++) {

            // Sound lines are collected into result; a break flag or a following silent line ends
            // the chunk and sends it as one request.
            if (lines.get(i).hasSound()) {
                String text = lines.get(i).getVoiceText();
                // voiceText takes precedence over the display text; when it is empty, the display
                // text is used, and a line empty in both is skipped without ending the chunk.
                if (TextUtils.isEmpty(text)) {
                    //   "ticket": "票号", "window": "窗口编号", "name": 姓名, "winName": "窗口名称"
                    text = lines.get(i).getText();
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }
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
                        if (i != lines.size() - 1)
                            isSound = lines.get(i + 1).hasSound();
                        text += "\n";
                        result.append(text);
                        setSpeakText(result.toString(), voiceNumberTime);
                        result.delete(0, result.length());
                    } else {
                        result.append(text);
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
                        if (i != lines.size() - 1)
                            isSound = lines.get(i + 1).hasSound();
                        text += "\n";
                        result.append(text);
                        setSpeakText(result.toString(), voiceNumberTime);
                        result.delete(0, result.length());
                    } else
                        result.append(text);
                }
            } else {
                // A silent line flushes any sound text gathered before it.
                if (result.length() != 0) {
                    setSpeakText(result.toString(), voiceNumberTime);
                    result.delete(0, result.length());
                }
            }

        }

        // Text gathered after the last break or silent line is spoken here.
        if (isSound || result.length() != 0) {
            if (result.length() != 0) {
                setSpeakText(result.toString(), voiceNumberTime);
                result.delete(0, result.length());
            }
        }
    }

    /**
     * 插入要读的数据
     *
     * @param voiceText 要播放的内容
     * @param times     播放次数
     */
    private void setSpeakText(String voiceText, int times) {
        // Empty text is dropped; each non-empty chunk is queued with its repeat count.
        if (StringUtil.isEmpty(voiceText)) {
            return;
        }
        QueueCallUtilFactory.getInstance().addAndStartSpeak(voiceText, times);
    }
}
