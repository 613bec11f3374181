/*
 * Shows a queue window: a Glide-loaded background image under a TextViewCircle holding styled text
 * lines from the element's queue configuration, optionally ringed by a circle sized to the text.
 * setElement parses the configuration and shows the free lines. addData hands each QueueModel to a
 * handler on the thread that built the view, where initYTQueueWindow picks the line set for the
 * business type and fills ticket, window and name placeholders. setElement must run before the
 * first addData, because the line sets come from the model it loads. play, pause and stop only
 * record state.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.LinesModel;
import cn.renleno.www.models.queuedata.YXQueueModel;
import cn.renleno.www.playercomponents.components.util.TextViewCircle;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.QueueConfigUtils;
import cn.renleno.www.playercomponents.util.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class Throughscreenitem extends BaseElementView {
    private ImageView imageView;
    private TextViewCircle circle;
    private String background;
    private State state = State.NONE;
    private boolean isAddCircle = false;
    /**
     * Defaults kept when the element's value fails to parse.
     */
    private String circleColor = "#FF0000";
    private int borderRadius = 20;
    private int borderWidth = 5;
    private Spannable sp = null;
    /**
     * Placeholders replaced in displayed lines with the QueueModel's number, window, window name
     * and name.
     */
    private final String WINDOW = "{window}";
    private final String TICKET = "{ticket}";
    private final String WINNAME = "{winName}";
    private final String NAME = "{name}";
    /**
     * Server base prefixed to background; when empty, no background is loaded.
     */
    private String url = "";
    /**
     * Holds the free, pause, work and call line sets; loaded in setElement and required by
     * initYTQueueWindow.
     */
    private YXQueueModel mWindowQueueModel = null;
    /**
     * Runs initYTQueueWindow for each what-1 message that addData sends.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                QueueModel queueModel = (QueueModel) msg.obj;
                initYTQueueWindow(queueModel);
            }
        }
    };

    public Throughscreenitem(Context context) {
        super(context);
        mcontext = context;
        FrameLayout.LayoutParams lparamss = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparamss.setMargins(0, 0, 0, 0);
        // The image fills the frame and the circle is added after it, so the text draws on top.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, lparamss);
        circle = new TextViewCircle(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(circle,lparams);
    }

    @Override
    public void setElement(Element data) {
        super.setElement(data);
        String weburl = Utils.getDownloadServerWebUri(mcontext);
        // A web uri containing /sw.aspx loses that segment, and background is appended to what
        // remains.
        if(weburl.contains("/sw.aspx")){
            url = weburl.replace("/sw.aspx","");
        }else {
            url = weburl;
        }
        // Each property has its own try, so one bad value does not stop the others;
        // Integer.parseInt on a missing value throws and keeps the default.
        try {
            isAddCircle = Boolean.parseBoolean(data.getElementData().get("isAddCircle"));
        }catch (Exception e){}
        try {
            circleColor = data.getElementData().get("circleColor");
        }catch (Exception e){}
        try {
            borderRadius = Integer.parseInt(data.getElementData().get("borderRadius"));
        }catch (Exception e){}
        try {
            borderWidth = Integer.parseInt(data.getElementData().get("borderWidth"));
        }catch (Exception e){}
        try {
            background = data.getElementData().get("background");
        }catch (Exception e){}
        try {
            // Loaded only when both a background name and a server base exist.
            if(background!=null){
                if(!url.equals("")){
                    Glide.with(mcontext).load(url+background).into(imageView);
                }
            }
        }catch (Exception e){}
        String datas = data.getElementData().get("propertyData");
        QueueConfigUtils utils = new QueueConfigUtils();
        mWindowQueueModel = utils.loadConfigStr2Json(datas);
        int textSize=0;
        lines = mWindowQueueModel.getFree().getLines();
        // This local builder collects the raw text without breaks for measuring the circle, and
        // textSize ends up as the last line's font size.
        StringBuilder stringBuilder = new StringBuilder();
        for (LinesModel linesModel : lines) {
            String text = linesModel.getText();
            stringBuilder.append(text);
            textSize =  Integer.parseInt(linesModel.getFontSize());
            if (linesModel.isHasLineBreak()) {//判断是否需要换行
                text = text + "\n";
            }
            // Each line gets its own colour and an absolute size in pixels over its whole length,
            // break included.
            sp = new SpannableString(text);
            sp.setSpan(new ForegroundColorSpan(Color.parseColor(linesModel.getFontColor())), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(linesModel.getFontSize())), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            circle.append(sp);
        }
        String align="center";
        try {
            // Alignment comes from the first line only; with no first line center is kept, and a
            // null align throws into the catch, which centers.
            align = lines.get(0).getAlign();
        } catch (Exception e) {}
        try {
            if (align.equals("center"))
                circle.setGravity(Gravity.CENTER);
            if (align.equals("left"))
                circle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if (align.equals("right"))
                circle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }catch (Exception e){
            circle.setGravity(Gravity.CENTER);
        }
        circle.isShowCircle(isAddCircle);
        if(isAddCircle){
            if(!stringBuilder.toString().equals("")){
                // The radius is the larger of borderRadius and half the bigger text dimension.
                // Example: width 180 and height 40 with borderRadius 20 gives 90; with
                // borderRadius 120 it gives 120.
                int height = getFontHeight(textSize);
                String s = stringBuilder.toString()+" ";
                // The trailing space widens the measured text slightly; width is scaled by
                // scaledDensity while the height above uses textSize as given.
                float width = getTextWidth(mcontext,s,textSize);
                try {
                    circle.setBorderColor(Color.parseColor(circleColor));
                }catch (Exception e){}
                try {
                    if(width>height){
                        if(borderRadius>(width/2)){
                            circle.setCircleRadius(borderRadius);
                        }else
                            circle.setCircleRadius((int)(width)/2);
                    }else {
                        if(borderRadius>(height/2)){
                            circle.setCircleRadius(borderRadius);
                        }else
                            circle.setCircleRadius(height/2);
                    }
                }catch (Exception e){
                    circle.setCircleRadius(borderRadius);
                }
                try {
                    circle.setStrokeWidth(borderWidth);
                }catch (Exception e){}
            }else {
                // With no text, the ring uses borderRadius as configured.
                try {
                    circle.setBorderColor(Color.parseColor(circleColor));
                    circle.setCircleRadius(borderRadius);
                }catch (Exception e){}
                try {
                    circle.setStrokeWidth(borderWidth);
                }catch (Exception e){}
            }
        }
    }
    /**
     * 获取字符串在指定大小下的高度
     *
     * @param textSize
     */
    public int getFontHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height, rounded up to whole
        // pixels.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
    /**
     * 获取指定字符串的宽度
     * @param context
     * @param text
     * @param textSize
     */
    public float getTextWidth(Context context, String text, int textSize) {
        TextPaint paint = new TextPaint();
        // textSize is treated as sp and converted to pixels before measuring.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize * scaledDensity);
        return paint.measureText(text);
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
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Pending queue updates are dropped so none reaches the removed views.
        try {
            if(handler!=null){
                handler.removeCallbacksAndMessages(null);
            }
        }catch (Exception e){}
        this.removeAllViews();
    }

    @Override
    public void doDraw(Canvas canvas) {
    }


    @Override
    public boolean topMost() {
        // 需要重叠的控件，这里返回true
        return true;
    }

    /**
     * Shared by initYTQueueWindow calls and emptied at the start of each.
     */
    StringBuilder stringBuilder = new StringBuilder();
    private Context mcontext;
    /**
     * May be called off the UI thread; the QueueModel is only read later on the handler's thread.
     */
    public void addData(QueueModel queueModel) {
        //子线程调用此方法，交给主线程刷新显示
        Message message = new Message();
        message.what=1;
        message.obj=queueModel;
        handler.sendMessage(message);
    }
    List<LinesModel> lines = new ArrayList<>();
    /**
     * Needs mWindowQueueModel from setElement; an unknown business type keeps the current line
     * set.
     */
    public void initYTQueueWindow(QueueModel queueModel){
        if(!stringBuilder.toString().equals("")){
            stringBuilder.delete(0,stringBuilder.length());
        }
        String type = queueModel.getBusiness();
        // The set on screen before switching, compared below to detect a change of set.
        List<LinesModel> shownLines = lines;
        if(type.equals("T")){
            lines = mWindowQueueModel.getFree().getLines();
        }else if(type.equals("E")){//暂停
            lines = mWindowQueueModel.getPause().getLines();
        }else if(type.equals("S")){//服务中
            lines = mWindowQueueModel.getWork().getLines();
        }else if(type.equals("W")){//呼叫
            lines = mWindowQueueModel.getCall().getLines();
        }
        // An empty line set leaves the current text on screen.
        if(lines.size()!=0){
            for (LinesModel linesModel : lines) {
                String text = linesModel.getText();
                if(type.equals("W")){
                    stringBuilder.append(text);
                }
            }
            // Only W fills the builder, so other types always redraw. W redraws when its text is
            // not on screen yet, is empty or holds a placeholder, and otherwise keeps the current
            // text.
            if(shownLines != lines || stringBuilder.toString().equals("") || stringBuilder.toString().contains(TICKET)
                    ||stringBuilder.toString().contains(WINDOW)||stringBuilder.toString().contains(WINNAME)
                    ||stringBuilder.toString().contains(NAME)){
                // The text is cleared and rebuilt line by line. Example: a line {ticket} to
                // {window} with number A012 and window 3 becomes A012 to 3.
                circle.setText("");
                String num = queueModel.getNumber();
                String window = queueModel.getWindow();
                String winname = queueModel.getWindowname();
                String name = queueModel.getName();
                for (LinesModel linesModel : lines) {
                    String text = linesModel.getText();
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
                    if (linesModel.isHasLineBreak()) {//判断是否需要换行
                        text = text + "\n";
                    }
                    sp = new SpannableString(text);
                    sp.setSpan(new ForegroundColorSpan(Color.parseColor(linesModel.getFontColor())), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(linesModel.getFontSize())), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    circle.append(sp);
                }
                // Alignment again follows the first line of the new set, with the same center
                // fallback.
                String align="center";
                try {
                    align = lines.get(0).getAlign();
                } catch (Exception e) {}
                try {
                    if (align.equals("center"))
                        circle.setGravity(Gravity.CENTER);
                    if (align.equals("left"))
                        circle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    if (align.equals("right"))
                        circle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }catch (Exception e){
                    circle.setGravity(Gravity.CENTER);
                }
            }
        }
    }
}
