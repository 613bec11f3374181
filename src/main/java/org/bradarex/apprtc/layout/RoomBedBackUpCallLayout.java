/*
 * Display-only call panel: initView finds the call-name text, and setData writes the call's
 * description into it. It wires no buttons, and its ICE and click callbacks are empty, so it never
 * answers, hangs up or starts a timer itself.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import org.bradarex.apprtc.BaseCallFragment;

public class RoomBedBackUpCallLayout extends BaseCallFrameLayout {

    public RoomBedBackUpCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel currentRtcCallModel, int windowCount) {
        super(context, code, baseCallFragment, currentRtcCallModel, windowCount);
    }

    private TextView callNameText;

    @Override
    protected void initView() {
        callNameText = (TextView) rootView.findViewById(R.id.tv_callname);
    }

    @Override
    public void onIceConnected(PlayerInfo playerInfoLocal) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Needs callNameText already set by initView. Both inpatient arguments are ignored.
     */
    public void setData(RtcCallModel rtcCallModel, InterfaceInpatients inpatient, Inpatient currentInpatient) {
        callNameText.setText(rtcCallModel.getCallDesc());
    }
}
