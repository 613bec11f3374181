/*
 * Shows a single marquee line of finished queue numbers that are still recent and are not waiting
 * again. The constructor builds a centred MarqueeView inside a RelativeLayout. setElement reads
 * style and timing from the element's first item, picks the query string and posts the first
 * refresh. The handler then repeats getQverSignData every datarefreshtime seconds. A successful
 * response replaces beanList and posts a rebuild, and setWaitNumberQueue does the same when the
 * waiting list changes. setData filters beanList by finish time and against the waiting numbers,
 * then chooses scrolling or static text by measured width.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.government.queuedata.OverSignModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.widget.view.MarqueeView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.serialization.GSONHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import okhttp3.Request;
import okhttp3.Response;

public class OverSignQueue extends BaseElementView {
    private MarqueeView textView;

    private String mUploadFormat = "http://%s/sw.aspx";
    private String url;
    private String deviceId;
    private State state = State.NONE;
    private int forecolor = 0xFFFF00;
    private int backcolor = Color.TRANSPARENT;
    private int fontsize = 40;
    private boolean transparent = false;
    private int speed = 5;
    /**
     * Seconds between server polls; the handler multiplies it by 1000.
     */
    private int datarefreshtime = 40;
    /**
     * Minutes a finished number stays listed after its finish time; setData turns 5 into 300000
     * ms.
     */
    private int overnumbershowtime = 5;
    /**
     * Element width in pixels. setData compares it with the measured text width, and doDraw uses
     * it as the copy width.
     */
    private int width = 0;
    private Context context;
    private RelativeLayout relativeLayout;
    /**
     * Message code that runs one poll and schedules the next.
     */
    private final int UPDATA = 1;
    /**
     * Message code that only rebuilds the text from the current beanList and waiting list.
     */
    private final  int WAIT_NUMBER_CHANGE = 2;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout=false;
    /**
     * Chooses the query parameter in path; setElement only recognises the two literal values it
     * compares against.
     */
    private String selectWindow = "窗口屏";
    /**
     * Query appended to the server URL; the device id is concatenated directly after its trailing
     * '='.
     */
    private String path = "?responderId=queuerecord&action=getghbyshownumid&LEDID=";
    /**
     * Latest records from the server, replaced as a whole on each successful poll. Vector makes
     * each single add, clear and get synchronized.
     */
    private Vector<OverSignModel.SecondBean> beanList = new Vector<OverSignModel.SecondBean>();
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds this view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATA:
                    try {
                        getQverSignData();
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    // Removing any pending UPDATA before re-posting keeps a single refresh chain
                    // even if setElement posted another. With datarefreshtime 40, the next poll
                    // comes 40000 ms later, whether or not this poll threw.
                    handler.removeMessages(UPDATA);
                    handler.sendEmptyMessageDelayed(UPDATA, datarefreshtime * 1000);
                    break;
                case WAIT_NUMBER_CHANGE:
                    setData();
                    break;
            }
        }
    };

    /**
     * Format string that getQverSignData fills with the download server host to form the request
     * base.
     */
    private String mLoginFormat = "http://%s/sw.aspx";


    /**
     * Builds the view tree once: a full-size RelativeLayout holding the marquee, stretched
     * horizontally and centred, so the text sits vertically in the middle.
     */
    public OverSignQueue(Context context) {
        super(context);
        this.context = context;
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        lparams.gravity = Gravity.CENTER_VERTICAL;
        relativeLayout = new RelativeLayout(context);
        textView = new MarqueeView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        relativeLayout.addView(textView, layoutParams);
        addView(relativeLayout, lparams);
    }

    /**
     * Parses record finish times; a value not in this pattern throws inside setData.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Last waiting-number string passed to setWaitNumberQueue, kept so that an unchanged string
     * can be ignored.
     */
    private StringBuilder lastData = new StringBuilder();
    private List<String> waitNumberList = new ArrayList<>();  //等待号码列表
    /**
     * Rebuilds the marquee text; synchronized on this view so two callers cannot rebuild the
     * waiting list and text at once.
     */
    public synchronized void setData(){
        String str = lastData.toString();
        if(!TextUtils.isEmpty(str)){
            // The waiting string is split on '、', so "A001、A002" yields A001 and A002; an empty
            // string just empties the list.
            String[] waitArr = str.split("、");
            List<String> list = Arrays.asList(waitArr);
            if(waitNumberList.size()!=0){
                waitNumberList.clear();
            }
            waitNumberList.addAll(list);
        }else{
            if(waitNumberList.size()!=0){
                waitNumberList.clear();
            }
        }
        String text = "";
        for(int i=0;i<beanList.size();i++){
            OverSignModel.SecondBean overModel = beanList.get(i);
            // If the finish time is missing or unparsable, the exception skips both checks and the
            // record is still shown.
            try {
                long finshTime = format.parse(overModel.getFinishTime()).getTime();
                // Records older than the window are dropped. With overnumbershowtime 5 the limit
                // is 300000 ms, so a record finished six minutes (360000 ms) ago is skipped.
                if(System.currentTimeMillis()-finshTime>(overnumbershowtime*60*1000)){
                    continue;
                }else{
                    //已经在等待列表中的号码，不显示在消号区域
                    if((waitNumberList.size()!=0)&&(waitNumberList.contains(overModel.getQueue()))){
                        continue;
                    }

                }

            }catch (Exception e){
                //skip
            }

            // The separator is chosen by index in beanList: every entry except the one at the
            // final index gets the blank_space string after it.
            if(i==beanList.size()-1){
                text += beanList.get(i).getQueue();
            }else{
                text += beanList.get(i).getQueue() + context.getString(R.string.blank_space);
            }
        }
        // Width is measured in pixels at fontsize scaled by the display's scaledDensity, then
        // compared with the element width.
        int widths = (int)getTextWidth(context,text,fontsize);
        // Text wider than the element scrolls; text that fits is set with scrolling turned off.
        if(widths>width){
            textView.setScroll(true);
            textView.setText(text, false);

        }else{
            textView.setScroll(false);
            textView.setText(text, true);
        }
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.width = element.width;

        List<ItemData> itemData = element.getElementData().getItems();
        if (itemData.size() == 0)
            return;
        try {
            bold = Boolean.parseBoolean(itemData.get(0).get("bold"));
            italic = Boolean.parseBoolean(itemData.get(0).get("italic"));
            underline = Boolean.parseBoolean(itemData.get(0).get("underline"));
            strikeout = Boolean.parseBoolean(itemData.get(0).get("strikeout"));
        } catch (Exception e) {
        }

        try {
            // The decimal value has 0x1000000 subtracted, so a stored 16777216 becomes 0 and
            // 16777215 becomes -1.
            forecolor = Integer.parseInt(itemData.get(0).get("forecolor")) - 0x1000000;
        } catch (Exception e) {
            forecolor = Color.BLUE;
        }

        try {
            backcolor = Integer.parseInt(itemData.get(0).get("backcolor")) - 0x1000000;
        } catch (Exception e) {
            backcolor = Color.TRANSPARENT;
        }

        try {
            fontsize = Integer.parseInt(itemData.get(0).get("fontsize"));
        } catch (Exception e) {
            fontsize = 0;
        }

        try {
            transparent = Boolean.parseBoolean(itemData.get(0).get("transparent"));
        } catch (Exception e) {
            transparent = false;
        }
        try {
            speed = Integer.parseInt(itemData.get(0).get("speed"));
        } catch (Exception e) {
            speed = 5;
        }
        try {
            datarefreshtime = Integer.parseInt(itemData.get(0).get("datarefreshtime"));
        } catch (Exception e) {
            datarefreshtime = 40;
        }
        try {
            overnumbershowtime = Integer.parseInt(itemData.get(0).get("overnumbershowtime"));
        } catch (Exception e) {
            overnumbershowtime = 5;
        }

        try {
            // A missing or empty selectWindow falls back to "窗口屏"; a value matching neither
            // literal leaves path as it was.
            selectWindow = element.getElementData().get("selectWindow");
        } catch (Exception e) {
            selectWindow = "窗口屏";
        }
        if (TextUtils.isEmpty(selectWindow))
            selectWindow = "窗口屏";
        if("窗口屏".equals(selectWindow))
            path = "?responderId=queuerecord&action=getghbyshownumid&LEDID=";
        else if("综合屏".equals(selectWindow))
            path = "?responderId=queuerecord&action=getghbyshownumid&shownumID=";

        // The device id fetched here is appended to every poll URL.
        deviceId = DataProvider.getInstance().getDeviceId();

        textView.setTypeface(bold, italic, underline, strikeout);
        textView.setTextColor(forecolor);
        textView.setTextSize(fontsize);
        textView.setTextSpeed(speed);
        textView.setScroll(false);

        // transparent overrides backcolor for the layout background.
        if (transparent)
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        else
            relativeLayout.setBackgroundColor(backcolor);
        // Starts the poll loop immediately; the handler schedules all later polls itself.
        handler.sendEmptyMessage(UPDATA);

    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler=null;
            }
            this.removeAllViews();
        } catch (Exception e) {
		
		}
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED)
                return;

            this.getLayoutParams();
            this.setDrawingCacheEnabled(true);
            Bitmap bmp = this.getDrawingCache();
            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + width, location[1] + element.height);
            Rect srcRect = new Rect(0, 0, width, element.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            this.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    public void getQverSignData(){
        url = String.format(mLoginFormat, BaseUtils.getDownloadServer(context));
        OkHttpHelper.getInstance().get(url + path + deviceId, new BaseCallback<String>() {

            @Override
            public void onBeforeRequest(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onResponse(Response response) {

            }

            @Override
            public void onSuccess(Request request, Response response, String body,
                                  String resultMsg, String md5) {
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                OverSignModel overSignModel = null;

                try {
                    overSignModel = GSONHelper.getInstance().fromJson(body, OverSignModel.class);
                } catch (Exception e) {

                }
                if (overSignModel == null) {
                    return;
                }
                // Only responses whose first flag is set replace beanList; otherwise the previous
                // records stay shown.
                if(overSignModel.isFirst()){
                    List<OverSignModel.SecondBean> secondBeanList =  overSignModel.getSecond();
                    if(beanList.size()!=0){
                        beanList.clear();
                    }
                    beanList.addAll(secondBeanList);
                    // The handler is read once into a local, since release may set the field to
                    // null.
                    Handler h = handler;
                    if (h != null) {
                        h.sendEmptyMessage(WAIT_NUMBER_CHANGE);
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }



        });


    }

    /**
     * Returns the pixel width of text at textSize scaled by scaledDensity; with fontsize 40 and
     * scaledDensity 2 the paint uses 80 px.
     */
    public float getTextWidth(Context context,String text, int textSize)
    {
        TextPaint paint = new TextPaint();
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize*scaledDensity);
        float width = paint.measureText(text);
        return width;
    }

    /**
     * Ignores a string equal to the current one, so repeated pushes cause no rebuild; otherwise it
     * stores the string and posts a rebuild.
     */
    public void setWaitNumberQueue(String mWaitNumberQueue){
        if(lastData.toString().equals(mWaitNumberQueue)){
            return;
        }
        lastData.delete(0,lastData.length());
        lastData.append(mWaitNumberQueue);
        handler.sendEmptyMessage(WAIT_NUMBER_CHANGE);
    }





}
