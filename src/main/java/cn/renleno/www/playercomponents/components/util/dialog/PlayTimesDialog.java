/*
 * Edits a play count in a dialog half the screen wide and reports it through
 * OnPlayTimesSetListener. The field starts with the current count. Close dismisses without
 * reporting. Confirm with an empty field only shows a toast and keeps the dialog open. Otherwise
 * confirm dismisses and passes the parsed value.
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

public class PlayTimesDialog extends BaseDialog {

    EditText mEditPlayTimes;
    TextView mTvClose;
    TextView mTvConfirm;
    private OnPlayTimesSetListener onPlayTimesSetListener;

    public PlayTimesDialog(Context context, int curPlayTimes) {
        super(context, R.style.dialogstyle1);
        init(curPlayTimes);
    }

    private void init(int curPlayTimes) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_play_times_layout, null);
        setContentView(rootView);
        // Valid only after setContentView, because the view was inflated with a null parent and
        // has no params before that. The height wraps the content.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = (int) (Utils.getScreenWidth(getContext()) * 0.5F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(params);
        mEditPlayTimes = (EditText) rootView.findViewById(R.id.edit_play_times);
        mTvClose = (TextView) rootView.findViewById(R.id.tv_close);
        mTvConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);

        // Pre-fills the count so confirming without edits returns the same value.
        mEditPlayTimes.setText(String.valueOf(curPlayTimes));
        mTvClose.setOnClickListener(v -> dismiss());
        mTvConfirm.setOnClickListener(v -> {
            if(TextUtils.isEmpty(mEditPlayTimes.getText().toString())){
                ToastUtils.showToast(getContext(), "未设置播放次数");
            }else {
                dismiss();
                if (onPlayTimesSetListener != null) {
                    // Integer.parseInt accepts only text forming a decimal int. Any other
                    // non-empty text throws here, after the dialog has already been dismissed.
                    onPlayTimesSetListener.onSetResult(Integer.parseInt(mEditPlayTimes.getText().toString()));
                }
            }
        });
    }

    public void setOnPlayTimesSetListener(OnPlayTimesSetListener onPlayTimesSetListener) {
        this.onPlayTimesSetListener = onPlayTimesSetListener;
    }

    /**
     * Receives the parsed count only when confirm succeeds, never on close.
     */
    public interface OnPlayTimesSetListener {
        void onSetResult(int playTimes);
    }
}
