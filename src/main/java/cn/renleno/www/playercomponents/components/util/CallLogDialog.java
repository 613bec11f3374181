/*
 * Shows one call record in a centered dialog: the views are looked up in onCreate, then setData
 * writes a CallLocalLog's fields into them, and the StyleButton hands its click to a CancelButton
 * callback supplied by the caller. For nursing calls (type 1), setData relabels and reuses some
 * views, so the same layout shows end time and duration instead of handling time and talk time.
 * setData dereferences several views without null checks, so it must run after onCreate.
 */
package cn.renleno.www.playercomponents.components.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.StyleButton;
import cn.renleno.www.playercomponents.rtc.model.CallLocalLog;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;

public class CallLogDialog extends Dialog {

    private Context context;
    private TextView bedText;
    private TextView id_title_2;
    private TextView id_title_3;
    private TextView id_title_4;
    private TextView id_title_5;
    private TextView id_title_6;
    private TextView id_title_7;
    private AlwaysMarqueeTextView sickAreaText;//科别
    private AlwaysMarqueeTextView callTypeText;
    private AlwaysMarqueeTextView startTimeText;
    private AlwaysMarqueeTextView endTimeText;
    private AlwaysMarqueeTextView longtimeText;
    private AlwaysMarqueeTextView dealTimeText;
    private TextView dealTimeTitle;
    private StyleButton styleButtonA;
    /**
     * Callback run when styleButtonA is clicked; while null the click does nothing.
     */
    private CancelButton cancelButton;
    private AlwaysMarqueeTextView remarkText;
    private TextView remarkTitle;

    public CallLogDialog(@NonNull Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    public CallLogDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        this.setContentView(R.layout.calllog_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        id_title_2 = (TextView) findViewById(R.id.id_title_2);
        id_title_3 = (TextView) findViewById(R.id.id_title_3);
        id_title_4 = (TextView) findViewById(R.id.id_title_4);
        id_title_5 = (TextView) findViewById(R.id.id_title_5);
        id_title_6 = (TextView) findViewById(R.id.id_title_6);//通话时长
        id_title_7 = (TextView) findViewById(R.id.id_title_7);
        dealTimeTitle = (TextView) findViewById(R.id.id_chuli);//处理时间
        styleButtonA = (StyleButton) findViewById(R.id.id_button_a);//按钮
        sickAreaText = (AlwaysMarqueeTextView) findViewById(R.id.id_nurseLevelStatus);    // 科室
        callTypeText = (AlwaysMarqueeTextView) findViewById(R.id.id_patientName);  // 呼叫类型
        startTimeText = (AlwaysMarqueeTextView) findViewById(R.id.id_age); //  呼叫时间
        endTimeText = (AlwaysMarqueeTextView) findViewById(R.id.id_inHospitalTime); // 结束时间
        longtimeText = (AlwaysMarqueeTextView) findViewById(R.id.id_doctorName); // 通话时长
        dealTimeText = (AlwaysMarqueeTextView) findViewById(R.id.id_chuli_a); // 处理时间
        bedText = (TextView) findViewById(R.id.id_bed);
        remarkTitle = (TextView) findViewById(R.id.id_remark_title);
        remarkText = (AlwaysMarqueeTextView) findViewById(R.id.id_remark);// 备注
        styleButtonA.setBackColor("#00000000");
        styleButtonA.setCheekColor(Color.BLUE);
        styleButtonA.setSelect(true);
        styleButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cancelButton!=null){
                    cancelButton.clickButton();
                }
            }
        });
    }

    @Override
    public void show() {
        // The focus mode is applied before super.show() and cleared after it, with the navigation
        // bar hidden in between, so the bar is hidden while the window is first shown.
        Utils.focusNotAle(this.getWindow());// 给窗口设置模式
        super.show();
        // 隐藏底部导航栏
        Utils.hideNavigationBar(this.getWindow());
        // 取消不可编辑
        Utils.clearFocusNotAle(this.getWindow());
        // Size is fixed at 500 by 500 pixels after showing; zeroing the decor view padding lets
        // the content fill that box.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = 500;
        layoutParams.height = 500;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(layoutParams);
    }

    public void setCancelButton(CancelButton cancelButton) {
        this.cancelButton = cancelButton;

    }

    /**
     * Fills the views from one log; zero timestamps mean "not set" and give empty text. Call types
     * other than 0 to 3 leave callTypeText with whatever it held before.
     */
    public void setData(CallLocalLog log) {
        if (bedText != null) {
            bedText.setText(log.getCallContent());//床位
        }
        if (sickAreaText != null) {
            sickAreaText.setText(log.getWard());//病区
        }
        if (callTypeText != null) {
            int callType = log.getCallType();
            if (callType == 0) {       // 普通呼叫
                callTypeText.setText("普通呼叫");
            } else if (callType == 1) {  // 护理呼叫

                callTypeText.setText("护理");

            } else if (callType == 2) {  // 增援呼叫

                callTypeText.setText("增援");
            } else if (callType == 3) { // 卫生间呼叫
                callTypeText.setText("卫生间按钮");
            }
        }
        if (startTimeText != null) { //开始时间
            if(log.getStartTime()!=0) {
                startTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(log.getStartTime()));
            }else{
                startTimeText.setText("");
            }
        }

        if (endTimeText != null) {// 结束时间
            if(log.getEndTime()!=0) {
                endTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(log.getEndTime()));
            }else{
                endTimeText.setText("");
            }
        }
        if (dealTimeText != null) {//处理时间（接通时间）
            if(log.getDealTime()!=0) {
                dealTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(log.getDealTime()));
            }else{
                dealTimeText.setText("");
            }
        }
        if (remarkText != null) {// 备注
            remarkText.setText(log.getRemark());
        }
        // Runs after the generic fields, so in the nursing case it overwrites dealTimeText with
        // the end time and endTimeText with the duration.
        if (log.getCallType() == 1) { // 护理呼叫 时长 没有通话结束时间
            // 长度
            dealTimeTitle.setText("结束时间:");
            if(log.getEndTime()==0) {
                dealTimeText.setText("");
            }else{
                dealTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat
                        .format(log.getEndTime()));
            }

            id_title_5.setText("护理时长:");
            id_title_6.setText("");
            remarkTitle.setText("");
            if (log.getStartTime() != 0 && log.getEndTime() != 0) {
                // Duration in milliseconds from start to end, e.g. start 1000 and end 61000 give
                // 60000, written through DateUtil.formatms.
                long longtime = log.getEndTime() - log.getStartTime();
                endTimeText.setText(DateUtil.formatms.format(longtime));
            }

        } else {
            dealTimeTitle.setText("处理时间:");
            id_title_6.setText("通话时长:");
            remarkTitle.setText("备注:");
            if (longtimeText != null&&log.getDealTime()!=0&&log.getEndTime()!=0) {
                // Needs both a handling time and an end time; e.g. handled at 5000 and ended at
                // 35000 gives 30000 ms of talk time.
                long longtime = log.getEndTime() - log.getDealTime();//通话时长(结束时间–接通时间)
                longtimeText.setText(DateUtil.formatms.format(longtime));
            }
        }
    }

    /**
     * Implemented by the caller to react to styleButtonA, typically to close the dialog.
     */
    public interface CancelButton{
        void clickButton();
    }
}
