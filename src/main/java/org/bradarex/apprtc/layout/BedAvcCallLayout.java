/*
 * Call screen for a bed AVC call, which shows the call name, the bed's patient details, a call
 * timer, a volume bar and answer, hang-up, speaker and forward controls. initView binds the
 * widgets and shows only hang-up for calls placed here, or only answer for incoming ones. setData
 * fills the header and chooses among four patient-panel cases in a fixed order. Clicks go to the
 * owning fragment; forwarding lists the ward's other devices in a single-choice dialog, then sends
 * a forward event and writes a remark to the call log. onIceConnected reveals forwarding for
 * incoming calls and starts the timer.
 */
package org.bradarex.apprtc.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.parametermodel.ForwardCallParameterModel;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Arrays;
import java.util.List;

import org.bradarex.apprtc.BaseCallFragment;
import org.bradarex.apprtc.CallState;

public class BedAvcCallLayout extends BaseCallFrameLayout {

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

    public BedAvcCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel currentRtcCallModel, int resourceId) {
        super(context, code, baseCallFragment, currentRtcCallModel, resourceId);
    }

    @Override
    protected void initView() {
        // rootView is already inflated here because the base constructor calls this method after
        // inflating it.
        callNameText = (TextView) rootView.findViewById(R.id.tv_callname);
        patientNameText = (TextView) rootView.findViewById(R.id.tv_patient_name);
        patientSexText = (TextView) rootView.findViewById(R.id.tv_patient_sex);
        patientAgeText = (TextView) rootView.findViewById(R.id.tv_patient_age);
        admissionTimeText = (TextView) rootView.findViewById(R.id.tv_admission_time);
        nusreRankText = (TextView) rootView.findViewById(R.id.tv_nusre_rank);
        dutyDoctorText = (TextView) rootView.findViewById(R.id.tv_duty_doctor);
        dutyNurseText = (TextView) rootView.findViewById(R.id.tv_duty_nurse);
        hangUpButton = (Button) rootView.findViewById(R.id.btn_hangup);
        answerButon = (Button) rootView.findViewById(R.id.btn_answer);
        // The chronometer, hang-up and answer buttons are dereferenced below without null checks,
        // so the layout resource must contain all three.
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_layout);
        noPatientsText = (TextView) rootView.findViewById(R.id.tv_no_patients);

        voiceSeekBar = (SeekBar) rootView.findViewById(R.id.voice_seekbar);

        // Must come after voiceSeekBar is assigned, because the base method does nothing while the
        // field is null.
        setCallVoice();

        // The %s is replaced by the elapsed time, so the widget shows just the time, such as
        // 01:23.
        chronometer.setFormat("%s");

        hangUpButton.setOnClickListener(this);
        answerButon.setOnClickListener(this);

        // Speaker and forward controls are optional in the layout, so they get this class as
        // listener only if present.
        btnForwardCall = (TextView) rootView.findViewById(R.id.btn_forward_call);
        btnToggleSpeaker = (TextView) rootView.findViewById(R.id.btn_toggle_speaker);

        if (btnToggleSpeaker != null) {
            btnToggleSpeaker.setOnClickListener(this);
        }

        if (btnForwardCall != null) {
            btnForwardCall.setOnClickListener(this);
        }

        //本地发起的呼叫只显示挂断按钮，否则只显示接听按钮
        if(isLocalCall) {
            answerButon.setVisibility(GONE);
            hangUpButton.setVisibility(VISIBLE);
        }
        else {
            answerButon.setVisibility(VISIBLE);
            hangUpButton.setVisibility(GONE);
        }
    }


    /**
     * currentRtcCallModel is dereferenced at once and must not be null; this parameter hides the
     * field of the same name, which other methods keep using.
     */
    public void setData(RtcCallModel currentRtcCallModel, InterfaceInpatients interfaceInpatients, Inpatient inpatient) {
        //显示呼叫名称
        callNameText.setText(currentRtcCallModel.getCallDesc());
        callNameText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_avc"));//颜色从配置读取

        // Precedence: an explicit inpatient wins; otherwise, with a list of two inpatients, only
        // the first one is shown.
        if(inpatient!=null) {
            showInpatientInfoInBed(inpatient);
        }else if (interfaceInpatients !=null&& interfaceInpatients.getInpatients()!=null&&interfaceInpatients.getInpatients().size()!=0) {
            //当前终端播放，需要显示床位有人还是无人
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
            noPatientsText.setText("暂无"+SystemConfigUtil.getCustomName("wm_custom_patient"));
        }else {
            //无患者信息时不更新界面
            showInpatientInfoInBed(null);
        }
    }


    /*显示患者基本信息*/
    public void showInpatientInfoInBed(Inpatient inpatient) {

        // Fields are only written when a patient is given; a null leaves whatever was displayed
        // before.
        if(inpatient!=null) {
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

    @Override
    public void onClick(View view) {
        // The answer button acts only while visible. While CallState reports a speech state it
        // just shows a toast and leaves the buttons unchanged.
        if (view.getId() == R.id.btn_answer) {
            if (answerButon.getVisibility() == View.VISIBLE) {
                if (!CallState.isSpeechState()) {
                    answerButon.setVisibility(View.GONE);
                    // The buttons are swapped before the fragment answers, so a second tap on the
                    // now hidden answer button is ignored.
                    hangUpButton.setVisibility(View.VISIBLE);
                    baseCallFragment.answerCall();
                }else {
                    Toast.makeText(context,"广播中不能接听电话!",Toast.LENGTH_LONG).show();
                }
                return;
            }
        } else if (view.getId() == R.id.btn_hangup) {
            baseCallFragment.hangupCall();
        } else if (view.getId() == R.id.btn_toggle_speaker) {
            baseCallFragment.toggleSpeaker();
        } else if (view.getId() == R.id.btn_forward_call) {

            // A null or empty result shows a toast instead of the dialog.
            List<PlayerInfo> lstWardForwardDevice = getWardForwardDevicesToCall();

            if (lstWardForwardDevice != null && lstWardForwardDevice.size() > 0) {
                //弹框选择
                showSingleChoiceDialog(lstWardForwardDevice);

            } else {
                Toast.makeText(getContext(), "本病区没有其他可转移呼叫主机", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Index picked in the forward dialog; -1 means nothing is selected yet. Both dialog listeners
     * share it, and each new dialog resets it.
     */
    int yourChoice;

    private List<PlayerInfo> getWardForwardDevicesToCall() {
        // Asks for devices in this call's ward, excluding both the calling device and this
        // terminal's own device id.
        List<PlayerInfo> lstWardForwardDevice = PlayerInfoDbHelper.getInstance().selectWardForwardDevices(currentRtcCallModel.getWardCode(), Arrays.asList(new String[]{currentRtcCallModel.getDeviceId(), DataProvider.getInstance().getLocalPlayerInfo().getDeviceId()}));
        return lstWardForwardDevice;
    }

    private void showSingleChoiceDialog(final List<PlayerInfo> mplayerInfos) {
        // Names are stored in list order, so a dialog index maps straight back to the same
        // PlayerInfo in mplayerInfos.
        final String[] items = new String[mplayerInfos.size()];

        for (int i = 0; i < mplayerInfos.size(); i++) {
            PlayerInfo playerInfo = mplayerInfos.get(i);
            items[i] = playerInfo.getName();
        }

        yourChoice = -1;
        AlertDialog.Builder singleChoiceDialog = new CustomAlertDialog.Builder(getContext());
        singleChoiceDialog.setTitle("选择转移呼叫主机");
        // A checked index of -1 opens the dialog with no item preselected.
        singleChoiceDialog.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击项的时候会回调
                        yourChoice = which;
                    }
                });

        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming without picking an item only shows a toast and sends nothing.
                        if (yourChoice != -1) {

                            PlayerInfo selectPlayerInfo = mplayerInfos.get(yourChoice);
                            ForwardCallParameterModel forwardCallParameterModel = new ForwardCallParameterModel();
                            forwardCallParameterModel.setSessionId(currentRtcCallModel.getSessionId());
                            forwardCallParameterModel.setForwardDevice(selectPlayerInfo);
                            // The forward event carries the current session id and the chosen
                            // device; the call log remark for that session then records the
                            // target's description.
                            baseCallFragment.callEvents.sendForwardCall(forwardCallParameterModel);
                            PlayerInfoDbHelper.getInstance().updateCallLogRemark(currentRtcCallModel.getSessionId(), "呼叫转移到" + (selectPlayerInfo.getDeviceDesc1(PlayerCode.getPlayerTypeName(selectPlayerInfo.getCode()))));

                            Toast.makeText(getContext(), "呼叫转移到" + items[yourChoice], Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getContext(), "没有选择转移呼叫主机", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        singleChoiceDialog.show();
    }

    @Override
    public void onIceConnected(PlayerInfo playerInfo) {
        // Forwarding is offered only on incoming calls, and only after ICE has connected.
        if(btnForwardCall!=null&&!isLocalCall) {
            btnForwardCall.setVisibility(VISIBLE);

        }

        // Only the first connection starts the timer, because startChronometer moves the state
        // away from INIT.
        startChronometer();
    }
}
