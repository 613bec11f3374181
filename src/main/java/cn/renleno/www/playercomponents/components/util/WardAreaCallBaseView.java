/*
 * Holds ward-area call records keyed by device number in insertion order, and provides the display
 * settings and animation helpers that the concrete call views build on. setElement reads colors,
 * blink count and font sizes from the element data, keeps the field default for any key that fails
 * to parse, and then hides the view. showCall, hideCallView, hideAllView and the read methods all
 * lock the same private monitor, so the queue can be used from several threads. The subclasses
 * here override showCall and hideCallView to add and remove their own widgets on top of this
 * queue.
 */
package cn.renleno.www.playercomponents.components.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.medical.wardarea.WardAreaCallModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class WardAreaCallBaseView extends LinearLayout {
    protected Context mContext;

    protected int blinkColor = Color.WHITE; // 闪烁颜色
    protected int blinkCount = 5; // 闪烁次数
    protected int sickRoomTextColor = Color.WHITE; // 病房名字体颜色
    protected int callRunColor = Color.WHITE; // 呼叫类型字体颜色
    protected int callRunTextSize = 21; // 呼叫类型字体大小
    protected int sickRoomTextSize = 21; // 病房名称字体大小
    protected long hidetime = 10 * 1000;
    /**
     * Monitor that guards dataQueue and index; every queue access below synchronizes on it rather
     * than on this.
     */
    private Object obj = new Object();
    // 按设备号保存的呼叫数据
    protected LinkedHashMap<String, WardAreaCallModel> dataQueue = new LinkedHashMap<String, WardAreaCallModel>();
    /**
     * Position of the model last returned by getNextWardAreaCallModel. It starts at 0, so with two
     * or more calls queued the first call advances it to 1.
     */
    private int index = 0;
    protected Element element;

    public WardAreaCallBaseView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Each setting is parsed in its own try block. A missing or malformed key only logs and keeps
     * that field's default, while the other settings still apply.
     */
    public void setElement(Element element) {
        try {
            // A null element throws here before any setting is read; the outer catch logs it and
            // leaves layout and visibility untouched.
            ElementData elementData = element.getElementData();
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);

            // 闪烁颜色

            try {
                blinkColor = Color.parseColor(elementData.get("twinklecolor"));

            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);

            }
            // 闪烁次数

            try {
                // A count of 0 later turns blinking off in setItemAnimation.
                blinkCount = Integer.parseInt(elementData.get("twinklenum"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                sickRoomTextColor = Color.parseColor(elementData.get("sickroomtextcolor"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // 呼叫类型颜色
            try {
                callRunColor = Color.parseColor(elementData.get("callruncolor"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // 呼叫类型字体大小
            try {
                callRunTextSize = Integer.parseInt(elementData.get("callruntextsize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // 病房字体大小
            try {
                sickRoomTextSize = Integer.parseInt(elementData.get("sickroomtextsize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            // 默认不显示
            setVisibility(View.GONE);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    public void speakBefore(WardAreaCallModel wardAreaCallModel) {

    }

    public void speakAllDone() {

    }

    /**
     * 显示呼叫
     */
    public boolean showCall(WardAreaCallModel wardAreaCallModel) {

        // Only the first call for each device number is stored. A second showCall for a device
        // that is already queued keeps the existing model and returns false.
        boolean bIsSuccess = false;
        synchronized (obj) {
            if (!dataQueue.containsKey(wardAreaCallModel.getDeviceNo())) {
                dataQueue.put(wardAreaCallModel.getDeviceNo(), wardAreaCallModel);
                bIsSuccess = true;
            }
        }
        return bIsSuccess;
    }

    /**
     * 隐藏呼叫
     * 
     * @param mWardAreaCallModel
     */
    public void hideCallView(WardAreaCallModel mWardAreaCallModel) {
        synchronized (obj) {
            // Removing a device number that is not queued does nothing. Because keys are per
            // device, this drops whatever call that device had queued, even if the model passed in
            // is a different object.
            dataQueue.remove(mWardAreaCallModel.getDeviceNo());
        }
    }

    public void hideAllView() {
        synchronized (obj) {
            dataQueue.clear();
            // index is not reset here. getNextWardAreaCallModel tolerates a stale value because
            // any index past the last entry wraps to 0.
            setVisibility(View.GONE);
        }
    }

    public List<WardAreaCallModel> getDataQueue() {
        // Returns a fresh list in insertion order, so callers can iterate without holding the
        // lock; an empty queue gives an empty list, never null.
        List<WardAreaCallModel> wardAreaCallModels = new ArrayList<WardAreaCallModel>();
        synchronized (obj) {
            if ((dataQueue != null) && (dataQueue.size() > 0)) {
                Set<String> keys = dataQueue.keySet();
                for (String key : keys) {
                    WardAreaCallModel tmp = dataQueue.get(key);
                    wardAreaCallModels.add(tmp);
                }
            }
        }
        return wardAreaCallModels;
    }

    /**
     * Scans in insertion order and returns the first model whose age has reached expireTime, or
     * null if none has. Age is elapsedRealtime minus getTime0, so time0 must be on that same
     * clock. Example: time0 5000, now 16000, expireTime 10000 gives 11000 >= 10000, so that model
     * is returned.
     */
    public WardAreaCallModel getFirstExpireWardAreaCall(long expireTime) {
        WardAreaCallModel wardAreaCallModel = null;
        synchronized (obj) {
            if ((dataQueue != null) && (dataQueue.size() > 0)) {
                Set<String> keys = dataQueue.keySet();
                for (String key : keys) {
                    WardAreaCallModel tmp = dataQueue.get(key);

                    if (SystemClock.elapsedRealtime() - tmp.getTime0() >= expireTime) {
                        wardAreaCallModel = tmp;
                        return wardAreaCallModel;
                    }
                }
            }
        }
        return wardAreaCallModel;
    }

    /**
     * Round-robins through the queued calls: index moves up by one and wraps to 0 after the last
     * entry. With three entries and index 0, successive calls return entries 1, 2, 0, 1. With one
     * entry, index stays 0. The values are copied into a list because LinkedHashMap has no
     * positional access.
     */
    public synchronized WardAreaCallModel getNextWardAreaCallModel() {
        synchronized (obj) {
            if (dataQueue.isEmpty()) {
                return null;
            } else if (index < dataQueue.size() - 1) {
                index++;
            } else {
                index = 0;
            }
            return new ArrayList<WardAreaCallModel>(dataQueue.values()).get(index);

        }
    }

    /**
     * 设置文本及颜色
     * 
     * @param textView
     * @param content
     * @param color
     */
    public void setTextContent(TextView textView, String content, int color, int size) {
        textView.setText(content);
        textView.setTextColor(color);
        textView.setTextSize(size);
    }

    /**
     * 生成缩放展开动画
     */
    public AnimatorSet SpreadAnim(final View view, final float... values) {
        // measure(0, 0) passes UNSPECIFIED specs, so even a view that is not laid out yet reports
        // a height. The pivot then goes to the bottom-left corner, and the view grows up and to
        // the right from there.
        view.measure(0, 0);
        view.setPivotX(0);
        view.setPivotY(view.getMeasuredHeight());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", values);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", values);
        AnimatorSet set = new AnimatorSet();
        // Both axes use the same values; for example, (0, 1) scales from nothing to full size over
        // 1.5 seconds. The caller must start the returned set.
        set.playTogether(scaleX, scaleY);
        set.setDuration(1500);
        return set;
    }

    /**
     * When blinkCount is 0, this applies the resting color at once and returns null, which the
     * callers pass to setAnimation unchanged. Otherwise it fades between full and 0.8 alpha, 1 s
     * per cycle, repeating blinkCount more times: 5 gives 6 cycles, about 6 s. The text takes the
     * blinkColor field at start and returns to sickTextColor at end.
     */
    public AlphaAnimation setItemAnimation(final TextView textView, final int blinkCount, final int sickTextColor) {
        AlphaAnimation anima = null;

        if (blinkCount == 0) {
            textView.setTextColor(sickTextColor);
            return anima;
        }

        anima = new AlphaAnimation(1.0F, 0.8F);
        anima.setDuration(1000);
        anima.setRepeatMode(Animation.RESTART);
        anima.setRepeatCount(blinkCount);
        anima.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    textView.setTextColor(blinkColor);
                } catch (Exception e) {
                    e.printStackTrace();
                    textView.setTextColor(Color.BLUE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setTextColor(sickTextColor);
            }
        });

        return anima;
    }

    /**
     * Same as the three-argument form, except the blink color comes from the parameter, which
     * shadows the blinkColor field, so callers can choose it per view.
     */
    public AlphaAnimation setItemAnimation(final TextView textView, final int blinkCount, final int textViewColor, final int blinkColor) {
        AlphaAnimation anima = null;

        if (blinkCount == 0) {
            textView.setTextColor(textViewColor);
            return anima;
        }

        anima = new AlphaAnimation(1.0F, 0.8F);
        anima.setDuration(1000);
        anima.setRepeatMode(Animation.RESTART);
        anima.setRepeatCount(blinkCount);
        anima.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    textView.setTextColor(blinkColor);
                } catch (Exception e) {
                    e.printStackTrace();
                    textView.setTextColor(Color.BLUE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setTextColor(textViewColor);
            }
        });

        return anima;
    }

    public void play() {

    }

    public void stop() {

    }

    public void pause() {

    }

    public void doScreenPrt(Canvas canvas) {
        // Renders the whole view, children included, into the given canvas.
        this.draw(canvas);
    }

    public void release() {
        try {
            // Any failure while removing the child views is ignored.
            removeAllViews();
        } catch (Exception e) {
        }
    }

}
