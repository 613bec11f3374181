/*
 * Shows a countdown-type call reminder: a call description banner colored from system config, the
 * inpatient details for the bed, and an acknowledge button that only the RTC host terminal shows.
 * initView binds the views and wires the button. setData must run after it, because it writes to
 * those views and stores the call model that the acknowledge handler reads later. Confirming the
 * dialog builds a call model of type 4 from this device's PlayerInfo and the stored session ID. It
 * wraps that model as an SW_RTC_ANSWER UDP description and hands it to UdpChannelClient, addressed
 * only to the IP the call came from.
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

//倒计时通话回调界面
public class CountDownCallLayout extends BaseCallFrameLayout {
    private TextView callNameText;//呼叫名称显示框
    private TextView  patientNameText,patientSexText,patientAgeText,admissionTimeText;//患者姓名 性别 年龄 入院时间
    private TextView nusreRankText,dutyDoctorText,dutyNurseText;//护理级别 值班医生 值班护士

    //知晓功能ui
    private TextView noPatientsText;
    private LinearLayout infoLayout;

    /**
     * Set by setData and null until then; while it is null or has an empty IP, the acknowledge
     * handler sends nothing and shows the failure tip.
     */
    private RtcCallModel currentRtcCallModel;
    public CountDownCallLayout(Context context, String code, BaseCallFragment callFragment, RtcCallModel rtcCallModel,int layoutResourceId) {
        super(context, code, callFragment, rtcCallModel, layoutResourceId);
    }

    public void initView(){
        callNameText =  (TextView)rootView.findViewById(R.id.tv_callname);
        patientNameText =  (TextView)rootView.findViewById(R.id.tv_patient_name);
        patientSexText =  (TextView)rootView.findViewById(R.id.tv_patient_sex);
        patientAgeText =  (TextView)rootView.findViewById(R.id.tv_patient_age);
        admissionTimeText =  (TextView)rootView.findViewById(R.id.tv_admission_time);
        nusreRankText =  (TextView)rootView.findViewById(R.id.tv_nusre_rank);
        dutyDoctorText =  (TextView)rootView.findViewById(R.id.tv_duty_doctor);
        dutyNurseText =  (TextView)rootView.findViewById(R.id.tv_duty_nurse);

        // The button is bound on every terminal but hidden unless code is an RTC host terminal;
        // the click listener below is attached either way.
        btn_known = (Button)rootView.findViewById(R.id.btn_known);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_layout);
        noPatientsText = (TextView)rootView.findViewById(R.id.tv_no_patients);
        if (!PlayerCode.isRtcHostTerminal(code)){//若非护理终端
            btn_known.setVisibility(View.GONE);//不显示该按钮
        }
        btn_known.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener only closes the dialog; the second does the work, so
                // cancelling sends nothing.
                SweetAlertUtil.getInstance().showWarningDialog(getContext(), "确认知晓将关闭所有该提醒消息，是否确认？",
                        context.getResources().getDimensionPixelSize(R.dimen.px20), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                try {
                                    //根据设备ID获取本机信息
                                    String tips = "";
                                    // This device's own record, looked up by device ID, becomes
                                    // the sender inside the outgoing call model; without it no
                                    // message is built.
                                    PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                                    // All three checks are needed: playerInfo supplies the sender,
                                    // and the stored call supplies both the session ID and the
                                    // only target address.
                                    if(playerInfo != null&& currentRtcCallModel != null && !TextUtils.isEmpty(currentRtcCallModel.getIp())) {
                                        // The new model carries the displayed call's session ID
                                        // together with this device's info, not the caller's.
                                        RtcCallModel rtcCallModel = new RtcCallModel(currentRtcCallModel.getSessionId(), playerInfo);
                                        rtcCallModel.setCallType(4);//设置知晓

                                        UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWER, rtcCallModel.toUdpJson());
                                        List<String> ips = new ArrayList<>();
                                        // A single-entry target list, so the acknowledgment goes
                                        // back only to the terminal that raised this reminder.
                                        ips.add(currentRtcCallModel.getIp());
                                        RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription, null);

                                        // The success tip is set right after the message is handed
                                        // to UdpChannelClient, so it reports the hand-off, not
                                        // delivery.
                                        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                                        tips = "您已确认知晓";
                                    }else {
                                        tips = "发送知晓指令失败";
                                    }
                                    Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }
                                // This sits outside the try, so the dialog closes even when
                                // building or sending throws and no toast is shown.
                                sweetAlertDialog.dismiss();
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onIceConnected(PlayerInfo connectedPlayerInfo) {

    }

    /**
     * rtcCallModel must be non-null, since getCallDesc is called on it at once. Example: with no
     * saved patient and a fetched list of 3, the first is shown and the info layout is made
     * visible. With an empty list, the placeholder "暂无" plus the configured patient name is shown.
     * With a null list, isLocalCall picks between that placeholder and a call that writes nothing.
     */
    public void setData(RtcCallModel rtcCallModel, InterfaceInpatients interfaceInpatients, Inpatient currentInfoInpatient){
        currentRtcCallModel = rtcCallModel;
        // Still null when the isLocalCall branch is tested, so that branch turns on isLocalCall
        // alone.
        Inpatient currentInpatient = null;//获取该床位对应的患者
        callNameText.setText(rtcCallModel.getCallDesc());
        callNameText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_countdown"));
        // This branch leaves the visibility of infoLayout and noPatientsText as it was.
        if(currentInfoInpatient != null){//若上次保存的有当前床位的患者信息，直接取出信息
            currentInpatient = currentInfoInpatient;
            showInpatientInfoInBed(currentInpatient);
        }else{//若上次保存的没有当前床位的患者信息
            if(interfaceInpatients != null && interfaceInpatients.getInpatients() != null && interfaceInpatients.getInpatients().size() != 0){//若根据机器分组获取成功并有患者
                currentInpatient = interfaceInpatients.getInpatients().get(0);
                showInpatientInfoInBed(currentInpatient);//展示患者信息
                infoLayout.setVisibility(View.VISIBLE);
                noPatientsText.setVisibility(View.INVISIBLE);
            }else if(interfaceInpatients != null && interfaceInpatients.getInpatients() != null && interfaceInpatients.getInpatients().size() == 0){//若根据机器分组获取成功但无患者
                infoLayout.setVisibility(View.INVISIBLE);
                noPatientsText.setVisibility(View.VISIBLE);
                noPatientsText.setText("暂无" + SystemConfigUtil.getCustomName("wm_custom_patient"));
            }else if (isLocalCall && currentInpatient ==null){//如果是上位机，保存中没有患人，且获取不到患者
                infoLayout.setVisibility(View.INVISIBLE);
                noPatientsText.setVisibility(View.VISIBLE);
                noPatientsText.setText("暂无" + SystemConfigUtil.getCustomName("wm_custom_patient"));
            }else {//如果是下位机
                // Passing null makes showInpatientInfoInBed write nothing, so the views keep
                // whatever text they already held.
                showInpatientInfoInBed(null);//展示患者信息
            }
        }
    }


    //显示床位中的患者信息
    public void showInpatientInfoInBed(Inpatient currentInfoInpatient){
        // A patient with an empty name counts as no patient; nothing is cleared, so earlier values
        // stay on screen. Age and nurse level go through YhdjHelper, and admission time goes
        // through DateUtil, before display.
        if(currentInfoInpatient != null &&!TextUtils.isEmpty(currentInfoInpatient.getPatientName())){
            patientNameText.setText(currentInfoInpatient.getPatientName());
            patientSexText.setText(currentInfoInpatient.getSex());
            patientAgeText.setText(YhdjHelper.dealAge(currentInfoInpatient.getAgeDesc()));
            admissionTimeText.setText(DateUtil.getNormalDateFormat(currentInfoInpatient.getInHospitalTime()));

            nusreRankText.setText(YhdjHelper.dealNurseLevelName(currentInfoInpatient.getNurseLevelId()));
            dutyDoctorText.setText(currentInfoInpatient.getDoctorName());
            dutyNurseText.setText(currentInfoInpatient.getNurseName());
        }
    }
}
