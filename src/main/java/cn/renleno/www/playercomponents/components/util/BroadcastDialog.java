/*
 * Shows a centred, transparent-backed dialog with a title, an image and a button whose click is
 * forwarded to a CancelBroadCastListen callback. onCreate inflates broadcast_dialog and finds the
 * views. show then sizes the window to a square of the px500 dimension and loads the broadcast
 * drawable at a size scaled to it. The views exist only after onCreate, which runs on the first
 * show, so setTitleName takes effect only when called after show.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;

import com.squareup.picasso.Picasso;

/**
 * @Deseription 实时广播弹框
 */

public class BroadcastDialog extends BaseDialog
{
    private TextView titleNameText;
    /**
     * Read only at click time, so it may be set before or after show; while it is null the button
     * click does nothing.
     */
    private CancelBroadCastListen cancelBroadCastListen;

    private Button outBroadcast;
    private Context context;
    private ImageView ivBroadcastBg;

    public BroadcastDialog(@NonNull Context context)
    {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    public BroadcastDialog(@NonNull Context context, int themeResId)
    {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast_dialog);
        // Failures while adjusting the window are printed and do not stop the view lookup below.
        try
        {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        } catch (Exception e)
        {
            e.printStackTrace();
        }


        titleNameText = findViewById(R.id.id_title_name);
        ivBroadcastBg = findViewById(R.id.iv_broadcast_bg);
        outBroadcast = findViewById(R.id.id_out_broadcast);
        outBroadcast.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != cancelBroadCastListen)
                {
                    cancelBroadCastListen.outBroadcastButton();
                }

            }
        });


    }

    @Override
    public void show()
    {
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Width and height come from the same dimension, so the window is square.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.px500);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.px500);
        // The image is resized to two thirds of the window width and half its height; if px500
        // resolves to 500 px this gives 333 by 250 px, the int cast dropping the fraction.
        Picasso.get().load(R.drawable.broadcast).resize((int)(1f * layoutParams.width / 1.5f), layoutParams.height / 2).into(ivBroadcastBg);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);



        getWindow().setAttributes(layoutParams);
    }

    public interface CancelBroadCastListen
    {
        //解除推流的回调
        void outBroadcastButton();
    }

    public void setCancelButtonListen(CancelBroadCastListen cancelButtonListen)
    {
        this.cancelBroadCastListen = cancelButtonListen;

    }

    public void setTitleName(String name)
    {
        // Before onCreate the view is null and the name is dropped without error.
        if (null != titleNameText)
        {
            titleNameText.setText(name + "正在广播");
        }
    }

}
