/*
 * A centered dialog that shows a player's IP, ward and name, with two call buttons and a close
 * button. Its views are looked up only in onCreate, which Android runs on the first show(). So
 * initAddressBookData has an effect only after that point. Listeners passed to the setters earlier
 * are held in fields and attached in onCreate. show() then resizes the window to a fixed px500
 * square.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;

public class AddressBookQueryDialog extends BaseDialog {

    private TextView tv_ip,tv_ward,tv_title;
    private Button btnCall,btnCall2;
    private TextView btnClose;
    /**
     * Kept so show() can read the px500 dimension from resources.
     */
    private Context context;
    /**
     * Pending listener for btnCall, stored only while the button view does not exist yet.
     */
    private View.OnClickListener btnCallListener;
    private View.OnClickListener btnCall2Listener;

    public AddressBookQueryDialog(Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    /**
     * dialogId is passed to the base dialog as its theme resource in place of R.style.dialogstyle.
     */
    public AddressBookQueryDialog(Context context, int dialogId) {
        super(context, dialogId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = context;
        setContentView(R.layout.address_book_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);


        // These lookups are what make the null checks in initAddressBookData and the listener
        // setters pass from here on.
        tv_title = findViewById(R.id.tv_title);
        tv_ip = findViewById(R.id.tv_ip);
        tv_ward = findViewById(R.id.tv_ward);

        btnClose = findViewById(R.id.shut_down);
        btnCall = findViewById(R.id.btn_call);
        btnCall2 = findViewById(R.id.btn_call_2);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressBookQueryDialog.this.dismiss();
            }
        });
        // Apply listeners that were set before the views existed
        if (btnCallListener != null) {
            btnCall.setOnClickListener(btnCallListener);
        }
        if (btnCall2Listener != null) {
            btnCall2.setOnClickListener(btnCall2Listener);
        }

    }

    @Override
    public void show() {
        // The size is applied after super.show(), which runs onCreate on first use, so the width
        // and height set here override the size the window took from layout and theme.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.px500);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.px500);
        // Zeroing the decor view padding stops theme insets from eating into the px500 by px500
        // area.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Each field is written only when its TextView has been found, so a call before the first
     * show() changes nothing. playerInfo itself must be non-null.
     */
    public void initAddressBookData(PlayerInfo playerInfo) {
        if (tv_ip != null) {
            tv_ip.setText(playerInfo.getIp());
        }
        if (tv_ward != null) {
            tv_ward.setText(playerInfo.getWard());
        }
        if (tv_title != null) {
            tv_title.setText(playerInfo.getName());
        }
    }

    /**
     * If the button already exists the listener is attached at once; otherwise it replaces any
     * stored listener and is attached in onCreate.
     */
    public void setOnCallClickListener(View.OnClickListener onCallClickListener){
        if (btnCall!=null){
            btnCall.setOnClickListener(onCallClickListener);
        }else {
            btnCallListener=onCallClickListener;
        }
    }

    public void setOnCall2ClickListener(View.OnClickListener onCall2ClickListener){
        if (btnCall2!=null){
            btnCall2.setOnClickListener(onCall2ClickListener);
        }else {
            btnCall2Listener=onCall2ClickListener;
        }
    }
}
