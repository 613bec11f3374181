/*
 * Shows only a day count to a configured end date, as a single text label with a configurable
 * colour and size. setElement reads the settings and starts the refresh handler, then builds the
 * label, and leaves the view hidden. The handler recomputes the count at once and then every five
 * minutes, until release clears its messages.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.CountDown;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("ViewConstructor")
public class CountDownViewB extends CountDownView {
    private android.widget.TextView contdownTime;

    //结束日期
    private String countDownTime = "2019-05-10";
    //距离时间（天）
    private String timeString = "0";
    //字体颜色
    private String countDownTextColor = "#000000";
    //字体大小
    private int countDownTextSize = 24;
    /**
     * Start of the end day in epoch milliseconds; it is 0 when the date fails to parse, which
     * shows a count of 0.
     */
    private long outTime;
    private final static int UPTIME = 1;
    private Handler handler;

    public CountDownViewB(Context context, String style, CountDown countDown) {
        super(context, style, countDown);
    }

    @Override
    public void setElement(Element element) {
        // init runs before initView because the label takes its colour and size from the fields
        // that init sets.
        init(element);
        initView(element);
        setVisibility(GONE);
    }

    private void initView(Element element) {
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contdownTime = new android.widget.TextView(context);
        contdownTime.setLayoutParams(lparams);
        contdownTime.setTextColor(Color.parseColor(countDownTextColor));
        contdownTime.setTextSize(countDownTextSize);
        contdownTime.setText(timeString);
        addView(contdownTime);
    }

    private void init(Element element) {
        try {
            countDownTextColor = element.getElementData().get("countDownTextColor");
            if (TextUtils.isEmpty(countDownTextColor))
                countDownTextColor = "#000000";
            // Only validates the colour; an invalid string falls back to black here instead of
            // failing later in initView.
            Color.parseColor(countDownTextColor);
        } catch (Exception e) {
            countDownTextColor = "#000000";
        }
        try {
            // Integer.parseInt throws on a missing (null) or non-numeric value, and the catch
            // turns that into the default.
            countDownTextSize = Integer.parseInt(element.getElementData().get("countDownTextSize"));
        } catch (Exception e) {
            countDownTextSize = 24;
        }
        try {
            countDownTime = element.getElementData().get("endTime");
            if (TextUtils.isEmpty(countDownTime))
                countDownTime = "2019-05-17";
        } catch (Exception e) {
            countDownTime = "2019-05-10";
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Parsed as yyyy-MM-dd at local midnight, the same way as in the other countdown view;
            // on ParseException outTime stays 0.
            Date date = sdf.parse(countDownTime);
            outTime = date.getTime();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyy年MM月dd日");
            countDownTime = sdf1.format(date);
        } catch (ParseException e) {
        }
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    handler.removeMessages(UPTIME);
                    Date date = new Date();
                    long newTime = date.getTime();

                    long time = outTime - newTime;
                    if (time > 0) {
                        // Floor of whole days plus one: 50 hours left gives 2 + 1 = 3.
                        timeString = time / 1000 / 60 / 60 / 24 + 1 + "";
                    } else
                        timeString = "0";
                    // Only one refresh is pending at a time, and it is reposted every five
                    // minutes; an exception before the repost ends the cycle.
                    contdownTime.setText(timeString);
//固定五分钟更新一次
                    handler.sendEmptyMessageDelayed(UPTIME, 300000);
                } catch (Exception e) {
                }
                return false;
            }
        });
        handler.removeMessages(UPTIME);
        // Queued rather than run inline, so the label created by initView exists by the time the
        // message runs on this thread's looper.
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
                // Stops the refresh loop; any later callback would find the handler field null.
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
            draw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }
}
