/*
 * Shows a modal that asks for a program-list name, prefilled with the current name, and reports
 * the edited name through OnProgramSetListener. If the field is empty, the confirm button shows a
 * toast and keeps the dialog open. Otherwise it dismisses first and then hands the text to the
 * listener, if one was set. The close button only dismisses.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.util.ToastUtils;
import cn.renleno.www.playercomponents.util.Utils;

public class ProgramSetDialog extends BaseDialog {
    EditText mEditProgramSet;
    TextView mTvClose;
    TextView mTvConfirm;
    private OnProgramSetListener onProgramSetListener;

    public ProgramSetDialog(Context context, String curProgramName) {
        super(context, R.style.dialogstyle1);
        init(curProgramName);
    }

    private void init(String curProgramName) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_program_set_layout, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // The dialog is half the screen width, so a 1920 px wide screen gives a 960 px wide
        // dialog, and its height follows the content.
        layoutParams.width = (int) (Utils.getScreenWidth(getContext()) * 0.5f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewGroup.setLayoutParams(layoutParams);
        mEditProgramSet = viewGroup.findViewById(R.id.edit_program_set);
        mTvClose = viewGroup.findViewById(R.id.tv_close);
        mTvConfirm = viewGroup.findViewById(R.id.tv_confirm);
        mEditProgramSet.setText(curProgramName);
        mTvClose.setOnClickListener(v -> dismiss());
        mTvConfirm.setOnClickListener(v -> {
            // Only an empty string is rejected, so text made only of spaces passes through as the
            // name.
            if (TextUtils.isEmpty(mEditProgramSet.getText().toString())) {
                ToastUtils.showToast(getContext(), "未设置播表名称");
            } else {
                dismiss();
                if (onProgramSetListener != null) {
                    onProgramSetListener.onSetResult(mEditProgramSet.getText().toString());
                }
            }
        });

    }

    /**
     * This can be called after construction, because the listener is only read when confirm is
     * clicked.
     */
    public void setOnProgramSetListener(OnProgramSetListener onProgramSetListener) {
        this.onProgramSetListener = onProgramSetListener;
    }

    public interface OnProgramSetListener {
        void onSetResult(String programName);
    }
}
