/*
 * Shows an incoming call from a door unit: at first only the answer button and the call
 * description are visible. Answering starts the call through the fragment and closes local video,
 * then swaps answer for hang-up. When ICE connects, the timer starts and the open-door button
 * appears. Pressing that button sends a SW_OPEN_DOOR message over UDP to the caller's IP address
 * and records the action in both call logs for the session. The renderers are passed small view
 * first, fullscreen in the list, from initView onward.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.OpenDoorRtcModel;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bradarex.apprtc.BaseCallFragment;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * 门口机呼叫布局
 */
public class HostDoorCallLayout extends BaseCallFrameLayout
{
    private SurfaceViewRenderer fullscreenVideoView;            //全屏显示（对方）
    private SurfaceViewRenderer PipVideoView;               //小屏（自己）
    private Button muteButton;
    private Button speakButton;
    private Button openDoor;
    private TextView tvRemoteName;


    public HostDoorCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int Id)
    {
        super(context, code, baseCallFragment, rtcCallModel, Id);
    }


    @Override
    public void initView()
    {
        tvRemoteName = (TextView)rootView.findViewById(R.id.tv_remote_name);
        fullscreenVideoView = (SurfaceViewRenderer)rootView.findViewById(R.id.fullscreen_video_view);
        PipVideoView = (SurfaceViewRenderer)rootView.findViewById(R.id.pip_video_view);
        muteButton = (Button)rootView.findViewById(R.id.btn_mute);
        hangUpButton = (Button)rootView.findViewById(R.id.btn_hangup);
        answerButon = (Button)rootView.findViewById(R.id.btn_answer);
        speakButton = (Button)rootView.findViewById(R.id.btn_speak);
        // Assigns muteButton a second time from the same id; the earlier lookup gives the same
        // view.
        muteButton = (Button)rootView.findViewById(R.id.btn_mute);
        openDoor = (Button)rootView.findViewById(R.id.btn_openDoor);
        voiceSeekBar = (SeekBar)rootView.findViewById(R.id.voice_seekbar);
        setCallVoice();
        chronometer = (Chronometer)rootView.findViewById(R.id.chronometer);
        chronometer.setFormat("%s");

        hangUpButton.setOnClickListener(this);
        answerButon.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        openDoor.setOnClickListener(this);

        if(fullscreenVideoView != null)
        {
            fullscreenVideoView.init(baseCallFragment.eglBaseContext, null);
            // The remote picture uses balanced scaling, unlike the small local view's aspect-fit.
            fullscreenVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            fullscreenVideoView.setEnableHardwareScaler(true);
        }

        if(PipVideoView != null)
        {
            PipVideoView.init(baseCallFragment.eglBaseContext, null);
            PipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            PipVideoView.setEnableHardwareScaler(true);
            PipVideoView.setZOrderMediaOverlay(true);
            PipVideoView.setVisibility(GONE);
        }

        // Renderer order is set once here; nothing in this layout swaps it on connect.
        baseCallFragment.callEvents.setProxyRenderer(PipVideoView, Arrays.asList(fullscreenVideoView));

        // An unanswered door call offers only the answer button; hang-up, mic and door controls
        // stay hidden until later events show them.
        hangUpButton.setVisibility(GONE);
        answerButon.setVisibility(VISIBLE);
        muteButton.setVisibility(GONE);
        speakButton.setVisibility(GONE);
        openDoor.setVisibility(GONE);

        tvRemoteName.setText(currentRtcCallModel.getCallDesc());
    }


    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.btn_answer)
        {
            //接听
            if(baseCallFragment.callEvents != null)
            {
                // The call is answered first and local video is then closed, so the door unit gets
                // audio but no camera picture from this side.
                baseCallFragment.answerCall();
                baseCallFragment.callEvents.closeLocalVideo();
            }
            // The buttons swap even when callEvents is null, so the answer button cannot be
            // pressed twice.
            answerButon.setVisibility(GONE);
            hangUpButton.setVisibility(VISIBLE);
        }
        else if(view.getId() == R.id.btn_hangup)
        {
            //结束呼叫
            if(baseCallFragment.callEvents != null)
                baseCallFragment.callEvents.hangupCall(currentRtcCallModel, false);
            // Both call buttons are hidden whether or not the hang-up request could be sent,
            // leaving no way to act on this call again.
            answerButon.setVisibility(GONE);
            hangUpButton.setVisibility(GONE);
        }
        else if(view.getId() == R.id.btn_mute)
        {
            //关闭麦克风
            if(baseCallFragment.callEvents != null)
            {
                // The mute and speak buttons swap only when the mic call was made, so the visible
                // button matches the mic state.
                baseCallFragment.callEvents.onToggleMic(false);
                Toast.makeText(getContext(), "您已关闭麦克风", Toast.LENGTH_SHORT).show();
                muteButton.setVisibility(GONE);
                speakButton.setVisibility(VISIBLE);
            }
        }
        else if(view.getId() == R.id.btn_speak)
        {
            //打开麦克风
            if(baseCallFragment.callEvents != null)
            {
                // The mirror of mute: turns the mic on and shows the mute button again.
                baseCallFragment.callEvents.onToggleMic(true);
                Toast.makeText(getContext(), "您已打开麦克风", Toast.LENGTH_SHORT).show();
                muteButton.setVisibility(VISIBLE);
                speakButton.setVisibility(GONE);
            }
        }
        else if(view.getId() == R.id.btn_openDoor)
        {
            // The command needs both the local player info and a non-empty caller IP; if either is
            // missing, nothing is sent and the failure toast is shown.
            PlayerInfo player = DataProvider.getInstance().getLocalPlayerInfo();
            String msg;

            if(player != null && !TextUtils.isEmpty(currentRtcCallModel.getIp()))
            {
                // Stamps the local IP onto the player record, so the door unit learns where the
                // command came from.
                player.setIp(DataProvider.getInstance().getLocalIpAddress());

                OpenDoorRtcModel sw_openDoor = new OpenDoorRtcModel();
                sw_openDoor.setPlayer(player);

                // The payload is the OpenDoorRtcModel serialised to JSON with GSONHelper, wrapped
                // in a session description of type SW_OPEN_DOOR.
                UdpSessionDescription desc = new UdpSessionDescription(SessionDescriptionType.SW_OPEN_DOOR, GSONHelper.getInstance().toJson(sw_openDoor));

                // The target list holds only the caller's IP, so the command goes to the calling
                // door unit alone.
                List<String> sendIps = new ArrayList<>();
                sendIps.add(currentRtcCallModel.getIp());
                RtcMsgModel rtcMsgModel = new RtcMsgModel(sendIps, desc, null);
                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

                // The same remark is written to both the local call log and the server call log,
                // keyed by the session id.
                PlayerInfoDbHelper.getInstance().updateCallLogRemark(currentRtcCallModel.getSessionId(), "已发送开门指令");
                PlayerInfoDbHelper.getInstance().updateCallServerLogRemark(currentRtcCallModel.getSessionId(), "已发送开门指令");
                // Success here means the message was handed to addSendRtcMsg; this method waits
                // for no reply from the door.
                msg = "发送开门指令成功";
            }
            else
                msg = "发送开门指令失败";
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onIceConnected(PlayerInfo currentPlayer)
    {
        // The door can be opened only once media is connected, because the button first appears
        // here.
        startChronometer();
        openDoor.setVisibility(VISIBLE);
    }


    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // A layout is detached only when the call screen replaces it or closes, so the renderers
        // that initView set up are released here.
        if(fullscreenVideoView != null)
            fullscreenVideoView.release();
        if(PipVideoView != null)
            PipVideoView.release();
    }
}
