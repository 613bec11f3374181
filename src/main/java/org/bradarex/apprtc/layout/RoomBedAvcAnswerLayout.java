/*
 * Answer panel for a bed call. For a call that started here (isLocalCall), initView shows hang-up;
 * for an incoming call it shows answer. onClick passes answer or hang-up to the call fragment, and
 * onIceConnected starts the call timer once media connects. setData shows the call description and
 * needs initView to have run first.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import org.bradarex.apprtc.BaseCallFragment;
import org.bradarex.apprtc.CallState;

public class RoomBedAvcAnswerLayout extends BaseCallFrameLayout {

    public RoomBedAvcAnswerLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel currentRtcCallModel, int windowCount) {
        super(context, code, baseCallFragment, currentRtcCallModel, windowCount);
    }

    private TextView callNameText;

    @Override
    protected void initView() {
        callNameText = (TextView) rootView.findViewById(R.id.tv_callname);
        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);
        answerButon = (Button) rootView.findViewById(R.id.btn_answer);
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        voiceSeekBar = (SeekBar) rootView.findViewById(R.id.voice_seekbar);
        setCallVoice();
        chronometer.setFormat("%s");
        hangUpButton.setOnClickListener(this);
        answerButon.setOnClickListener(this);

        // A local call needs no answer button, so only hang-up shows. An incoming call shows only
        // answer until it is accepted.
        if (isLocalCall) {
            answerButon.setVisibility(GONE);
            hangUpButton.setVisibility(VISIBLE);
        } else {
            answerButon.setVisibility(VISIBLE);
            hangUpButton.setVisibility(GONE);
        }
    }

    @Override
    public void onIceConnected(PlayerInfo playerInfoLocal) {
        startChronometer();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_answer) {
            // While CallState reports speech state, the call stays unanswered and the buttons are
            // unchanged; a long toast tells the user instead.
            if (!CallState.isSpeechState()) {
                // Accepting swaps the buttons so that only hang-up remains, then hands the call to
                // the fragment.
                answerButon.setVisibility(GONE);
                hangUpButton.setVisibility(VISIBLE);
                baseCallFragment.answerCall();
            } else {
                Toast.makeText(context, "广播中不能接听电话!", Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.btn_hangup) {
            baseCallFragment.hangupCall();
        }
    }

    /**
     * Only the call description is used; the inpatient arguments are ignored.
     */
    public void setData(RtcCallModel rtcCallModel, InterfaceInpatients inpatient, Inpatient currentInpatient) {
        callNameText.setText(rtcCallModel.getCallDesc());
    }
}
