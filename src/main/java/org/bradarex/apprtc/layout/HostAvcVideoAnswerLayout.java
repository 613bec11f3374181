/*
 * Runs the video-call answer screen: a full-screen remote view, a picture-in-picture view, answer
 * and hang-up buttons, a speaker toggle, full-screen toggles and forwarding to another host.
 * initView builds a Handler that drives the controls' auto-hide: SHOW_BTN reveals them and queues
 * HIDE_BTN 5000 ms later. A tap on the full-screen video posts SHOW_BTN. onIceConnected starts the
 * timer, reveals the video views, sets isConnected so later SHOW_BTN passes may bring back
 * hang-up, and queues a hide. Forwarding lists ward devices from the local database, sends the
 * choice through callEvents and writes the same remark to two logs. onDetachedFromWindow releases
 * the renderers that initView initialized.
 */
package org.bradarex.apprtc.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.parametermodel.ForwardCallParameterModel;

import java.util.Arrays;
import java.util.List;

import org.bradarex.apprtc.BaseCallFragment;
import org.bradarex.apprtc.CallState;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class HostAvcVideoAnswerLayout extends BaseCallFrameLayout {


    /**
     * Message codes for the handler; they only need to differ from each other, since this handler
     * sees no other messages.
     */
    private static final int HIDE_BTN = 10001;
    private static final int SHOW_BTN = 10002;
    private TextView tvCallName;
    private TextView tvRemoteName;
    private TextView tvEnterFullscreen;
    private TextView tvExitFullscreen;
    private SurfaceViewRenderer fullscreenVideoView;
    private SurfaceViewRenderer PipVideoView;
    private LinearLayout llVolume;  //音量控制
    private LinearLayout llFunButton;  //大部分按钮
    private ViewGroup rl_background;
    /**
     * Set only by onIceConnected; its sole effect is letting SHOW_BTN bring the hang-up button
     * back.
     */
    private boolean isConnected = false;

    private Handler handler;
    /**
     * Index picked in the forward dialog. -1 means nothing is picked, and each
     * showSingleChoiceDialog call resets it.
     */
    int yourChoice;
    /**
     * Only the six-argument constructor sets this. When true, onIceConnected shows the forward
     * button.
     */
    private boolean isBedToHost=false;

    public HostAvcVideoAnswerLayout(Context context, String layoutCode, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int resourceId) {
        super(context, layoutCode, baseCallFragment, rtcCallModel, resourceId);
    }

    public HostAvcVideoAnswerLayout(Context context, String layoutCode, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int resourceId,boolean isBedToHost) {
        super(context, layoutCode, baseCallFragment, rtcCallModel, resourceId);
        this.isBedToHost=isBedToHost;
    }

    @Override
    public void initView() {
        // The Handler binds to the looper of the thread calling initView, so view changes in
        // handleMessage run on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HIDE_BTN:
                        // Clears any other queued hides, so one hide pass handles all of them.
                        handler.removeMessages(HIDE_BTN);
                        if (llVolume != null) {
                            llVolume.setVisibility(View.GONE);
                        }
                        if (hangUpButton != null) {
                            hangUpButton.setVisibility(View.GONE);
                        }
                        if (llFunButton != null) {
                            llFunButton.setVisibility(View.GONE);
                        }
                        if (tvEnterFullscreen != null) {
                            tvEnterFullscreen.setVisibility(View.GONE);
                        }
                        if (tvExitFullscreen != null) {
                            tvExitFullscreen.setVisibility(View.GONE);
                        }
                        //此处设置全屏显示
                        if(isEmptyCallList(currentRtcCallModel)){
                            setBackBarGone();
                        }
                        if (tvRemoteName != null) {
                            tvRemoteName.setVisibility(View.GONE);
                        }
                        break;
                    case SHOW_BTN:
                        if (tvRemoteName != null) {
                            tvRemoteName.setVisibility(View.VISIBLE);
                        }
                        if (llVolume != null) {
                            llVolume.setVisibility(View.VISIBLE);
                        }
                        if (llFunButton != null) {
                            llFunButton.setVisibility(View.VISIBLE);
                        }
                        // Before ICE connects, isConnected is false, so a tap on the video never
                        // brings back a hang-up button that was hidden after answering.
                        if (hangUpButton != null&&isConnected) {
                            hangUpButton.setVisibility(View.VISIBLE);
                        }
                        // The toggle shown matches the back bar's state: with the bar visible the
                        // user is offered "enter full screen", and without it "exit".
                        if (isBackBarVisible()){
                            if (tvEnterFullscreen != null) {
                                tvEnterFullscreen.setVisibility(View.VISIBLE);
                            }
                            if (tvExitFullscreen != null) {
                                tvExitFullscreen.setVisibility(View.GONE);
                            }
                        }else{
                            if (tvEnterFullscreen != null) {
                                tvEnterFullscreen.setVisibility(View.GONE);
                            }
                            if (tvExitFullscreen != null) {
                                tvExitFullscreen.setVisibility(View.VISIBLE);
                            }
                        }

                        // Each show pass schedules a hide, e.g. a tap at t=0 ms shows the controls
                        // and they hide again at t=5000 ms.
                        handler.sendEmptyMessageDelayed(HIDE_BTN, 5000);
                        break;

                }
                // Returning false lets the Handler also run its own handleMessage, which a plain
                // Handler leaves empty.
                return false;
            }
        });
        tvRemoteName = (TextView) rootView.findViewById(R.id.tv_remote_name);
        tvCallName = (TextView) rootView.findViewById(R.id.tv_callname);
        tvEnterFullscreen = (TextView) rootView.findViewById(R.id.tv_enter_fullscreen);
        tvExitFullscreen = (TextView) rootView.findViewById(R.id.tv_exit_fullscreen);
        fullscreenVideoView = (SurfaceViewRenderer) rootView.findViewById(R.id.fullscreen_video_view);
        PipVideoView = (SurfaceViewRenderer) rootView.findViewById(R.id.pip_video_view);
        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);
        answerButon = (Button) rootView.findViewById(R.id.btn_answer);
        llVolume = (LinearLayout) rootView.findViewById(R.id.ll_volume);
        llFunButton = (LinearLayout) rootView.findViewById(R.id.ll_fun_button);
        rl_background = (ViewGroup) rootView.findViewById(R.id.rl_background);
        btnForwardCall=(TextView)rootView.findViewById(R.id.btn_forward_call);
        btnToggleSpeaker=(TextView)rootView.findViewById(R.id.btn_toggle_speaker);
        // The speaker and forward buttons are null-checked, so a layout may omit them. Hang-up,
        // answer, the full-screen toggles and the chronometer are used unchecked.
        if(btnToggleSpeaker!=null){
            btnToggleSpeaker.setOnClickListener(this);
        }
        if(btnForwardCall!=null) {
            btnForwardCall.setOnClickListener(this);
        }

        voiceSeekBar = (SeekBar) rootView.findViewById(R.id.voice_seekbar);
        setCallVoice();
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        chronometer.setFormat("%s");

        hangUpButton.setOnClickListener(this);
        answerButon.setOnClickListener(this);
        tvEnterFullscreen.setOnClickListener(this);
        tvExitFullscreen.setOnClickListener(this);
        if (fullscreenVideoView != null) {
            // Renderers have to be initialized with the fragment's shared EGL context before
            // frames can be drawn. Both stay GONE until onIceConnected.
            fullscreenVideoView.init(baseCallFragment.eglBaseContext, null);
            fullscreenVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            // 高性能的硬件 采样器
            fullscreenVideoView.setEnableHardwareScaler(true);
            fullscreenVideoView.setClickable(true);
            // Clicks on the full-screen video post SHOW_BTN, which lets the user bring back
            // auto-hidden controls.
            fullscreenVideoView.setOnClickListener(this);
            fullscreenVideoView.setVisibility(View.GONE);
        }

        if (PipVideoView != null) {
            PipVideoView.init(baseCallFragment.eglBaseContext, null);
            PipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            // 高性能的硬件 采样器
            PipVideoView.setEnableHardwareScaler(true);
            // Puts the picture-in-picture surface above the full-screen surface so it stays
            // visible on top.
            PipVideoView.setZOrderMediaOverlay(true);
            PipVideoView.setVisibility(View.GONE);
        }
        // Passes both renderers to callEvents as the targets for video frames.
        baseCallFragment.callEvents.setProxyRenderer(PipVideoView, Arrays.asList(this.fullscreenVideoView));
        // Starting state before answering: only the answer button is offered.
        hangUpButton.setVisibility(View.GONE);
        answerButon.setVisibility(View.VISIBLE);
        tvRemoteName.setText(currentRtcCallModel.getCallName());
        tvCallName.setText(currentRtcCallModel.getCallDesc());
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_answer) {
            if (!CallState.isSpeechState()) {
                // answerCall is skipped when callEvents is null, yet the buttons still swap to the
                // answered state.
                if (baseCallFragment.callEvents != null) {
                    baseCallFragment.answerCall();
                }
                answerButon.setVisibility(View.GONE);
                hangUpButton.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context, "广播中不能接听电话!", Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.btn_hangup) {
            if (baseCallFragment.callEvents != null) {
                // Both buttons are hidden afterwards, so nothing further can be pressed on this
                // screen.
                baseCallFragment.callEvents.hangupCall(currentRtcCallModel, false);

            }
            answerButon.setVisibility(View.GONE);
            hangUpButton.setVisibility(View.GONE);

        } else if (view.getId() == R.id.tv_enter_fullscreen) {
            //全屏
            tvEnterFullscreen.setVisibility(View.GONE);
            tvExitFullscreen.setVisibility(View.VISIBLE);
            setBackBarGone();

        } else if (view.getId() == R.id.tv_exit_fullscreen) {
            //退出全屏
            tvExitFullscreen.setVisibility(View.GONE);
            tvEnterFullscreen.setVisibility(View.VISIBLE);
            setBackBarVisible();
        } else if (view.getId() == R.id.fullscreen_video_view) {
            //监听fullscreen_video_view被触摸则显示操作按钮
            if (this.handler != null) {
                // Dropping a pending SHOW_BTN first keeps rapid taps from queuing several show
                // passes.
                this.handler.removeMessages(SHOW_BTN);
                this.handler.sendEmptyMessage(SHOW_BTN);
            }
        }else if(view.getId()==R.id.btn_toggle_speaker){
            baseCallFragment.toggleSpeaker();
        }else if(view.getId()==R.id.btn_forward_call){
            List<PlayerInfo> playerInfos = getWardForwardDevicesToCall();
            // A null or empty list only shows a short toast saying the ward has no other host to
            // forward to; no dialog opens.
            if (playerInfos == null ||playerInfos.size() <= 0) {
                Toast.makeText(getContext(), "本病区没有其他可转移呼叫主机", Toast.LENGTH_SHORT).show();
                return;
            } else {
                showSingleChoiceDialog(playerInfos);
            }

        }
    }

    private List<PlayerInfo> getWardForwardDevicesToCall(){
        // Devices are looked up by the call's ward code, leaving out both the calling device and
        // this device.
        List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectWardForwardDevices(currentRtcCallModel.getWardCode(), Arrays.asList(currentRtcCallModel.getDeviceId(), DataProvider.getInstance().getLocalPlayerInfo().getDeviceId()));
        return playerInfos;
    }

    private void showSingleChoiceDialog(List<PlayerInfo> playerInfos) {

        // items is parallel to playerInfos, so the index the dialog reports selects the matching
        // PlayerInfo.
        final String[] items = new String[playerInfos.size()];
        for (int i = 0; i < playerInfos.size(); i++) {
            PlayerInfo player = playerInfos.get(i);
            items[i] = player.getName();
        }

        yourChoice = -1;
        AlertDialog.Builder singleChoiceDialog =
                new CustomAlertDialog.Builder(getContext());
        singleChoiceDialog.setTitle("选择转移呼叫主机");
        // 第二个参数是默认选项，-1 表示不选中
        singleChoiceDialog.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap only records the choice; nothing is sent until the confirm button.
                        yourChoice = which;

                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming with no selection only shows a toast. Otherwise the forward
                        // request goes out with the session id and the chosen device. The same
                        // remark is then written to both the call log and the server log, built
                        // from the device's description and the type name of its code.
                        if (yourChoice != -1) {
                            PlayerInfo forwardPlayer=playerInfos.get(yourChoice);
                            ForwardCallParameterModel forwardCallParameterModel = new ForwardCallParameterModel();
                            forwardCallParameterModel.setSessionId(currentRtcCallModel.getSessionId());
                            forwardCallParameterModel.setForwardDevice(forwardPlayer);
                            baseCallFragment.callEvents.sendForwardCall(forwardCallParameterModel);
                            PlayerInfoDbHelper.getInstance().updateCallLogRemark(currentRtcCallModel.getSessionId(), "呼叫转移到"+playerInfos.get(yourChoice).getDeviceDesc1(PlayerCode.getPlayerTypeName(forwardPlayer.getCode())));
                            PlayerInfoDbHelper.getInstance().updateCallServerLogRemark(currentRtcCallModel.getSessionId(), "呼叫转移到"+playerInfos.get(yourChoice).getDeviceDesc1(PlayerCode.getPlayerTypeName(forwardPlayer.getCode())));
                            Toast.makeText(getContext(), "呼叫转移到" + items[yourChoice],
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "没有选择转移呼叫主机",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        singleChoiceDialog.show();

    }


    public void onIceConnected(PlayerInfo checkedPlayerInfo) {
        // startChronometer and the timer view come from the base class.
        startChronometer();
        //显示各个元素操作
        hideBtn();
        isConnected = true;
        fullscreenVideoView.setVisibility(View.VISIBLE);
        PipVideoView.setVisibility(View.VISIBLE);
        rl_background.setVisibility(View.GONE);
        chronometer.setVisibility(View.VISIBLE);
        llVolume.setVisibility(View.VISIBLE);
        tvRemoteName.setVisibility(View.VISIBLE);
        // The forward button only appears for bed-to-host calls and only if the layout has one.
        if(isBedToHost&& btnForwardCall!=null){
            btnForwardCall.setVisibility(View.VISIBLE);
        }
    }

    private void hideBtn() {
        // Cancels earlier hides so the 5000 ms delay restarts from now.
        if (this.handler != null) {
            handler.removeMessages(HIDE_BTN);
            handler.sendEmptyMessageDelayed(HIDE_BTN, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A layout is detached only when the call screen replaces it or closes, so the renderers
        // that initView set up are released here.
        if (fullscreenVideoView != null) {
            fullscreenVideoView.release();
        }
        if (PipVideoView != null) {
            PipVideoView.release();
        }
    }
}
