/*
 * Shows a centred pop-up that reuses one layout of labelled value rows for three kinds of record:
 * a bed with its inpatient, a ward room, or a player entry from an address book. The constructors
 * only keep the context. onCreate, which Dialog runs during the first show(), binds every view and
 * wires the two buttons to the listeners passed to setCancelButton and setCallButton. setBedText,
 * setRoomText and setAddressBookText then rewrite the title labels and values for their record
 * type. They need the views bound first, and each call overwrites only the rows it touches.
 */
package cn.renleno.www.playercomponents.components.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.avc.room.RoomMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.StyleButton;
import cn.renleno.www.playercomponents.util.CustomNameUtil;
import cn.renleno.www.playercomponents.util.Utils;

public class QueryDialog extends Dialog {
    /**
     * Title labels shown in front of each value row; the three set...Text methods relabel or blank
     * them to suit the record type.
     */
    private android.widget.TextView id_title_1;
    private android.widget.TextView id_title_3;
    private android.widget.TextView id_title_4;
    private android.widget.TextView id_title_5;
    private android.widget.TextView id_title_6;
    private android.widget.TextView id_title_7;
    private android.widget.TextView id_title_8;
    private android.widget.TextView id_title_9;

    private RelativeLayout callBtLayout;
    private LinearLayout btLayout;
    private LinearLayout detailsLayout;
    private android.widget.TextView noDataText;
    private AlwaysMarqueeTextView inHospitalIdText;
    private AlwaysMarqueeTextView patientNameText;
    private AlwaysMarqueeTextView ageText;
    private AlwaysMarqueeTextView inHospitalTimeText;
    private AlwaysMarqueeTextView doctorNameText;
    private android.widget.TextView diagnosisText;
    private AlwaysMarqueeTextView nurseNameText;
    private AlwaysMarqueeTextView nurseLevelText;
    private AlwaysMarqueeTextView nurseLevelStatusText;
    private android.widget.TextView bedText;
    private StyleButton styleButtonA;
    private StyleButton styleButtonB;
    private Context context;
    /**
     * Uses the dialogstyle theme from this module's resources; the second constructor lets the
     * caller supply any other theme instead.
     */
    public QueryDialog(@NonNull Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    public QueryDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.context;
        setContentView(R.layout.dialog_layout);//加载布局，这个可以根据需求自行填写(R.layout.dialog_layout为已存在的布局)
        // Centres the window here; show() sets the same gravity again together with a fixed size,
        // so the later values are the ones that take effect.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Views are looked up only here, so every field stays null until the dialog is first
        // shown; call show() before any set...Text method so the values land in bound views.
        id_title_1 = (android.widget.TextView) findViewById(R.id.id_title_1);
        id_title_3 = (android.widget.TextView) findViewById(R.id.id_title_3);
        id_title_4 = (android.widget.TextView) findViewById(R.id.id_title_4);
        id_title_5 = (android.widget.TextView) findViewById(R.id.id_title_5);
        id_title_6 = (android.widget.TextView) findViewById(R.id.id_title_6);
        id_title_7 = (android.widget.TextView) findViewById(R.id.id_title_7);
        id_title_8 = (android.widget.TextView) findViewById(R.id.id_title_8);
        id_title_9 = (android.widget.TextView) findViewById(R.id.id_title_9);
        callBtLayout = (RelativeLayout) findViewById(R.id.call_bt_layout);
        btLayout = (LinearLayout) findViewById(R.id.bt_layout);
        detailsLayout = (LinearLayout) findViewById(R.id.id_details_layout);
        noDataText = (android.widget.TextView) findViewById(R.id.id_no_data);
        styleButtonA = (StyleButton) findViewById(R.id.id_button_a);
        styleButtonB = (StyleButton) findViewById(R.id.id_button_b);
        inHospitalIdText = (AlwaysMarqueeTextView) findViewById(R.id.id_inHospitalId);
        patientNameText = (AlwaysMarqueeTextView) findViewById(R.id.id_patientName);
        ageText = (AlwaysMarqueeTextView) findViewById(R.id.id_age);
        inHospitalTimeText = (AlwaysMarqueeTextView) findViewById(R.id.id_inHospitalTime);
        doctorNameText = (AlwaysMarqueeTextView) findViewById(R.id.id_doctorName);
        diagnosisText = (android.widget.TextView) findViewById(R.id.id_diagnosis);
        nurseNameText = (AlwaysMarqueeTextView) findViewById(R.id.id_nurseName);
        nurseLevelText = (AlwaysMarqueeTextView) findViewById(R.id.id_NurseLevel);
        bedText = (android.widget.TextView) findViewById(R.id.id_bed);

        // Both buttons get a background whose #AARRGGBB string has zero alpha, blue passed to
        // setCheekColor, and the selected state.
        styleButtonA.setBackColor("#00000000");
        styleButtonA.setCheekColor(Color.BLUE);
        styleButtonB.setBackColor("#00000000");
        styleButtonB.setCheekColor(Color.BLUE);
        styleButtonA.setSelect(true);
        styleButtonB.setSelect(true);
        // The listener is read at click time, so setCancelButton and setCallButton may be called
        // before or after show(); with none set, a click does nothing.
        styleButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelButton!=null){
                    cancelButton.clickButton();
                }
            }
        });
        styleButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callButton!=null){
                    callButton.clickCallButton();
                }
            }
        });



    }

    @Override
    public void show() {
        // The Utils calls bracket super.show(): focusNotAle runs on the window before it is shown,
        // then hideNavigationBar and clearFocusNotAle run after it, in that order. super.show()
        // also triggers onCreate on the first call.
        Utils.focusNotAle(getWindow());
        super.show();
        Utils.hideNavigationBar(getWindow());
        Utils.clearFocusNotAle(getWindow());
        // Size is fixed at 500 by 500 and the decor padding is removed after showing, overriding
        // the layout's own size. WindowManager.LayoutParams width and height are in pixels, so the
        // on-screen size varies with screen density.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = 500;
        layoutParams.height = 500;
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Only one listener is held per button; calling the setter again replaces it, and passing null
     * makes the button do nothing.
     */
    private CancelButton cancelButton;
    public void setCancelButton(CancelButton cancelButton ){
        this.cancelButton = cancelButton;
    }
    public interface CancelButton {
        void clickButton();
    }
//    CallButton
    private CallButton callButton;
    public void setCallButton(CallButton callButton ){
        this.callButton = callButton;
    }
    public interface CallButton {
        void clickCallButton();
    }

    /**
     * Fills the rows from a bed record. The details block is set INVISIBLE, so it keeps its space,
     * when there is no inpatient or when name, age description and sex are all empty; otherwise
     * each value row is filled. The titles and bed name are written afterwards in every case, and
     * bedMac itself must be non-null because its getters run unguarded.
     */
    public void setBedText(BedMac bedMac){
        if (bedMac.getInpatient()!=null){
            if (TextUtils.isEmpty(bedMac.getInpatient().getPatientName())
                    && TextUtils.isEmpty(bedMac.getInpatient().getAgeDesc())
                    && TextUtils.isEmpty(bedMac.getInpatient().getSex())
            ){
                detailsLayout.setVisibility(View.INVISIBLE);
            }else {
                detailsLayout.setVisibility(View.VISIBLE);
                if (inHospitalIdText!=null
                        && bedMac.getInpatient()!=null
                ){
                    inHospitalIdText.setText(bedMac.getInpatient().getInHospitalId());
                }
                if (bedMac.getInpatient()!=null){
                    // Nursing level ids "1" to "4" map to fixed labels and all give the bed the
                    // same background colour. Any other non-empty id leaves both the label and the
                    // background as they were, and an empty id clears the label.
                    if (!TextUtils.isEmpty(bedMac.getInpatient().getNurseLevelId())){
                        if (bedMac.getInpatient().getNurseLevelId().equals("1")){
                            try{
                                bedText.setBackgroundColor(Color.parseColor("#6495ED"));
                                nurseLevelText.setText("特级护理");
                            }catch (Exception ignored){}
                        }else if (bedMac.getInpatient().getNurseLevelId().equals("2")){
                            try{
                                bedText.setBackgroundColor(Color.parseColor("#6495ED"));
                                nurseLevelText.setText("一级护理");
                            }catch (Exception ignored){}
                        }else if (bedMac.getInpatient().getNurseLevelId().equals("3")){
                            try{
                                bedText.setBackgroundColor(Color.parseColor("#6495ED"));
                                nurseLevelText.setText("二级护理");
                            }catch (Exception ignored){}
                        }else if (bedMac.getInpatient().getNurseLevelId().equals("4")){
                            try{
                                bedText.setBackgroundColor(Color.parseColor("#6495ED"));
                                nurseLevelText.setText("三级护理");
                            }catch (Exception ignored){}
                        }
                    }else {
                        bedText.setBackgroundColor(Color.parseColor("#6495ED"));
                        nurseLevelText.setText("");
                    }
                }else {
                    bedText.setBackgroundColor(Color.parseColor("#6495ED"));
                }

                // A null sex shows the name alone; otherwise it is appended in parentheses, e.g.
                // name NAME and sex F give NAME(F). An empty sex string still gets the
                // parentheses, since only null is checked.
                if (patientNameText!=null && bedMac.getInpatient()!=null){
                    if (bedMac.getInpatient().getSex()==null){
                        patientNameText.setText(bedMac.getInpatient().getPatientName());
                    }else {
                        patientNameText.setText(bedMac.getInpatient().getPatientName()+"("+bedMac.getInpatient().getSex()+")");
                    }

                }
                if (ageText!=null && bedMac.getInpatient()!=null){
                    // Age and admission time are formatted by Utils. A failure while formatting
                    // the admission time is swallowed and leaves that row unchanged.
                    ageText.setText(Utils.dealAge(bedMac.getInpatient().getAgeDesc()));
                }
                if (inHospitalTimeText!=null){
                    try {
                        if (bedMac.getInpatient()!=null){
                            inHospitalTimeText.setText(Utils.dealInHospitalTime( bedMac.getInpatient().getInHospitalTime()));
                        }
                    }catch (Exception ignored){

                    }

                }
                if (doctorNameText!=null && bedMac.getInpatient()!=null){
                    doctorNameText.setText(bedMac.getInpatient().getDoctorName());
                }
                if (diagnosisText!=null && bedMac.getInpatient()!=null){
                    diagnosisText.setText(bedMac.getInpatient().getDiagnosis());
                }
                if (nurseNameText!=null && bedMac.getInpatient()!=null){
                    nurseNameText.setText(bedMac.getInpatient().getNurseName());
                }
            }
        }else {
            detailsLayout.setVisibility(View.INVISIBLE);
            bedText.setBackgroundColor(Color.parseColor("#6495ED"));
        }

        // Titles are set after the branch, so they are rewritten even when the details are hidden;
        // the doctor, nurse and no-data wording comes from CustomNameUtil lookups.
        if (id_title_3!=null){
            id_title_3.setText("姓名:");
        }
        if (id_title_4!=null){
            id_title_4.setText("年龄:");
        }
        if (id_title_6!=null){
            id_title_6.setText(CustomNameUtil.getCustomName("wm_custom_duty_doctor")+":");
        }
        if (id_title_8!=null){
            id_title_8.setText(CustomNameUtil.getCustomName("wm_custom_duty_nurse")+":");
        }
        if (noDataText!=null){
            noDataText.setText("暂无"+CustomNameUtil.getCustomName("wm_custom_patient"));
        }
        if (bedText!=null){
            // The bed name is passed through Utils.dealBedName before it is displayed.
            bedText.setText(Utils.dealBedName(bedMac.getBed()));
        }

    }

    /**
     * Reuses the rows for a room: the first value row shows currentWard, the second the room's
     * beds, and titles 4 to 9 are blanked. The call button and its container are detached from the
     * button bar and this class never re-adds them, so a dialog used for a room keeps only the
     * cancel button afterwards. Repeat calls find nothing left to remove.
     */
    public void setRoomText(RoomMac roomMac,String currentWard){
        if (bedText!=null){
            bedText.setText(Utils.dealRoomName(roomMac.getRoom()));
        }
        if (callBtLayout!=null){
            callBtLayout.removeView(styleButtonB);
            btLayout.removeView(callBtLayout);
        }
        if (id_title_1!=null){
            id_title_1.setText("病区名称:");
        }
        if (id_title_3!=null){
            id_title_3.setText("对应床号:");
        }
        if (id_title_4!=null){
            id_title_4.setText("");
        }
        if (id_title_5!=null){
            id_title_5.setText("");
        }
        if (id_title_6!=null){
            id_title_6.setText("");
        }
        if (id_title_7!=null){
            id_title_7.setText("");
        }
        if (id_title_8!=null){
            id_title_8.setText("");
        }
        if (id_title_9!=null){
            id_title_9.setText("");
        }

        if (inHospitalIdText!=null){
            inHospitalIdText.setText(currentWard);
        }
        if (patientNameText!=null){
            patientNameText.setText(roomMac.getBeds());
        }
    }

    /**
     * Reuses the rows for a player: its name goes in the header, then the IP, ward and shift time.
     * The call button stays in place.
     */
    public void setAddressBookText(PlayerInfo playerInfo){
        if (bedText!=null){
            bedText.setText(playerInfo.getName());
        }
        if (id_title_1!=null){
            id_title_1.setText("IP地址:");
        }
        if (id_title_3!=null){
            id_title_3.setText("病区:");
        }
        if (id_title_4!=null){
            id_title_4.setText("值班时间:");
        }
        if (id_title_5!=null){
            id_title_5.setText("");
        }
        if (id_title_6!=null){
            id_title_6.setText("");
        }
        if (id_title_7!=null){
            id_title_7.setText("");
        }
        if (id_title_8!=null){
            id_title_8.setText("");
        }
        if (id_title_9!=null){
            id_title_9.setText("");
        }

        if (inHospitalIdText!=null){
            inHospitalIdText.setText(playerInfo.getIp());
        }
        if (patientNameText!=null){
            patientNameText.setText(playerInfo.getWard());
        }
        if (ageText!=null){
            // When the shift time is null, the age row keeps whatever text it already had.
            if (playerInfo.getShiftTime()!=null){
                ageText.setText(playerInfo.getShiftTime());
            }
        }
    }


}
