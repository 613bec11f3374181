/*
 * Abstract base for ward call windows: it keeps RTC call models keyed by a caller-supplied string
 * and passes each change to the subclass through updata, remove and clear. setElement reads text,
 * blink, grid and paging settings from the element data, keeps the defaults when parsing fails,
 * and clamps the grid to at least 1 by 1 and the page time to at least 5. addData accepts calls
 * only under certain player codes, stamps them with wall-clock time, and also records type 1 calls
 * in a second map. colViewBackColor and setItemAnimation give subclasses per-type colors and a
 * blinking text effect.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.WardCallWin;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;

import java.util.LinkedHashMap;

public  abstract class WardCallWinView extends BaseElementView {

    protected Context context;

    /**
     * Calls by key in insertion order; addData writes them, and removeData and removeAll remove
     * them.
     */
    protected LinkedHashMap<String, RtcCallModel> dataQueue;

    /**
     * Keys of queued calls with call type 1, each mapped to a flag that addData sets to false.
     */
    protected LinkedHashMap<String, Boolean> nursingQueue;

    protected String mStyle = "";

    protected int textsize = 21;

    protected int textcolor = Color.WHITE;

    protected int twinklenum = 5;

    /**
     * Grid dimensions; setElement raises values below 1 to 1.
     */
    protected int rows = 2;

    protected int cols = 3;

    /**
     * setElement raises values below 5 to 5.
     */
    protected int changePageTime = 10;

    protected boolean isspeech = false;

    protected boolean isTransparent = false;

    protected WardCallWin wardCallWin;

    protected IDataProvider iDataProvider;

    public WardCallWinView(Context context, String style, WardCallWin wardCallWin) {
        super(context);
        this.mStyle = style;
        this.context = context;
        this.wardCallWin = wardCallWin;
        dataQueue = new LinkedHashMap<String, RtcCallModel>();
        nursingQueue = new LinkedHashMap<String, Boolean>();
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Stored before any setting is parsed. addData reads it, so setElement must run before
        // addData.
        iDataProvider = element.getDataProvider();
        try {
            textsize = Integer.parseInt(element.getElementData().get("textsize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            textcolor = Color.parseColor(element.getElementData().get("textcolor"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            twinklenum = Integer.parseInt(element.getElementData().get("twinklenum"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            rows = Integer.parseInt(element.getElementData().get("rows"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            cols = Integer.parseInt(element.getElementData().get("cols"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            changePageTime = Integer.parseInt(element.getElementData().get("changePageTime"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        // The clamps run after parsing, so a configured value that is too small becomes the
        // minimum: rows = 0 becomes 1, and changePageTime = 3 becomes 5.
        if (changePageTime < 5) {
            changePageTime = 5;
        }
        if (rows < 1) {
            rows = 1;
        }
        if (cols < 1) {
            cols = 1;
        }

        try {
            // Boolean.parseBoolean does not throw; a missing value, or any value other than true
            // in any letter case, gives false.
            isspeech = Boolean.parseBoolean(element.getElementData().get("isspeech"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        try {
            isTransparent = Boolean.parseBoolean(element.getElementData().get("transparent"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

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
        super.release();
    }

    @Override
    public void doDraw(Canvas canvas) {
        this.draw(canvas);
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }

    protected abstract void updata(RtcCallModel rtcCallModel);

    protected abstract void remove(RtcCallModel rtcCallModel);

    protected abstract void clear();

    /**
     * 添加一项
     * 
     * @param key
     * @param rtcCallModel
     */
    public void addData(String key, RtcCallModel rtcCallModel) {
        // 仅 WM_3，或 WM_4 的非类型 1 呼叫才加入数据
        if (("WM_3".equals(iDataProvider.getPlayerCode())
                || (("WM_4".equals(iDataProvider.getPlayerCode())) && (rtcCallModel.getCallType() != 1)))
                && (!TextUtils.isEmpty(key)) && (rtcCallModel != null)) {
            // Reached only under WM_3, or under WM_4 for calls other than type 1, and only with a
            // non-empty key. The timestamp is wall-clock time and overwrites any earlier one. A
            // repeated key replaces the earlier model but keeps its original position in the map.
            rtcCallModel.setTime(System.currentTimeMillis());
            dataQueue.put(key, rtcCallModel);
            if (1 == rtcCallModel.getCallType()) {
                // Under WM_4 a type 1 call never gets this far, so nursing entries only come from
                // WM_3.
                nursingQueue.put(key, false);
            }

            // The subclass is notified after both maps are updated, so it can read them.
            updata(rtcCallModel);
        }
    }

    /**
     * 删除一项
     * 
     * @param key
     */
    public void removeData(String key) {
        if (!TextUtils.isEmpty(key)) {
            // remove runs before the maps drop the key, so the subclass still sees the entry; for
            // an unknown key it receives null.
            remove(dataQueue.get(key));
            dataQueue.remove(key);
            nursingQueue.remove(key);
        }
    }

    /**
     * 删除所有
     */
    public void removeAll() {
        dataQueue.clear();
        nursingQueue.clear();
        // The subclass clear runs after both maps are already empty.
        clear();
    }

    public int colViewBackColor(int callType) {
        // Maps the call type to a color configuration key. Types 0 to 6 and 8 each have their own
        // key; any other type, 7 included, falls back to the avc key that case 0 also uses.
        String key = "wm_call_type_color_avc";
        switch (callType) {
            case 0:
                key = "wm_call_type_color_avc";
                break;
            case 1:
                key = "wm_call_type_color_nursing";
                break;
            case 2:
                key = "wm_call_type_color_backup";
                break;
            case 3:
                key = "wm_call_type_color_sos";
                break;
            case 4:
                key = "wm_call_type_color_countdown";
                break;
            case 5:
                key = "wm_call_type_color_open_door";
                break;
            case 6:
                key = "wm_call_type_color_visit";
                break;
            case 8:
                key = "wm_call_type_color_custom";
                break;
        }
        return SystemConfigUtil.getCallTypeColor(key);
    }

    /**
     * 对闪烁进行抽象
     * 
     * @param textView
     * @param blinkCount
     * @param textViewColor
     * @param blinkColor
     */
    public AlphaAnimation setItemAnimation(final TextView textView, final int blinkCount, final int textViewColor, final int blinkColor) {
        // Works like the base view's helper, but each cycle lasts 700 ms: blinkCount 5 gives 6
        // cycles, about 4.2 s. A blinkCount of 0 returns null after setting the resting color.
        AlphaAnimation anima = null;
        if (blinkCount == 0) {
            textView.setTextColor(textViewColor);
        } else {
            anima = new AlphaAnimation(1.0F, 0.8F);
            anima.setDuration(700);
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

        }
        return anima;
    }
}
