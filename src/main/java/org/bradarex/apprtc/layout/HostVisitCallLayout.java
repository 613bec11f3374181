/*
 * Runs the host side of a visit call. It wires the buttons and three WebRTC renderers, then
 * carries a visit through answering, bed selection, time-limit changes and teardown. initView must
 * run first: it finds the views, initializes the renderers against the fragment's EGL context and
 * hands them to callEvents, and on a re-entered call it answers at once and mutes. onIceConnected
 * reads the visit record for the current session from VisitManager, copies its limit and names
 * into the view, and starts the chronometer from the stored start time. The field visitLimitTime
 * is shared by the tick warning, the time dialog and the labels. The bed dialog registers the
 * VisitManageModel under the session id, and the time dialog later reads it back.
 */
package org.bradarex.apprtc.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.hospital.VisitManager;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.VisitManageModel;
import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.widget.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bradarex.apprtc.BaseCallFragment;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * 护士站发起呼叫探视;探视通话界面
 */

public class HostVisitCallLayout extends BaseCallFrameLayout {
    private TextView tvVisitorName,tvBedName;
    private SurfaceViewRenderer svrVisitorVideo,svrBedVideo,svrLocalVideo;
    private Button choseBedButton,muteButton,speakButton,closeLocalVideo,
            btnSetVisitTime, exitButton;
    private TextView tvVisitLimitTime;
    private Chronometer chronometer;
    private static final String TAG = "housl" + HostVisitCallLayout.class.getSimpleName();
    private static final String VISIT_CALL_TAG = "[正在探视]";
    /**
     * Visit limit in milliseconds, 30*60*1000 = 1,800,000 by default; update overwrites it from
     * the visit record, and a value of 0 turns off the tick warning and makes the time dialog's
     * confirm button report an error.
     */
    private long visitLimitTime = 30* 60*1000;
    private long visitLimitTimeSelected = 0;//时间设置对话框中选中的探视时长
    /**
     * Taken once at construction and never refreshed here, so the time dialog's close button only
     * works once more than BTN_TAG (300) ms have passed since the layout was created.
     */
    private long btnTag = System.currentTimeMillis();
    private static final int BTN_TAG  = 300;
    /**
     * Kept in a field so the listeners built in showVisitTimeDialog can dismiss it; each opening
     * replaces it with a new instance.
     */
    private Dialog visitTimeDialog;
    public HostVisitCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int layoutId) {
        super(context, code, baseCallFragment, rtcCallModel, layoutId);
    }
    @Override
    public void initView() {
        setBackBarVisible();
        tvVisitorName = (TextView)rootView. findViewById(R.id.tv_visitor_name);
        svrVisitorVideo = (SurfaceViewRenderer)rootView. findViewById(R.id.svr_visitor_video);
        tvBedName = (TextView)rootView. findViewById(R.id.tv_bed_name);
        svrBedVideo = (SurfaceViewRenderer)rootView. findViewById(R.id.svr_bed_video);
        svrLocalVideo = (SurfaceViewRenderer)rootView. findViewById(R.id.svr_local_video);
        choseBedButton = (Button)rootView. findViewById(R.id.chose_bed_button);
        speakButton = (Button)rootView. findViewById(R.id.btn_speak);
        muteButton = (Button)rootView. findViewById(R.id.btn_mute);
        exitButton = (Button)rootView. findViewById(R.id.btn_exit);
        hangUpButton = (Button)rootView. findViewById(R.id.btn_hangup);
        answerButon = (Button)rootView. findViewById(R.id.btn_answer);
        closeLocalVideo = (Button)rootView. findViewById(R.id.btn_close_local_video);
        btnSetVisitTime = (Button)rootView. findViewById(R.id.btn_set_visit_time);
        tvVisitLimitTime = (TextView)rootView. findViewById(R.id.tv_visit_limit_time);
        chronometer = (Chronometer)rootView. findViewById(R.id.chronometer);
        // The "%s" format shows only the elapsed time, with no surrounding text.
        chronometer.setFormat("%s");

        voiceSeekBar = (SeekBar)rootView.findViewById(R.id.voice_seekbar);
        btnToggleSpeaker = (TextView)rootView.findViewById(R.id.btn_toggle_speaker);
        // The speaker toggle may be absent from the inflated layout, so it is wired only when
        // found.
        if(btnToggleSpeaker!=null){
            btnToggleSpeaker.setOnClickListener(this);
        }
        setCallVoice();
        hangUpButton.setOnClickListener(this);
        answerButon.setOnClickListener(this);
        choseBedButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        closeLocalVideo.setOnClickListener(this);
        btnSetVisitTime.setOnClickListener(this);
        // Create video renderers.
        if(svrVisitorVideo!=null){
            svrVisitorVideo.init(baseCallFragment.eglBaseContext, null);
            svrVisitorVideo.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            svrVisitorVideo.setEnableHardwareScaler(true /* enabled */);
        }
        if(svrBedVideo!=null){
            svrBedVideo.init(baseCallFragment.eglBaseContext, null);
            svrBedVideo.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            svrBedVideo.setEnableHardwareScaler(true /* enabled */);
        }
        // Create video renderers.
        if(svrLocalVideo!=null){
            svrLocalVideo.init(baseCallFragment.eglBaseContext, null);
            svrLocalVideo.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            svrLocalVideo.setEnableHardwareScaler(true /* enabled */);
            // Places the local preview above the two remote surfaces so it stays visible where
            // they overlap.
            svrLocalVideo.setZOrderMediaOverlay(true);
        }
        // Local frames go to svrLocalVideo, and remote streams go to the visitor and bed renderers
        // in this list order.
        baseCallFragment. callEvents.setProxyRenderer(
                svrLocalVideo, Arrays.asList(svrVisitorVideo,svrBedVideo));

        // Before answering, only the answer button is shown.
        hangUpButton.setVisibility(View.GONE);
        answerButon.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.GONE);
        speakButton.setVisibility(View.GONE);
        choseBedButton.setVisibility(View.GONE);
        btnSetVisitTime.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        // A host terminal re-entering a call it already belongs to skips the answer button:
        // answer(false) shows the exit button instead of the bed picker, and the microphone is
        // muted.
        if(PlayerCode.isRtcHostTerminal(this.code)
                && currentRtcCallModel.isReEnterRtcCall()){//重新进入
            answer(false);
            setMute();//主动打开静音
            if(choseBedButton!=null && choseBedButton.getVisibility()!=View.GONE){
                choseBedButton.setVisibility(View.GONE);
            }
        }
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                //时间未设置
                // 剩余10秒时，给出提示
                if(visitLimitTime==0){
                    return;
                }
                // Elapsed time is measured against the base set in onIceConnected. With a
                // 1,800,000 ms limit, the toast fires when elapsed is between 1,789,001 and
                // 1,790,000 ms, because (1,800,000 - 1,789,500)/1000 = 10.
                long time = SystemClock.elapsedRealtime() -chronometer.getBase();
                // The warning fires on the tick where the remaining time, in whole seconds, is 10.
                if((visitLimitTime -time)/1000L==10L){
                    Toast.makeText(getContext(),"探视时间剩余10秒钟",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_answer){
            answer(true);
        }else if(v.getId() == R.id.btn_hangup){
            // Hang-up first asks for confirmation. Only the second listener calls hangupCall,
            // passing false; the first listener just closes the dialog.
            SweetAlertUtil.getInstance().showWarningDialog(getContext(), "将结束整个探视通话，是否确认？", context.getResources().getDimensionPixelSize(R.dimen.px20), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            }, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if(baseCallFragment. callEvents!=null){
                        baseCallFragment. callEvents.hangupCall(currentRtcCallModel,false);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
        }else if(v.getId() == R.id.btn_exit){
            // Unlike hang-up, exit passes true and needs no confirmation, and the toast tells the
            // host the visit goes on without them.
            if(baseCallFragment. callEvents!=null){
                baseCallFragment. callEvents.hangupCall(currentRtcCallModel,true);
                Toast.makeText(getContext(),"探视通话继续进行,您已退出该通话",Toast.LENGTH_SHORT).show();
            }

        }else if(v.getId() == R.id.btn_mute){
            setMute();
        }else if(v.getId() == R.id.btn_speak){
            // The buttons swap only when onToggleMic reports success, so a failed toggle leaves
            // the controls as they were.
            if(baseCallFragment. callEvents!=null &&baseCallFragment. callEvents.onToggleMic(true)){
                Toast.makeText(getContext(),"您已打开麦克风",Toast.LENGTH_SHORT).show();
                muteButton.setVisibility(View.VISIBLE);
                speakButton.setVisibility(View.GONE);
            }
        }else if(v.getId() == R.id.chose_bed_button){
            // A null or empty result from the database means no device in this ward can be
            // offered.
            List<PlayerInfo> playerInfos = getWardVisitedDevicesToCall();
            if(playerInfos!=null && playerInfos.size()>0){
                showSingleChoiceDialog(playerInfos);
            }else {
                Toast.makeText(getContext(),"本病区没有床头分机",Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId() == R.id.btn_close_local_video){
            if(baseCallFragment. callEvents!=null){
                // Nothing in this class turns the camera back on, so once it is closed the preview
                // and its button both stay hidden.
                baseCallFragment. callEvents.closeLocalVideo();
                if(svrLocalVideo!=null && svrLocalVideo.getVisibility()!= View.INVISIBLE){
                    svrLocalVideo.setVisibility(View.INVISIBLE);
                }
                if(closeLocalVideo !=null && closeLocalVideo.getVisibility()!= View.GONE){
                    closeLocalVideo.setVisibility(View.GONE);
                }
                Toast.makeText(getContext(),"您已关闭摄像头",Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId() == R.id.btn_set_visit_time){
            showVisitTimeDialog();
        }else if(v.getId() == R.id.btn_toggle_speaker){
            baseCallFragment.toggleSpeaker();
        }
    }

    /**
     * Counterpart of the speak branch: it asks onToggleMic(false) and shows the speak button only
     * on success. It is also used to auto-mute on re-entry and when a bed or mobile-cart terminal
     * connects.
     */
    private void setMute(){

        if (baseCallFragment. callEvents!=null && baseCallFragment. callEvents.onToggleMic(false)) {
            Toast.makeText(getContext(), "您已关闭麦克风", Toast.LENGTH_SHORT).show();
            muteButton.setVisibility(View.GONE);
            speakButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Answers through the fragment, then immediately calls closeLocalVideo. isFirst is true for a
     * fresh answer, which offers the bed picker; false (re-entry) offers the exit button instead.
     */
    private void answer(boolean isFirst){
        if (baseCallFragment. callEvents!=null) {
            baseCallFragment. answerCall();
            baseCallFragment. callEvents.closeLocalVideo();
        }
        answerButon.setVisibility(View.GONE);
        hangUpButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
        if(isFirst){
            exitButton.setVisibility(View.GONE);
            choseBedButton.setVisibility(View.VISIBLE);
        }else {
            exitButton.setVisibility(View.VISIBLE);
            choseBedButton.setVisibility(View.GONE);
        }

    }
    /**
     * 获取本病区可探视的设备
     * @return
     */
    private List<PlayerInfo> getWardVisitedDevicesToCall(){
        // Looks up the devices by the ward code of the local player info; the result is passed
        // back unchanged, including null.
        List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectWardVisitedDevices(DataProvider.getInstance().getLocalPlayerInfo().getWardCode());
        return playerInfos;
    }
    /**
     * Index picked in the bed dialog, with -1 meaning none; kept in a field so both dialog
     * listeners share it.
     */
    int yourChoice;
    private void showSingleChoiceDialog(final List<PlayerInfo> playerInfos){
        // Labels are built parallel to playerInfos, so items[i] describes playerInfos.get(i). Bed
        // terminals get their processed bed name and other devices their name, with VISIT_CALL_TAG
        // appended when the device is already in a visit call.
        final String[] items = new String[playerInfos.size()];
        //遍历设备列表,对已经探视的设备需要显示[探视的标识]
        for(int i = 0;i<playerInfos.size();i++){
            PlayerInfo playerInfo = playerInfos.get(i);
            if(VisitManager.getInstance().isInVisitCall(playerInfo.getDeviceId())){
                if(PlayerCode.isRtcBedTerminal(playerInfo.getCode())){
                    items[i] = YhdjHelper.dealBedName(playerInfo.getBed())+VISIT_CALL_TAG;
                }else {
                    items[i] = playerInfo.getName()+VISIT_CALL_TAG;
                }
            }else {
                if(PlayerCode.isRtcBedTerminal(playerInfo.getCode())){
                    items[i] = YhdjHelper.dealBedName(playerInfo.getBed());
                }else {
                    items[i] = playerInfo.getName();
                }
            }
        }
        // Reset on every opening so a pick from an earlier dialog cannot carry over.
        yourChoice = -1;
        AlertDialog.Builder singleChoiceDialog =
                new CustomAlertDialog.Builder(getContext());
        singleChoiceDialog.setTitle("选择探视床位");
        // 第二个参数是默认选项，此处设置为-1，即不选中
        singleChoiceDialog.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;
                        String choice = items[yourChoice];
                        // A tagged entry resets the choice, so pressing confirm afterwards reports
                        // that no bed was chosen.
                        if(!TextUtils.isEmpty(choice) && choice.contains(VISIT_CALL_TAG)){
                            Toast.makeText(getContext(),"该床位已正在探视通话中",Toast.LENGTH_SHORT).show();
                            yourChoice = -1;//重置
                            return;
                        }
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (yourChoice != -1) {
                            Toast.makeText(getContext(), "选择了" + items[yourChoice], Toast.LENGTH_SHORT).show();
                            // The label for the chosen device is rebuilt without the tag, so it
                            // matches what goes into the bed field.
                            PlayerInfo playerInfo = playerInfos.get(yourChoice);
                            String bedName = "";
                            if(PlayerCode.isRtcBedTerminal(playerInfo.getCode())){
                                bedName=YhdjHelper.dealBedName(playerInfo.getBed());
                            }else {
                                bedName = playerInfo.getName();
                            }
                            tvBedName.setText(bedName);
                            // The visit record is stored under the session id before the
                            // invitation is sent; onIceConnected and the time dialog look it up by
                            // that same id.
                            VisitManageModel visitManageModel = new VisitManageModel();
                            VisitParameterModel parameter = new VisitParameterModel();
                            parameter.setDeviceId(playerInfos.get(yourChoice).getDeviceId());//受邀请方的deviceID
                            parameter.setVisitStartTime(System.currentTimeMillis());//记录探视开始时间
                            parameter.setBed(bedName);
                            parameter.setHostDeviceId(DataProvider.getInstance().getDeviceId());
                            visitManageModel.setVisitParameterModel(parameter);
                            visitManageModel.setRtcCallModel(currentRtcCallModel);
                            VisitManager.getInstance().addVisitManageModel(currentRtcCallModel.getSessionId(), visitManageModel);
                            baseCallFragment.  callEvents. sendVisitCall(parameter);
                            // Once an invitation is sent the picker is hidden, so this screen
                            // invites one bed per call.
                            if(choseBedButton!=null && choseBedButton.getVisibility()!=View.GONE){
                                choseBedButton.setVisibility(View.GONE);
                            }
                        }else {
                            Toast.makeText(getContext(), "没有选择任何床位", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        singleChoiceDialog.show();
    }

    private void showVisitTimeDialog(){
        // The dialog style is looked up by the name "dialog" at runtime rather than through
        // R.style.
        View popuwindow = LayoutInflater.from(context).inflate(R.layout.set_visit_time_dialog,null);
        visitTimeDialog = new BaseDialog(context,context.getResources().
                getIdentifier("dialog", "style", context.getPackageName()));
        visitTimeDialog.setContentView(popuwindow);
        TextView shutDown = (TextView) popuwindow.findViewById(R.id.shut_down);
        TextView tvOriginalVisitTime = (TextView)popuwindow.findViewById(R.id.tv_original_visit_time);
        TextView tvVisitTime = (TextView)popuwindow.findViewById(R.id.tv_visit_time);
        WheelView updateVisitTime = (WheelView) popuwindow.findViewById(R.id.update_visit_time);
        Button btnDetermine = (Button)popuwindow.findViewById(R.id.btn_determine);
        tvOriginalVisitTime.setText(getVisitLimitTimeString());
        tvVisitTime.setText(getVisitLimitTimeString());
        // getVisitSetData yields 51 entries starting at "-20", so index 20 is "+0".
        updateVisitTime.setItems(getVisitSetData(), 20);//第20项为"+0"，即原始时间
        // Opening with the current limit means confirming without moving the wheel keeps that
        // limit.
        visitLimitTimeSelected = visitLimitTime;
            shutDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks within the first 300 ms after construction (see btnTag) do not close
                    // the dialog.
                    if(System.currentTimeMillis()-btnTag> BTN_TAG){
                        visitTimeDialog.dismiss();
                    }
                }
            });
            updateVisitTime.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int selectedIndex, String item) {
                    try{
                        // Each offset is applied to the current limit. For example, with 1,800,000
                        // ms and item "-5", the text after "-" is "5", giving 1,800,000 - 300,000
                        // = 1,500,000 and the label "25". When the limit is 0 the selection is
                        // ignored, and parse errors are swallowed.
                        if(visitLimitTime >0){
                            if(item.contains("+")){
                                String num = item.substring(item.indexOf("+")+1);
                                visitLimitTimeSelected = visitLimitTime +Integer.parseInt(num)*60*1000;
                            }else if(item.contains("-")){
                                String num = item.substring(item.indexOf("-")+1);
                                visitLimitTimeSelected = visitLimitTime -Integer.parseInt(num)*60*1000;
                            }
                            tvVisitTime.setText(""+visitLimitTimeSelected /(60*1000));
                        }
                    }catch (Exception e){

                    }

                }
            });
        btnDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visitTimeDialog.dismiss();
                VisitManageModel visitManageModel = VisitManager.getInstance().getVisitManageModel(currentRtcCallModel.getSessionId());
                // Confirming needs a running chronometer, a nonzero limit and a visit record for
                // this session; otherwise only a generic error toast is shown.
                if(chronometer == null || visitLimitTime == 0 || visitManageModel ==null ){
                    Toast.makeText(getContext(),"未知错误",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new limit is accepted only if it is not shorter than the call so far. For
                // example, with 12 minutes elapsed, a 10-minute choice is rejected, while a
                // 20-minute choice succeeds and reports 8 minutes left.
                long time = SystemClock.elapsedRealtime() -chronometer.getBase();
                if(time<=visitLimitTimeSelected){
                    // A zero selection never overwrites the limit.
                    if(visitLimitTimeSelected !=0){
                        HostVisitCallLayout.this.visitLimitTime = visitLimitTimeSelected;
                    }
                    tvOriginalVisitTime.setText(getVisitLimitTimeString());
                    tvVisitTime.setText(getVisitLimitTimeString());
                    // The new limit is written into the session's visit record before that
                    // record's parameter model is sent through callEvents.
                    visitManageModel.setVisitLimitTime(visitLimitTime);
                    baseCallFragment.  callEvents. sendVisitParameter(visitManageModel.getVisitParameterModel());
                    Toast.makeText(getContext(),"设置成功,探视时间剩余"+DateUtil.long2StringTime2(visitLimitTimeSelected -time),Toast.LENGTH_SHORT).show();

                }else {
                    Toast.makeText(getContext(),"探视时长不能比当前通话时长短",Toast.LENGTH_SHORT).show();
                }
                // The labels refresh after either branch, so a rejected choice shows the unchanged
                // limit again.
                if(HostVisitCallLayout.this.visitLimitTime >0){
                    tvOriginalVisitTime.setText(getVisitLimitTimeString());
                    tvVisitTime.setText(getVisitLimitTimeString());
                    tvVisitLimitTime.setText("探视时间: "+DateUtil.long2StringTime(visitLimitTime));
                }
            }
        });
        if(!visitTimeDialog.isShowing()){
            visitTimeDialog.show();
        }
    }
    /**
     * Whole minutes, truncated; 1,830,000 ms gives "30".
     */
    private String getVisitLimitTimeString(){
        return ""+ visitLimitTime /(60*1000);
    }
    /**
     * Wheel entries from -20 to +30 minutes, with a "+" prefix only on non-negative values so the
     * selection listener can tell the signs apart.
     */
    private List<String> getVisitSetData(){
        List<String> list = new ArrayList<>();
        for(int i = -20;i<31;i++){//分钟
            if(i>=0){
                list.add("+"+i);
            }else {
                list.add(""+i);
            }
        }
        return list;
    }

    @Override
    public void onIceConnected(PlayerInfo playerInfo) {

        // A session id is needed because the visit record is looked up by it; without one the
        // chronometer is not started.
        if(currentRtcCallModel!=null && !TextUtils.isEmpty(currentRtcCallModel.getSessionId()) ){
            VisitManageModel visitManageModel = VisitManager.getInstance().getVisitManageModel(currentRtcCallModel.getSessionId());
            if(chronometer!=null){
                if(visitManageModel!=null){
                    update(visitManageModel);
                }
                // The stored start time is a wall-clock value, so its age is subtracted from
                // elapsedRealtime. For example, a visit started 90,000 ms ago gets base = now -
                // 90,000, and the chronometer shows 01:30. Without a stored start, the count
                // begins at zero and the call name is shown as the visitor.
                if(visitManageModel!=null&&visitManageModel.getStartTime()>0L){
                    long tiem = System.currentTimeMillis()-visitManageModel.getStartTime();
                    chronometer.setBase(SystemClock.elapsedRealtime()-tiem);
                }else {
                    tvVisitorName.setText(currentRtcCallModel.getCallName());
                    chronometer.setBase(SystemClock.elapsedRealtime());
                }
                chronometer.start();//计时器从第几秒开始走
            }
        }if(playerInfo!=null && (PlayerCode.isRtcBedTerminal(playerInfo.getCode()) ||PlayerCode.isRtcMoveCarTerminal(playerInfo.getCode()))){//如果是床头分机或移动车终端，系统主动设置静音
            setMute();
            exitButton.setVisibility(View.VISIBLE);
            btnSetVisitTime.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 获取配置发过来的时间，包括总时间
     * @param visitManageModel
     */
    private void update(VisitManageModel visitManageModel){
        if(visitManageModel==null)return;
        if(btnSetVisitTime.getVisibility()!=View.VISIBLE){
            btnSetVisitTime.setVisibility(View.VISIBLE);
        }
        visitLimitTime = visitManageModel.getVisitLimitTimeL();
        tvVisitLimitTime.setText("探视时间: "+ DateUtil.long2StringTime(visitLimitTime));
        tvBedName.setText(visitManageModel.getBedName());
        tvVisitorName.setText(visitManageModel.getVisitName());
    }

    @Override
    public void setStateByAnswer() {
        super.setStateByAnswer();
        answerButon.setVisibility(View.GONE);
        hangUpButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.GONE);
        choseBedButton.setVisibility(View.VISIBLE);
        if(currentRtcCallModel!=null && currentRtcCallModel.isReEnterRtcCall()){//重新进入时，需要设置相关控件的显示隐藏状态
            exitButton.setVisibility(View.VISIBLE);
            choseBedButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void setStateByHangup() {
        super.setStateByHangup();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A layout is detached only when the call screen replaces it or closes, so the renderers
        // that initView set up are released here.
        if (svrVisitorVideo != null) {
            svrVisitorVideo.release();
        }
        if (svrBedVideo != null) {
            svrBedVideo.release();
        }
        if (svrLocalVideo != null) {
            svrLocalVideo.release();
        }
    }
}
