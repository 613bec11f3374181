/*
 * Dialog showing one PlayerInfo's name, IP and ward, with a close button and two call buttons
 * whose actions the caller supplies. Its views are bound only in onCreate, which Android runs on
 * the first show. Listener setters called earlier therefore park the listener in a field that
 * onCreate applies later. initAddressBookData silently skips views not yet bound. show then
 * resizes the window to a px500 square after the base show has created it.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;

/**
 * <P>通讯录查询
 *
 */

public class AddressBookQueryDialog extends BaseDialog {
    /**
     * Kept for the resource lookups in show.
     */
    private Context context;
    private TextView tv_title;
    private TextView tv_ip;
    private TextView tv_ward;
    private TextView btnClose;
    private Button btnCall;
    private Button btnCall2;

    private View.OnClickListener btnCallListener;//如果访问findViewById(R.id.btn_call)的时候返回空，则保存点击监听

    private View.OnClickListener btnCall2Listener;//如果访问findViewById(R.id.btn_call_2)的时候返回空，则保存点击监听


    public AddressBookQueryDialog(@NonNull Context context) {
        super(context, R.style.dialogstyle);
        this.context=context;
    }

    public AddressBookQueryDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context =context;
        //布局文件
        setContentView(R.layout.address_book_dialog_layout);
        Window window = getWindow();
        // Centres the window; show sets the gravity again along with the size.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_ip= (TextView) findViewById(R.id.tv_ip);
        tv_ward= (TextView) findViewById(R.id.tv_ward);
        btnClose = findViewById(R.id.shut_down);
        btnCall = findViewById(R.id.btn_call);
        btnCall2 = findViewById(R.id.btn_call_2);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //拨号呼叫
        if (btnCallListener != null){
            // Only listeners stored before onCreate are applied here; once the buttons exist, the
            // setters attach listeners directly.
            btnCall.setOnClickListener(btnCallListener);
        }

        //拨号呼叫
        if (btnCall2Listener != null){
            btnCall2.setOnClickListener(btnCall2Listener);
        }
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show, so onCreate has bound the views and the window attributes
        // exist. Zero decor padding lets the content fill the px500-by-px500 window.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.px500);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.px500);
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(layoutParams);
    }

    public void initAddressBookData(PlayerInfo playerInfo) {

        // Calling this before the first show writes nothing, and the data is not kept. Once the
        // views are bound, a null playerInfo throws NullPointerException.
        if (tv_ip!=null){
            tv_ip.setText(playerInfo.getIp());
        }
        if (tv_ward!=null){
            tv_ward.setText(playerInfo.getWard());
        }
        if (tv_title!=null){
            tv_title.setText(playerInfo.getName());
        }

    }

    /**
     * 设置呼叫按钮的点击监听
     * @param listener
     */
    public void setOnCallClickListener(View.OnClickListener listener){
        // Before onCreate the button is null, so the listener is stored; a second call before show
        // replaces the first.
        if (btnCall != null){
            btnCall.setOnClickListener(listener);
        }else {
            btnCallListener = listener;
        }
    }

    /**
     * 设置第二个呼叫按钮的点击监听
     * @param listener
     */
    public void setOnCall2ClickListener(View.OnClickListener listener){
        if (btnCall2 != null){
            btnCall2.setOnClickListener(listener);
        }else {
            btnCall2Listener = listener;
        }
    }


}
