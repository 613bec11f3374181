/*
 * Shows a centered, dimmed dialog with a seconds countdown and calls the registered listener's
 * dismiss() when the count reaches zero. Each show() sizes the window, resets the counter to 45
 * and posts the first tick, and the handler then repaints the label and reposts itself every
 * second. onStop removes pending ticks, so a stopped dialog stops counting. The label view exists
 * only after onCreate, which runs inside super.show() before the first tick is handled.
 */
package cn.renleno.www.player.components.component.government.printview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.utils.BaseUtils;

public class FaceValidationDialog extends Dialog {
    /**
     * Keeps the default 600 by 600 window size; only the other constructor sets the size.
     */
    public FaceValidationDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    private int width=600;
    private int height=600;
    private FrameLayout frameLayout;
    private TextView countDownTv;
    private Context context;
    public FaceValidationDialog(Context context, int width, int height){
        super(context,R.style.dialog);
        this.height=height;
        this.width=width;
        this.context=context;
    }


    private final int COUNT_DOWN=1;
    private final int SHOW_SURFACE=2;
    private  int time=45;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * dialog, and that thread must have one. Trace from time 45: the label reads 45, time drops to
     * 44 and the next tick is posted a second later. At the tick that shows 0 the listener fires,
     * time becomes -1 and nothing more is posted, so 46 labels span about 45 seconds.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==COUNT_DOWN){
                // A null label ends the chain, because the repost happens only inside this branch.
                if (countDownTv!=null){
                    countDownTv.setText("自动关闭倒计时"+time+"秒");
                    if (time==0&&countDownListener!=null){
                        countDownListener.dismiss();
                    }
                    time--;
                    if (time>=0){
                        handler.sendEmptyMessageDelayed(COUNT_DOWN,1000);
                    }
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_validation_layout);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        frameLayout=findViewById(R.id.fl);
        countDownTv=findViewById(R.id.tv);

    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(COUNT_DOWN);
    }

    @Override
    public void show() {
        BaseUtils.focusNotAle(this.getWindow());
        super.show();
        BaseUtils.hideNavigationBar(this.getWindow());
        BaseUtils.clearFocusNotAle(this.getWindow());
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = width;
        layoutParams.height = height;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setDimAmount((float) 0.8);
        this.getWindow().setAttributes(layoutParams);
        handler.removeMessages(SHOW_SURFACE);
        handler.sendEmptyMessage(SHOW_SURFACE);
        // Dropping any pending tick before posting a fresh one stops a repeated show() from
        // running two chains that would each decrement time.
        handler.removeMessages(COUNT_DOWN);
        time=45;
        handler.sendEmptyMessage(COUNT_DOWN);

    }

    private CountDownListener countDownListener;


    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public interface  CountDownListener{
        void dismiss();
    }


}
