/*
 * Shows an incoming or active call in a room as text (call description, ward, bed) with answer and
 * hang-up buttons and an elapsed-time counter. initView looks up the views from rootView and
 * routes both buttons' clicks to this class. setData fills the texts and picks which button shows.
 * onClick hands answer and hang-up to the fragment. onIceConnected starts the counter. setData
 * writes to fields that initView assigns, so it has to run after initView.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.avc.room.RoomMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import org.bradarex.apprtc.BaseCallFragment;
import org.bradarex.apprtc.CallState;

public class HostAvcCallRoomLayout  extends BaseCallFrameLayout implements View.OnClickListener {

    private TextView callNameText;
    private TextView wardNameText;
    private TextView bedCodeText;

    public HostAvcCallRoomLayout(Context context, String layoutCode, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int resourceId) {
        super(context,  layoutCode,baseCallFragment,rtcCallModel,resourceId);
    }

    @Override
    protected void initView() {
        callNameText =rootView.findViewById(R.id.tv_callname);
        wardNameText =rootView.findViewById(R.id.tv_ward_name);
        bedCodeText = rootView.findViewById(R.id.tv_bed_code);

        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);
        answerButon=(Button) rootView.findViewById(R.id.btn_answer);
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        // A bare "%s" format makes the chronometer show only the elapsed time, with no text around
        // it.
        chronometer.setFormat("%s");

        hangUpButton.setOnClickListener(this);
        answerButon.setOnClickListener(this);
        voiceSeekBar =(SeekBar)rootView.findViewById(R.id.voice_seekbar);

       setCallVoice();
    }

    /**
     * roomMac wins when both sources are given: the hang-up button shows, answer is hidden, and
     * the bed comes from the room. Otherwise the bed comes from the first inpatient, but only if
     * the list is non-null and non-empty. With neither source, only the call name and its color
     * are set.
     */
    public void setData(RtcCallModel rtcCallModel,InterfaceInpatients interfaceInpatient,RoomMac roomMac) {
        callNameText.setText(rtcCallModel.getCallDesc());
        callNameText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_avc"));

        if(roomMac!=null) {
                hangUpButton.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the answer button's space in the layout, unlike the GONE used
                // after answering in onClick.
                answerButon.setVisibility(View.INVISIBLE);
                wardNameText.setText(rtcCallModel.getWard());
                bedCodeText.setText(roomMac.getBeds());
        }else if(interfaceInpatient!=null && interfaceInpatient.getInpatients()!=null &&interfaceInpatient.getInpatients().size()!=0){
            Inpatient inpatient=interfaceInpatient.getInpatients().get(0);
            wardNameText.setText(rtcCallModel.getWard());
            bedCodeText.setText(inpatient.getBed());
        }
    }
     @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_answer) {
            // Answering is refused while CallState reports speech state; the toast says a call
            // cannot be answered during a broadcast, and the buttons stay as they were.
            if(!CallState.isSpeechState()) {
                baseCallFragment.answerCall();
                answerButon.setVisibility(View.GONE);
                hangUpButton.setVisibility(View.VISIBLE);
            }else{
                Toast.makeText(context, "广播中不能接听电话!", Toast.LENGTH_LONG).show();
            }
        }else if (view.getId() == R.id.btn_hangup) {
            // Button visibility is left unchanged on hang-up.
            baseCallFragment.hangupCall();
        }
    }

    @Override
    public void onIceConnected(PlayerInfo checkedPlayerInfo) {
        // Setting the base to the current elapsed realtime makes the counter start at zero when
        // ICE connects.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }
}
