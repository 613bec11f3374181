/*
 * A full-screen standby clock that shows the current date and time, refreshes each second while
 * shown, and closes on a tap. show() queues an immediate refresh message. The handler's callback
 * updates the text and reschedules the same message 1000 ms later, forming a loop. hide() and
 * dismiss() remove all pending messages, which ends the loop.
 */
package cn.renleno.www.playercomponents.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.util.DateUtil;

import java.util.Date;

/**
 * {@link FullScreenDateTimeDialog} 萤幕待机时间Dialog
 */
public class FullScreenDateTimeDialog extends BaseDialog {

    private static final int REFRESH_DATE_TIME = 101;
    private TextView tvDate;
    private TextView tvTime;

    public FullScreenDateTimeDialog(Context context) {
        super(context,R.style.fullscreenDialog);
        init();
    }

    private void init() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_fullscreen_datetime, null);
        setContentView(contentView);
        // Set after setContentView so the window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // 点击退出全屏日期待机
        contentView.setOnClickListener(v -> dismiss());
        tvDate = (TextView) contentView.findViewById(R.id.tv_date);
        tvTime = (TextView) contentView.findViewById(R.id.tv_time);
    }

    @Override
    public void show() {
        super.show();
        // A delay of 0 paints the time right away instead of one second after showing.
        mHandler.sendEmptyMessageDelayed(REFRESH_DATE_TIME, 0);
    }

    @Override
    public void hide() {
        super.hide();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handler(Callback) binds to the looper of the thread that creates the dialog, so construction
     * needs a looper thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATE_TIME:
                    refreshDateTimeContent();
                    // Each delay counts from after the refresh, so ticks can drift slightly from
                    // exact second boundaries.
                    mHandler.sendEmptyMessageDelayed(REFRESH_DATE_TIME, 1000);
                    break;
            }
            return false;
        }
    });

    /**
     * 刷新日期和时间
     */
    private void refreshDateTimeContent() {
        tvDate.setText(DateUtil.getDateFormat(DateUtil.formatYmd, new Date()));
        tvTime.setText(DateUtil.getDateFormat(DateUtil.formatH_M_S, new Date()));
    }

}
