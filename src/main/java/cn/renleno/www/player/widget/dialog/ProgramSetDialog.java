/*
 * Lets the user edit a program-list name, pre-filled with the current name, and hands the text to
 * an optional listener on confirm. An empty field shows a toast and leaves the dialog open.
 * Otherwise the dialog closes and the untrimmed text is passed on, so a name of spaces is
 * accepted.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.ToastUtil;

public class ProgramSetDialog extends BaseDialog {
    EditText mEditProgramSet;
    TextView mTvClose;
    TextView mTvConfirm;

    /**
     * Set after construction; without it, confirm only closes the dialog.
     */
    private OnProgramSetListener onProgramSetListener;

    public ProgramSetDialog(Context context, String curProgramName) {
        super(context, R.style.dialogstyle1);
        init(curProgramName);
    }

    private void init(String curProgramName) {
        ViewGroup mParentView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_program_set_layout, null);
        setContentView(mParentView);
        ViewGroup.LayoutParams layoutParams = mParentView.getLayoutParams();
        // The width is half the screen, truncated by the cast; for example, 1080 px gives 540 px.
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(this.getContext()) * 0.5f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParentView.setLayoutParams(layoutParams);

        mEditProgramSet = mParentView.findViewById(R.id.edit_program_set);
        mTvClose = mParentView.findViewById(R.id.tv_close);
        mTvConfirm = mParentView.findViewById(R.id.tv_confirm);
        // A null current name leaves the field empty, and confirming then gives the toast instead
        // of a result.
        mEditProgramSet.setText(curProgramName);

        mTvClose.setOnClickListener(v -> dismiss());

        mTvConfirm.setOnClickListener(v -> {
            if (TextUtils.isEmpty(mEditProgramSet.getText().toString())) {
                ToastUtil.showToast(getContext(), "未设置播表名称");
            } else {
                dismiss();
                if (onProgramSetListener != null) {
                    onProgramSetListener.onSetResult(mEditProgramSet.getText().toString());
                }
            }
        });
    }

    public void setOnProgramSetListener(OnProgramSetListener onProgramSetListener) {
        this.onProgramSetListener = onProgramSetListener;
    }

    public interface OnProgramSetListener {
        void onSetResult(String programName);
    }
}
