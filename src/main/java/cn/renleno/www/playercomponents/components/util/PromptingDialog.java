/*
 * Shows a centred call prompt on a transparent window, with answer and hang-up buttons and a
 * scrolling list of bed names. Clicks on either button are passed to the CallListen set through
 * setCallListen and do nothing while none is set. The views are looked up in onCreate, which the
 * dialog runs on its first show or create. Until then setBedName and removeBedName have no effect.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;

public class PromptingDialog extends BaseDialog {

    private Context context;
    private android.widget.ImageView imageView;
    private android.widget.TextView titleNameText;
    private Button answerButton;
    private Button hangupButton;
    private AlwaysMarqueeTextView tvBedName;

    /**
     * Receives the button clicks and may stay null.
     */
    private CallListen callListen;

    public PromptingDialog(@NonNull Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    public PromptingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = context;
        // The transparent background means only the layout's own drawing is visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.prompting_layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        imageView = (android.widget.ImageView) findViewById(R.id.id_image);
        titleNameText = (android.widget.TextView) findViewById(R.id.id_call_name);
        answerButton = (Button) findViewById(R.id.id_answer_button);
        hangupButton = (Button) findViewById(R.id.id_hangup_button);
        tvBedName = (AlwaysMarqueeTextView) findViewById(R.id.tv_bedName);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callListen != null) {
                    callListen.answerCall();
                }
            }
        });
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callListen != null) {
                    callListen.closeDialog();
                }
            }
        });
    }

    @Override
    public void show() {
        // Sizing runs after super.show. Width and height come from the same dimension resource,
        // making the dialog square, and the decor padding is cleared so the content fills it.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.px450);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.px450);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    public void setCallListen(CallListen callListen) {
        this.callListen = callListen;
    }

    /**
     * Each call appends the bed followed by a space, so names build up as "A B ", while the title
     * is replaced to name only the latest bed.
     */
    public void setBedName(String bed) {
        if (tvBedName != null) {
            tvBedName.append(bed + " ");
        }
        if (titleNameText != null) {
            titleNameText.setText(bed + ",是否挂断广播接听?");
        }


    }

    public void removeBedName(String bed) {
        if (tvBedName != null) {
            // Only whole names bounded by spaces are removed; each remaining name keeps its
            // trailing space.
            String names = " " + tvBedName.getText().toString();
            // For example "A B " becomes " A B ", replacing " A " gives " B ", and dropping the
            // added space leaves "B ". A bed that is not listed leaves the text unchanged.
            tvBedName.setText(names.replace(" " + bed + " ", " ").substring(1));
        }
    }


    /**
     * Implemented by the owner to handle the answer and hang-up buttons.
     */
    public interface CallListen {
        void answerCall();

        void closeDialog();
    }
}
