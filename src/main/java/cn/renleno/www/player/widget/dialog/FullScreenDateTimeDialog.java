/*
 * Shows the current date and time full-screen, refreshed every second while visible, and closes on
 * a tap anywhere. show posts the first refresh right away; each handled message refreshes the text
 * and schedules the next one a second later. hide and dismiss clear every pending message, which
 * ends that loop.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Date;

public class FullScreenDateTimeDialog extends BaseDialog {

    private TextView tvDate , tvTime;

    private static final int REFRESH_DATE_TIME = 101;

    // Refreshes the date and time once per second while shown
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == REFRESH_DATE_TIME){
                refreshDateTimeContent();
                // Each tick schedules the next, so updates continue until the queue is cleared;
                // the one-second delay is counted after the refresh, so ticks drift slightly.
                mHandler.sendEmptyMessageDelayed(REFRESH_DATE_TIME,1000);
            }

            return false;
        }
    });

    public FullScreenDateTimeDialog(Context context) {
        super(context, R.style.fullscreenDialog);
        init();
    }

    private void init() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_fullscreen_datetime,null);
        this.setContentView(viewGroup);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        viewGroup.setOnClickListener(v -> dismiss());

        tvDate = viewGroup.findViewById(R.id.tv_date);
        tvTime = viewGroup.findViewById(R.id.tv_time);
    }

    @Override
    public void show() {
        super.show();
        // A delay of zero fills the text as soon as the dialog shows, rather than a second later.
        mHandler.sendEmptyMessageDelayed(REFRESH_DATE_TIME,0);
    }

    @Override
    public void hide() {
        super.hide();
        // A null token removes every pending callback and message from this handler, stopping the
        // refresh loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void refreshDateTimeContent() {
        String date = DateUtil.getDateFormat("yyyy-MM-dd", new Date());
        // HH gives a 24-hour clock, so 1 pm shows as 13:00:00.
        String time = DateUtil.getDateFormat("HH:mm:ss", new Date());

        tvDate.setText(date);
        tvTime.setText(time);
    }
}
