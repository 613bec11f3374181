/*
 * Shows a countdown overlay for an insertion (插播) period. setElement reads the colours, tip text,
 * text size and priority from the element data, builds one TextView and hides the view. play()
 * asks the containing ProgramPlayer for the remaining time and draws the tip text and the
 * formatted time in two coloured spans. It then starts a one-second tick on a Handler, which
 * lowers the shared insertCountdown until it reaches zero; at that point the TextView is hidden
 * and, for priority 1, completion is reported. init() must run before play(), because it creates
 * the handler and runnable that play() and the tick use.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.playercomponents.components.TVCountdownInsertion;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TVCountdownInsertionViewA extends TVCountdownInsertionView {

    private TextView textView;
    //背景色
    private String backGroundColor = "#000000";

    //提示文字颜色
    private String tipsTextColor = "#000000";
    //提示文本
    private String tipsText = "插播內容";

    //时间文字颜色
    private String timeTextColor = "#000000";
    //文字大小
    private int textsize = 21;

    private Handler handler;
    private Runnable runnable;
    /**
     * Remaining insertion time in milliseconds. play() loads it, and each tick shows it and then
     * subtracts 1000.
     */
    private long insertCountdown;
    //是否是插播时使用
    private boolean isInsert = true;
    /**
     * Only stores the constructor arguments through the superclass; the child view and settings
     * are built later, in setElement.
     */
    public TVCountdownInsertionViewA(Context context, String style, TVCountdownInsertion tvCountdownInsertion) {
        super(context,style, tvCountdownInsertion);
    }

    @Override
    public void setElement(Element e) {
        super.setElement(e);
        // init runs before initView, so the background colour it settles is the one the TextView
        // gets.
        init();
        initView();
        // The whole view starts hidden; only the child TextView's visibility is changed elsewhere
        // in this class.
        setVisibility(GONE);
    }


    private void initView(){
        textView = new TextView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lparams);
        textView.setBackgroundColor(Color.parseColor(backGroundColor));
        addView(textView);
    }

    /**
     * Each setting falls back to a default when the key is missing or empty, or when reading it
     * throws, so a partial element still yields usable values.
     */
    private void init(){
        //背景色
        try {
            backGroundColor = element.getElementData().get("backGroundColor");
            if(TextUtils.isEmpty(backGroundColor)){
                backGroundColor = "#ff0000";
            }
        }catch (Exception e){
            backGroundColor = "#000000";
        }
        backGroundColor = "#a4000000";

        //提示文字颜色
        try {
            tipsTextColor = element.getElementData().get("tipsTextColor");
            if(TextUtils.isEmpty(tipsTextColor)){
                tipsTextColor = "#ffffff";
            }
        }catch (Exception e){
            tipsTextColor = "#000000";
        }
        //提示文本
        try{
            tipsText = element.getElementData().get("tipsText");
            if(TextUtils.isEmpty(tipsText)){
                tipsText = "正在插播";
            }
        }catch (Exception e){
            tipsText = "正在插播";
        }

        //时间文字颜色
        try {
            timeTextColor = element.getElementData().get("timeTextColor");
            if(TextUtils.isEmpty(timeTextColor)){
                timeTextColor = "#00ff00";
            }
        }catch (Exception e){
            timeTextColor = "#000000";
        }

        //字体大小
        try{
            // A missing or non-numeric value makes parseInt throw, so the size becomes 40. The
            // field default of 21 is therefore always replaced.
            textsize = Integer.parseInt(element.getElementData().get("textsize"));
        }catch (Exception e){
            textsize = 40;
        }
        //是否是插播,如果这个优先级为1，则在插播结束后需要调用播放完成操作
        try{
            // Only a priority other than 1 clears isInsert; if reading the priority throws,
            // isInsert keeps its initial true and completion is still reported.
            if(element.getElementData().getPriority()!=1){
                isInsert =false;
            }
        }catch (Exception e){

        }
        // This Handler constructor binds to the Looper of the thread that calls setElement, so the
        // ticks and the hide message run on that thread. Returning false leaves the message to
        // Handler.handleMessage, which does nothing.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(null!=textView){
                    textView.setVisibility(View.GONE);
                }

                return false;
            }
        });
        runnable = new Runnable() {
            @Override
            public void run() {
                if (insertCountdown > 0) {
                    SimpleDateFormat simpleDateFormat;
                    // One hour or more is shown with hours. For example, 3,725,000 ms formats as
                    // 01:02:05, while 125,000 ms formats as 02:05.
                    if(insertCountdown>=3600000){
                        simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    }else{
                        simpleDateFormat = new SimpleDateFormat("mm:ss");
                    }
                    //按时长格式化，不受本地时区影响
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String dateString = simpleDateFormat.format(insertCountdown);
                    dateString+="  ";
                    SpannableString sp = new SpannableString(dateString);
                    ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor(timeTextColor));
                    sp.setSpan(fcs2, 0, dateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String tipsString ;
                    if(!TextUtils.isEmpty(tipsText)){
                        tipsString = tipsText+",倒计时";
                    }else{
                        tipsString = "倒计时";
                    }
                    // The tick pads both spans with two spaces, unlike the first frame drawn by
                    // play(), and uses a different tip suffix.
                    tipsString = "  "+tipsString;
                    SpannableString tipsSp = new SpannableString(tipsString);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(tipsTextColor));
                    tipsSp.setSpan(fcs, 0, tipsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText("");
                    textView.append(tipsSp);
                    textView.append(sp);
                    textView.setTextSize(textsize);
                    if (runnable != null) {
                        insertCountdown -= 1000;
                        // Removing any pending tick before posting keeps at most one tick queued,
                        // so repeated play() calls do not speed up the countdown.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 1000);
                    }
                } else {
                    try {
                        // The hide runs through the message rather than directly. Reporting
                        // completion only depends on isInsert, and any exception from the provider
                        // is swallowed.
                        handler.sendEmptyMessage(0);
                        if(isInsert){
                            IDataProvider dataProvider = element.getDataProvider();
                            dataProvider.tvPlayerOnComplete(element.getElementData().getId());
                        }

                    }catch (Exception ignored){

                    }

                }
            }
        };

    }


    @Override
    public boolean doAction(ActionData actionData) {
        return super.doAction(actionData);
    }

    @Override
    public void play() {
        // The whole body below is wrapped in a try whose exceptions are ignored. If the container
        // is not a ProgramPlayer, nothing is shown and no tick starts.
        super.play();
        //获取剩余插播时长，设置显示文本
        try{
            FrameLayout con =element.getContainer();
            if(con!=null){
                if(con instanceof ProgramPlayer){
                    ProgramPlayer ppc = (ProgramPlayer)con;
                    // The value is re-read from the player on each play(), so a countdown frozen
                    // by stop() restarts from the player's current figure.
                    insertCountdown = ppc.getInsertCountdown();
                    //当存在插播时间时，则显示
                    if(insertCountdown>0){
                        SimpleDateFormat simpleDateFormat;
                        if(insertCountdown>=3600000){
                            simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        }else{
                            simpleDateFormat = new SimpleDateFormat("mm:ss");
                        }
                        //按时长格式化，不受本地时区影响
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String dateString = simpleDateFormat.format(insertCountdown);
                        SpannableString sp = new SpannableString(dateString);
                        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor(timeTextColor));
                        sp.setSpan(fcs2, 0, dateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        String tipsString ;
                        if(!TextUtils.isEmpty(tipsText)){
                            tipsString = tipsText+",播放倒计时";
                        }else{
                            tipsString = "播放倒计时";
                        }
                        SpannableString tipsSp = new SpannableString(tipsString);
                        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(tipsTextColor));
                        tipsSp.setSpan(fcs, 0, tipsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText("");
                        textView.append(tipsSp);
                        textView.append(sp);
                        textView.setTextSize(textsize);
                        if (runnable != null) {
                            // The first frame shows the full value, and the decrement makes the
                            // first tick show one second less. For example, 2500 ms shows 00:02,
                            // then 00:01 after one second, then 00:00 with 500 ms left; the next
                            // tick finds -500 and completes.
                            insertCountdown -= 1000;
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 1000);
                        }
                    }else{
                        // With no time left, the TextView is hidden and completion is reported at
                        // once, without posting any tick.
                        handler.sendEmptyMessage(0);
                        if(isInsert){
                            IDataProvider dataProvider = element.getDataProvider();
                            dataProvider.tvPlayerOnComplete(element.getElementData().getId());
                        }
                    }
                }
            }
        }catch (Exception ignored){

        }

    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void stop() {
        // Cancelling the pending tick freezes insertCountdown at its current value; nothing here
        // hides the text.
        super.stop();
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
        try{
            // Failures while removing the TextView are logged rather than thrown. The textView
            // field still refers to the removed view afterwards.
            removeAllViews();
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try{
            // View.draw renders this view and its TextView onto the canvas the caller supplies;
            // any exception is ignored, so a failed frame is silently skipped.
            this.draw(canvas);
        }catch (Exception ignored){

        }

    }



    @Override
    public boolean topMost() {
        return super.topMost();
    }
}
