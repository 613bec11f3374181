/*
 * Centered dialog offering four actions: a call button, a window button, a business button and a
 * close image button, each forwarding its click to a listener the caller sets. onCreate inflates
 * the layout and finds the views, so setTextSize and setcallButtonText only take effect after the
 * dialog has been created, usually by its first show; before that their null checks make them do
 * nothing. Listeners are read at click time, so they can be set before or after showing, and a
 * button whose listener is unset ignores clicks. show adjusts window size, padding and animation
 * after the base show.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.utils.BaseUtils;

public class BusinessTransferDialog extends BaseDialog {

    private Context context;
    private TextView titleText;
    private Button callButton;
    private Button windowButton;
    private Button businessButton;
    private Button imageButton;
    private CallButtonListener callButtonListener;
    private WindowButtonListener windowButtonListener;
    private BusinessButtonListener businessButtonListener;
    private ImageButtonListener imageButtonListener;


    /**
     * Uses the custom_dialog style; the second constructor lets the caller choose another theme.
     */
    public BusinessTransferDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    public BusinessTransferDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups below depend on this layout holding the ids they ask for, because a missing
        // id returns null and the listener calls below would then throw.
        this.setContentView(R.layout.business_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        titleText = (TextView) findViewById(R.id.id_title);
        callButton = (Button) findViewById(R.id.id_button_call);
        windowButton = (Button) findViewById(R.id.id_button_window);
        businessButton = (Button) findViewById(R.id.id_button_business);
        imageButton =(Button)findViewById(R.id.id_imagebutton);
        // The close button gets its icon here and is left out of setTextSize.
        imageButton.setBackgroundResource(R.drawable.ic_cancel);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the button be clicked before its listener is set, with no
                // effect.
                if(callButtonListener != null) {
                    callButtonListener.click();
                }

            }
        });
        windowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(windowButtonListener != null) {
                    windowButtonListener.click();
                }
            }
        });
        businessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(businessButtonListener != null) {
                    businessButtonListener.click();
                }

            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageButtonListener != null){
                    imageButtonListener.click();
                }
            }
        });


    }

    @Override
    public void show() {
        // focusNotAle runs before the base show, and the other two helpers run after it, once the
        // window has been shown.
        BaseUtils.focusNotAle(getWindow());
        super.show();
        BaseUtils.hideNavigationBar(getWindow());
        BaseUtils.clearFocusNotAle(getWindow());
        //设置窗体在屏幕的居中
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        //设置窗体的宽高
        attributes.width = 600;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置上左下右padding为0
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        //设置窗体弹出动画
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        getWindow().setAttributes(attributes);
    }

    /**
     * 设置特呼按钮回调
     * @param callButtonListener
     */
    public void setCallButtonListener(CallButtonListener callButtonListener) {
        // Replaces any earlier listener; passing null makes the button's clicks do nothing.
        this.callButtonListener = callButtonListener;
    }

    /**
     * 设置窗口按钮回调
     * @param windowButtonListener
     */
    public void setWindowButtonListener(WindowButtonListener windowButtonListener) {
        this.windowButtonListener = windowButtonListener;
    }

    /**
     * 设置业务按钮回调
     * @param businessButtonListener
     */
    public void setBusinessButtonListener(BusinessButtonListener businessButtonListener) {
        this.businessButtonListener = businessButtonListener;
    }

    public void setImageButtonListener(ImageButtonListener imageButtonListener){
        this.imageButtonListener = imageButtonListener;
    }

    /**
     * 设置特呼号
     * @param text
     */
    public void setcallButtonText(String text){
        // Before onCreate callButton is null and the text is dropped, not saved for later; for
        // "A01" the button reads the prefix followed by A01 in red.
        if(callButton != null){
           // The span starts at 2 to skip the two-character prefix, so only the given text turns
           // red. An empty text gives an empty span from
           // 2 to 2.
           SpannableString spannableString=new SpannableString("特呼"+text);
           spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
           callButton.setText(spannableString);
       }
    }

    /**
     * 设置字体大小
     * @param fontSize
     */
    public void setTextSize(int fontSize){
        if(titleText != null){
            // The title is five larger than the buttons, so 20 gives a 25sp title and 20sp
            // buttons, and the close button keeps its own size.
            titleText.setTextSize(fontSize+5);
        }
        if(callButton != null){
            callButton.setTextSize(fontSize);
        }
        if(windowButton != null){
            windowButton.setTextSize(fontSize);
        }
        if(businessButton != null){
            businessButton.setTextSize(fontSize);
        }
    }
    /**
     * 特呼按钮点击事件
     */
    public interface CallButtonListener{
        /**
         * Called from the button's click handler on the UI thread, with no arguments.
         */
        void click();
    }

    /**
     * 窗口按钮点击事件
     */
    public interface WindowButtonListener{
        void click();
    }
    /**
     * 业务按钮点击事件
     */
    public interface BusinessButtonListener{
        void click();
    }
    /**
     * 关闭按钮点击事件
     */
    public interface ImageButtonListener{
        void click();
    }
}
