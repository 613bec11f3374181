/*
 * Shows a call's title bar and one inpatient's bed details, and gives host terminals an
 * acknowledge button. setData chooses what the body shows: an inpatient passed in directly comes
 * first, then the first patient from the interface's list, and otherwise a no-patient placeholder.
 * The acknowledge button opens a warning dialog whose second listener builds an answer message of
 * call type 8 for the current session, queues it over UDP to the caller's IP and hangs up the
 * call. initView must run before setData, because setData writes to the views that initView looks
 * up.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;

import java.util.ArrayList;
import java.util.List;

import org.bradarex.apprtc.BaseCallFragment;

public class BedInfusionLayout extends BaseCallFrameLayout {
    private TextView callNameText;

    private TextView patientNameText;
    private TextView patientSexText;
    private TextView patientAgeText;
    private TextView admissionTimeText;
    private TextView nusreRankText;
    private TextView dutyDoctorText;
    private TextView dutyNurseText;


    /**
     * Holds the patient detail rows; setData keeps it and noPatientsText in opposite visibility,
     * one shown and the other INVISIBLE.
     */
    private LinearLayout infoLayout;
    private TextView noPatientsText;

    public BedInfusionLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel rtcCallModel, int commonLayoutId) {
        super(context, code, baseCallFragment, rtcCallModel, commonLayoutId);
    }


    @Override
    protected void initView() {
        callNameText = (TextView) rootView.findViewById(R.id.tv_callname);

        patientNameText = (TextView) rootView.findViewById(R.id.tv_patient_name);
        patientSexText = (TextView) rootView.findViewById(R.id.tv_patient_sex);
        patientAgeText = (TextView) rootView.findViewById(R.id.tv_patient_age);
        admissionTimeText = (TextView) rootView.findViewById(R.id.tv_admission_time);
        nusreRankText = (TextView) rootView.findViewById(R.id.tv_nusre_rank);
        dutyDoctorText = (TextView) rootView.findViewById(R.id.tv_duty_doctor);
        dutyNurseText = (TextView) rootView.findViewById(R.id.tv_duty_nurse);


        btn_known = (Button) rootView.findViewById(R.id.btn_known);

        infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_layout);
        noPatientsText = (TextView) rootView.findViewById(R.id.tv_no_patients);

        // Only host terminals can acknowledge; any other terminal removes the button from layout
        // with GONE and never gives it a listener.
        if (!PlayerCode.isRtcHostTerminal(code)) {
            btn_known.setVisibility(View.GONE);
        } else {
            btn_known.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first listener passed here only closes the dialog; the second sends the
                    // acknowledgement.
                    SweetAlertUtil.getInstance().showWarningDialog(getContext(), "确认知晓将关闭所有该提醒消息，是否确认？"
                            , context.getResources().getDimensionPixelSize(R.dimen.px20), new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    try {
                                        String msg = "";
                                        //主控已确知
                                        PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                                        // All three are needed: the record to build the answer,
                                        // the current call for its session id, and a non-empty IP
                                        // as the only destination. If any is missing, nothing is
                                        // sent and the failure text is shown.
                                        if (playerInfo != null && currentRtcCallModel != null && !TextUtils.isEmpty(currentRtcCallModel.getIp())) {
                                            // The answer reuses the session id of the call on
                                            // screen, paired with this device's record.
                                            RtcCallModel answerCallModel = new RtcCallModel(currentRtcCallModel.getSessionId(), playerInfo);
                                            answerCallModel.setCallType(8);
                                            // Wrapped as an SW_RTC_ANSWER description whose
                                            // payload is the model's UDP JSON.
                                            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWER, answerCallModel.toUdpJson());
                                            // The recipient list holds exactly one address, the
                                            // caller's IP.
                                            List<String> ips = new ArrayList<>();
                                            ips.add(currentRtcCallModel.getIp());
                                            RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription, null);
                                            // Handed to the shared UDP client; the call is hung up
                                            // right after, without waiting for any reply.
                                            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                                            msg = "您已确认知晓";
                                            //挂断接听
                                            baseCallFragment.hangupCall();

                                        } else {
                                            msg = "发送知晓指令失败";
                                        }
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                    // An exception in the block above is caught and dropped, so
                                    // the toast is skipped, but this dismiss still runs.
                                    sweetAlertDialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    /**
     * Nothing happens on ICE connection here; unlike BedLayout, this layout starts no timer.
     */
    @Override
    public void onIceConnected(PlayerInfo playerInfo) {

    }


    /**
     * Empty because the only button this layout wires up uses its own anonymous listener from
     * initView.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Fills the title from the call's description and the configured custom call-type colour, then
     * tests the branches in order, so the first match decides what the body shows.
     */
    public void setData(RtcCallModel rtcCallModel, InterfaceInpatients avc, Inpatient inpatient) {
        callNameText.setText(rtcCallModel.getCallDesc());
        callNameText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_custom"));
        if (inpatient != null) {
            // This branch does not touch the visibility of infoLayout or noPatientsText, so they
            // keep whatever state they already had.
            showInpatientInfoInBed(inpatient);
        } else if (avc != null && avc.getInpatients() != null && avc.getInpatients().size() != 0) {
            infoLayout.setVisibility(View.VISIBLE);
            noPatientsText.setVisibility(View.INVISIBLE);
            // Only the first patient is shown: with three in the list, index 0 is displayed and
            // the other two are ignored.
            Inpatient avcInpatient = avc.getInpatients().get(0);
            showInpatientInfoInBed(avcInpatient);

        } else if (avc != null && avc.getInpatients() != null && avc.getInpatients().size() == 0) {
            infoLayout.setVisibility(View.INVISIBLE);
            noPatientsText.setVisibility(View.VISIBLE);
            noPatientsText.setText("暂无" + SystemConfigUtil.getCustomName("wm_custom_patient"));
        } else if (isLocalCall && inpatient == null) {
            infoLayout.setVisibility(View.INVISIBLE);
            noPatientsText.setVisibility(View.VISIBLE);
            noPatientsText.setText("暂无" + SystemConfigUtil.getCustomName("wm_custom_patient"));
        } else {
            // With null the helper changes nothing, so the views keep their current content.
            showInpatientInfoInBed(null);
        }
    }

    /**
     * Writes every detail field from one inpatient, but only when it has a non-empty name;
     * otherwise all fields keep their previous text.
     */
    public void showInpatientInfoInBed(Inpatient inpatient) {
        if (inpatient != null && !TextUtils.isEmpty(inpatient.getPatientName())) {
            patientNameText.setText(inpatient.getPatientName());
            patientSexText.setText(inpatient.getSex());
            // Age, admission time and nurse level pass through helpers rather than being shown
            // raw; the nurse level arrives as an id and is turned into a name.
            patientAgeText.setText(YhdjHelper.dealAge(inpatient.getAgeDesc()));
            admissionTimeText.setText(DateUtil.getNormalDateFormat(inpatient.getInHospitalTime()));
            nusreRankText.setText(YhdjHelper.dealNurseLevelName(inpatient.getNurseLevelId()));
            dutyDoctorText.setText(inpatient.getDoctorName());
            dutyNurseText.setText(inpatient.getNurseName());
        }
    }
}
