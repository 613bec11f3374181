/*
 * Drives the on-screen part of a video call: it finds the child views in rootView, sets up the two
 * WebRTC renderers and points the call's video at them through callEvents.setProxyRenderer. Before
 * ICE connects, the call name and the loading panel are shown, the picture-in-picture view stays
 * hidden and the fullscreen renderer is passed first. onIceConnected swaps that order, reveals the
 * small view and starts a 5 second auto-hide. After that, tapping the fullscreen video posts
 * SHOW_BTN, which shows the controls and queues HIDE_BTN. The fullscreen toggle texts are kept
 * opposite to the back bar's state by the two setBackBar overrides.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import java.util.Arrays;

import org.bradarex.apprtc.BaseCallFragment;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * 呼叫视频布局
 */
@SuppressWarnings("deprecation")
public class HostAvcVideoCallLayout extends BaseCallFrameLayout
{
    /**
     * Message codes for the handler built in initView; 10001 and 10002 are only values, chosen to
     * be distinct.
     */
    private static final int HIDE_BTN = 10001;              //将按钮隐藏
    private static final int SHOW_BTN = 10002;              //将按钮显示

    private SurfaceViewRenderer fullscreenVideoView;        //全屏显示（对方）
    private SurfaceViewRenderer PipVideoView;               //小屏（自己）
    private TextView tvRemoteName;
    private Handler handler;
    private LinearLayout ll_loading;                        //正在呼叫
    private LinearLayout llVolume;

    private TextView tvEnterFullscreen;
    private TextView tvExitFullscreen;


    public HostAvcVideoCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int Id)
    {
        super(context, code, baseCallFragment, rtcCallModel, Id);
    }


    @Override
    public void initView()
    {
        // The handler uses the looper of the thread calling initView, and every view change below
        // relies on that being the UI thread.
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    // Shows the controls, shows exactly one of the two fullscreen toggles based on
                    // the back bar's current state, then queues a hide 5000 ms later.
                    case SHOW_BTN: {
                        if(llVolume != null)
                            llVolume.setVisibility(VISIBLE);
                        if(tvRemoteName != null)
                            tvRemoteName.setVisibility(VISIBLE);
                        if(btnToggleSpeaker != null)
                            btnToggleSpeaker.setVisibility(VISIBLE);
                        if(hangUpButton != null)
                            hangUpButton.setVisibility(VISIBLE);
                        // A visible back bar means the layout is not fullscreen, so "enter" is
                        // offered; otherwise "exit" is offered.
                        if(isBackBarVisible())
                        {
                            if(tvEnterFullscreen != null)
                                tvEnterFullscreen.setVisibility(VISIBLE);
                            if(tvExitFullscreen != null)
                                tvExitFullscreen.setVisibility(GONE);
                        }
                        else
                        {
                            if(tvEnterFullscreen != null)
                                tvEnterFullscreen.setVisibility(GONE);
                            if(tvExitFullscreen != null)
                                tvExitFullscreen.setVisibility(VISIBLE);
                        }
                        handler.sendEmptyMessageDelayed(HIDE_BTN, 5 * 1000);
                        break;
                    }
                    case HIDE_BTN: {
                        // Drops any other hide still queued, so a single HIDE_BTN run settles the
                        // controls.
                        handler.removeMessages(HIDE_BTN);
                        if(llVolume != null)
                            llVolume.setVisibility(GONE);
                        if(hangUpButton != null)
                            hangUpButton.setVisibility(GONE);
                        if(btnToggleSpeaker != null)
                            btnToggleSpeaker.setVisibility(GONE);
                        if(tvEnterFullscreen != null)
                            tvEnterFullscreen.setVisibility(GONE);
                        if(tvExitFullscreen != null)
                            tvExitFullscreen.setVisibility(GONE);
                        // The back bar is hidden together with the controls only when
                        // isEmptyCallList reports true for the current call model.
                        if(isEmptyCallList(currentRtcCallModel))
                            setBackBarGone();
                        if(tvRemoteName != null)
                            tvRemoteName.setVisibility(GONE);
                        break;
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well; Handler's
                // default implementation does nothing.
                return false;
            }
        });

        tvRemoteName = (TextView)rootView.findViewById(R.id.tv_remote_name);
        fullscreenVideoView = (SurfaceViewRenderer)rootView.findViewById(R.id.fullscreen_video_view);
        PipVideoView = (SurfaceViewRenderer)rootView.findViewById(R.id.pip_video_view);
        hangUpButton = (Button)rootView.findViewById(R.id.btn_hangup);
        voiceSeekBar = (SeekBar)rootView.findViewById(R.id.voice_seekbar);
        // Runs only after voiceSeekBar has been looked up, so the base method can reach the seek
        // bar.
        setCallVoice();
        chronometer = (Chronometer)rootView.findViewById(R.id.chronometer);
        chronometer.setFormat("%s");

        hangUpButton.setOnClickListener(this);
        llVolume = (LinearLayout)rootView.findViewById(R.id.ll_volume);
        ll_loading = (LinearLayout)rootView.findViewById(R.id.ll_loading);
        tvEnterFullscreen = (TextView)rootView.findViewById(R.id.tv_enter_fullscreen);
        tvExitFullscreen = (TextView)rootView.findViewById(R.id.tv_exit_fullscreen);
        btnToggleSpeaker = (TextView)rootView.findViewById(R.id.btn_toggle_speaker);
        if(btnToggleSpeaker != null)
            btnToggleSpeaker.setOnClickListener(this);

        if(fullscreenVideoView != null)
        {
            // Both renderers share the fragment's EGL context and must be initialised before
            // setProxyRenderer hands them frames.
            fullscreenVideoView.init(baseCallFragment.eglBaseContext, null);
            fullscreenVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            fullscreenVideoView.setEnableHardwareScaler(true);
            // Only the fullscreen renderer gets a tap listener; onClick turns a tap into SHOW_BTN.
            fullscreenVideoView.setOnClickListener(this);
        }

        if(PipVideoView != null)
        {
            PipVideoView.init(baseCallFragment.eglBaseContext, null);
            PipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            PipVideoView.setEnableHardwareScaler(true);
            // Puts the small surface above the fullscreen surface so it is not drawn underneath
            // it.
            PipVideoView.setZOrderMediaOverlay(true);
            PipVideoView.setVisibility(GONE);
        }

        // Before the connection the fullscreen view is passed first; onIceConnected reverses the
        // two.
        baseCallFragment.callEvents.setProxyRenderer(fullscreenVideoView, Arrays.asList(PipVideoView));
        hangUpButton.setVisibility(VISIBLE);

        // An outgoing call shows the callee's name and an incoming call shows the caller's, so the
        // label always names the other side.
        if(currentRtcCallModel.isLocalCall())
            tvRemoteName.setText(currentRtcCallModel.getCalledName());
        else
            tvRemoteName.setText(currentRtcCallModel.getCallName());

        tvEnterFullscreen.setOnClickListener(this);
        tvExitFullscreen.setOnClickListener(this);
    }


    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.btn_hangup)
        {
            //结束呼叫
            if(baseCallFragment.callEvents != null)
                baseCallFragment.callEvents.hangupCall(currentRtcCallModel, false);
        }
        else if((view.getId() == R.id.tv_enter_fullscreen))
        {
            tvEnterFullscreen.setVisibility(GONE);
            tvExitFullscreen.setVisibility(VISIBLE);
            setBackBarGone();
        }
        else if(view.getId() == R.id.tv_exit_fullscreen)
        {
            tvExitFullscreen.setVisibility(GONE);
            tvEnterFullscreen.setVisibility(VISIBLE);
            setBackBarVisible();
        }
        else if(view.getId() == R.id.fullscreen_video_view)
        {
            if(handler != null)
            {
                // Removing the queued SHOW_BTN first means rapid taps leave at most one show
                // pending.
                handler.removeMessages(SHOW_BTN);
                handler.sendEmptyMessage(SHOW_BTN);
            }
        }
        else if(view.getId() == R.id.btn_toggle_speaker)
            baseCallFragment.toggleSpeaker();
    }


    @Override
    public void onIceConnected(PlayerInfo currentPlayer)
    {
        // Starts the timer, then schedules the first auto-hide 5 s after connecting.
        super.startChronometer();
        hideBtn();
        if(PipVideoView != null)
            PipVideoView.setVisibility(VISIBLE);

        ll_loading.setVisibility(GONE);
        chronometer.setVisibility(VISIBLE);
        llVolume.setVisibility(VISIBLE);
        // Swaps the renderer order set in initView: the small view is now passed first and the
        // fullscreen view goes in the list.
        baseCallFragment.callEvents.setProxyRenderer(PipVideoView, Arrays.asList(fullscreenVideoView));

        // Bed terminals, judged by the device code, always switch the speakerphone on once media
        // flows.
        if(PlayerCode.isRtcBedTerminal(code))
            baseCallFragment.setSpeakerphoneOn(true);
    }


    /**
     * 经过一段时间后隐藏按钮
     */
    private void hideBtn()
    {
        if(handler != null)
        {
            // Cancels a pending hide before queuing a new one, so each call restarts the 5 s
            // countdown instead of stacking hides.
            handler.removeMessages(HIDE_BTN);
            handler.sendEmptyMessageDelayed(HIDE_BTN, 5 * 1000);
        }
    }


    @Override
    public void setBackBarGone()
    {
        // With the back bar gone the layout counts as fullscreen, so only the "exit" toggle is
        // shown; onClick and HIDE_BTN both rely on this.
        super.setBackBarGone();
        tvEnterFullscreen.setVisibility(GONE);
        tvExitFullscreen.setVisibility(VISIBLE);
    }


    @Override
    public void setBackBarVisible()
    {
        // The mirror of setBackBarGone: with the bar visible, only the "enter" toggle remains.
        super.setBackBarVisible();
        tvExitFullscreen.setVisibility(GONE);
        tvEnterFullscreen.setVisibility(VISIBLE);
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
