/*
 * Shows one bed's inpatient details in a centred, fixed-size dialog and lets staff call or sync
 * the bed's devices. The host registers call listeners and calls initBedData with a BedMac.
 * Listeners set before onCreate are kept in fields and attached once the buttons exist.
 * initBedData fills only views that are already bound, so it is meant to run after show(). The
 * sync label looks up the bed's device ids in the player database and queues a UDP sync message,
 * carrying the local player's info, to those devices.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.rtc.UdpChannelClient;
import cn.renleno.www.playercomponents.rtc.model.RtcMsgModel;
import cn.renleno.www.playercomponents.rtc.model.SessionDescriptionType;
import cn.renleno.www.playercomponents.rtc.model.SyncInpatientInfoModel;
import cn.renleno.www.playercomponents.rtc.model.UdpSessionDescription;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.util.List;

public class BedQueryDialog extends BaseDialog
{
    /**
     * Label shown when no patient details are available; initBedData sets its text from a
     * configurable custom name.
     */
    private TextView noDataText;
    private ViewGroup id_details_layout;
    private ViewGroup rl_call_2;
    private Button btnClose;
    private Button btnCall;
    private Button btnCall2;
    /**
     * Listeners handed in before onCreate has bound the buttons; onCreate attaches them if they
     * are non-null.
     */
    private View.OnClickListener btnCallListener;
    private View.OnClickListener btnCall2Listener;

    private TextView tvSyncInpatient;

    //病床信息
    private TextView tv_title;
    private AlwaysMarqueeTextView inHospitalIdText;
    private AlwaysMarqueeTextView patientNameText;
    private AlwaysMarqueeTextView ageText;
    private AlwaysMarqueeTextView inHospitalTimeText;
    private AlwaysMarqueeTextView nurseNameText;
    private AlwaysMarqueeTextView nurseLevelText;
    private AlwaysMarqueeTextView doctorNameText;
    private TextView diagnosisText;

    /**
     * Bed last passed to initBedData; the sync click handler reads its device ids, so it is null
     * until initBedData runs.
     */
    private BedMac bedMac;
    private Context context;

    public BedQueryDialog(@NonNull Context context)
    {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    public BedQueryDialog(@NonNull Context context, int themeResId)
    {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = context;
        this.setContentView(R.layout.bed_dialog_layout);

        // Centres the window here; show() sets gravity again together with the fixed size.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

        tvSyncInpatient = findViewById(R.id.tv_sync_inpatient);

        noDataText = findViewById(R.id.id_no_data);
        rl_call_2 = findViewById(R.id.rl_call_2);
        id_details_layout = findViewById(R.id.id_details_layout);
        btnClose = findViewById(R.id.btn_close);
        btnCall = findViewById(R.id.btn_call);
        btnCall2 = findViewById(R.id.btn_call_2);
        inHospitalIdText = findViewById(R.id.tv_inHospitalId);
        patientNameText = findViewById(R.id.tv_patientName);
        ageText = findViewById(R.id.tv_age);
        inHospitalTimeText = findViewById(R.id.tv_inHospitalTime);
        doctorNameText = findViewById(R.id.tv_doctorName);
        diagnosisText = findViewById(R.id.tv_diagnosis);
        nurseNameText = findViewById(R.id.tv_nurseName);
        nurseLevelText = findViewById(R.id.tv_NurseLevel);
        tv_title = findViewById(R.id.tv_title);

        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // Applies listeners registered before the views existed; later registrations go straight
        // to the buttons instead.
        if (btnCallListener != null)
        {
            btnCall.setOnClickListener(btnCallListener);
        }

        if (btnCall2Listener != null)
        {
            btnCall2.setOnClickListener(btnCall2Listener);
        }

        tvSyncInpatient.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Becomes true only when a message is actually queued, which decides which toast,
                // if any, is shown.
                boolean result = false;
                if (bedMac !=null){
                    List<String> deviceIds = bedMac.getDeviceIds();
                    if (deviceIds !=null){
                        // Resolves the bed's device ids to player records; these records become
                        // the message recipients.
                        List<PlayerInfo> ipList = PlayerInfoDbUtil.getInstance().selectToCallDevices(deviceIds);

                        PlayerInfo localPlayerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
                        // Sends only when there is a local player and at least one target device;
                        // otherwise nothing is queued.
                        if (localPlayerInfo != null && ipList != null && !ipList.isEmpty())
                        {
                            // Stamps the current local IP onto the sender record so the receiving
                            // devices know where the request came from.
                            localPlayerInfo.setIp(DataProviderUtil.getInstance().getDataProvider().getLocalIpAddress());
                            SyncInpatientInfoModel syncInpatientInfoModel = new SyncInpatientInfoModel();
                            syncInpatientInfoModel.setPlayer(localPlayerInfo);

                            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SYNC_INPATIENT_INFO,
                                    GSONHelper.getInstance().toJson(syncInpatientInfoModel));
                            // Wraps the JSON payload with the recipient list; the third
                            // constructor argument is passed as null. addSendRtcMsg only queues
                            // the message, so the toast below confirms queuing, not delivery.
                            RtcMsgModel rtcMsgModel = new RtcMsgModel(udpSessionDescription, ipList, null);
                            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                            result = true;
                        }
                    }
                }
                if (result){
                    Toast.makeText(BedQueryDialog.this.getContext(), "发送通知床头设备同步信息", Toast.LENGTH_SHORT).show();
                }else{
                    // The "no device bound" toast appears only when the bed has no device ids. If
                    // devices exist but there is no local player, or no matching player records,
                    // the click shows no toast at all.
                    if (bedMac ==null || bedMac.getDeviceIds() == null || bedMac.getDeviceIds().isEmpty()){
                        Toast.makeText(BedQueryDialog.this.getContext(), "此床未绑定设备!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    @Override
    public void show()
    {
        // super.show() runs onCreate on the first call, so the views and window exist before the
        // size is applied.
        super.show();
        WindowManager.LayoutParams layoutParams =  getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Width and height both come from the px500 dimension resource, giving a square dialog
        // whatever the layout requests.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.px500);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.px500);

        // Clearing the decor padding lets the content fill the whole window size set below.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Before onCreate the listener is only stored; afterwards it replaces the button's listener
     * directly and the stored field is left as it was.
     */
    public void setOnCallClickListener(View.OnClickListener listener)
    {
        if (btnCall != null)
        {
            btnCall.setOnClickListener(listener);
        }
        else
        {
            btnCallListener = listener;
        }
    }

    public void setOnCall2ClickListener(View.OnClickListener listener)
    {
        if (btnCall2 != null)
        {
            btnCall2.setOnClickListener(listener);
        }
        else
        {
            btnCall2Listener = listener;
        }
    }

    /**
     * Fills the dialog from the bed record; bedMac must be non-null, as its getters are called
     * without checks.
     */
    public void initBedData(BedMac bedMac)
    {
        this.bedMac = bedMac;
        // The second call row is hidden unless the bed has two or more device ids. For example,
        // null or one id hides rl_call_2, while two ids keep it and relabel the first button as
        // the bedside call.
        if ((bedMac.getDeviceIds() != null && bedMac.getDeviceIds().size() < 2) || bedMac.getDeviceIds() == null) {
            if (rl_call_2 != null) {
                rl_call_2.setVisibility(View.GONE);
            }
        }else {
            //两个呼叫设备，更换按钮文字
            if (btnCall != null){
                btnCall.setText("呼叫床头");
            }
        }
        if (bedMac.getInpatient() != null)
        {
            // Details are hidden when name, age and sex are all empty. INVISIBLE keeps the
            // layout's space, so the dialog does not shrink.
            if (TextUtils.isEmpty(bedMac.getInpatient().getPatientName())
                    && TextUtils.isEmpty(bedMac.getInpatient().getAgeDesc())
                    && TextUtils.isEmpty(bedMac.getInpatient().getSex()))
            {
                id_details_layout.setVisibility(View.INVISIBLE);
            }
            else
            {
                id_details_layout.setVisibility(View.VISIBLE);

                if (inHospitalIdText !=null && bedMac.getInpatient() != null)
                {
                    inHospitalIdText.setText(bedMac.getInpatient().getInHospitalId());
                }
                if (bedMac.getInpatient() != null){
                    //护理级别：1、特级护理 2、一级护理 3、二级护理 4、三级护理
                    if ("1".equals(bedMac.getInpatient().getNurseLevelId())){
                        this.nurseLevelText.setText("特级护理");
                    }else if ("2".equals(bedMac.getInpatient().getNurseLevelId())){
                        this.nurseLevelText.setText("一级护理");
                    }else if ("3".equals(bedMac.getInpatient().getNurseLevelId())){
                        this.nurseLevelText.setText("二级护理");
                    }else if ("4".equals(bedMac.getInpatient().getNurseLevelId())){
                        this.nurseLevelText.setText("三级护理");
                    }else{
                        this.nurseLevelText.setText("");
                    }
                }else{
                    this.nurseLevelText.setText("");
                }

                if (patientNameText != null && bedMac.getInpatient() != null)
                {
                    // Sex is appended in parentheses only when present, e.g. name "A" and sex "M"
                    // display as "A(M)".
                    if (TextUtils.isEmpty(bedMac.getInpatient().getSex())){
                        patientNameText.setText(bedMac.getInpatient().getPatientName());
                    }else {
                        patientNameText.setText(bedMac.getInpatient().getPatientName() + "(" + bedMac.getInpatient().getSex() + ")");
                    }
                }

                if (ageText != null && bedMac.getInpatient() != null)
                {
                    // Age and admission time go through Utils formatting helpers rather than being
                    // shown raw.
                    ageText.setText(Utils.dealAge(bedMac.getInpatient().getAgeDesc()));
                }

                if (inHospitalTimeText != null && bedMac.getInpatient() != null)
                {
                    inHospitalTimeText.setText(Utils.dealInHospitalTime(bedMac.getInpatient().getInHospitalTime()));
                }

                if (doctorNameText != null && bedMac.getInpatient() != null)
                {
                    doctorNameText.setText(bedMac.getInpatient().getDoctorName());
                }
                if (diagnosisText != null && bedMac.getInpatient() != null)
                {
                    diagnosisText.setText(bedMac.getInpatient().getDiagnosis());
                }
                if (nurseNameText != null && bedMac.getInpatient() != null)
                {
                    nurseNameText.setText(bedMac.getInpatient().getNurseName());
                }
            }
        }
        else
        {
            id_details_layout.setVisibility(View.INVISIBLE);
        }

        if (noDataText != null)
        {
            // The placeholder text is "none" plus a configurable name looked up under the
            // "wm_custom_patient" key.
            noDataText.setText("暂无" + SystemConfigUtil.getCustomName("wm_custom_patient"));
        }

        if (tv_title != null)
        {
            // The title is the bed's name passed through Utils.dealBedName.
            tv_title.setText(Utils.dealBedName(bedMac.getBed()));
        }
    }
}
