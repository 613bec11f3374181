/*
 * Shows one bed's inpatient details in a fixed-size centred dialog, with close and call buttons
 * and a tap target that asks the bed's devices to sync inpatient data. onCreate binds the views
 * and attaches any call listeners stored earlier. initBedData then fills the bed title, the
 * patient fields and the call-button layout from a BedMac. Tapping the sync text looks up player
 * records for the bed's device ids and passes a JSON-wrapped sync request to the UDP channel
 * client. A toast reports the result.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.os.Bundle;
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
import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.SyncInpatientInfoModel;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.serialization.GSONHelper;

import java.util.List;

public class BedQueryDialog extends BaseDialog{
	private TextView noDataText;
	private Button btnClose;
	private Button btnCall;
	private Button btnCall2;
	private TextView tvSyncInpatient;
	/**
	 * Call listeners handed in before onCreate has bound the buttons wait here; onCreate attaches
	 * them, so callers may set them before or after the dialog is shown.
	 */
	private View.OnClickListener btnCallListener;
	private View.OnClickListener btnCall2Listener;
	
	private ViewGroup id_details_layout;
	private AlwaysMarqueeTextView inHospitalIdText;
	private AlwaysMarqueeTextView patientNameText;
	private AlwaysMarqueeTextView ageText;
	private AlwaysMarqueeTextView inHospitalTimeText;
	private AlwaysMarqueeTextView doctorNameText;
    private TextView diagnosisText;
	private AlwaysMarqueeTextView nurseNameText;
	private AlwaysMarqueeTextView nurseLevelText;
	
	
	private ViewGroup rl_call_2;

	/**
	 * Set by initBedData and read by the sync click handler; it stays null until initBedData runs.
	 */
	private BedMac bedMac;
	private TextView  tv_title;
	private Context context;

	public BedQueryDialog(Context context) {
		super(context, R.style.dialogstyle);
		this.context = context;
	}

	public BedQueryDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this.context;
		
		setContentView(R.layout.bed_dialog_layout);
		
		// Only gravity is set here; show() sets it again together with the fixed size.
		Window windowmanager = getWindow();
		WindowManager.LayoutParams lp = windowmanager.getAttributes();
		lp.gravity = Gravity.CENTER;
		windowmanager.setAttributes(lp);
		
        tvSyncInpatient = (TextView) findViewById(R.id.tv_sync_inpatient);
        noDataText = (TextView) findViewById(R.id.id_no_data);
		rl_call_2 = (ViewGroup) findViewById(R.id.rl_call_2);
		id_details_layout = (ViewGroup) findViewById(R.id.id_details_layout);
		btnClose = (Button) findViewById(R.id.btn_close);
		btnCall = (Button) findViewById(R.id.btn_call);
		btnCall2 = (Button) findViewById(R.id.btn_call_2);
		
		inHospitalIdText = (AlwaysMarqueeTextView) findViewById(R.id.tv_inHospitalId);
		patientNameText = (AlwaysMarqueeTextView) findViewById(R.id.tv_patientName);
		ageText = (AlwaysMarqueeTextView) findViewById(R.id.tv_age);
		inHospitalTimeText = (AlwaysMarqueeTextView) findViewById(R.id.tv_inHospitalTime);
		doctorNameText = (AlwaysMarqueeTextView) findViewById(R.id.tv_doctorName);
		diagnosisText = (TextView) findViewById(R.id.tv_diagnosis);
		nurseNameText = (AlwaysMarqueeTextView) findViewById(R.id.tv_nurseName);
		nurseLevelText = (AlwaysMarqueeTextView) findViewById(R.id.tv_NurseLevel);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});		
		// A listener given before this point is attached now; one given later goes straight to the
		// button through the setters.
		if(btnCallListener != null){
			btnCall.setOnClickListener(btnCallListener);
		}
		if(btnCall2Listener != null){
			btnCall2.setOnClickListener(btnCall2Listener);
		}
		
		tvSyncInpatient.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A request goes out only when the bed has device ids, at least one of them
				// matches a stored player record, and the local player is known. In every other
				// case isSuccess stays false.
				boolean isSuccess = false;
				if(bedMac != null){
					List<String> deviceIds = bedMac.getDeviceIds();
					if(deviceIds != null){
						List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectToCallDevices(deviceIds);
						
						PlayerInfo localPlayer = DataProvider.getInstance().getLocalPlayerInfo();
						if(localPlayer != null){
							if(playerInfos != null && !playerInfos.isEmpty()){
								// The current local IP is written into the local player object
								// before serialization, so the payload carries that address.
								localPlayer.setIp(DataProvider.getInstance().getLocalIpAddress());
								//封装信息
								SyncInpatientInfoModel syncInpatient = new SyncInpatientInfoModel();
								syncInpatient.setPlayer(localPlayer);
								
						        UdpSessionDescription sdp = new UdpSessionDescription(
						                SessionDescriptionType.SW_SYNC_INPATIENT_INFO,
						                GSONHelper.getInstance().toJson(syncInpatient));
						        // The request is addressed to the matched players only. isSuccess
						        // means the message was handed to the UDP client, not that any
						        // device answered.
						        RtcMsgModel rmm = new RtcMsgModel(sdp, playerInfos, null);
								UdpChannelClient.getInstance().addSendRtcMsg(rmm);	
								isSuccess = true;
							}
						}
					}
				}
				if(isSuccess){
					Toast.makeText(getContext(), "发送通知床头设备同步信息", Toast.LENGTH_SHORT).show();
				} else {
					if(bedMac != null && bedMac.getDeviceIds() != null && !bedMac.getDeviceIds().isEmpty()){
						
					} else {
						// Reached when no dialog data was loaded or the bed's device list is null
						// or empty.
						Toast.makeText(getContext(), "此床未绑定设备!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
	}

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		// Both sides come from the px500 dimension and are applied after super.show(), so they
		// replace the layout's own size. The decor padding is cleared so the content fills the
		// window.
		params.width = context.getResources().getDimensionPixelSize(R.dimen.px500);
		params.height = context.getResources().getDimensionPixelSize(R.dimen.px500);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
	}

	/**
	 * Attaches at once if onCreate has bound the button; otherwise the listener is kept for
	 * onCreate to attach.
	 */
	public void setOnCallClickListener(View.OnClickListener listener) {
		if(btnCall != null){
			btnCall.setOnClickListener(listener);
		} else {
			this.btnCallListener = listener;
		}
	}
	/**
	 * Same deferral as setOnCallClickListener, for the second call button.
	 */
	public void setOnCall2ClickListener(View.OnClickListener listener) {
		if (btnCall2 != null) {
			btnCall2.setOnClickListener(listener);
		} else {
			this.btnCall2Listener = listener;
		}
	}

	/**
	 * Must run after onCreate, because id_details_layout and nurseLevelText are used without a
	 * null check. With two or more device ids the first button is relabelled and the second call
	 * row stays. With one id, or none, that row is set GONE.
	 */
	public void initBedData(BedMac bedMac){
		this.bedMac = bedMac;
		if(bedMac.getDeviceIds() != null && bedMac.getDeviceIds().size() >= 2){
			if(btnCall != null)
				btnCall.setText("呼叫床头");
		} else {
			if(rl_call_2 != null)
				rl_call_2.setVisibility(View.GONE);
		}

		if(bedMac.getInpatient() != null){
			// Details show when at least one of name, age or sex is non-empty. For example, a
			// record with only a sex filled in still shows the panel with empty fields.
			if( ! TextUtils.isEmpty(bedMac.getInpatient().getPatientName())
					|| ! TextUtils.isEmpty(bedMac.getInpatient().getAgeDesc())
					|| ! TextUtils.isEmpty(bedMac.getInpatient().getSex())
					) {
				id_details_layout.setVisibility(View.VISIBLE);
				if (inHospitalIdText != null
						&& bedMac.getInpatient() != null){
					inHospitalIdText.setText(bedMac.getInpatient().getInHospitalId()); 
				}
				if(bedMac.getInpatient() != null){
					// The nurse level ids "1" to "4" map to four care-grade labels. Any other
					// value, including null, clears the field so a previous bed's label does not
					// remain.
					if ("1".equals(bedMac.getInpatient().getNurseLevelId())) {
						nurseLevelText.setText("特级护理");
					} else if ("2".equals(bedMac.getInpatient().getNurseLevelId())) {
						nurseLevelText.setText("一级护理");
					} else if ("3".equals(bedMac.getInpatient().getNurseLevelId())) {
						nurseLevelText.setText("二级护理");
					} else if ("4".equals(bedMac.getInpatient().getNurseLevelId())) {
						nurseLevelText.setText("三级护理");
					} else {
						nurseLevelText.setText("");
					}
				} else {
					nurseLevelText.setText("");
				}
				if (patientNameText != null
						&& bedMac.getInpatient() != null) {
					// With a sex present the name reads "Name(Sex)", for example "A" and "F" give
					// "A(F)". Without one only the name is shown.
					if(TextUtils.isEmpty(bedMac.getInpatient().getSex())){
						patientNameText.setText(bedMac.getInpatient()
								.getPatientName());
					} else {
						patientNameText.setText(bedMac.getInpatient()
								.getPatientName() + "(" + bedMac.getInpatient().getSex() + ")");
					}
				}
				if (ageText != null && bedMac.getInpatient() != null){
					ageText.setText(YhdjHelper.dealAge(bedMac
							.getInpatient().getAgeDesc()));
				}
				if (inHospitalTimeText != null
						&& bedMac.getInpatient() != null){
					inHospitalTimeText.setText(DateUtil.getNormalDateFormat(bedMac.getInpatient().getInHospitalTime()));
				}
				if (doctorNameText != null
						&& bedMac.getInpatient() != null){
					doctorNameText
							.setText(bedMac.getInpatient().getDoctorName());
				}
				if (diagnosisText != null
						&& bedMac.getInpatient() != null){
					diagnosisText.setText(bedMac.getInpatient()
							.getDiagnosis());
				}
				if (nurseNameText != null
						&& bedMac.getInpatient() != null){
					nurseNameText.setText(bedMac.getInpatient()
							.getNurseName());
				}
			} else {
				// INVISIBLE rather than GONE keeps the panel's space, so the dialog keeps its
				// layout.
				id_details_layout.setVisibility(View.INVISIBLE);
			}
		} else {
			id_details_layout.setVisibility(View.INVISIBLE);
		}
		if(noDataText != null){
			// The no-data text uses a configured custom term from SystemConfigUtil. It is set
			// whether or not the details are shown.
			noDataText.setText("暂无" + SystemConfigUtil.getCustomName("wm_custom_patient"));
		}
		if(tv_title != null)
			tv_title.setText(YhdjHelper.dealBedName(bedMac.getBed()));
	}
	
}
