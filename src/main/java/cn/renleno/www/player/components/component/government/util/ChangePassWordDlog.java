/*
 * Centered password change dialog with old, new and confirm fields plus quit, change and close
 * buttons, each button forwarding its click to a caller-set listener. The change listener receives
 * the three EditText views themselves, so reading, comparing and validating the passwords is left
 * to the caller; this dialog checks nothing. onCreate inflates the layout and finds the views, so
 * setTextSize and the field clearing in two of the setters only work after the dialog has been
 * created, typically on its first show. Each field hides its hint while focused and restores it on
 * losing focus.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.utils.BaseUtils;

/**
 * 用户修改密码对话框
 */
public class ChangePassWordDlog extends BaseDialog {

    private Context context;
    private RecyclerView recyclerView;
    private Button mDelectButton;
    private TextView title;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private EditText oldEditText;
    private EditText newEditText;
    private EditText new2EditText;
    private Button quitButton;
    private Button changebutton;
    private QuitButtonListener quitButtonListener;
    private ChangebuttonListener changebuttonListener;
    private Button cancelButton;
    private CancelButtonSListener cancelButtonSListener;


    public ChangePassWordDlog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    public ChangePassWordDlog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = context;
        this.setContentView(R.layout.changepassword_layout);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        title = (TextView) findViewById(R.id.id_title);
        oldEditText = (EditText) findViewById(R.id.id_oldpasword);
        newEditText = (EditText) findViewById(R.id.id_newpasword);
        new2EditText = (EditText) findViewById(R.id.id_new2pasword);
        // The hint is cleared on gaining focus and put back on losing it, so an empty focused
        // field shows nothing; the restored hint is fixed here and replaces any hint the layout
        // set.
        oldEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    oldEditText.setHint("");
                }else{
                    oldEditText.setHint("旧密码");
                }
            }
        });
        newEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    newEditText.setHint("");
                }else{
                    newEditText.setHint("新密码");
                }
            }
        });
        new2EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    new2EditText.setHint("");
                }else{
                    new2EditText.setHint("确认密码");
                }
            }
        });


        quitButton =(Button)findViewById(R.id.id_outbutton);
        changebutton = (Button)findViewById(R.id.id_changebutton);
        cancelButton = (Button)findViewById(R.id.id_cancelbutton);
        // The close button gets its icon in code and is not resized by setTextSize.
        cancelButton.setBackgroundResource(R.drawable.ic_cancel);

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(quitButtonListener != null){
                    // The quit listener receives the clicked view; nothing in this handler clears
                    // the fields or dismisses the dialog.
                    quitButtonListener.click(v);
                }
            }
        });

        changebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(changebuttonListener != null){
                    // The listener gets the live EditText views, so it can both read their text
                    // and modify it.
                    changebuttonListener.click(v,oldEditText,newEditText,new2EditText);


                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelButtonSListener != null){
                    // Cancel passes no arguments, unlike the other two callbacks.
                    cancelButtonSListener.canceClick();
                }
            }
        });

    }

    @Override
    public void show() {
        // focusNotAle runs before the base show and the other two helpers after it; the size,
        // padding and animation changes apply once setAttributes is called at the end.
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
     * 设置quitButton回调
     *
     * @param quitButtonListener
     */
    public void setQuitButtonListener(QuitButtonListener quitButtonListener) {

        // Setting this listener also empties all three fields, but only once onCreate has found
        // them; before that the null checks skip the clearing.
        if(oldEditText!= null){
            oldEditText.setText("");
        }
        if(newEditText!= null){
            newEditText.setText("");
        }
        if(new2EditText!= null){
            new2EditText.setText("");
        }
        this.quitButtonListener = quitButtonListener;
    }

    /**
     * 设置changebutton回调
     *
     * @param changebuttonListener
     */
    public void setChangebuttonListener(ChangebuttonListener changebuttonListener) {
        // Unlike the quit and cancel setters, this one leaves the text in the fields untouched.
        this.changebuttonListener = changebuttonListener;
    }

    /**
     * 设置cancelButton回调
     *
     * @param cancelButtonSListener
     */
    public void setCancelButtonSListener(CancelButtonSListener cancelButtonSListener) {

        // Same clearing as in setQuitButtonListener, so setting the cancel listener after the
        // dialog is created wipes any typed passwords.
        if(oldEditText!= null){
            oldEditText.setText("");
        }
        if(newEditText!= null){
            newEditText.setText("");
        }
        if(new2EditText!= null){
            new2EditText.setText("");
        }
        this.cancelButtonSListener = cancelButtonSListener;
    }

    /**
     * 设置字体大小
     *
     * @param fontSize
     */
    public void setTextSize(int fontSize) {
        if (title != null) {
            // The title is five larger than everything else, so 16 gives 21sp for the title and
            // 16sp for the three fields and the quit and change buttons.
            title.setTextSize(fontSize+5);
        }
        if (oldEditText != null) {
            oldEditText.setTextSize(fontSize);
        }
        if (newEditText != null) {
            newEditText.setTextSize(fontSize);
        }
        if (new2EditText != null) {
            new2EditText.setTextSize(fontSize);
        }
        if (quitButton != null) {
            quitButton.setTextSize(fontSize);
        }
        if (changebutton != null) {
            changebutton.setTextSize(fontSize);
        }

    }

    /**
     * quitButton按钮点击事件
     */
    public interface QuitButtonListener {
        void click(View view);
    }

    /**
     * changebutton按钮点击事件
     */
    public interface ChangebuttonListener {
        /**
         * eold, enew and enew2 are the old, new and confirm fields, in that order.
         */
        void click(View view, EditText eold, EditText enew, EditText enew2);
    }

    /**
     * cancelButton按钮点击事件
     */
    public interface CancelButtonSListener {
        /**
         * Called with no arguments when the close button is clicked.
         */
        void canceClick();
    }
}
