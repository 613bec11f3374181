/*
 * Shows an incoming or ongoing call inside a BaseCallFrameLayout and turns the user's taps into
 * calls on the owning BaseCallFragment. setData fills the prompt text and, from the call type,
 * shows either the answer button row or the acknowledge button. Answering swaps the prompt for the
 * info row and asks baseCallFragment to answer; onIceConnected later starts the timer and changes
 * the status text. Acknowledging takes two taps within two seconds: the first arms a delayed
 * Handler message that restores the first button, the second cancels it, queues an answer message
 * over UDP to the caller and hangs up. onDetachedFromWindow drops any pending message.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;

import java.util.ArrayList;
import java.util.List;

import org.bradarex.apprtc.layout.BaseCallFrameLayout;

public class CallWatchFragment extends BaseCallFrameLayout {


    /**
     * Row holding the answer button; showAndHideCallRrBtn shows it only for call type 0.
     */
    private RelativeLayout call_rr_btn;
    private Button answerCallSliderView;
    /**
     * Info row with the status text; showOrHideInfo shows either it or call_prompt_rr, never both.
     */
    private RelativeLayout call_rr_info;
    private TextView call_type;
    private TextView call_info;


    private RelativeLayout call_prompt_rr;
    private TextView call_prompt;




    /**
     * 确认知晓
     */
    private Button callSliderKnown;
    /**
     * Second stage of the acknowledge button; it is visible only between the first tap and either
     * the second tap or the two-second timeout.
     */
    private Button callSliderKnown2;
    private long btnTimeTag = System.currentTimeMillis();
    /**
     * Message code for the timeout that swaps callSliderKnown2 back to callSliderKnown.
     */
    private static final int KNOW_MSG_QUERY_2 = 11;

    /**
     * Built on the constructing thread's looper, so the delayed swap-back runs on that thread. It
     * acts only while the second button is still visible, so a message that outlives the second
     * tap changes nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if ((msg.what == KNOW_MSG_QUERY_2) && (callSliderKnown2 != null) && callSliderKnown2.getVisibility() == View.VISIBLE) {
                callSliderKnown2.setVisibility(View.GONE);
                callSliderKnown.setVisibility(View.VISIBLE);

                // The swap-back restarts the same shake animation the button gets when
                // showAndHideCallRrBtn first shows it.
                Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotation_button);
                callSliderKnown.startAnimation(shakeAnimation);
            }
            return false;
        }
    });


    public CallWatchFragment(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int resource) {
        super(context, code, baseCallFragment, rtcCallModel, resource);
    }

    /**
     * Looks up the child views from rootView, hides the hang-up button until answer() runs, and
     * wires the click handlers. setData reads views that are assigned only here.
     */
    @Override
    public void initView() {

        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);
        answerCallSliderView = (Button) rootView.findViewById(R.id.answer_call_slider_view);
        chronometer = (Chronometer) rootView.findViewById(R.id.call_timer);
        call_rr_btn = (RelativeLayout) rootView.findViewById(R.id.call_rr_btn);
        call_rr_info = (RelativeLayout) rootView.findViewById(R.id.call_rr_info);
        call_type = (TextView) rootView.findViewById(R.id.call_type);
        call_info = (TextView) rootView.findViewById(R.id.call_info);
        chronometer = (Chronometer) rootView.findViewById(R.id.call_timer);


        call_prompt_rr = (RelativeLayout) rootView.findViewById(R.id.call_prompt_rr);
        call_prompt = (TextView) rootView.findViewById(R.id.call_prompt);




        callSliderKnown = (Button) rootView.findViewById(R.id.call_slider_known);
        callSliderKnown2 = (Button) rootView.findViewById(R.id.call_slider_known2);


        // "%s" shows the bare elapsed time with no surrounding text.
        chronometer.setFormat("%s");

        hangUpButton.setOnClickListener(this);
        callSliderKnown.setOnClickListener(this);

        hangUpButton.setVisibility(View.GONE);
        answerCallSliderView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                answer();
            }

        });


        callSliderKnown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap swaps in the second-stage button and gives the user 2000 ms to tap
                // it; after that, the KNOW_MSG_QUERY_2 message swaps back.
                CallWatchFragment.this.callSliderKnown.setVisibility(View.GONE);
                CallWatchFragment.this.callSliderKnown2.setVisibility(View.VISIBLE);

                if (CallWatchFragment.this.callSliderKnown.getAnimation() != null) {
                    CallWatchFragment.this.callSliderKnown.clearAnimation();
                }

                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(KNOW_MSG_QUERY_2, 2000);
                }
            }

        });

        callSliderKnown2.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                try {
                    CallWatchFragment.this.callSliderKnown2.setVisibility(View.GONE);
                    if (mHandler != null) {
                        // Cancels the pending swap-back so it cannot bring callSliderKnown back
                        // after the acknowledgement.
                        mHandler.removeMessages(KNOW_MSG_QUERY_2);
                    }

                    String strMsg = "";

                    // Sending needs this device's PlayerInfo and a non-empty caller IP. Without
                    // them the failure toast is shown, the first button returns and the call stays up.
                    PlayerInfo mPlayerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                    if ((mPlayerInfo != null) &&
                            (CallWatchFragment.this.currentRtcCallModel != null)
                            && (!TextUtils.isEmpty(CallWatchFragment.this.currentRtcCallModel.getIp()))
                        ) {

                        // The reply keeps the caller's session ID and call type but carries this
                        // device's PlayerInfo.
                        RtcCallModel mSpeedRtcCallModel = new RtcCallModel(CallWatchFragment.this.currentRtcCallModel.getSessionId(), mPlayerInfo);
                        mSpeedRtcCallModel.setCallType(CallWatchFragment.this.currentRtcCallModel.getCallType());
                        // Wrapped as an SW_RTC_ANSWER description and addressed to a single IP,
                        // the caller's.
                        UdpSessionDescription sdpNew = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWER, mSpeedRtcCallModel.toUdpJson());
                        List<String> callerIps = new ArrayList<>();
                        callerIps.add(CallWatchFragment.this.currentRtcCallModel.getIp());
                        RtcMsgModel msgModel = new RtcMsgModel(callerIps, sdpNew, null);
                        UdpChannelClient.getInstance().addSendRtcMsg(msgModel);

                        strMsg = "您已确认知晓";
                        // After queuing the reply, the call is ended locally through
                        // baseCallFragment.
                        CallWatchFragment.this.baseCallFragment.hangupCall();
                    } else {
                        strMsg = "发送知晓指令失败";
                        // On failure the first button comes back, so the user can start the
                        // two-tap sequence again.
                        CallWatchFragment.this.callSliderKnown.setVisibility(View.VISIBLE);
                    }

                    Toast.makeText(CallWatchFragment.this.getContext(), strMsg, Toast.LENGTH_SHORT).show();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }


    /**
     * Acts only while the answer button is visible and hides it first, so a repeated call does not
     * answer twice.
     */
    private void answer() {

        if (answerCallSliderView.getVisibility() == View.VISIBLE) {
            if (answerCallSliderView.getAnimation() != null) {
                answerCallSliderView.clearAnimation();
            }
            answerCallSliderView.setVisibility(View.GONE);
            hangUpButton.setVisibility(View.VISIBLE);

            // showOrHideInfo(true) sets the status to "连接中", and it stays so until onIceConnected
            // sets "通话中".
            showOrHideInfo(true);
            baseCallFragment.answerCall();

        }
    }


    /**
     * Only the hang-up button is handled here; the answer and acknowledge buttons have their own
     * listeners.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_hangup) {
            this.baseCallFragment.hangupCall();
        }
    }


    /**
     * Runs when ICE connects: it starts the call timer and changes the status text from connecting
     * to in-call.
     */
    @Override
    public void onIceConnected(PlayerInfo mPlayerInfo) {

        super.startChronometer();

        startChronometer();
        call_type.setText("通话中");
    }

    /**
     * Accepts nulls for either view: it hides backView if it is not already gone and gives llBack
     * a fixed background colour.
     */
    public void goneBackAndCheckllBack(View backView, View llBack) {
        if ((backView != null) && (backView.getVisibility() != View.GONE)) {
            backView.setVisibility(View.GONE);
        }

        if (llBack != null) {

            llBack.setBackgroundColor(Color.parseColor("#1D1C3B"));
        }
    }





    /**
     * 设置
     *
     * @param rtcModel
     */
    public void setData(RtcCallModel rtcModel, InterfaceInpatients mInterfaceInpatients, Inpatient mInpatient) {

        // rtcModel must not be null, because getCallDesc is read before showAndHideCallRrBtn's
        // null check. The prompt is shown and the info row hidden until answer() runs.
        this.setPrompt(rtcModel.getCallDesc());
        this.showAndHideCallRrBtn(rtcModel);
        this.showOrHideInfo(false);
    }


    /**
     * Writes the same text to both the prompt and the info line; a null or empty prompt leaves
     * their previous text.
     */
    private void setPrompt(String prompt) {
        if (!TextUtils.isEmpty(prompt)) {
            call_prompt.setText(prompt);
            call_info.setText(prompt);
        }
    }

    /**
     * Call type 0 shows the answer row with a shake animation and hides the acknowledge button.
     * Every other type, including 2 and 4, hides the answer row and shows the acknowledge button.
     * For example, type 4 gives call_rr_btn GONE and callSliderKnown VISIBLE and animated.
     */
    private void showAndHideCallRrBtn(RtcCallModel modelRtcModel) {
        if (modelRtcModel == null) {
            return;
        }

        if (modelRtcModel.getCallType() == 0) {
            if (callSliderKnown.getVisibility() != View.GONE) {
                callSliderKnown.setVisibility(View.GONE);
            }
        } else {
            // The animation starts only when the button was not already visible, so calling
            // setData again does not restart it.
            if (callSliderKnown.getVisibility() != View.VISIBLE) {
                callSliderKnown.setVisibility(View.VISIBLE);
                Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotation_button);
                callSliderKnown.startAnimation(shakeAnimation);
            }
        }


        if (modelRtcModel.getCallType() == 0) {
            call_rr_btn.setVisibility(View.VISIBLE);
            Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotation_button);
            answerCallSliderView.startAnimation(shakeAnimation);
        } else if (modelRtcModel.getCallType() == 2) {
            call_rr_btn.setVisibility(View.GONE);
        } else if (modelRtcModel.getCallType() == 4) {
            call_rr_btn.setVisibility(View.GONE);
        } else {
            call_rr_btn.setVisibility(View.GONE);
        }
    }

    /**
     * true is the answered state: info row visible and status "连接中". false is the ringing state:
     * prompt visible and info row hidden. Each view's visibility is set only when it differs.
     */
    private void showOrHideInfo(boolean isShow) {
        if (isShow) {

            if (call_prompt_rr.getVisibility() != View.GONE) {
                call_prompt_rr.setVisibility(View.GONE);
            }

            if (call_prompt.getVisibility() != View.GONE) {
                call_prompt.setVisibility(View.GONE);
            }

            if (call_rr_info.getVisibility() != View.VISIBLE) {
                call_rr_info.setVisibility(View.VISIBLE);
            }

            call_type.setText("连接中");

        } else {

            if (call_prompt_rr.getVisibility() != View.VISIBLE) {
                call_prompt_rr.setVisibility(View.VISIBLE);
            }

            if (call_prompt.getVisibility() != View.VISIBLE) {
                call_prompt.setVisibility(View.VISIBLE);
            }

            if (call_rr_info.getVisibility() != View.GONE) {
                call_rr_info.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing every pending message keeps the delayed swap-back from touching the views after
        // detach.
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }
}
