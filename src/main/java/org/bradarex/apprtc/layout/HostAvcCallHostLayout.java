/*
 * Shows an AVC call on the host side: a banner with the call description, the peer's IP and ward,
 * answer and hang-up buttons, a speaker toggle and a volume bar. initView binds the views and
 * listeners and must run before setData. setData chooses where the IP and ward come from and
 * whether answering is still offered. Button clicks go to the fragment, and onIceConnected starts
 * the call timer.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import org.bradarex.apprtc.BaseCallFragment;
import org.bradarex.apprtc.CallState;

public class HostAvcCallHostLayout extends BaseCallFrameLayout implements View.OnClickListener{
    private TextView callNameText;//呼叫名称显示框
    private TextView ipText,wardText;//设备IP,病区

    public HostAvcCallHostLayout(Context context, String code, BaseCallFragment callFragment, RtcCallModel rtcCallModel, int layoutResourceId) {
        super(context, code, callFragment, rtcCallModel, layoutResourceId);
    }

    public void initView() {
        callNameText =  (TextView)rootView.findViewById(R.id.tv_callname);
        ipText =  (TextView)rootView.findViewById(R.id.tv_ip);
        wardText =  (TextView)rootView.findViewById(R.id.tv_ward);

        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);
        answerButon = (Button) rootView.findViewById(R.id.btn_answer);
        btnToggleSpeaker = (TextView)rootView.findViewById(R.id.btn_toggle_speaker);
        if (btnToggleSpeaker != null){
            btnToggleSpeaker.setOnClickListener(this);
        }
        chronometer = (Chronometer)rootView.findViewById(R.id.chronometer);
        chronometer.setFormat("%s");
        hangUpButton.setOnClickListener(this);
        answerButon.setOnClickListener(this);

        voiceSeekBar = (SeekBar) rootView.findViewById(R.id.voice_seekbar);
        setCallVoice();
    }

    /**
     * model must be non-null. With a playerInfo, only hang-up is shown and the IP and ward come
     * from it. Without one, they come from model and both buttons keep their layout visibility.
     */
    public void setData(RtcCallModel model, InterfaceInpatients infoInpatients, PlayerInfo playerInfo) {
        callNameText.setText(model.getCallDesc());
        callNameText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_avc"));
        if(playerInfo != null){//若呼入信息有当前端
            hangUpButton.setVisibility(View.VISIBLE);
            answerButon.setVisibility(View.GONE);
            ipText.setText(playerInfo.getIp());
            wardText.setText(playerInfo.getWard());
        }else{//若呼入信息没有当前端
            ipText.setText(model.getIp());
            wardText.setText(model.getWard());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_answer) {
            // Answering is refused while CallState reports speech (broadcast) state. The toast
            // says so, and both buttons stay as they are.
            if(!CallState.isSpeechState()){
                baseCallFragment.answerCall();
                answerButon.setVisibility(GONE);
                hangUpButton.setVisibility(VISIBLE);
            }else {
                Toast.makeText(context,"广播中不能接听电话!",Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.btn_hangup) {
            // Uses the fragment's argument-free hangupCall rather than passing a call model.
            baseCallFragment.hangupCall();
        } else if (v.getId() == R.id.btn_toggle_speaker) {
            baseCallFragment.toggleSpeaker();
        }
    }

    @Override
    public void onIceConnected(PlayerInfo model) {
        // The timer starts on ICE connection, not when the answer button is pressed.
        startChronometer();
    }

}
