/*
 * Display-only call panel: initView looks up the call-name text and an image view, and setData
 * puts the call's description in the text. The ICE and click callbacks are empty, so answering and
 * hanging up happen elsewhere.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import java.util.List;

import org.bradarex.apprtc.BaseCallFragment;

public class RoomBedCustomCallLayout extends BaseCallFrameLayout {

    public RoomBedCustomCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel currentRtcCallModel, int windowCount) {
        super(context, code, baseCallFragment, currentRtcCallModel, windowCount);
    }

    private TextView callNameText;
    private ImageView imageView;
    @Override
    protected void initView() {
        callNameText = (TextView) rootView.findViewById(R.id.tv_callname);
        imageView = (ImageView) rootView.findViewById(R.id.image);
    }

    @Override
    public void onIceConnected(PlayerInfo playerInfoLocal) {
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Needs initView to have run first. The inpatient list and the current inpatient passed in are
     * not used.
     */
    public void setData(RtcCallModel rtcCallModel, List<Inpatient> inpatients, Inpatient currentInpatient) {
        callNameText.setText(rtcCallModel.getCallDesc());
    }
}
