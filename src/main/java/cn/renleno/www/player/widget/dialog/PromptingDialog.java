/*
 * Shows a centered call prompt with answer and hang-up buttons and a scrolling list of bed names.
 * The views are looked up in onCreate, which runs when the dialog is first created or shown; until
 * then the view fields are null, and setBedName and removeBedName do nothing. The buttons only
 * forward to the CallListen set through setCallListen and do not close the dialog themselves. Each
 * call to show applies a fixed square window size from a dimension resource.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;

public class PromptingDialog extends BaseDialog {
    private TextView titleNameText;
    private Button answerButton;
    private Button hangupButton;
    private ImageView imageView;
    private CallListen callListen;
    private AlwaysMarqueeTextView tvBedName;

    public void setCallListen(CallListen callListen) {
        this.callListen = callListen;
    }

    public PromptingDialog(Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    /**
     * Assigned by both constructors and read in show to resolve the window size.
     */
    private Context context;

    public PromptingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = context;
        // A transparent window background lets the layout's own shape show without the theme's
        // frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.prompting_layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);

        imageView = (ImageView) findViewById(R.id.id_image);
        titleNameText = (TextView) findViewById(R.id.id_call_name);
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
        super.show();
        // Attributes are changed after super.show, once the window exists, and the same resource
        // sets both width and height.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = context.getResources().getDimensionPixelSize(R.dimen.px450);
        params.height = context.getResources().getDimensionPixelSize(R.dimen.px450);
        // Removing the decor view padding lets the content fill the sized window.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);

    }

    public void setBedName(String bedName) {
        if (tvBedName != null) {
            // Names accumulate, each followed by a space, while the title shows only the latest
            // one; calling it with "3" and then "5" leaves "3 5 " in the marquee and names 5 in
            // the title.
            tvBedName.append(bedName + " ");
        }
        if (titleNameText != null) {
            titleNameText.setText(bedName+",是否挂断广播接听?");
        }
    }

    public void removeBedName(String bedName) {
        if (tvBedName != null) {
            // Every occurrence of the text is removed and the result trimmed; removing "3" from "3
            // 5 " leaves "5". The title text is left unchanged.
            tvBedName.setText(tvBedName.getText().toString().replace(bedName, "").trim());
        }

    }

    public interface CallListen {
        void answerCall();

        void closeDialog();
    }

}
