/*
 * Lets the user edit a play count, pre-filled with the current value, and passes the entered
 * number to an optional listener on confirm. An empty field shows a toast and keeps the dialog
 * open. Otherwise the dialog closes and the text is parsed with Integer.parseInt before the
 * listener is called, so the listener never receives an empty value.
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

public class PlayTimesDialog extends BaseDialog {
    EditText mEditPlayTimes;
    TextView mTvClose;
    TextView mTvConfirm;

    /**
     * Set after construction; if it is never set, confirm just closes the dialog.
     */
    private OnPlayTimesSetListener onPlayTimesSetListener;

    public PlayTimesDialog(Context context, int curPlayTimes) {
        super(context, R.style.dialogstyle1);
        init(curPlayTimes);
    }

    private void init(int curPlayTimes) {
        ViewGroup mParentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout
                .dialog_play_times_layout, null);
        setContentView(mParentView);
        ViewGroup.LayoutParams layoutParams = mParentView.getLayoutParams();
        // The width is half the screen, truncated; for example, 1280 px gives 640 px.
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(this.getContext()) * 0.5f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParentView.setLayoutParams(layoutParams);

        mEditPlayTimes = mParentView.findViewById(R.id.edit_play_times);
        mTvClose = mParentView.findViewById(R.id.tv_close);
        mTvConfirm = mParentView.findViewById(R.id.tv_confirm);
        // An int such as 3 is shown as the text "3", so confirming without edits returns the same
        // count.
        mEditPlayTimes.setText(String.valueOf(curPlayTimes));
        mTvClose.setOnClickListener(v -> dismiss());

        mTvConfirm.setOnClickListener(v -> {
            if (TextUtils.isEmpty(mEditPlayTimes.getText().toString())) {
                ToastUtil.showToast(getContext(), "未设置播放次数");
            } else {
                dismiss();
                if (onPlayTimesSetListener != null) {
                    onPlayTimesSetListener.onSetResult(Integer.parseInt(mEditPlayTimes.getText().toString()));
                }
            }
        });
    }

    public void setOnPlayTimesSetListener(OnPlayTimesSetListener onPlayTimesSetListener) {
        this.onPlayTimesSetListener = onPlayTimesSetListener;
    }

    public interface OnPlayTimesSetListener {
        void onSetResult(int times);
    }
}
