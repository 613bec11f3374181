/*
 * Shows an overlay text made of a tips label and the remaining time, counting down once per second
 * from the value supplied by the ProgramPlayer container. setElement reads colours, text, size and
 * priority from the element data and builds a handler, a tick runnable and a TextView. play()
 * shows the first value and schedules ticks. Each tick redraws and decrements the time, and at
 * zero the text is hidden and, for priority-1 elements, completion is reported to the data
 * provider. stop() and release() cancel the pending tick.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.components.TVCountdownInsertion;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TVCountdownInsertionViewA extends TVCountdownInsertionView {

    public TVCountdownInsertionViewA(Context context, String style, TVCountdownInsertion tvCountdownInsertion) {
        super(context, style, tvCountdownInsertion);
    }

    private android.widget.TextView textView;
    private String backGroundColor = "#000000";
    private String tipsTextColor = "#000000";
    private String tipsText = "插播內容";
    private String timeTextColor = "#000000";
    /**
     * The field defaults are replaced by init(); for example, a missing size becomes 40, not 21.
     */
    private int textsize = 21;
    private boolean isInsert = true;

    @Override
    public void setElement(Element element) {
        // Order matters: super stores the element, init() reads it and builds the handler, and
        // initView() adds the TextView. The whole view then starts hidden.
        super.setElement(element);
        init();
        initView();
        setVisibility(GONE);
    }

    private void initView() {
        textView = new android.widget.TextView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lparams);
        textView.setBackgroundColor(Color.parseColor(backGroundColor));
        addView(textView);
    }

    private void init() {
        try {
            // Each key falls back to one value when empty and to another when reading it throws.
            backGroundColor = element.getElementData().get("backGroundColor");
            if (TextUtils.isEmpty(backGroundColor)) {
                backGroundColor = "#ff0000";
            }
        } catch (Exception ex) {
            backGroundColor = "#000000";
        }
        backGroundColor = "#a4000000";
        try {
            tipsTextColor = element.getElementData().get("tipsTextColor");
            if (TextUtils.isEmpty(tipsTextColor)) {
                tipsTextColor = "#ffffff";
            }
        } catch (Exception ex) {
            tipsTextColor = "#000000";
        }
        try {
            tipsText = element.getElementData().get("tipsText");
            if (TextUtils.isEmpty(tipsText)) {
                tipsText = "正在插播";
            }
        } catch (Exception ex) {
            tipsText = "正在插播";
        }
        try {
            timeTextColor = element.getElementData().get("timeTextColor");
            if (TextUtils.isEmpty(timeTextColor)) {
                timeTextColor = "#00ff00";
            }
        } catch (Exception ex) {
            timeTextColor = "#000000";
        }

        try {
            // A missing key gives Integer.parseInt(null), which throws, so the size falls back to
            // 40.
            textsize = Integer.parseInt(element.getElementData().get("textsize"));
        } catch (Exception ex) {
            textsize = 40;
        }

        try {
            // Only priority 1 counts as an insertion that reports completion; if reading the
            // priority throws, isInsert stays true.
            if (element.getElementData().getPriority() != 1) {
                isInsert = false;
            }
        } catch (Exception ex) {
        }

        // The handler is bound to the looper of the thread calling setElement, so both tick runs
        // and the hide message run there. Any message hides the text.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (textView != null) {
                    textView.setVisibility(GONE);
                }
                return false;
            }
        });

        // A tick with 3000 ms left shows "00:03" and leaves 2000. The following ticks show "00:02"
        // and "00:01", and the one after that, at 0, hides the text and reports completion.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (insertCountdown > 0) {
                    SimpleDateFormat simpleDateFormat;
                    // From 3,600,000 ms (one hour) upward hours are shown. With GMT formatting,
                    // 65000 ms renders as "01:05" under "mm:ss".
                    if (insertCountdown >= 1 * 60 * 60 * 1000) {//超过一个小时就用HH:mm:ss格式
                        simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    } else {
                        simpleDateFormat = new SimpleDateFormat("mm:ss");
                    }
                    // the countdown is a duration, so format it without the local time zone offset
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String disPlayString = simpleDateFormat.format(insertCountdown);
                    disPlayString += "  ";
                    SpannableString sp = new SpannableString(disPlayString);
                    ForegroundColorSpan ground = new ForegroundColorSpan(Color.parseColor(timeTextColor));
                    sp.setSpan(ground, 0, disPlayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String tipsSpString;
                    if (!TextUtils.isEmpty(tipsText)) {
                        tipsSpString = tipsText + ",倒计时";
                    } else {
                        tipsSpString = "倒计时";
                    }
                    tipsSpString = "  " + tipsSpString;
                    SpannableString tipsSp = new SpannableString(tipsSpString);
                    ForegroundColorSpan tipsSpground = new ForegroundColorSpan(Color.parseColor(tipsTextColor));
                    tipsSp.setSpan(tipsSpground, 0, tipsSpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText("");
                    textView.append(tipsSp);
                    textView.append(sp);
                    textView.setTextSize(textsize);
                    if (runnable != null) {
                        // Removing before posting keeps at most one tick pending, even if play()
                        // already queued one.
                        insertCountdown -= 1000;
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 1000);
                    }
                } else {
                    // Reached when the time has run out. The text is hidden, and insertion
                    // elements tell the data provider the element with this id is complete.
                    try {
                        handler.sendEmptyMessage(0);
                        if (isInsert) {
                            IDataProvider iDataProvider = element.getDataProvider();
                            iDataProvider.tvPlayerOnComplete(element.getElementData().getId());
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        };
    }

    @Override
    public boolean doAction(ActionData actionData) {
        return super.doAction(actionData);
    }

    private Handler handler;
    private Runnable runnable;

    private long insertCountdown;

    /**
     * Acts only when the container is a ProgramPlayer, and every failure is swallowed silently.
     * Unlike ticks, the first text uses the ",播放倒计时" label and no extra spacing.
     */
    @Override
    public void play() {
        super.play();
        try {
            FrameLayout container = element.getContainer();
            if (container != null && container instanceof ProgramPlayer) {
                ProgramPlayer programPlayer = (ProgramPlayer) container;
                insertCountdown = programPlayer.getInsertCountdown();
                if (insertCountdown > 0) {

                    SimpleDateFormat simpleDateFormat;
                    if (insertCountdown >= 1 * 60 * 60 * 1000) {//超过一个小时就用HH:mm:ss格式
                        simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    } else {
                        simpleDateFormat = new SimpleDateFormat("mm:ss");
                    }
                    // the countdown is a duration, so format it without the local time zone offset
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String disPlayString = simpleDateFormat.format(insertCountdown);
                    SpannableString sp = new SpannableString(disPlayString);
                    ForegroundColorSpan ground = new ForegroundColorSpan(Color.parseColor(timeTextColor));
                    sp.setSpan(ground, 0, disPlayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String tipsSpString;
                    if (!TextUtils.isEmpty(tipsText)) {
                        tipsSpString = tipsText + ",播放倒计时";
                    } else {
                        tipsSpString = "播放倒计时";
                    }
                    SpannableString tipsSp = new SpannableString(tipsSpString);
                    ForegroundColorSpan tipsSpground = new ForegroundColorSpan(Color.parseColor(tipsTextColor));
                    tipsSp.setSpan(tipsSpground, 0, tipsSpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText("");
                    textView.append(tipsSp);
                    textView.append(sp);
                    textView.setTextSize(textsize);
                    if (runnable != null) {
                        // Decremented before posting, so the tick one second later shows one
                        // second less than play() did.
                        insertCountdown -= 1000;
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 1000);
                    }
                } else {
                    try {
                        handler.sendEmptyMessage(0);
                        if (isInsert) {
                            IDataProvider iDataProvider = element.getDataProvider();
                            iDataProvider.tvPlayerOnComplete(element.getElementData().getId());
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void pause() {
        // Pausing leaves the posted tick in place, so the countdown keeps running.
        super.pause();
    }

    @Override
    public void stop() {
        super.stop();
        // Cancels the pending tick; insertCountdown is not reset, and play() reads a fresh value
        // anyway.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void release() {
        super.release();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        try {
            // Removes the TextView, although the textView field still refers to it.
            removeAllViews();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }

    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            // Renders this layout and its TextView onto the supplied canvas, ignoring any failure.
            draw(canvas);
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }

}
