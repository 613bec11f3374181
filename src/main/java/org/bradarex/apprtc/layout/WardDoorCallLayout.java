/*
 * Builds a video call screen with a full-screen renderer, a picture-in-picture renderer, the call
 * description, a call timer and a hang-up button. initView looks up the views, sets up both
 * renderers on the fragment's shared EGL context and hands them to the call events as proxy
 * renderers. The hang-up button hides itself through a delayed Handler message: hideBtn posts it
 * when ICE connects, and a touch on the full-screen video shows the button and posts it again.
 * Both renderers are released when the layout leaves the window.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import java.util.Arrays;

import org.bradarex.apprtc.BaseCallFragment;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class WardDoorCallLayout extends BaseCallFrameLayout {

    /**
     * Message code for hiding the hang-up button; only the Handler built in initView reacts to it.
     */
    private static final int HIDE_BTN = 10001;
    private Handler handler;
    private SurfaceViewRenderer fullscreenVideoView;
    private SurfaceViewRenderer PipVideoView;
    private TextView tvRemoteName;

    public WardDoorCallLayout(Context context, String remoteId, BaseCallFragment baseCallFragment, RtcCallModel currentRtcCallModel, int FrameLayoutUi) {
        super(context, remoteId, baseCallFragment, currentRtcCallModel, FrameLayoutUi);
    }

    @Override
    public void initView() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == HIDE_BTN) {
                    // Drops any other pending hide messages, so a stale one cannot fire later.
                    handler.removeMessages(HIDE_BTN);
                    if (hangUpButton != null && hangUpButton.getVisibility() != View.INVISIBLE) {
                        hangUpButton.setVisibility(View.INVISIBLE);
                    }

                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing here.
                return false;
            }
        });
        tvRemoteName = (TextView) rootView.findViewById(R.id.tv_remote_name);
        fullscreenVideoView = (SurfaceViewRenderer) rootView.findViewById(R.id.fullscreen_video_view);
        PipVideoView = (SurfaceViewRenderer) rootView.findViewById(R.id.pip_video_view);

        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);

        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        // A plain "%s" shows only the elapsed time, with no text around it.
        chronometer.setFormat("%s");
        hangUpButton.setOnClickListener(this);
        if (fullscreenVideoView != null) {
            // The null passes no renderer-event listener, so no frame or resolution callbacks are
            // delivered.
            fullscreenVideoView.init(baseCallFragment.eglBaseContext, null);
            fullscreenVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            fullscreenVideoView.setEnableHardwareScaler(true);
        }
        if (PipVideoView != null) {
            PipVideoView.init(baseCallFragment.eglBaseContext, null);
            PipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            PipVideoView.setEnableHardwareScaler(true);
            /* 小视频窗口放在大窗口上 */
            PipVideoView.setZOrderMediaOverlay(true);
        }
        // The full-screen view is the main render target and the small view goes in the list of
        // extra targets.
        baseCallFragment.callEvents.setProxyRenderer(fullscreenVideoView, Arrays.asList(PipVideoView));
        // The button starts visible and is hidden only once a HIDE_BTN message is handled.
        hangUpButton.setVisibility(View.VISIBLE);

        tvRemoteName.setText(currentRtcCallModel.getCallDesc());
        // Touching the video brings the hang-up button back and schedules it to hide again
        fullscreenVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hangUpButton != null && hangUpButton.getVisibility() != View.VISIBLE) {
                    hangUpButton.setVisibility(View.VISIBLE);
                    hideBtn();
                }
                // Returning false leaves the touch event unconsumed, so the view still gets it.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_hangup) {
            // callEvents is null-checked, so a tap with no call events does nothing.
            if (baseCallFragment.callEvents != null) {
                baseCallFragment.callEvents.hangupCall(currentRtcCallModel, false);
            }

        }
    }

    /**
     * Hides the given layout entirely, taking no space; a null argument is ignored.
     */
    public void goneLl_back(LinearLayout ll_back) {
        if (ll_back != null) {
            ll_back.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIceConnected(PlayerInfo playerInfo) {
        // The call timer starts only once ICE connects, and the first five-second hide countdown
        // begins at the same moment.
        super.startChronometer();
        hideBtn();
    }

    /**
     * Restarts the hide countdown: any pending message is removed and a new one is posted for 5000
     * ms later. For example, ICE connects at 0 s and the button hides at 5 s; a touch at 7 s shows
     * it again, and it hides at 12 s.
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
