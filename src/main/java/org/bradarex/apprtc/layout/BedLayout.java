/*
 * Drives an audio call screen with hang-up, answer and optional speaker-toggle buttons plus a
 * chronometer, routing their clicks through this class's onClick. Answering is refused while
 * CallState reports a speech state. Hanging up a call whose code is a bed terminal also cancels
 * its light-up data. Once ICE connects, the chronometer starts and a bed terminal switches its
 * speakerphone on.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.helper.hospital.LightUpHelper;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import org.bradarex.apprtc.BaseCallFragment;
import org.bradarex.apprtc.CallState;

public class BedLayout extends BaseCallFrameLayout implements View.OnClickListener {

    public BedLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int commonLayoutId) {
        super(context, code, baseCallFragment, rtcCallModel, commonLayoutId);
    }

    @Override
    protected void initView() {
        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);
        answerButon = (Button) rootView.findViewById(R.id.btn_answer);
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        chronometer.setFormat("%s");
        hangUpButton.setOnClickListener(this);
        answerButon.setOnClickListener(this);
        voiceSeekBar = (SeekBar) rootView.findViewById(R.id.voice_seekbar);
        btnToggleSpeaker = (TextView) rootView.findViewById(R.id.btn_toggle_speaker);
        // The speaker toggle may be absent from the inflated layout, so it gets a listener only if
        // it is found.
        if (btnToggleSpeaker != null) {
            btnToggleSpeaker.setOnClickListener(this);
        }
        //设置播放声音
        setCallVoice();
    }

    /**
     * The model is not read; every call resets the panel to show hang-up and hide answer.
     */
    public void setData(RtcCallModel rtcCallModel) {
        hangUpButton.setVisibility(View.VISIBLE);
        answerButon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_answer) {
            // In speech state the user gets a long toast and both buttons stay as they were.
            if (!CallState.isSpeechState()) {
                baseCallFragment.answerCall();
                answerButon.setVisibility(View.GONE);
                hangUpButton.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context, "广播中不能接听电话!", Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.btn_hangup) {
            baseCallFragment.hangupCall();
            //取消灯光
            if (PlayerCode.isRtcBedTerminal(currentRtcCallModel.getCode())) {
                LightUpHelper.getInstance().cancelLightUpData(context, currentRtcCallModel, currentRtcCallModel.getCode());
            }
        } else if (view.getId() == R.id.btn_toggle_speaker) {
            baseCallFragment.toggleSpeaker();
        }
    }


    @Override
    public void onIceConnected(PlayerInfo playerInfo) {
        //开始计时
        startChronometer();
        // Speakerphone is forced on only when this terminal is a bed terminal.
        if (PlayerCode.isRtcBedTerminal(code)) {
            baseCallFragment.setSpeakerphoneOn(true);
        }
    }
}
