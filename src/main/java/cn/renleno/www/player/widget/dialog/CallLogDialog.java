/*
 * Shows the details of one call log record in a centred dialog. onCreate inflates the layout and
 * binds the label and value views, and show sizes the window. setData fills the views from a
 * CallLocalLog, relabelling some of them when the call type is 1 (nursing). The close button only
 * notifies the CancelButton callback; it does not dismiss the dialog itself.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.services.rtc.model.CallLocalLog;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;

//详细信息
public class CallLogDialog extends BaseDialog {
	private Button styleButtonA;
	private TextView id_title_2;
	private TextView id_title_3;
	private TextView id_title_4;
	private TextView id_title_5;
	private TextView id_title_6;
	private Context context;
	private TextView sickAreaText;
	private TextView dealTimeTitle;
	private TextView callTypeText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView longtimeText;
	private TextView remarkTitle;
	private TextView remarkText;
	private TextView dealTimeText;
	private TextView bedText;
	/**
	 * Uses the dialogstyle theme. The context is kept for reading dimension resources in show.
	 */
	public CallLogDialog(final Context context) {
		super(context, R.style.dialogstyle);
		this.context = context;
	}

	public CallLogDialog(final Context context, final int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_dialog_layout);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lpp = dialogWindow.getAttributes();
		lpp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lpp);
		id_title_2 = (TextView) findViewById(R.id.id_title_2);
		id_title_3 = (TextView) findViewById(R.id.id_title_3);
		id_title_4 = (TextView) findViewById(R.id.id_title_4);
		id_title_5 = (TextView) findViewById(R.id.id_title_5);
		id_title_6 = (TextView) findViewById(R.id.id_title_6);
		dealTimeTitle = (TextView) findViewById(R.id.id_chuli);
		styleButtonA = (Button) findViewById(R.id.id_button_a);

		// These views are cast to AlwaysMarqueeTextView, so the layout must declare them as that
		// type or the cast throws.
		sickAreaText=(AlwaysMarqueeTextView)findViewById(R.id.id_nurseLevelStatus);
		callTypeText=(AlwaysMarqueeTextView)findViewById(R.id.id_patientName);
		startTimeText=(AlwaysMarqueeTextView)findViewById(R.id.id_age);
		endTimeText=(AlwaysMarqueeTextView)findViewById(R.id.id_inHospitalTime);
		longtimeText=(AlwaysMarqueeTextView)findViewById(R.id.id_doctorName);
		dealTimeText=(AlwaysMarqueeTextView)findViewById(R.id.id_chuli_a);
		bedText=(TextView)findViewById(R.id.tv_title);
		remarkTitle=(TextView)findViewById(R.id.id_remark_title);
		remarkText=(TextView)findViewById(R.id.id_remark);

		styleButtonA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Does nothing beyond the callback; dismissing is left to whoever implements
				// CancelButton.
				if (CallLogDialog.this.cancelButton != null) {
					CallLogDialog.this.cancelButton.clickButton();
				}
			}
		});
	}

	@Override
	public void show() {
		// Size is applied after super.show, which runs onCreate on first display. The window ends
		// up px500 by px500, and the decor padding is cleared so the content fills that square.
		super.show();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.px500);
		layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.px500);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(layoutParams);
	}

	private CancelButton cancelButton;

	public void setCancelButton(final CancelButton cancelButton) {
		this.cancelButton = cancelButton;
	}

	public interface CancelButton {
		void clickButton();
	}

	/**
	 * Needs the views bound by onCreate. The value fields are null-checked, but the title labels
	 * changed further down are not, so call this after the dialog has been created or shown.
	 */
	public void setData(CallLocalLog callLog) {
		if(bedText!=null){
			this.bedText.setText(callLog.getCallContent());
		}
		if(sickAreaText!=null){
			this.sickAreaText.setText(callLog.getWard());
		}

		if(callTypeText!=null){
			// Maps codes 0 through 6 to their labels; any other code leaves whatever text the view
			// held before.
			int callType=callLog.getCallType();
			if(callType==0){
				this.callTypeText.setText("普通呼叫");
			} else if(callType==1){
				this.callTypeText.setText("护理");
			} else if(callType==2){
				this.callTypeText.setText("增援");
			} else if(callType==3){
				this.callTypeText.setText("卫生间按钮");
			} else if(callType==4){
				this.callTypeText.setText("倒计时提醒");
			} else if(callType==5){
				this.callTypeText.setText("请求开门");
			} else if(callType==6){
				this.callTypeText.setText("请求探视");
			}
		}
		if(startTimeText!=null){
			// A zero timestamp means the time is unset and is shown as blank rather than
			// formatted.
			if(callLog.getStartTime()!=0){
				this.startTimeText.setText(DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss",callLog.getStartTime()));
			}else {
				this.startTimeText.setText("");
			}

		}
		if(endTimeText!=null){
			if(callLog.getEndTime()!=0){
				this.endTimeText.setText(DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss",callLog.getEndTime()));
			}else {
				this.endTimeText.setText("");
			}
		}
		if(dealTimeText!=null){
			if(callLog.getDealTime()!=0){
				this.dealTimeText.setText(DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss",callLog.getDealTime()));
			}else {
				this.dealTimeText.setText("");
			}
		}

		if(remarkText!=null){
			// An empty remark leaves the view's previous text in place.
			if(!TextUtils.isEmpty(callLog.getRemark())){
				this.remarkText.setText(callLog.getRemark());
			}
		}
		//护理
		if(callLog.getCallType()==1){
			// For nursing calls, the processing-time row is relabelled and shows the end time
			// instead, overwriting the deal time set above.
			this.dealTimeTitle.setText("结束时间:");
			if(callLog.getEndTime()==0){
				this.dealTimeText.setText("");
			}else {
				this.dealTimeText.setText(DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss",callLog.getEndTime()));
			}

			this.id_title_5.setText("护理时长:");
			this.id_title_6.setText("");
			this.remarkTitle.setText("");
			// Needs both times non-zero. The span from start to end is formatted as mm:ss into
			// endTimeText, replacing the end time shown there earlier.
			if(callLog.getStartTime()!=0&&callLog.getEndTime()!=0){
				long longtime= callLog.getEndTime()- callLog.getStartTime();
				this.endTimeText.setText(DateUtil.getDateFormat("mm:ss",longtime));
			}
		}else {
			// Sets the processing, talk-duration and remark labels used for every call type other
			// than nursing.
			this.dealTimeTitle.setText("处理时间:");
			this.id_title_6.setText("通话时长:");
			this.remarkTitle.setText("备注:");
			// Talk duration runs from the deal time to the end time and is shown only when both
			// are non-zero.
			if(longtimeText!=null&&callLog.getDealTime()!=0&&callLog.getEndTime()!=0){
				long longtime= callLog.getEndTime()- callLog.getDealTime();
				this.longtimeText.setText(DateUtil.getDateFormat("mm:ss",longtime));
			}
		}
	}
}
