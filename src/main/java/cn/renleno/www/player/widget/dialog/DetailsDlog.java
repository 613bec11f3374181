/*
 * Shows the details of an incoming call in a centred dialog of fixed size. onCreate inflates the
 * layout and caches its views, and show() sizes the window. setTitleColor tints the header by call
 * type and can swap the patient panel for a picture. setValue fills the label and value rows
 * according to the terminal kind encoded in the call model's code. Both setters depend on the
 * views cached in onCreate, which the platform runs on the first show() or create(). The only
 * output is a callback when the close button is pressed.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.utils.DateUtil;

import java.util.List;

public class DetailsDlog extends BaseDialog{

    /**
     * Receives close-button clicks. The dialog does not dismiss itself, so without a listener the
     * close button does nothing.
     */
    private ClickButtonInterface clickButtonInterface;
    private TextView titleText;
    private Button closeButton;
    private LinearLayout linearLayout;
    /**
     * Kept so show() can read dimension resources; both constructors set it.
     */
    private Context context;
    private ImageView imageView;
    private LinearLayout llInfo;
    private TextView valueNameText;
    private TextView valueTimeText;
    private TextView valueNursingText;
    private TextView valueAgeText;
    private TextView valueSexText;
    private TextView valueDoctorText;
    private TextView valueNursText;
    private TextView patientNameTitle;
    private TextView patientAgeTitle;
    private TextView patientSexTitle;
    private TextView dutyDoctorTitle;
    private TextView dutyNurseTitle;
    private TextView admissionTimeTitle;
    private TextView nursingGradeTitle;
    private RelativeLayout answerLayout;
    private Button answerButton;
    private TextView tvPrompt;

    /**
     * Uses the dialogstyle theme; the second constructor lets the caller choose the theme.
     */
    public DetailsDlog(Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }
    public DetailsDlog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context=context;
        setContentView(R.layout.details_layout);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        // These views exist only after onCreate. setValue dereferences the title views without
        // null checks, so it must be called after creation, while setTitleColor quietly does
        // nothing before it.
        titleText = (TextView) findViewById(R.id.id_title_tv);
        linearLayout = (LinearLayout) findViewById(R.id.message_layout);
        patientNameTitle = (TextView) findViewById(R.id.id_patientName);
        patientAgeTitle = (TextView) findViewById(R.id.id_patientAge);
        patientSexTitle = (TextView) findViewById(R.id.id_patientSex);
        dutyDoctorTitle = (TextView) findViewById(R.id.id_duty_doctor);
        dutyNurseTitle = (TextView) findViewById(R.id.id_duty_nurse);
        admissionTimeTitle = (TextView) findViewById(R.id.admission_time);
        nursingGradeTitle = (TextView) findViewById(R.id.nursing_grade);
        valueNameText = (TextView) findViewById(R.id.id_value_name);
        valueTimeText = (TextView) findViewById(R.id.id_value_time);
        valueNursingText = (TextView) findViewById(R.id.id_value_nursing);
        valueAgeText = (TextView) findViewById(R.id.id_value_age);
        valueSexText = (TextView) findViewById(R.id.id_value_sex);
        valueDoctorText = (TextView) findViewById(R.id.id_value_doctor);
        valueNursText = (TextView) findViewById(R.id.id_value_nurs);
        closeButton = (Button) findViewById(R.id.id_close);
        llInfo = (LinearLayout) findViewById(R.id.ll_info);
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        imageView = (ImageView) findViewById(R.id.image);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickButtonInterface != null) {
                    clickButtonInterface.closeButton();
                }
            }
        });

    }

    @Override
    public void show() {
        // super.show() runs first so the window and content (and onCreate) exist before the
        // attributes change. The size comes from the px550 and px500 dimension resources, and
        // zeroing the decor padding lets the content fill exactly that size.
        super.show();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity= Gravity.CENTER;
        lp.width=context.getResources().getDimensionPixelSize(R.dimen.px550);
        lp.height=context.getResources().getDimensionPixelSize(R.dimen.px500);
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(lp);
    }

    public void setClickButtonInterface(ClickButtonInterface clickButtonInterface){
        this.clickButtonInterface = clickButtonInterface;
    }

    /**
     * 动态设置标题颜色
     * @param callType
     * @param titleName
     * @param isRtcRoomBedTerminal
     */
    public void setTitleColor(int callType, String titleName, boolean isRtcRoomBedTerminal) {
        // Before onCreate titleText is null, so the whole call is skipped, including the title
        // text. Call types 0, 2, 3, 4, 5 and 8 each pick a configured colour and, on room-bed
        // terminals, hide the info panel and show a matching picture. Type 6 only changes the
        // colour. Any other value keeps the current background but still sets the text. Example:
        // callType 3 with isRtcRoomBedTerminal true gives the sos colour, llInfo GONE and the sos
        // drawable.
        if (titleText != null) {
            if (callType == 0) {
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_avc"));
                if(isRtcRoomBedTerminal){
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.timg);
                }
            } else if(callType == 2){//备份呼叫
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_backup"));
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.backup);
                }
            } else if(callType == 4){
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_countdown"));
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.countdown);
                }
            }else if(callType == 6){
                // Visit calls keep the info panel visible even on a room-bed terminal.
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_visit"));
            }else if(callType == 5){
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.entranceward);
                }
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_open_door"));
            }else if(callType == 3){
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_sos"));
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.sos);
                }
            } else if(callType == 8){
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_custom"));
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.custom_call);
                }
            }
            // The title text is set for every call type, including values no branch matches.
            titleText.setText(titleName);
        }
    }

    /**
     * 设置患者信息
     * @param interfaceInpatients
     * @param rtcCallModel
     */
    public void setValue(InterfaceInpatients interfaceInpatients, RtcCallModel rtcCallModel){
        // Branches are tested in order (bed, host, visit), so bed wins if a code would match
        // several; a code matching none leaves the dialog unchanged. rtcCallModel must be non-null
        // since its code is read first.
        if (PlayerCode.isRtcBedTerminal(rtcCallModel.getCode())) {
            // Labels are written before the data checks, so a bed call with no patient data still
            // shows bed labels beside whatever values were there before.
            patientNameTitle.setText("姓名:");
            patientAgeTitle.setText("年龄:");
            patientSexTitle.setText("性别:");
            dutyDoctorTitle.setText(SystemConfigUtil.getCustomName("wm_custom_duty_doctor"));
            dutyNurseTitle.setText(SystemConfigUtil.getCustomName("wm_custom_duty_nurse"));
            if (interfaceInpatients == null) {
                return;
            }
            List<Inpatient> patientList = interfaceInpatients.getInpatients();
            if (patientList.size() == 0) {
                return;
            }
            // Only the first inpatient is displayed; any further entries are ignored.
            Inpatient inpatient = patientList.get(0);
            if (valueNameText != null) {
                valueNameText.setText(inpatient.getPatientName());
            }
            if (valueTimeText != null) {
                // Admission time is shown to the minute, without seconds.
                valueTimeText.setText(DateUtil.getDateFormat("yyyy-MM-dd HH:mm", inpatient.getInHospitalTime()));//变化的内容五:入院时间
            }
            if (valueNursingText != null) {
                valueNursingText.setText(inpatient.getNurseLevelName());//变化的内容六:护理级别
            }
            if (valueAgeText != null) {
                valueAgeText.setText(inpatient.getAgeDesc());//变化的内容七:年龄
            }
            if (valueSexText != null) {
                valueSexText.setText(inpatient.getSex());//变化的内容八:性别
            }
            if (valueDoctorText != null) {
                valueDoctorText.setText(inpatient.getDoctorName());//变化的内容九:值班医生名字
            }
            if (valueNursText != null) {
                valueNursText.setText(inpatient.getNurseName());//变化的内容十:值班护士名字
            }
        }else if(PlayerCode.isRtcHostTerminal(rtcCallModel.getCode())){
            // Host terminals reuse the rows with new labels: the name row shows the IP and the sex
            // row shows the ward. The age row is relabelled but its value is not written here. The
            // other four labels are blanked while their value views keep earlier contents.
            patientNameTitle.setText("IP地址:");
            patientAgeTitle.setText("值班时间:");
            patientSexTitle.setText("病区:");
            dutyDoctorTitle.setText("");
            dutyNurseTitle.setText("");
            admissionTimeTitle.setText("");
            nursingGradeTitle.setText("");
            if (valueNameText != null) {
                valueNameText.setText(rtcCallModel.getIp());//IP地址
            }
            if (valueSexText != null) {
                valueSexText.setText(rtcCallModel.getWard());//病区
            }
        }else if(PlayerCode.isRtcVisitTerminal(rtcCallModel.getCode())){
            // A visit request replaces the info panel with a single prompt line.
            if (llInfo != null) {
                llInfo.setVisibility(View.GONE);
            }
            if(tvPrompt!=null){
                tvPrompt.setVisibility(View.VISIBLE);
                tvPrompt.setText("请求探视");
            }
        }
    }

    /**
     * Implemented by the owner to decide what the close button does.
     */
    public interface ClickButtonInterface {
        public void closeButton();
    }

}
