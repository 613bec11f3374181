/*
 * Shows a modal temperature check that counts down, starts the shared ThermometerManager, and then
 * displays and speaks the reading. show() resets the counter and posts the first COUNT_DOWN
 * message. The Handler runs the countdown, starts the device and schedules SHOW_THERMOMETER, which
 * reads the value, classifies it and queues a spoken phrase on a QueueCallUtil. onAfter tears that
 * queue down once an item finishes. dismiss() stops the device, the animation, the queue and all
 * pending messages. The retest button only forwards to an external listener.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.manager.ThermometerManager;
import cn.renleno.www.playercomponents.components.util.view.LoadingView;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.util.QueueCallUtil;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;
import cn.renleno.www.playercomponents.util.Utils;

public class ThermometerDialog extends BaseDialog implements View.OnClickListener, OnQueueListener<String> {

    private Context context;
    private TextView contentTv, thermometerTv;
    private LoadingView loadingView;
    private ImageView mImgClose;
    /**
     * Seconds left before measuring starts. show() resets it to 3, and each COUNT_DOWN message
     * subtracts one.
     */
    private int countdownTime = 3;

    /**
     * Message codes carried in msg.what: one delivers the reading, the other ticks the countdown.
     */
    private final int SHOW_THERMOMETER = 1;
    private final int COUNT_DOWN = 2;

    /**
     * Created once in init() and set to null after shutdown in onAfter() or dismiss(). A reading
     * taken after either point is only displayed, because the null checks skip speaking.
     */
    private QueueCallUtil<String> queueCallUtil;

    /**
     * Null until setOnThermometerListener is called; until then the retest button does nothing.
     */
    private OnThermometerListener onThermometerListener;
    /**
     * Countdown and reading steps run as delayed messages on this Handler; dismiss() clears them.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_THERMOMETER:
                    if (contentTv != null) {
                        loadingView.setVisibility(View.GONE);
                        loadingView.Stop();
                        String data = ThermometerManager.getInstance().getThermometerData();
                        String speakText = "";
                        // A literal NaN reading is replaced by an error message, which is both
                        // shown and spoken.
                        if (data.equals("NaN℃")) {
                            data = "测温仪异常,请重启软件!";
                            speakText = data;
                        } else {
                            try {
                                // Strips the unit and parses the number. For example, "37.2℃"
                                // gives 37.2f, which is at least 37, so the text turns red and the
                                // high-temperature phrase is appended; "36.5℃" takes the normal
                                // branch. If parsing throws, speakText stays empty and the raw
                                // text is still shown.
                                float temperature = Float.parseFloat(data.replace("℃", ""));
                                if (temperature >= 37) {
                                    contentTv.setTextColor(Color.RED);
                                    speakText = data + "体温偏高";
                                } else {
                                    speakText = data + "体温正常";
                                }
                            } catch (Exception e) {
                            }
                        }
                        contentTv.setText(data);
                        QueueCallVoicer.CallData<String> callData = new QueueCallVoicer.CallData<String>(speakText, true);
                        // Skipped once the queue has been shut down.
                        if (queueCallUtil != null) {
                            queueCallUtil.add(callData, 1);
                            queueCallUtil.startSpeak();
                        }

                    }
                    break;
                case COUNT_DOWN:
                    // After show() sets the counter to 3, the ticks at 1 s and 2 s display 2 and
                    // 1. The tick at 3 s reaches 0, starts measuring and schedules the result 3 s
                    // later, about 6 s after show().
                    countdownTime -= 1;
                    if (countdownTime <= 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.start();
                        contentTv.setText("");
                        ThermometerManager.getInstance().startThermometer();
                        // Drops any duplicate tick so the countdown ends here.
                        handler.removeMessages(COUNT_DOWN);
                        handler.sendEmptyMessageDelayed(SHOW_THERMOMETER, 1000 * 3);
                    } else {
                        String content = countdownTime + "秒之后开始测温,请对准测温仪!";
                        SpannableStringBuilder builder = new SpannableStringBuilder(content);
                        ForegroundColorSpan buleSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                        // Colors only the first character, the countdown digit, red. countdownTime
                        // is at most 3 here, so it is a single digit.
                        builder.setSpan(buleSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentTv.setText(builder);
                        // Removing before re-posting keeps at most one tick pending, so the
                        // countdown cannot speed up.
                        handler.removeMessages(COUNT_DOWN);
                        handler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
                    }
                    break;
            }
        }
    };

    public ThermometerDialog(Context context) {
        super(context, R.style.dialogstyle1);
        this.context = context;
        init();
    }

    public void init() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.thermometer_dialog, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // Sizes the content to 70% of screen width and 60% of screen height; for example, a
        // 1920×1080 screen gives 1344×648.
        layoutParams.width = (int) (Utils.getScreenWidth(getContext()) * 0.7f);
        layoutParams.height = (int) (Utils.getScreenHeight(getContext()) * 0.6f);
        viewGroup.setLayoutParams(layoutParams);
        mImgClose = (ImageView) viewGroup.findViewById(R.id.img_close);
        mImgClose.setOnClickListener(this);
        contentTv = viewGroup.findViewById(R.id.contentTv);
        thermometerTv = viewGroup.findViewById(R.id.thermometer_tv);
        thermometerTv.setOnClickListener(this);
        loadingView = viewGroup.findViewById(R.id.loadview);
        Typeface face = Utils.getFontType(context, "HYHP.ttf");
        contentTv.setTypeface(face);
        queueCallUtil = new QueueCallUtil<String>(context, 1, 1000);
        // Registers this dialog as the listener so that onAfter can shut the queue down.
        queueCallUtil.setOnQueueListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == mImgClose) {
            dismiss();
        } else if (v == thermometerTv) {
            if (onThermometerListener != null) {
                // The dialog does not restart the measurement itself; the listener decides what a
                // retest means.
                onThermometerListener.againThermometer();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        countdownTime = 3;
        String content = countdownTime + "秒之后开始测温,请对准测温仪!";
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan buleSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        builder.setSpan(buleSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(builder);
        // Follows the same single-tick rule as the Handler, so calling show() again restarts the
        // countdown instead of doubling it.
        handler.removeMessages(COUNT_DOWN);
        handler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the device even if the countdown never reached the start step.
        ThermometerManager.getInstance().stopThermometer();
        if (loadingView != null) {
            loadingView.Stop();
        }
        if (queueCallUtil != null) {
            queueCallUtil.setOnQueueListener(null);
            queueCallUtil.shutdown();
            queueCallUtil = null;
        }
        if (handler != null) {
            // Drops pending COUNT_DOWN and SHOW_THERMOMETER messages, which would otherwise touch
            // the views after close.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBefore(String obj, boolean isCall) {

    }

    @Override
    public void onAfter(QueueCallVoicer.CallData<String> current, QueueCallVoicer.CallData<String> next) {
        // Shuts the queue down after the first spoken item finishes, so later readings in this
        // dialog are not voiced.
        if (queueCallUtil != null) {
            queueCallUtil.setOnQueueListener(null);
            queueCallUtil.shutdown();
            queueCallUtil = null;
        }
    }

    @Override
    public void onAllDone() {

    }

    @Override
    public String tranString(String obj, boolean isEnglish) {
        return obj;
    }

    /**
     * Callback fired by the retest button.
     */
    public interface OnThermometerListener {

        void againThermometer();
    }

    public void setOnThermometerListener(OnThermometerListener listener) {
        onThermometerListener = listener;
    }
}
