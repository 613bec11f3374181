/*
 * Builds a centred confirm dialog from transfer_dialog_layout. It holds a title, a selection text,
 * a recycler list that shows a fallback view when empty, a confirm button and a cancel button.
 * onCreate binds the views and wires both buttons to the listener interfaces declared at the end.
 * Callers fetch the list and text views to fill them, and can register listeners at any time
 * because the listener fields are read at click time. show() then sets the window size, padding
 * and animation after the dialog is on screen.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.player.widget.view.EmptySupportRecyclerView;

public class TransferDialog extends BaseDialog {
    private Context context;
    private OnClickButtonListener onClickButtonListener;
    private Button button;
    private TextView titleText,selectText;
    private View emptyView;
    private Button cancelButton;
    private CancelButtonListener cancelButtonListener;
    private EmptySupportRecyclerView recyclerView;

    public TransferDialog(Context context)
    {
        // The one-argument form always uses R.style.custom_dialog as the theme.
        super(context,R.style.custom_dialog);
        this.context = context;
    }
    public TransferDialog(Context context,int themeResId)
    {
        super(context,themeResId);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after this runs, which Dialog does on first show or create(). Until
        // then every view field is null, so getters return null and setTitleText and setTextSize
        // do nothing.
        setContentView(R.layout.transfer_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        titleText = (TextView) findViewById(R.id.id_title_text);
        selectText = (TextView) findViewById(R.id.id_select_text);
        recyclerView = (EmptySupportRecyclerView) findViewById(R.id.id_recycle);
        emptyView = findViewById(R.id.tv_empty);
        cancelButton = (Button) findViewById(R.id.id_cancelbutton);
        cancelButton.setBackgroundResource(R.drawable.ic_cancel);
        button = (Button) findViewById(R.id.id_yes_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickButtonListener!=null){
                    onClickButtonListener.click();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelButtonListener!=null){
                    cancelButtonListener.cancelClick();
                }
            }
        });
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void show() {
        // The BaseUtils calls bracket super.show(): the first runs on the window before it is
        // shown, the other two after.
        BaseUtils.focusNotAle(getWindow());
        super.show();
        BaseUtils.hideNavigationBar(getWindow());
        BaseUtils.clearFocusNotAle(getWindow());


        WindowManager.LayoutParams mWindowParams = this.getWindow().getAttributes();
        mWindowParams.gravity = Gravity.CENTER;
        // The width is in pixels, so the dialog is 600 px wide at any screen density, and its
        // height follows the content.
        mWindowParams.width  = 600;
        mWindowParams.height  = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        // The attributes are written back after show so these values apply to the live window,
        // overriding what onCreate set.
        this.getWindow().setAttributes(mWindowParams);
    }

    public EmptySupportRecyclerView getRecyclerView() {
        if (recyclerView!=null) {
            return recyclerView;
        }
        return null;
    }

    public void setTitleText(String title) {
        if (titleText!=null){
            titleText.setText(title);
        }
    }

    public TextView getSelectTextView() {
        if (selectText!=null) {
            return selectText;
        }
        return null;
    }

    public TextView getEmptyTextView() {
        // The cast requires tv_empty to be a TextView in the layout. Before onCreate this returns
        // null.
        return (TextView) emptyView;
    }

    public void setOnClickButtonListener(OnClickButtonListener onClickButtonListener) {
        this.onClickButtonListener = onClickButtonListener;
    }

    public void setCancelButtonListener(CancelButtonListener cancelButtonListener) {
        this.cancelButtonListener = cancelButtonListener;
    }

    public void setTextSize(int size){
        if (titleText!=null){
            // The title is kept 5 units larger than the rest. setTextSize(14) gives a 19 sp title
            // and 14 sp selection and confirm text, and the cancel button is left unchanged.
            titleText.setTextSize(size+5);  //设置文字大小
        }
        if (selectText!=null){
            selectText.setTextSize(size);  //设置文字大小
        }
        if (button!=null){
            button.setTextSize(size);  //设置文字大小
        }
    }

    public interface OnClickButtonListener{
        void click();
    }

    public interface CancelButtonListener{
        void cancelClick();
    }
}
