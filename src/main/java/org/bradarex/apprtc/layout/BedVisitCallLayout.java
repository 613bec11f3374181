/*
 * Drives a video visit call with a full-screen renderer, a picture-in-picture renderer, a hang-up
 * button, a volume bar and a countdown of the remaining visit time. The controls start visible and
 * hide five seconds after ICE connects, through a delayed HIDE_BTN message; touching the
 * full-screen view shows them again and restarts the delay. The chronometer starts once, on ICE
 * connection. On each tick it refreshes the visit limit from VisitManager for the session, shows
 * the time left, toasts near ten seconds remaining and stops at the limit. On connection the visit
 * parameters, carrying the current inpatient's hospital id, go out through the fragment's call
 * events, and both renderers are released when the view detaches.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.manager.hospital.VisitManager;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;
import cn.renleno.www.player.utils.DateUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.bradarex.apprtc.BaseCallFragment;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class BedVisitCallLayout extends BaseCallFrameLayout {
    /**
     * Message id used only by hideBtn and the handler callback; any other id is ignored.
     */
    private static final int HIDE_BTN = 10001;
    private LinearLayout ll_loading;
    private LinearLayout llVisitTime;
    private SurfaceViewRenderer fullscreenVideoView;
    private SurfaceViewRenderer PipVideoView;
    /**
     * Declared here, so it hides the chronometer field that BedLayout inherits; this class's
     * methods use this one.
     */
    private Chronometer chronometer;
    private LinearLayout voiceLayout;
    private TextView visitTime;
    /**
     * Visit length in ms: 30 × 60 × 1000 = 1,800,000, or 30 minutes, until a tick replaces it with
     * the session's value. A value of 0 makes the tick listener do nothing.
     */
    private long visitLimitTime = 30 * 60 * 1000;
    private Handler handler;

    public BedVisitCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int commonLayoutId) {
        super(context, code, baseCallFragment, rtcCallModel, commonLayoutId);
    }

    @Override
    public void initView() {
        // Handler(Callback) binds to the looper of the thread that runs initView.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == HIDE_BTN) {
                    // Drops any other pending hide, so only this one acts.
                    handler.removeMessages(HIDE_BTN);
                    //隐藏
                    if (hangUpButton != null && hangUpButton.getVisibility() != View.INVISIBLE) {
                        hangUpButton.setVisibility(View.INVISIBLE);
                        chronometer.setVisibility(View.INVISIBLE);
                        voiceLayout.setVisibility(View.INVISIBLE);
                        if (btnToggleSpeaker != null) {
                            btnToggleSpeaker.setVisibility(View.GONE);
                        }
                    }
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing more for an unsubclassed Handler.
                return false;
            }
        });
        fullscreenVideoView = (SurfaceViewRenderer) rootView.findViewById(R.id.fullscreen_video_view);
        PipVideoView = (SurfaceViewRenderer) rootView.findViewById(R.id.pip_video_view);
        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);
        voiceLayout = (LinearLayout) rootView.findViewById(R.id.ll_voice);
        voiceSeekBar = (SeekBar) rootView.findViewById(R.id.voice_seekbar);

        //设置播放声音
        setCallVoice();
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        visitTime = (TextView) rootView.findViewById(R.id.visit_time);
        chronometer.setFormat("%s");
        llVisitTime = (LinearLayout) rootView.findViewById(R.id.ll_visitTime);

        hangUpButton.setOnClickListener(this);
        ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        btnToggleSpeaker = (TextView) rootView.findViewById(R.id.btn_toggle_speaker);
        if (btnToggleSpeaker != null) {
            btnToggleSpeaker.setOnClickListener(this);
        }
        // Create video renderers.
        if (fullscreenVideoView != null) {
            // Each renderer is initialised with the fragment's shared EGL context before it can
            // receive frames.
            fullscreenVideoView.init(baseCallFragment.eglBaseContext, null);
            fullscreenVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            fullscreenVideoView.setEnableHardwareScaler(true);
        }
        if (PipVideoView != null) {
            PipVideoView.init(baseCallFragment.eglBaseContext, null);
            PipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            PipVideoView.setEnableHardwareScaler(true);
            // Puts the picture-in-picture surface above the full-screen surface, so both show at
            // once.
            PipVideoView.setZOrderMediaOverlay(true);
        }
        baseCallFragment.callEvents.setProxyRenderer(PipVideoView,
                Arrays.asList(fullscreenVideoView));
        // Controls start visible; the hideBtn call in onIceConnected hides them five seconds
        // later.
        hangUpButton.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.VISIBLE);
        fullscreenVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Re-shows the controls only when they are hidden, then restarts the five-second
                // delay. Returning false leaves the touch unconsumed.
                if (hangUpButton != null && hangUpButton.getVisibility() != View.VISIBLE) {
                    hangUpButton.setVisibility(View.VISIBLE);
                    chronometer.setVisibility(View.VISIBLE);
                    voiceLayout.setVisibility(View.VISIBLE);
                    if (btnToggleSpeaker != null) {
                        btnToggleSpeaker.setVisibility(View.VISIBLE);
                    }
                    hideBtn();
                }
                return false;
            }
        });
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // A zero limit skips the whole tick, so once the session's limit reads as 0 the
                // countdown never resumes.
                if (visitLimitTime != 0) {
                    // Elapsed ms since the base set in onIceConnected.
                    long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    try {
                        // If no model exists for the session, the exception is caught here and the
                        // previous limit is kept.
                        VisitParameterModel visitParameterModel = VisitManager.getInstance().getVisitParameterModel(currentRtcCallModel.getSessionId());
                        long visitTime = visitParameterModel.getVisitLimitTime();
                        if (visitLimitTime != visitTime) {
                            visitLimitTime = visitTime;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //剩余探视时间
                    visitTime.setText(DateUtil.long2StringTime(visitLimitTime - time));
                    long remainingTime = visitLimitTime - time;
                    // Example: a limit of 1,800,000 with 1,790,500 elapsed leaves 9,500 ms, inside
                    // the 9,113 to 10,887 window, so the toast shows. The window is about 1.8 s
                    // wide, so a once-per-second tick lands in it at least once.
                    if (remainingTime < 10888L && remainingTime > 9112L) {
                        Toast.makeText(getContext(), "探视时间剩余10秒钟", Toast.LENGTH_SHORT).show();
                    }
                    // Only the chronometer stops at the limit; the call itself is not hung up
                    // here.
                    if (time >= visitLimitTime) {
                        chronometer.stop();
                    }
                }
            }
        });
    }

    /**
     * Acts only when the fragment has call events, and then also stops the local chronometer.
     */
    private void hangupCall() {
        if (baseCallFragment.callEvents != null) {
            baseCallFragment.callEvents.hangupCall(currentRtcCallModel, false);
            chronometer.stop();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_hangup) {
            hangupCall();
        } else if (view.getId() == R.id.btn_toggle_speaker) {
            baseCallFragment.toggleSpeaker();
        }
    }

    /**
     * Hides the given layout; a null argument is ignored.
     */
    public void goneLl_back(LinearLayout ll_back) {
        if (ll_back != null)
            ll_back.setVisibility(View.GONE);
    }

    @Override
    public void onIceConnected(PlayerInfo playerInfo) {
        hideBtn();
        ll_loading.setVisibility(View.GONE);
        //探视通话成功的时候计时器开始
        if (chronometerState == 0) {
            chronometerState = 2;
            try {
                llVisitTime.setVisibility(View.VISIBLE);
                visitTime.setText(DateUtil.long2StringTime(visitLimitTime));
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
            } catch (Exception e) {
                // If showing the time views fails, the timer still starts from now.
                e.printStackTrace();
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
            }
        }
        //设置探视参数
        if (playerInfo == null || PlayerCode.isRtcVisitTerminal(playerInfo.getCode())) {
            Type parameterType = new TypeToken<VisitParameterModel>() {
            }.getType();
            // Reads the current call's parameter as a VisitParameterModel through Gson's
            // TypeToken; a missing one is replaced by an empty model.
            VisitParameterModel visitParameterModel = (VisitParameterModel) currentRtcCallModel.getParameter(parameterType);
            if (visitParameterModel == null) {
                visitParameterModel = new VisitParameterModel();
            }
            // The hospital id is set only when a current inpatient exists; otherwise the model is
            // sent with whatever it already holds.
            Inpatient inpatientCurrent = DataProvider.getInstance().getCurrentInpatient();
            if (inpatientCurrent != null) {
                visitParameterModel.setInHospitalId(inpatientCurrent.getInHospitalId());
            }
            baseCallFragment.callEvents.sendVisitParameter(visitParameterModel);
        }
    }

    private void hideBtn() {
        if (null != handler) {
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
