/*
 * Runs a countdown-then-measure cycle for a temperature reading and speaks the result. show resets
 * the count to 3 and posts COUNT_DOWN messages one second apart. At zero, ThermometerManager
 * starts and SHOW_THERMOMETER is posted three seconds later to read, colour, show and queue the
 * spoken value under this dialog's tag. dismiss stops the thermometer, drops the queue listener
 * and clears pending messages, so show re-registers the listener each time.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.graphics.Color;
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
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.manager.ThermometerManager;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.playercomponents.components.util.view.LoadingView;

import java.util.UUID;

public class ThermometerDialog extends BaseDialog implements View.OnClickListener,OnQueueListener<String> {
    private Context context;
    private ImageView mImgClose;
    private OnThermometerListener onThermometerListener;
    private TextView contentTv;
    private TextView thermometerTv;
    private LoadingView loadingView;

    /**
     * The countdown starts at 3 seconds and is reset each time the dialog is shown.
     */
    private int countdownTime = 3;
    /**
     * The random UUID makes the tag unique per dialog instance, so its listener and queued voices
     * stay apart from other users of QueueCallUtilFactory.
     */
    private final String QUEUE_TAG = ThermometerDialog.class.getSimpleName() + UUID.randomUUID();
    private final int SHOW_THERMOMETER = 1;
    private final int COUNT_DOWN = 2;
    /**
     * Drives the whole cycle on the thread that built the dialog; messages come from show and from
     * the handler itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_THERMOMETER:
                    // A reading of "NaN℃" is replaced by an error text, and that text is both
                    // shown and spoken.
                    if (contentTv != null) {
                        loadingView.setVisibility(View.GONE);
                        loadingView.Stop();
                        String thermometerData = ThermometerManager.getInstance().getThermometerData();
                        String speakContent = "";
                        if (thermometerData.equals("NaN℃")) {
                            thermometerData = "测温仪异常,请重启软件!";
                            speakContent = "测温仪异常,请重启软件!";
                        } else {
                            try {
                                // Strips the degree sign and parses the number. At 37 or above
                                // (e.g. 37.2) the text turns red and gets a high-temperature
                                // phrase, and below it gets a normal phrase. If parsing throws,
                                // speakContent stays empty while the raw text is still shown.
                                float temperature = Float.parseFloat(thermometerData.replace("℃", ""));
                                if (temperature >= 37f) {
                                    contentTv.setTextColor(Color.RED);
                                    speakContent = thermometerData + "体温偏高";
                                } else {
                                    speakContent = thermometerData + "体温正常";
                                }
                            } catch (Exception e) {

                            }
                        }
                        contentTv.setText(thermometerData);
                        CallData<String> callData = new CallData<>(speakContent, true);
                        // Queued under QUEUE_TAG, so onAfter can remove it after it is spoken.
                        QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, 1);
                    }
                    break;
                case COUNT_DOWN:
                    // Starting from 3, the ticks at 1 s and 2 s show 2 and 1, and the tick at 3 s
                    // reaches 0 and starts measuring.
                    countdownTime = countdownTime - 1;
                    if (countdownTime <= 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.start();
                        contentTv.setText("");
                        ThermometerManager.getInstance().startThermometer();
                        handler.removeMessages(COUNT_DOWN);
                        // Measurement gets 3000 ms before SHOW_THERMOMETER reads the result.
                        handler.sendEmptyMessageDelayed(SHOW_THERMOMETER, 3000);
                    } else {
                        String content = countdownTime + "秒之后开始测温,请对准测温仪!";
                        SpannableStringBuilder style = new SpannableStringBuilder(content);
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                        // The red span covers only the first character, the single-digit count.
                        style.setSpan(redSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentTv.setText(style);
                        // Removing before posting keeps at most one COUNT_DOWN pending, so the
                        // countdown never runs twice in parallel.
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
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.7f);
        layoutParams.height = (int) (ScreenUtil.getScreenHeight(getContext()) * 0.6f);
        viewGroup.setLayoutParams(layoutParams);
        mImgClose = (ImageView) viewGroup.findViewById(R.id.img_close);
        mImgClose.setOnClickListener(this);
        contentTv = (TextView) viewGroup.findViewById(R.id.contentTv);
        thermometerTv = (TextView) viewGroup.findViewById(R.id.thermometer_tv);
        thermometerTv.setOnClickListener(this);
        loadingView = (LoadingView) viewGroup.findViewById(R.id.loadview);
        initQueueCallUtilFactory();
    }

    @Override
    public void onClick(View view) {
        if (view == mImgClose) {
            dismiss();
        } else if (view == thermometerTv) {
            // Tapping the thermometer text only notifies the listener; this dialog does not
            // restart the countdown itself.
            if (onThermometerListener != null) {
                onThermometerListener.againThermometer();
            }
        }
    }

    private void initQueueCallUtilFactory() {
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
    }

    /**
     * The count resets to 3 and the listener is re-registered because dismiss removed it; the "3"
     * text shows at once and the first tick arrives one second later.
     */
    @Override
    public void show() {
        super.show();
        countdownTime = 3;
        initQueueCallUtilFactory();
        String content = countdownTime + "秒之后开始测温,请对准测温仪!";
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        style.setSpan(redSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(style);
        handler.removeMessages(COUNT_DOWN);
        handler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
    }

    /**
     * Stops the device, the loading animation, the queue listener and all pending messages, so no
     * countdown or result fires after closing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ThermometerManager.getInstance().stopThermometer();
        if (loadingView != null) {
            loadingView.Stop();
        }
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Notified when the thermometer text is tapped.
     */
    public interface OnThermometerListener {
        void againThermometer();
    }

    public void setOnThermometerListener(OnThermometerListener onThermometerListener) {
        this.onThermometerListener = onThermometerListener;
    }


    @Override
    public void onBefore(String call, boolean lastCall) {

    }

    /**
     * After each spoken call, voices under this dialog's tag are removed from the queue.
     */
    @Override
    public void onAfter(CallData<String> called, CallData<String> partCall) {
        QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
    }

    @Override
    public void onAllDone() {

    }

    /**
     * Returns the queued item unchanged as the text to speak.
     */
    @Override
    public String tranString(String obj) {
        return obj;
    }
}
