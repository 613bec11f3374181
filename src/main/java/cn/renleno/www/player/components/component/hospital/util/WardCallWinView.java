/*
 * Abstract base for the ward call window element. It loads text, blink and grid-paging settings
 * from element data and keeps the active RTC calls in insertion order, alongside a separate map of
 * nursing calls. addData, removeData and removeAll update these maps and then call the subclass
 * hooks updata, remove and clear, which do the drawing. colViewBackColor turns a call type into a
 * configured colour, and setItemAnimation supplies the shared blink effect.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.hospital.WardCallWin;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import java.util.LinkedHashMap;

public abstract class WardCallWinView extends BaseElementView {

    protected String                    mStyle = "";
    protected Context                   context;
    protected IDataProvider             iDataProvider;

    protected int      textsize =21; //文字大小
    protected int      textcolor = Color.WHITE;//颜色
    protected int      twinklenum = 5;//闪烁次数

    protected int      rows = 2; //行数
    protected int      cols = 3; //列数
    protected int      changePageTime = 10;//翻页间隔时间
    protected boolean  isspeech = false;//是否语音播报

    protected boolean  isTransparent = false;

    protected WardCallWin wardCallWin;

    /**
     * Active calls by key, in first-insertion order.
     */
    protected LinkedHashMap<String, RtcCallModel> dataQueue;

    /**
     * Keys of nursing calls (call type 1), each stored with false when added.
     */
    protected LinkedHashMap<String, Boolean> nursingQueue;


    public WardCallWinView(Context context, String style,WardCallWin wardCallWin) {
        super(context);
        this.mStyle = style;
        this.context = context;
        this.wardCallWin = wardCallWin;
        dataQueue = new LinkedHashMap<>();
        nursingQueue = new LinkedHashMap<>();
    }

    public void setElement(Element element) {
        super.setElement(element);
        iDataProvider = element.getDataProvider();

        // Each setting is parsed separately; a missing or bad value keeps its default and is
        // logged.
        try {
            textsize = Integer.parseInt(element.getElementData().get("textsize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            textcolor = Color.parseColor(element.getElementData().get("textcolor"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            twinklenum = Integer.parseInt(element.getElementData().get("twinklenum"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            rows = Integer.parseInt(element.getElementData().get("rows"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            cols = Integer.parseInt(element.getElementData().get("cols"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            changePageTime = Integer.parseInt(element.getElementData().get("changePageTime"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Lower bounds are applied after parsing: a page interval below 5 becomes 5 (for example
        // "3" gives 5), and rows or cols below 1 become 1, so the grid always has at least one
        // cell.
        if(changePageTime<5)
            changePageTime = 5;

        if(rows<1)
            rows = 1;

        if(cols<1)
            cols = 1;

        try {
            // Boolean.parseBoolean does not throw and treats a missing value as false, so an
            // absent key turns the option off.
            isspeech = Boolean.parseBoolean(element.getElementData().get("isspeech"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            isTransparent = Boolean.parseBoolean(element.getElementData().get("transparent"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    public void prepare() {
        super.prepare();
    }

    public void play() {
        super.play();
    }

    public void pause() {
        super.pause();
    }

    public void stop() {
        super.stop();
    }

    public void release() {
        super.release();
    }

    /**
     * Draws the view's own content straight into the canvas rather than going through
     * BaseElementView.doDraw.
     */
    public void doDraw(Canvas canvas) {
        draw(canvas);
    }

    public boolean topMost() {
        return super.topMost();
    }

    protected abstract void updata(RtcCallModel rtcCallModel) ;

    protected abstract void remove(RtcCallModel rtcCallModel);

    protected abstract void clear();

    public void addData(String key,RtcCallModel callModel) {
        // By Java operator precedence, the filter accepts every call on player code "6-103", and
        // on "6-104" only calls whose type is not 1.
        if(("6-103").equals(iDataProvider.getPlayerCode()) || ("6-104").equals(iDataProvider.getPlayerCode()) && callModel.getCallType() != 1) {
            if (TextUtils.isEmpty(key) || callModel == null)
                return;
            // Stamps the arrival time. Putting an existing key replaces its model but keeps its
            // place in the LinkedHashMap order.
            callModel.setTime(System.currentTimeMillis());
            dataQueue.put(key, callModel);
            if (1 == callModel.getCallType()) {
                nursingQueue.put(key, false);
            }
            // The hook runs after the maps are updated, so updata sees the new call already
            // queued.
            updata(callModel);
        }
    }

    public void removeData(String key) {
        if (TextUtils.isEmpty(key))
            return;
        // The hook receives the model before it leaves the maps. For an unknown key get returns
        // null, so implementations of remove must accept null.
        remove(dataQueue.get(key));
        dataQueue.remove(key);
        nursingQueue.remove(key);
    }

    public void removeAll() {
        // The maps are emptied before clear runs, so the hook sees empty queues.
        dataQueue.clear();
        nursingQueue.clear();
        clear();
    }


    /**
     * Maps a call type to its colour key in SystemConfigUtil; for example, 3 gives
     * "wm_call_type_color_sos". Type 7 and any unlisted value fall back to the same key as type 0.
     */
    public int colViewBackColor(int callType){
        String key;
        switch (callType){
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
            default:
                key = "wm_call_type_color_avc";
        }
        return SystemConfigUtil.getCallTypeColor(key);
    }

    /**
     * With a count of 0 the text colour is set at once and null is returned. Otherwise each pass
     * fades to 80% opacity over 700 ms and repeats blinkCount more times, so the default
     * twinklenum of 5 gives 6 passes, about 4.2 s, shown in blinkColor before the text returns to
     * textViewColor.
     */
    public AlphaAnimation setItemAnimation(final TextView textView, final int blinkCount, final int textViewColor, final int blinkColor){
        if(blinkCount == 0){
            textView.setTextColor(textViewColor);
            return null;
        }
        AlphaAnimation anima = new AlphaAnimation(1.0f, 0.8f);
        anima.setDuration(700);// 设置动画显示时间
        anima.setRepeatMode(AlphaAnimation.RESTART);
        anima.setRepeatCount(blinkCount);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                try{
                    textView.setTextColor(blinkColor);
                }
                catch(Exception e){
                    e.printStackTrace();
                    textView.setTextColor(Color.BLUE);
                }

            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                textView.setTextColor(textViewColor);
            }
        });
        return anima;

    }

}
