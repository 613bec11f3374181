/*
 * Call screen for a bed backup (reminder) call, which shows the call name and the bed's patient
 * details but has no answer or hang-up handling and does not start a timer. On host terminals a
 * "known" button asks for confirmation; then it builds an answer message with call type 2 for the
 * same session, queues it over UDP to the caller's IP and hangs up through the fragment. On other
 * terminals that button is hidden. setData follows the same patient-panel cases as the AVC layout,
 * but the list case also restores the panel's visibility.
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

public class BedBackUpCallLayout extends BaseCallFrameLayout {

    private TextView callNameText;
    private TextView patientNameText;
    private TextView patientSexText;
    private TextView patientAgeText;
    private TextView admissionTimeText;
    private TextView nusreRankText;
    private TextView dutyDoctorText;
    private TextView dutyNurseText;
    private TextView noPatientsText;
    private LinearLayout infoLayout;


    public BedBackUpCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel currentRtcCallModel, int resourceId) {
        super(context, code, baseCallFragment, currentRtcCallModel, resourceId);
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
        // btn_known is used in both branches below without a null check, so the layout must
        // contain it.
        btn_known = (Button) rootView.findViewById(R.id.btn_known);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_layout);
        noPatientsText = (TextView) rootView.findViewById(R.id.tv_no_patients);

        // On host terminals the listener set here is also what the base clickBtnKnow triggers, so
        // it opens the confirmation dialog rather than sending straight away.
        if (!PlayerCode.isRtcHostTerminal(code)) {
            btn_known.setVisibility(View.GONE);
        } else {
            btn_known.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first listener only closes the dialog; the second one sends the
                    // acknowledgement.
                    SweetAlertUtil.getInstance().showWarningDialog(getContext(), "确认知晓将关闭所有该提醒消息，是否确认？", context.getResources().getDimensionPixelSize(R.dimen.px20), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            try {
                                // Looks up this terminal's own device record, which becomes the
                                // sender inside the answer message.
                                PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                                String msg;

                                // Sending needs a local device record, a call model and a
                                // non-empty caller IP; otherwise only a failure toast is shown.
                                if (playerInfo != null && currentRtcCallModel != null && !TextUtils.isEmpty(currentRtcCallModel.getIp())) {
                                    // The reply reuses the incoming call's session id so the
                                    // caller can match it, and is marked with call type 2.
                                    RtcCallModel rtcCallModel = new RtcCallModel(currentRtcCallModel.getSessionId(), playerInfo);
                                    rtcCallModel.setCallType(2);
                                    UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWER, rtcCallModel.toUdpJson());
                                    List<String> toIps = new ArrayList<>();
                                    toIps.add(currentRtcCallModel.getIp());
                                    // The message goes to the caller's IP only.
                                    RtcMsgModel rtcMsgModel = new RtcMsgModel(toIps, udpSessionDescription, null);
                                    UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

                                    msg = "您已确认知晓";
                                    //结束呼叫消息
                                    baseCallFragment.hangupCall();
                                } else {
                                    msg = "发送知晓指令失败";

                                }

                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {

                            }

                            sweetAlertDialog.dismiss();

                        }
                    });
                }
            });
        }
    }

    /**
     * Left empty: this call type shows no timer and no forward control on connection.
     */
    @Override
    public void onIceConnected(PlayerInfo playerInfo) {

    }

    /**
     * Same cases and order as BedAvcCallLayout.setData, except the non-empty-list case also makes
     * the panel visible again and hides the "none" text after an empty state.
     */
    public void setData(RtcCallModel currentRtcCallModel, InterfaceInpatients interfaceInpatients, Inpatient inpatient) {
        //显示呼叫名称
        callNameText.setText(currentRtcCallModel.getCallDesc());
        callNameText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_backup"));//颜色从配置读取
        if(inpatient!=null) {
            showInpatientInfoInBed(inpatient);
        }else if (interfaceInpatients !=null&& interfaceInpatients.getInpatients()!=null&&interfaceInpatients.getInpatients().size()!=0) {
            //当前终端播放，需要显示床位有人还是无人
            infoLayout.setVisibility(View.VISIBLE);
            noPatientsText.setVisibility(View.INVISIBLE);
            Inpatient inpatients=interfaceInpatients.getInpatients().get(0);
            showInpatientInfoInBed(inpatients);
        }else if(interfaceInpatients !=null&& interfaceInpatients.getInpatients()!=null&&interfaceInpatients.getInpatients().size()==0){
            infoLayout.setVisibility(View.INVISIBLE);
            noPatientsText.setVisibility(View.VISIBLE);
            noPatientsText.setText("暂无"+ SystemConfigUtil.getCustomName("wm_custom_patient"));
        }else if(isLocalCall&&inpatient==null){

            //本地终端呼叫播放，且当前床位无人，也需要显示无人
            infoLayout.setVisibility(View.INVISIBLE);
            noPatientsText.setVisibility(View.VISIBLE);
            noPatientsText.setText("暂无"+ SystemConfigUtil.getCustomName("wm_custom_patient"));
        }else{
            //无患者信息时不更新界面
            showInpatientInfoInBed(null);
        }
    }


    /*显示患者基本信息*/
    public void showInpatientInfoInBed(Inpatient inpatient) {

        // A patient with an empty name is treated like no patient, and the earlier display is
        // kept.
        if(inpatient!=null&&!TextUtils.isEmpty(inpatient.getPatientName())) {
            //有人床位需要显示这些信息
            patientNameText.setText(inpatient.getPatientName());
            patientSexText.setText(inpatient.getSex());
            patientAgeText.setText(YhdjHelper.dealAge(inpatient.getAgeDesc()));
            admissionTimeText.setText(DateUtil.getNormalDateFormat(inpatient.getInHospitalTime()));
            nusreRankText.setText(YhdjHelper.dealNurseLevelName(inpatient.getNurseLevelId()));
            dutyDoctorText.setText(inpatient.getDoctorName());
            dutyNurseText.setText(inpatient.getNurseName());
        }
    }

    /**
     * Empty because this layout never registers itself as a click listener; btn_known has its own
     * anonymous listener.
     */
    @Override
    public void onClick(View view) {

    }

}
