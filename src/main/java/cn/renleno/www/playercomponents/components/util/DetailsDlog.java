/*
 * Shows details of a call in a centered dialog: a colored title bar, an info block of label and
 * value rows, a prompt line and an image. onCreate inflates the layout and looks up every view,
 * and show then sizes the window from dimension resources. setTitleColor colors the title by call
 * type and, for bed terminals, swaps the info block for a per-type image. setValue relabels and
 * fills the rows according to the terminal kind the call's code denotes. Both fill views found in
 * onCreate, so they belong after the dialog has been created.
 */
package cn.renleno.www.playercomponents.components.util;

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
import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;

import java.util.List;

public class DetailsDlog extends BaseDialog {
  /**
   * Kept for reading the width and height dimensions in show.
   */
  private   Context context;
  /**
   * The *Title views are row labels and the value* views hold their values; setValue reuses rows
   * for different data per terminal kind.
   */
  private TextView titleText, valueNameText, valueTimeText,valueNursingText,
        valueAgeText,valueSexText,valueDoctorText,valueNursText,admissionTimeTitle,patientNameTitle,
        patientAgeTitle,patientSexTitle,dutyDoctorTitle,dutyNurseTitle,nursingGradeTitle,tvPrompt;
    private ImageView imageView;
    private RelativeLayout answerLayout;
    private Button closeButton, answerButton;
    private LinearLayout linearLayout,llInfo;

    /**
     * Receives the close button tap; may be null.
     */
    private ClickButtonInterface clickButtonInterface;

    /**
     * Applies the dialogstyle theme by default.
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
        setContentView(R.layout.details_layout);
        // Centers the window once the content is set; show sets gravity again together with the
        // size.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.gravity = Gravity.CENTER;
        win.setAttributes(winParams);
        titleText = (TextView) findViewById(R.id.id_title_tv);
        linearLayout = (LinearLayout) findViewById(R.id.message_layout);

        patientNameTitle =  (TextView) findViewById(R.id.id_patientName);
        patientAgeTitle =  (TextView) findViewById(R.id.id_patientAge);
        patientSexTitle =  (TextView) findViewById(R.id.id_patientSex);
        dutyDoctorTitle =  (TextView) findViewById(R.id.id_duty_doctor);
        dutyNurseTitle =  (TextView) findViewById(R.id.id_duty_nurse);
        admissionTimeTitle =  (TextView) findViewById(R.id.admission_time);
        nursingGradeTitle =  (TextView) findViewById(R.id.nursing_grade);

        valueNameText = (TextView) findViewById(R.id.id_value_name);
        valueTimeText = (TextView) findViewById(R.id.id_value_time);
        valueNursingText = (TextView) findViewById(R.id.id_value_nursing);
        valueAgeText =  (TextView) findViewById(R.id.id_value_age);
        valueSexText =  (TextView) findViewById(R.id.id_value_sex);
        valueDoctorText =  (TextView) findViewById(R.id.id_value_doctor);
        valueNursText =  (TextView) findViewById(R.id.id_value_nurs);

        closeButton = (Button) findViewById(R.id.id_close);
        llInfo = (LinearLayout) findViewById(R.id.ll_info);
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        imageView =  (ImageView) findViewById(R.id.image);
        // The tap is only forwarded and the dialog does not dismiss itself, so the listener has to
        // close it.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickButtonInterface!=null){
                    clickButtonInterface.closeButton();
                }
            }
        });
    }

  /**
   * Size and zero decor padding are applied after super.show() each time it runs, giving a window
   * sized by the px550 and px500 dimensions whose content reaches the edges.
   */
  @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.width=context.getResources().getDimensionPixelSize(R.dimen.px550);
        windowParams.height=context.getResources().getDimensionPixelSize(R.dimen.px500);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(windowParams);
    }

    public void setClickButtonInterface(ClickButtonInterface clickButtonInterface) {
        this.clickButtonInterface = clickButtonInterface;
    }

    /**
     * Does nothing before onCreate, while titleText is still null. Call types map to color keys: 0
     * avc, 2 backup, 3 sos, 4 countdown, 5 open door, 6 visit, 8 custom. For a bed terminal, every
     * listed type except 6 hides the info block and shows its own image. Any other type keeps the
     * current color and image.
     */
    public void setTitleColor (int callType,String titleName,boolean isRtcRoomBedTerminal){
        if(titleText!=null){
            if(callType==0){
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_avc"));
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.timg);
                }
            }else if(callType==2){
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_backup"));
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.backup);
                }
            }else if(callType==4){
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_countdown"));
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.countdown);
                }
            
            }else if(callType==6){
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_visit"));
            }else if(callType==5){
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.entranceward);
                }
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_open_door"));
            }else if(callType==3){
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_sos"));
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.sos);
                }
            }else if(callType==8){
                titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_custom"));
                if(isRtcRoomBedTerminal) {
                    if (llInfo != null) {
                        llInfo.setVisibility(View.GONE);
                    }
                    imageView.setImageResource(R.drawable.custom_call);
                }
            }
            // The title text is set for every call type, including unmatched ones.
            titleText.setText(titleName);
        }
    }

    /**
     * Picks one of three layouts from the call's code; a code matching none leaves the dialog as
     * it is. Label views are used without null checks, so onCreate must have run.
     */
    public void setValue(InterfaceInpatients interfaceInpatients, RtcCallModel rtcCallModel){
        if(PlayerCode.isRtcBedTerminal(rtcCallModel.getCode())){//床头屏
            // Fixed labels for name, age and sex; the doctor and nurse labels come from configured
            // custom names.
            patientNameTitle.setText("姓名:");
            patientAgeTitle.setText("年龄:");
            patientSexTitle.setText("性别:");
            dutyDoctorTitle.setText(SystemConfigUtil.getCustomName("wm_custom_duty_doctor"));
            dutyNurseTitle.setText(SystemConfigUtil.getCustomName("wm_custom_duty_nurse"));
            if(interfaceInpatients!=null){
                List<Inpatient> patientList = interfaceInpatients.getInpatients();
                // Only the first inpatient is shown; an empty list leaves the values as they were.
                if(patientList.size()!=0){
                    Inpatient inpatient = patientList.get(0);
                    if(valueNameText!=null){
                        valueNameText.setText(inpatient.getPatientName());
                    }
                    if(valueTimeText!=null){
                        // Admission time is formatted with DateUtil's year-to-minute formatter.
                        valueTimeText.setText(DateUtil.outputYYYYMMDDHHMMformat.format(inpatient.getInHospitalTime()));
                    }
                    if(valueNursingText!=null){
                        valueNursingText.setText(inpatient.getNurseLevelName());
                    }
                    if(valueAgeText!=null){
                        valueAgeText.setText(inpatient.getAgeDesc());
                    }
                    if(valueSexText!=null){
                        valueSexText.setText(inpatient.getSex());
                    }
                    if(valueDoctorText!=null){
                        valueDoctorText.setText(inpatient.getDoctorName());
                    }
    
                    if(valueNursText!=null){
                        valueNursText.setText(inpatient.getNurseName());
                    }
                }
            }
        }else if(PlayerCode.isRtcHostTerminal(rtcCallModel.getCode())){//护士站
            // Label rows are reused: the name row shows the IP address and the sex row shows the
            // ward. The age row gets a duty-time label with no value set, and the other labels are
            // blanked.
            patientNameTitle.setText("IP地址:");
            patientAgeTitle.setText("值班时间:");
            patientSexTitle.setText("病区:");
            dutyDoctorTitle.setText("");
            dutyNurseTitle.setText("");
            admissionTimeTitle.setText("");
            nursingGradeTitle.setText("");
            if(valueNameText!=null){
                valueNameText.setText(rtcCallModel.getIp());
            }
            if(valueSexText!=null){
                valueSexText.setText(rtcCallModel.getWard());
            }
            
        }else if(PlayerCode.isRtcVisitTerminal(rtcCallModel.getCode())){//探视屏
            // Visit calls swap the info block for a fixed request prompt.
            if (llInfo != null) {
                llInfo.setVisibility(View.GONE);
            }
            if (tvPrompt != null) {
                tvPrompt.setVisibility(View.VISIBLE);
                tvPrompt.setText("请求探视");
            }
         
        }
    
    }

    /**
     * Callback for the close button; implementations decide whether to dismiss.
     */
    public interface ClickButtonInterface {
        public void closeButton();
    }
}
