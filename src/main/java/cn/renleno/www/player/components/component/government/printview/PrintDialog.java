/*
 * Shows a centered, dimmed prompt dialog that the caller switches between an ID-card look and a
 * plain look. Taps on its cancel image and manual-input button are reported through a ButtonClick
 * listener. onCreate inflates the layout and finds the views during the first show(), so
 * setDialogLayoutStyle and setIdcardAndManualinput must be called after show(). setContent skips
 * the update while the text view does not exist yet, and the window size and dim are applied again
 * on every show().
 */
package cn.renleno.www.player.components.component.government.printview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.utils.BaseUtils;

public class PrintDialog extends Dialog {
    /**
     * Leaves width and height at their 600 defaults.
     */
    public PrintDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    private int width=600;
    private int height=600;
    private TextView textView;
    private Context context;
    private FrameLayout frameLayout;
    private ImageView imageView;
    private ImageView cancelImage;
    private Button manualinputButton;
    public ButtonClick buttonClick;
    public  PrintDialog(Context context, int width, int height){
        super(context,R.style.dialog);
        this.height=height;
        this.width=width;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        textView=findViewById(R.id.tv);
        frameLayout=findViewById(R.id.layout);
        imageView=findViewById(R.id.idcard_image);
        cancelImage=findViewById(R.id.cancel);
        // Each click reads buttonClick at tap time, so a listener set after onCreate still
        // receives it; with none set, the tap does nothing.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClick!=null){
                    buttonClick.cancelButton();
                }
            }
        });
        manualinputButton=findViewById(R.id.manualinput);
        manualinputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClick!=null){
                    buttonClick.Manualinput();
                }
            }
        });

    }

    @Override
    public void show() {
        BaseUtils.focusNotAle(this.getWindow());
        super.show();
        BaseUtils.hideNavigationBar(this.getWindow());
        BaseUtils.clearFocusNotAle(this.getWindow());
        // Size and dim are set after super.show(), so they override what the theme and onCreate
        // set. Gravity is set again here even though onCreate already set it.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = width;
        layoutParams.height = height;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setDimAmount((float) 0.8);
        this.getWindow().setAttributes(layoutParams);
    }

    public void setContent(String content){
        if (textView!=null){
            textView.setText(content);
        }
    }

    /**
     * true gives a colored background, shows the ID card image and the cancel image, centers the
     * text horizontally and adds 20 pixels of top padding. false turns the background white and
     * hides both images with INVISIBLE, which keeps their layout space. false does not undo the
     * text gravity or padding, so switching from true to false keeps them.
     */
    public void setDialogLayoutStyle(boolean isIdcard){
        if (isIdcard){
            frameLayout.setBackgroundColor(Color.parseColor("#6495ED"));
            imageView.setVisibility(View.VISIBLE);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setPadding(0,20,0,0);
            cancelImage.setVisibility(View.VISIBLE);
        }else {
            frameLayout.setBackgroundColor(Color.WHITE);
            imageView.setVisibility(View.INVISIBLE);
            cancelImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only true has an effect: it swaps in the id_cards drawable and shows the manual-input
     * button, while false leaves both as they were.
     */
    public void setIdcardAndManualinput(boolean isIdcardAndManualinput){
        if (isIdcardAndManualinput){
            imageView.setImageResource(R.drawable.id_cards);
            manualinputButton.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonClick(ButtonClick buttonClick){
        this.buttonClick=buttonClick;
    }

    /**
     * Callbacks from the two tappable views: cancelButton comes from the cancel image and
     * Manualinput from the manual-input button.
     */
    public interface  ButtonClick{
        void cancelButton();
        void Manualinput();
    }
}
