/*
 * Drives the screen for one RTC call. initView looks up the views in rootView and routes button
 * clicks to the fragment's answer, hang-up and speaker actions. setData fills in the caller text,
 * IP and ward. onIceConnected starts the call timer. initView must run before setData or onClick,
 * because both use the views it assigns.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;

import org.bradarex.apprtc.BaseCallFragment;
import org.bradarex.apprtc.CallState;

public class EvaluatorCallLayout extends BaseCallFrameLayout implements View.OnClickListener {

    private LinearLayout layout;

    private TextView callNameText;
    private TextView ipText;
    private TextView wardText;

    public EvaluatorCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int resource) {
        super(context, code, baseCallFragment, rtcCallModel, resource);
    }

    @Override
    public void initView() {
        layout = rootView.findViewById(R.id.layout);
        callNameText = rootView.findViewById(R.id.tv_callname);
        ipText = rootView.findViewById(R.id.tv_ip);
        wardText = rootView.findViewById(R.id.tv_ward);
        // Only the speaker button is null-checked, so the layout resource must contain every other
        // id looked up here.
        hangUpButton = (Button)rootView.findViewById(R.id.btn_hangup);
        answerButon = (Button)rootView.findViewById(R.id.btn_answer);
        btnToggleSpeaker = (TextView)rootView.findViewById(R.id.btn_toggle_speaker);
        if (btnToggleSpeaker != null) {
            btnToggleSpeaker.setOnClickListener(this);
        }
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        // The "%s" format shows only the elapsed time, with no prefix text.
        chronometer.setFormat("%s");
        hangUpButton.setOnClickListener(this);
        answerButon.setOnClickListener(this);
        voiceSeekBar = (SeekBar) rootView.findViewById(R.id.voice_seekbar);
        setCallVoice();
    }

    @Override
    public void onIceConnected(PlayerInfo playerInfo) {
        // Timing starts when ICE connects rather than when the call is answered, and playerInfo is
        // not used.
        startChronometer();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_answer){
            // While CallState reports speech state, the answer is refused with a toast and both
            // buttons keep their visibility.
            if(!CallState.isSpeechState()){
                baseCallFragment.answerCall();//answer
                // After answering, only the hang-up button stays visible.
                answerButon.setVisibility(GONE);
                hangUpButton.setVisibility(VISIBLE);
            }else {
                Toast.makeText(context,"广播中不能接听电话!",Toast.LENGTH_LONG).show();
            }
        }else if(v.getId() == R.id.btn_hangup){
            baseCallFragment.hangupCall();
        } else if(v.getId() == R.id.btn_toggle_speaker){
            baseCallFragment.toggleSpeaker();
        }
    }


    /**
     * For an outgoing call (isMyCall true), the call description stays as the caller text, the
     * layout is hidden and only hang-up is shown. For an incoming call, the description is
     * replaced by the name with a suffix, and button visibility is left unchanged.
     */
    public void setData(RtcCallModel rtcCallModel, InterfaceInpatients ips, boolean isMyCall) {
        callNameText.setText(rtcCallModel.getCallDesc());
        // The background colour is looked up by a fixed config key on every call.
        callNameText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_avc"));
        if(isMyCall) {
            layout.setVisibility(GONE);
            hangUpButton.setVisibility(VISIBLE);
            answerButon.setVisibility(GONE);
            ipText.setText(rtcCallModel.getIp());
            wardText.setText(rtcCallModel.getWard());
        }else {
            Log.d("55555","名字=="+rtcCallModel.getName());
            callNameText.setText(rtcCallModel.getName()+"呼叫");
            ipText.setText(rtcCallModel.getIp());
            wardText.setText(rtcCallModel.getWard());
        }
    }


}
