/*
 * Shows a day countdown to a configured end date: a large day number with a 天 suffix, the event
 * name, the 距离 and 还有 labels and the formatted end date, over a background drawable filled with
 * the configured background colour. setElement first reads the colours, name and date from the
 * element data, then builds the view tree. Text sizes and positions are set only once, in a
 * global-layout callback, as fractions of the container's measured width. A handler on the
 * creating thread recomputes the day count at once and then every five minutes, until release
 * removes its messages.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.CountDown;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("ViewConstructor")
public class CountDownViewA extends CountDownView {
    /**
     * Large day-count label; unlike the other labels it is kept as a field because the handler
     * callback rewrites its text on each refresh.
     */
    private android.widget.TextView contdownTime;
    //名称
    private String countDownName = "高考";

    //结束日期
    private String countDownTime = "2019-05-10";
    //距离时间（天）
    private String timeString = "0";
    //背景色
    private String countDownBGColor = "#000000";
    //字体颜色
    private String countDownTextColor = "#000000";
    //字体大小
    private float textProportion = -1;
    /**
     * End date as epoch milliseconds at the start of that day in the default time zone; it stays 0
     * if the date cannot be parsed, which makes the count show 0.
     */
    private long outTime;
    /**
     * What-code of the refresh message; removing it before each post keeps at most one refresh
     * pending.
     */
    private final static int UPTIME = 1;
    private Handler handler;

    public CountDownViewA(Context context, String style, CountDown countDown) {
        super(context, style, countDown);
    }

    @Override
    public void setElement(Element element) {
        // init must run first, because initView reads the colours, name and formatted date that
        // init fills in.
        init(element);
        initView(element);
        // The component starts hidden; nothing in this class makes it visible again.
        setVisibility(GONE);
    }

    private void initView(Element element) {
        final RelativeLayout ll_cont_down_view = new RelativeLayout(context);
        FrameLayout.LayoutParams lparamsM = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_cont_down_view.setLayoutParams(lparamsM);
        // Sets the fill of the background drawable to the configured background colour; the cast
        // needs the resource to inflate to a GradientDrawable, otherwise a ClassCastException is
        // thrown.
        ll_cont_down_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
        GradientDrawable background = (GradientDrawable) ll_cont_down_view.getBackground();
        background.setColor(Color.parseColor(countDownBGColor));

        // Inner block holding the day number, the 天 suffix, the 距离 label and the end date; its
        // size is only a placeholder until the layout callback sets it.
        final RelativeLayout contdownRl = new RelativeLayout(context);
        contdownRl.setId(R.id.contdown_rl);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contdownRl.setLayoutParams(lparams);
        contdownTime = new android.widget.TextView(context);
        contdownTime.setId(R.id.cont_down_time);
        // The same WRAP_CONTENT params object is given to several children here; the layout
        // callback later gives fresh params to all of them except the 距离 label.
        contdownTime.setLayoutParams(lparams);
        contdownRl.addView(contdownTime);
        final android.widget.TextView contDownTimeD = new android.widget.TextView(context);
        contDownTimeD.setLayoutParams(lparams);
        contdownRl.addView(contDownTimeD);
        final android.widget.TextView textViewJunL = new android.widget.TextView(context);
        textViewJunL.setLayoutParams(lparams);
        contdownRl.addView(textViewJunL);

        final android.widget.TextView textViewHaiY = new android.widget.TextView(context);
        // Given an id so that the name label can align its baseline to it.
        textViewHaiY.setId(R.id.textView_haiy);
        textViewHaiY.setLayoutParams(lparams);
        ll_cont_down_view.addView(textViewHaiY);

        final android.widget.TextView contDownName = new android.widget.TextView(context);
        contDownName.setLayoutParams(lparams);
        ll_cont_down_view.addView(contDownName);
        final android.widget.TextView contDownClosingDate = new android.widget.TextView(context);
        contDownClosingDate.setLayoutParams(lparams);
        contdownRl.addView(contDownClosingDate);

        // The day number and the name use the background colour, while the fixed labels use the
        // text colour.
        contdownTime.setTextColor(Color.parseColor(countDownBGColor));
        contdownTime.setText(timeString);
        Typeface typeFace =Typeface.defaultFromStyle(Typeface.BOLD);
        contdownTime.setTypeface(typeFace);
        contDownTimeD.setTextColor(Color.parseColor(countDownTextColor));
        contDownTimeD.setText("天");
        textViewJunL.setTextColor(Color.parseColor(countDownTextColor));
        textViewJunL.setText("距离");
        textViewHaiY.setTextColor(Color.parseColor(countDownTextColor));
        textViewHaiY.setText("还有");
        contDownName.setTextColor(Color.parseColor(countDownBGColor));
        try {
            // Names longer than five characters break after the fourth: a six-character name
            // ABCDEF shows as ABCD, a newline, then EF; names of five or fewer characters stay on
            // one line.
            contDownName.setText(countDownName.length() > 5 ? countDownName.substring(0, 4) + "\n" + countDownName.substring(4) : countDownName);
        } catch (Exception e) {
        }
        contDownClosingDate.setTextColor(Color.parseColor(countDownTextColor));
        // When the date parsed, countDownTime already holds the 年月日 form produced by init;
        // otherwise it holds the raw endTime string.
        contDownClosingDate.setText("结束日:" + countDownTime);

        ll_cont_down_view.addView(contdownRl);
        addView(ll_cont_down_view);

        ViewTreeObserver vto2 = ll_cont_down_view.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // Removes itself on the first call, so the sizing below runs once, after the first
                // layout has given the container a real width; later size changes are not applied
                // again.
                ll_cont_down_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Integer division happens before widening: a width of 400 gives 100, and the
                // labels below get 100/2.6≈38.5, 100/3.5≈28.6, 100/3≈33.3 and 100/4.2≈23.8;
                // setTextSize with no unit reads these values as sp.
                textProportion = ll_cont_down_view.getWidth() / 4;
                //contdownRl 位置调整
                RelativeLayout.LayoutParams lparamsRl = new RelativeLayout.LayoutParams((int) (ll_cont_down_view.getWidth() / 1.55),
                        (int) (ll_cont_down_view.getHeight() / 1.55));
                lparamsRl.addRule(RelativeLayout.CENTER_IN_PARENT);
                contdownRl.setLayoutParams(lparamsRl);
                //contdownTime 位置调整
                RelativeLayout.LayoutParams lparamsTime = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lparamsTime.addRule(RelativeLayout.CENTER_IN_PARENT);
                contdownTime.setLayoutParams(lparamsTime);
                contdownTime.setTextSize(ll_cont_down_view.getWidth() / 4);
                //contDownTimeD 位置调整
                RelativeLayout.LayoutParams lparamsTimeD = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 天 suffix sits right of the number and shares its baseline, so it stays
                // aligned whatever size the number has.
                lparamsTimeD.addRule(RelativeLayout.RIGHT_OF, contdownTime.getId());
                lparamsTimeD.addRule(RelativeLayout.ALIGN_BASELINE, contdownTime.getId());
                contDownTimeD.setLayoutParams(lparamsTimeD);
                contDownTimeD.setTextSize((float) (textProportion / 2.6));
                //距离 预留
                textViewJunL.setTextSize((float) (textProportion / 3.5));
                //还有 位置调整
                RelativeLayout.LayoutParams lparamsHaiY = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // These rules refer to the inner block by id, which works because both views are
                // children of the same outer container.
                lparamsHaiY.addRule(RelativeLayout.ALIGN_RIGHT, contdownRl.getId());
                lparamsHaiY.addRule(RelativeLayout.ALIGN_TOP, contdownRl.getId());
                textViewHaiY.setLayoutParams(lparamsHaiY);
                textViewHaiY.setTextSize((float) (textProportion / 3.5));
                //名称 位置调整
                RelativeLayout.LayoutParams lparamsName = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lparamsName.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Aligned to the baseline of the 还有 label and centred horizontally in the outer
                // container.
                lparamsName.addRule(RelativeLayout.ALIGN_BASELINE, textViewHaiY.getId());
                contDownName.setLayoutParams(lparamsName);
                contDownName.setGravity(Gravity.CENTER);
                contDownName.setTextSize(textProportion / 3);
                //结束日
                RelativeLayout.LayoutParams lparamsClosingDate = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Together these rules centre the end date horizontally and pin it to the bottom
                // of the inner block.
                lparamsClosingDate.addRule(RelativeLayout.CENTER_IN_PARENT);
                lparamsClosingDate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contDownClosingDate.setLayoutParams(lparamsClosingDate);
                contDownClosingDate.setTextSize((float) (textProportion / 4.2));
            }
        });
    }

    /**
     * Each key is read in its own try block, so one bad value falls back to its default without
     * affecting the others.
     */
    private void init(Element element) {
        try {
            countDownTextColor = element.getElementData().get("countDownTextColor");
            if (TextUtils.isEmpty(countDownTextColor))
                countDownTextColor = "#000000";
            // Parsed only to validate the value: an unparsable text colour throws here and is
            // replaced by black.
            Color.parseColor(countDownTextColor);
        } catch (Exception e) {
            countDownTextColor = "#000000";
        }
        try {
            countDownBGColor = element.getElementData().get("countDownBGColor");
            if (TextUtils.isEmpty(countDownBGColor))
                countDownBGColor = "#000000";
        } catch (Exception e) {
            countDownBGColor = "#000000";
        }
        try {
            countDownName = element.getElementData().get("countDownName");
            if (TextUtils.isEmpty(countDownName))
                countDownName = "期末测试";
        } catch (Exception e) {
            countDownName = "高考";
        }
        try {
            countDownTime = element.getElementData().get("endTime");
            if (TextUtils.isEmpty(countDownTime))
                countDownTime = "2019-05-17";
        } catch (Exception e) {
            countDownTime = "2019-05-10";
        }
        try {
            // Parses the yyyy-MM-dd end date in the default locale and time zone; on
            // ParseException outTime keeps its earlier value and the date text stays unformatted.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(countDownTime);
            outTime = date.getTime();
            // A three-letter year pattern still prints a four-digit year in full.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyy年MM月dd日");
            countDownTime = sdf1.format(date);
        } catch (ParseException e) {
        }

        // A handler built with only a callback runs on the creating thread's looper, so each
        // refresh updates the label on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // Clears any other pending refresh, so repeated triggers never stack more than
                    // one scheduled message.
                    handler.removeMessages(UPTIME);
                    Date date = new Date();
                    long newTime = date.getTime();
                    long time = outTime - newTime;
                    if (time > 0) {
                        // Whole days are floored and one is added so that a partial day counts as
                        // a full day: 36 hours left gives 1 + 1 = 2, and 10 hours left gives 1.
                        // Once the start of the end day has passed, the count is 0.
                        timeString = time / 1000 / 60 / 60 / 24 + 1 + "";
                    } else
                        timeString = "0";
                    contdownTime.setText(timeString);
//固定五分钟更新一次
                    handler.sendEmptyMessageDelayed(UPTIME, 300000);
                } catch (Exception e) {
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
        handler.removeMessages(UPTIME);
        // The first refresh is queued rather than run inline, so on the looper thread it runs
        // after setElement has returned and initView has created the label.
        handler.sendEmptyMessage(UPTIME);
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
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
        super.release();
        try {
            if (handler != null) {
                // Removing all callbacks and messages ends the five-minute loop; nulling the field
                // drops the handler along with the callback it holds.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
        }
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            // Renders this view and its children into the given canvas after the base drawing; any
            // exception is ignored.
            draw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }
}
