/*
 * Runs a family-visit video call screen with two WebRTC renderers, hang-up and speaker buttons, a
 * volume bar and a countdown of the remaining visit time. initView hands the renderers to the
 * fragment's call events and sets up a Handler whose HIDE_BTN message hides the controls 5 seconds
 * after hideBtn is called. Touching the full-screen view brings the controls back and restarts
 * that delay. onIceConnected starts the chronometer at most once per terminal kind. Each tick then
 * refreshes the limit from VisitManager, shows the remaining time, warns near 10 seconds and hangs
 * up when the limit is reached. The renderers are released on detach.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.manager.hospital.VisitManager;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Arrays;

import org.bradarex.apprtc.BaseCallFragment;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * 亲情探视通话界面
 */
public class FamilyVisitCallLayout extends BaseCallFrameLayout {

    private final static int HIDE_BTN = 10001; // 隐藏按钮的消息
    private SurfaceViewRenderer fullscreenVideoView;  // 探视通话大屏
    private SurfaceViewRenderer PipVideoView;         // 探视通话小屏
    private TextView visitTime;                        // 探视通话剩余时间
    private LinearLayout llVisitTime;                  // 剩余时间整布局
    private LinearLayout ll_loading, voiceLayout;             // 加载布局
    private Chronometer chronometer;
    /**
     * 1,800,000 ms is 30 minutes; it is shown at connect time and used until a tick reads a limit
     * from VisitManager.
     */
    private long visitLimitTime = 1800000;            //探视通话限制时长
    private Handler handler;
    /**
     * Holds the pixel size saved just before the chronometer is shrunk; it stays 0 until the first
     * hide, which the > 5 check on touch relies on.
     */
    private float chronometerTextSize;//探视时间字体大小


    public FamilyVisitCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel model, int layoutResourceId) {
        super(context, code, baseCallFragment, model, layoutResourceId);
    }

    public void initView() {
        // Handler(Callback) binds to the looper of the thread calling initView, so this must run
        // on a looper thread such as the UI thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == HIDE_BTN) {
                    // Clears any other pending HIDE_BTN so a queued duplicate cannot hide the
                    // controls again.
                    handler.removeMessages(HIDE_BTN);
                    // Acting only while the hang-up button is not yet invisible keeps a second
                    // hide from saving the already shrunken 0.1 size over the real one.
                    if (hangUpButton != null && hangUpButton.getVisibility() != View.INVISIBLE) {
                        hangUpButton.setVisibility(View.INVISIBLE);
                        voiceLayout.setVisibility(View.INVISIBLE);
                        if (btnToggleSpeaker != null) {
                            btnToggleSpeaker.setVisibility(View.GONE);
                        }

                        chronometerTextSize = chronometer.getTextSize();
                        // A Chronometer only dispatches ticks while it is shown, and its tick
                        // listener drives the countdown and the automatic hang-up, so it is shrunk
                        // rather than hidden.
                        chronometer.setTextSize(0.1f);
                    }
                }
                return false;
            }
        });

        fullscreenVideoView = (SurfaceViewRenderer) rootView.findViewById(R.id.fullscreen_video_view);
        PipVideoView = (SurfaceViewRenderer) rootView.findViewById(R.id.pip_video_view);
        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);
        voiceLayout = (LinearLayout) rootView.findViewById(R.id.ll_voice);

        voiceSeekBar = (SeekBar) rootView.findViewById(R.id.voice_seekbar);
        setCallVoice();

        visitTime = (TextView) rootView.findViewById(R.id.visit_time);
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        chronometer.setFormat("%s");
        hangUpButton.setOnClickListener(this);
        ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);

        llVisitTime = (LinearLayout) rootView.findViewById(R.id.ll_visitTime);

        btnToggleSpeaker = (TextView) rootView.findViewById(R.id.btn_toggle_speaker);
        if (btnToggleSpeaker != null) {
            btnToggleSpeaker.setOnClickListener(this);
        }

        if (fullscreenVideoView != null) {
            // Both renderers are initialized with the fragment's shared EGL context before being
            // passed to setProxyRenderer below.
            fullscreenVideoView.init(baseCallFragment.eglBaseContext, null);
            fullscreenVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            fullscreenVideoView.setEnableHardwareScaler(true /* enabled */);
        }

        if (PipVideoView != null) {
            PipVideoView.init(baseCallFragment.eglBaseContext, null);
            PipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            PipVideoView.setEnableHardwareScaler(true /* enabled */);
            // Lets the small surface draw above the full-screen surface.
            PipVideoView.setZOrderMediaOverlay(true /* enabled */);
        }

        // Before connection the full-screen view is the single target and PiP is in the list;
        // onIceConnected reverses this for bed and mobile-cart terminals.
        baseCallFragment.callEvents.setProxyRenderer(fullscreenVideoView, Arrays.asList(PipVideoView));
        hangUpButton.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.VISIBLE);

        //屏幕中间接触
        fullscreenVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hangUpButton != null && hangUpButton.getVisibility() != View.VISIBLE) {
                    hangUpButton.setVisibility(View.VISIBLE);
                    chronometer.setVisibility(View.VISIBLE);
                    // A size of 0 means the controls were never hidden, so there is nothing to
                    // restore.
                    if (chronometerTextSize > 5) {
                        // getTextSize() 返回的是像素值
                        chronometer.setTextSize(TypedValue.COMPLEX_UNIT_PX, chronometerTextSize);
                    }

                    voiceLayout.setVisibility(View.VISIBLE);
                    if (btnToggleSpeaker != null) {
                        btnToggleSpeaker.setVisibility(View.VISIBLE);
                    }
                    // Each touch that reveals the controls restarts the 5-second auto-hide.
                    hideBtn();

                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Milliseconds since the base that onIceConnected set when it started the
                // chronometer.
                long min = SystemClock.elapsedRealtime() - chronometer.getBase();
                try {
                    // If the lookup or getVisitLimitTime throws, the previous limit is kept and
                    // only the stack trace is printed.
                    VisitParameterModel model = VisitManager.getInstance().getVisitParameterModel(currentRtcCallModel.getSessionId());
                    long getLimitTime = model.getVisitLimitTime();
                    if (visitLimitTime != getLimitTime) {
                        visitLimitTime = getLimitTime;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                visitTime.setText(DateUtil.long2StringTime(visitLimitTime - min));
                // The window runs from 9112 to 10888 ms remaining, about 1.8 s wide, so a roughly
                // once-a-second tick lands in it. Example: limit 1,800,000 and elapsed 1,790,000
                // leave 10,000, which is inside.
                if ((visitLimitTime - min) < 10888 && (visitLimitTime - min) > 9112) {
                    Toast.makeText(getContext(), "探视时间剩余10秒钟", Toast.LENGTH_SHORT).show();
                }
                // Stopping the chronometer ends further ticks, so hangupCall runs once when
                // elapsed time reaches the limit.
                if (min >= visitLimitTime) {
                    hangupCall();
                    chronometer.stop();
                }
            }
        });

    }

    private void hangupCall() {
        if (baseCallFragment.callEvents != null) {
            baseCallFragment.callEvents.hangupCall(currentRtcCallModel, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_hangup) {
            hangupCall();
        } else if (v.getId() == R.id.btn_toggle_speaker) {
            baseCallFragment.toggleSpeaker();
        }
    }

    /**
     * Hides the given layout; a null argument is ignored.
     */
    public void goneLl_back(LinearLayout ll_back) {
        if (ll_back != null) {
            ll_back.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIceConnected(PlayerInfo model) {
        // Once connected, the controls start their 5-second auto-hide.
        hideBtn();
        Toast.makeText(getContext(), "已连通", Toast.LENGTH_SHORT).show();

        if (model != null && (PlayerCode.isRtcBedTerminal(model.getCode()) || PlayerCode.isRtcMoveCarTerminal(model.getCode()))) {
            baseCallFragment.callEvents.setProxyRenderer(PipVideoView, Arrays.asList(fullscreenVideoView));

            // chronometerState 0 means not started, 1 started for a host peer and 2 started for a
            // bed or cart peer. This branch starts or restarts the timer from 0 or 1. The host
            // branch below starts it only from 0.
            if (chronometerState != 2) {
                chronometerState = 2;
                try {
                    llVisitTime.setVisibility(View.VISIBLE);
                    visitTime.setText(DateUtil.long2StringTime(visitLimitTime));
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                } catch (Exception e) {
                    // Repeats the start so the countdown still runs if updating the visit-time
                    // views throws.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    e.printStackTrace();
                }
            }
        } else if (model != null && PlayerCode.isRtcHostTerminal(model.getCode()) && chronometerState == 0) {
            chronometerState = 1;
            try {
                llVisitTime.setVisibility(View.VISIBLE);
                visitTime.setText(DateUtil.long2StringTime(visitLimitTime));
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
            } catch (Exception e) {
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                e.printStackTrace();
            }
        }
        // Hidden on every connection, whatever kind of terminal the peer is.
        ll_loading.setVisibility(View.GONE);
    }

    /**
     * Reposts HIDE_BTN, so repeated calls push the hide back to 5 seconds after the last one.
     */
    private void hideBtn() {
        if (handler != null) {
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
