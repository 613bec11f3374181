/*
 * Call panel whose buttons depend on the call type: initView chooses which of the answer, hang-up
 * and acknowledge buttons show, onClick routes each button to the call fragment, and setData fills
 * in the caller text. Answering is refused while CallState reports speech state. Acknowledging
 * first asks for confirmation, then queues an SW_RTC_ANSWER message over UDP to the caller's IP,
 * carrying this device's player info, and hangs up. onIceConnected starts the call timer. initView
 * must run before setData and onClick, since both use the views it looks up.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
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
import cn.renleno.www.player.utils.SweetAlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.bradarex.apprtc.BaseCallFragment;
import org.bradarex.apprtc.CallState;

public class NurseBedAvcCallLayout extends BaseCallFrameLayout {

    /**
     * Acknowledge button, wired in initView; call types 0, 2, 3 and 4 hide it, answering hides it
     * again, and other types keep the visibility set in the layout file.
     */
    private Button knownButton;

    public NurseBedAvcCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel currentRtcCallModel, int windowCount) {
        super(context, code, baseCallFragment, currentRtcCallModel, windowCount);
    }

    private TextView callNameText;

    @Override
    protected void initView() {
        callNameText = (TextView) rootView.findViewById(R.id.tv_callname);
        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);
        answerButon = (Button) rootView.findViewById(R.id.btn_answer);
        knownButton = (Button) rootView.findViewById(R.id.btn_known);
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        voiceSeekBar = (SeekBar) rootView.findViewById(R.id.voice_seekbar);
        setCallVoice();
        // A format of just %s shows the elapsed-time text unchanged, for example 01:23.
        chronometer.setFormat("%s");
        hangUpButton.setOnClickListener(this);
        answerButon.setOnClickListener(this);
        knownButton.setOnClickListener(this);

        // Call type 0 shows only the answer button, and types 2, 3 and 4 hide all three buttons.
        // Any other type leaves the buttons as the layout file declares them.
        if (currentRtcCallModel.getCallType() == 0) {
            answerButon.setVisibility(VISIBLE);
            hangUpButton.setVisibility(GONE);
            knownButton.setVisibility(GONE);
        } else if (currentRtcCallModel.getCallType() == 2 || currentRtcCallModel.getCallType() == 3
                || currentRtcCallModel.getCallType() == 4) {
            answerButon.setVisibility(GONE);
            hangUpButton.setVisibility(GONE);
            knownButton.setVisibility(GONE);
        }
    }

    @Override
    public void onIceConnected(PlayerInfo playerInfoLocal) {
        // The timer starts when media connects rather than when the panel appears, so it counts
        // connected time.
        startChronometer();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_answer) {
            // While CallState reports speech state, the call is not answered and the buttons stay
            // as they were; a long toast says calls can't be answered during a broadcast.
            if (!CallState.isSpeechState()) {
                answerButon.setVisibility(GONE);
                hangUpButton.setVisibility(VISIBLE);
                knownButton.setVisibility(View.GONE);
                baseCallFragment.answerCall();
            } else {
                Toast.makeText(context, "广播中不能接听电话!", Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.btn_hangup) {
            baseCallFragment.hangupCall();
        } else if (view.getId() == R.id.btn_known) {
            // This branch builds a listener and invokes it at once with the same view, so the
            // confirmation dialog opens on this click.
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first dialog callback only dismisses the dialog. The second confirms and
                    // sends the acknowledgement.
                    SweetAlertUtil.getInstance().showWarningDialog(getContext(), "确认已知晓将关闭所有该提醒消息，是否确认？", context.getResources().getDimensionPixelSize(R.dimen.px20), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            String msg = "";
                            try {
                                // The acknowledgement needs three things: the local player info
                                // looked up by this device's ID, a current call model, and a
                                // non-empty caller IP. If any is missing, nothing is sent, the
                                // call stays up and a failure toast is shown.
                                PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                                if (playerInfo != null && currentRtcCallModel != null && !TextUtils.isEmpty(currentRtcCallModel.getIp())) {
                                    RtcCallModel callModel = new RtcCallModel(currentRtcCallModel.getSessionId(), playerInfo);
                                    // Call types 2 and 3 are copied into the reply; any other type
                                    // keeps whatever the RtcCallModel constructor sets.
                                    if (currentRtcCallModel.getCallType() == 2) {
                                        callModel.setCallType(2);
                                    } else if (currentRtcCallModel.getCallType() == 3)  {
                                        callModel.setCallType(3);
                                    }
                                    // The reply goes out as an SW_RTC_ANSWER session description
                                    // queued on the UDP client. Its IP list holds only the
                                    // caller's address, and the third argument is null.
                                    UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWER, callModel.toUdpJson());
                                    List<String> ips = new ArrayList<>();
                                    ips.add(currentRtcCallModel.getIp());
                                    RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription, null);
                                    UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                                    msg = "您已确认知晓";
                                    // After the reply is queued, the call is also hung up on this
                                    // side.
                                    baseCallFragment.hangupCall();

                                } else {
                                    msg = "发送知晓指令失败";
                                }
                                // An exception anywhere above skips this toast, but the dialog is
                                // still dismissed below.
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                            sDialog.dismiss();
                        }
                    });
                }
            }.onClick(view);

        }
    }

    /**
     * Only the call description is shown; both inpatient arguments are ignored.
     */
    public void setData(RtcCallModel rtcCallModel, InterfaceInpatients inpatient, Inpatient currentInpatient) {
        callNameText.setText(rtcCallModel.getCallDesc());
    }
}
