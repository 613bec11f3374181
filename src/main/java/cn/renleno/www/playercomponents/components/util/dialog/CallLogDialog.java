/*
 * Shows the details of one CallLocalLog in a centered dialog: ward, a call-type label, start, end
 * and handling times, the remark, and a computed duration. Views are looked up in onCreate, which
 * Dialog runs on the first show(), so setData must come after show; earlier calls are skipped by
 * the null checks. Call type 1 retitles fields and reuses the time views to show the end time and
 * a start-to-end duration. Other types show the handling time and an end-minus-handling duration.
 * The button only forwards to the CancelButton callback; the dialog does not dismiss itself.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.rtc.model.CallLocalLog;
import cn.renleno.www.playercomponents.util.DateUtil;

public class CallLogDialog extends BaseDialog {

    /**
     * Invoked by the button in place of any built-in dismissal, so the implementer decides whether
     * to close the dialog.
     */
    public interface CancelButton {
        public void clickButton();
    }

    private CancelButton cancelButton;

    /**
     * Kept so show() can read dimension resources.
     */
    private Context context;
    private TextView bedText;
    private TextView sickAreaText;
    private TextView callTypeText;

    private TextView startTimeText;
    private TextView endTimeText;
    private TextView dealTimeText;

    private TextView longtimeText;
    private TextView remarkText;
    private Button styleButtonA;
    private TextView id_title_2;
    private TextView id_title_3;
    private TextView id_title_4;
    private TextView id_title_5;
    private TextView id_title_6;
    private TextView dealTimeTitle;
    private TextView remarkTitle;

    public CallLogDialog(@NonNull Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    /**
     * Lets callers override the default dialogstyle theme.
     */
    public CallLogDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_dialog_layout);

        // Centers the window once at creation. show() sets the gravity again together with the
        // size.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        id_title_2 = (TextView) findViewById(R.id.id_title_2);
        id_title_3 = (TextView) findViewById(R.id.id_title_3);
        id_title_4 = (TextView) findViewById(R.id.id_title_4);
        id_title_5 = (TextView) findViewById(R.id.id_title_5);
        id_title_6 = (TextView) findViewById(R.id.id_title_6);
        dealTimeTitle = (TextView) findViewById(R.id.id_chuli);

        styleButtonA = (Button) findViewById(R.id.id_button_a);
        // The field roles follow setData, not the id names. For example, id_age holds the start
        // time and id_doctorName the duration.
        sickAreaText = (AlwaysMarqueeTextView) findViewById(R.id.id_nurseLevelStatus);
        callTypeText = (AlwaysMarqueeTextView) findViewById(R.id.id_patientName);

        startTimeText = (AlwaysMarqueeTextView) findViewById(R.id.id_age);
        endTimeText = (AlwaysMarqueeTextView) findViewById(R.id.id_inHospitalTime);
        longtimeText = (AlwaysMarqueeTextView) findViewById(R.id.id_doctorName);

        dealTimeText = (AlwaysMarqueeTextView) findViewById(R.id.id_chuli_a);
        bedText = (TextView) findViewById(R.id.tv_title);

        remarkTitle = (TextView) findViewById(R.id.id_remark_title);
        remarkText = (TextView) findViewById(R.id.id_remark);

        styleButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelButton != null) {
                    cancelButton.clickButton();
                }
            }
        });

    }

    @Override
    public void show() {
        // super.show() runs first so onCreate has built the views and the window exists before its
        // attributes are changed. The size is then set to px500 in both directions, giving a
        // square dialog.
        super.show();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        int width = context.getResources().getDimensionPixelSize(R.dimen.px500);
        p.width = width;
        p.height = context.getResources().getDimensionPixelSize(R.dimen.px500);
        // Removes the decor view's padding so the px500 size applies without insets.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(p);


    }


    public void setCancelButton(CancelButton cancelButton) {
        this.cancelButton = cancelButton;
    }


    //设置数据
    public void setData(CallLocalLog callLocalLog) {

        // Each view is null-checked because the fields stay null until onCreate runs.
        if (bedText != null) {
            bedText.setText(callLocalLog.getCallContent());
        }

        if (sickAreaText != null) {
            sickAreaText.setText(callLocalLog.getWard());
        }

        if (callTypeText != null) {
            // Codes 0 through 6 map to fixed labels. Any other code leaves whatever text the view
            // already had.
            int type = callLocalLog.getCallType();
            if (type == 0) {
                callTypeText.setText("普通呼叫");
            } else if (type == 1) {
                callTypeText.setText("护理");
            } else if (type == 2) {
                callTypeText.setText("增援");
            } else if (type == 3) {
                callTypeText.setText("卫生间按钮");
            } else if (type == 4) {
                callTypeText.setText("倒计时提醒");
            } else if (type == 5) {
                callTypeText.setText("请求开门");
            } else if (type == 6) {
                callTypeText.setText("请求探视");
            }
        }


        if (startTimeText != null) {

            // Zero means the time is not set, and it shows as blank. Format.format accepts the
            // millisecond long and renders it as a date.
            if (callLocalLog.getStartTime() != 0) {
                startTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(callLocalLog.getStartTime()));
            } else {
                startTimeText.setText("");
            }
        }

        if (endTimeText != null) {

            if (callLocalLog.getEndTime() != 0) {
                endTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(callLocalLog.getEndTime()));
            } else {
                endTimeText.setText("");
            }
        }

        if (dealTimeText != null) {
            if (callLocalLog.getDealTime() != 0) {
                dealTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(callLocalLog.getDealTime()));
            } else {
                dealTimeText.setText("");
            }
        }

        if (remarkText != null) {
            // An empty remark clears the text the view already had.
            if (!TextUtils.isEmpty(callLocalLog.getRemark())) {
                remarkText.setText(callLocalLog.getRemark());
            } else {
                remarkText.setText("");
            }
        }


        // Without this view, all of the type-specific retitling below is skipped.
        if (dealTimeTitle == null) {
            return;
        }
        // For type 1 the handling-time row shows the end time, and endTimeText is overwritten with
        // the duration when both times exist.
        if (callLocalLog.getCallType() == 1) {
            dealTimeTitle.setText("结束时间:");

            if (callLocalLog.getEndTime() == 0) {
                dealTimeText.setText("");
            } else {
                dealTimeText.setText(DateUtil.outputYYYYMMDDHHMMSSformat.format(callLocalLog.getEndTime()));
            }
            id_title_5.setText("护理时长:");
            id_title_6.setText("");

            remarkTitle.setText("");

            // If either time is zero, endTimeText keeps the plain end time set above.
            if (callLocalLog.getStartTime() == 0 || callLocalLog.getEndTime() == 0) {

            } else {
                // For example, start 1000 and end 61000 give 60000 ms, which is formatted by
                // DateUtil.formatms.
                long time = callLocalLog.getEndTime() - callLocalLog.getStartTime();
                endTimeText.setText(DateUtil.formatms.format(time));
            }


        } else {
            // The other call types keep the handling time shown above and label the duration and
            // remark rows.
            dealTimeTitle.setText("处理时间:");


            id_title_6.setText("通话时长:");
            remarkTitle.setText("备注:");
            if (longtimeText == null) {

            } else {
                // The duration runs from handling to end. For example, handling 5000 and end 35000
                // give 30000 ms. If either time is zero, the previous text stays.
                if (callLocalLog.getDealTime() == 0 || callLocalLog.getEndTime() == 0) {

                } else {
                    long time = callLocalLog.getEndTime() - callLocalLog.getDealTime();
                    longtimeText.setText(DateUtil.formatms.format(time));
                }


            }


        }
    }


}
