/*
 * Centered yes/no dialog whose title asks a question about a highlighted id, with the yes and no
 * buttons forwarding clicks to listeners set by the caller. onCreate inflates the layout and finds
 * the title and both buttons, so setTitleText and setTextSize only act once the dialog has been
 * created, usually by its first show, and do nothing before. show handles the window the same way
 * as the other dialogs in this package: centered, 600 pixels wide, no decor padding, and a pop-up
 * animation.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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

public class CacelDialog extends BaseDialog {

    private Context context;
    private RecyclerView recyclerView;
    private TextView textView;
    private Button yesButton;
    private Button noButton;
    private YesButtonListener yesButtonListener;
    private NoButtonListener noButtonListener;
    private TextView title;
    private Button delectButton;

    public CacelDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    public CacelDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = context;
        this.setContentView(R.layout.cancel_layout);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        textView = (TextView) findViewById(R.id.id_title);
        yesButton = (Button) findViewById(R.id.id_yes);
        noButton = (Button) findViewById(R.id.id_no);
        // Neither handler dismisses the dialog, so closing it is left to the listener, and a click
        // with no listener set does nothing.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(yesButtonListener != null){
                    yesButtonListener.click();
                }

            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noButtonListener != null){
                    noButtonListener.click();
                }
            }
        });
    }


    @Override
    public void show() {
        // focusNotAle runs before the base show, and hideNavigationBar and clearFocusNotAle run
        // after it; the attribute changes below take effect only at the final setAttributes.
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
     * 设置yesButton回调
     * @param yesButtonListener
     */
    public void setYesButtonListener(YesButtonListener yesButtonListener) {
        // Replaces any earlier listener; passing null makes the yes button do nothing.
        this.yesButtonListener = yesButtonListener;
    }

    /**
     * 设置noButton回调
     * @param noButtonListener
     */
    public void setNoButtonListener(NoButtonListener noButtonListener) {
        this.noButtonListener = noButtonListener;
    }

    /**
     * 设置Title的文字
     * @param id
     */
    public void setTitleText(String id){
        // Before onCreate textView is null and the title is dropped, not stored.
        if(textView != null){
            // Clearing first keeps repeated calls from piling up, since the lines below append;
            // for id "A012" the title becomes the question prefix, then A012 in red, then a
            // question mark.
            textView.setText("");
            SpannableString spannableString=new SpannableString(id);
            // An empty id gives an empty span, so the
            // question shows with nothing in red.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append("是否特呼");
            textView.append(spannableString);
            textView.append("?");
        }
    }

    /**
     * 设置字体大小
     * @param fontSize
     */
    public void setTextSize(int fontSize){
        if(textView != null){
            // The title is set five larger than the buttons, so 18 gives 23sp for the title and
            // 18sp for yes and no.
            textView.setTextSize(fontSize+5);
        }
        if(yesButton != null){
            yesButton.setTextSize(fontSize);
        }
        if(noButton != null){
            noButton.setTextSize(fontSize);
        }
    }

    /**
     * yesButton按钮点击事件
     */
    public interface YesButtonListener{
        void click();
    }

    /**
     * noButton按钮点击事件
     */
    public interface NoButtonListener{
        void click();
    }
}
