/*
 * Shows an editable dialog for one inpatient field, pre-filled with its current value, and sends
 * the trimmed new value to the ward web service as a GET request when the user confirms. The
 * confirm handler closes the dialog and writes the edited text back into modifyValue. It then
 * calls requestModifyInpatientInfo, which builds the query URL from the host held by DataProvider
 * and the ids stored at construction. The isRequesting flag blocks a second request until one of
 * the callback branches clears it. Each outcome shows a result alert and reports true or false to
 * the optional callback.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.avc.inpatient.InpatientInfoModifyModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;

import okhttp3.Request;
import okhttp3.Response;

public class InpatientInfoModifyDialog extends BaseDialog {
    Context mContext;
    String inHospitalId;
    String modifyType;
    String modifyValue;
    String title;
    String nurseId;
    private IInpatientInfoModifyCallback iInpatientInfoModifyCallback;
    /**
     * Set by setRequestStartState and cleared in every callback branch, including the null-model
     * path that goes through onError; while it is true, requestModifyInpatientInfo returns without
     * sending anything.
     */
    private boolean isRequesting;

    public InpatientInfoModifyDialog(Context context, String nurseId, String inHospitalId, String title
            , String modifyType, String modifyValue, IInpatientInfoModifyCallback iInpatientInfoModifyCallback) {
        super(context, R.style.dialogstyle1);
        this.inHospitalId = inHospitalId;
        this.mContext = context;
        this.title = title;
        this.modifyType = modifyType;
        this.modifyValue = modifyValue;
        this.nurseId = nurseId;
        this.iInpatientInfoModifyCallback = iInpatientInfoModifyCallback;
        // Runs in the constructor, so the views and click handlers exist before the caller shows
        // the dialog.
        init();
    }

    private void init() {
        ViewGroup mParentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_inpatient_info_modify
                , null);
        setContentView(mParentView);
        // Read after setContentView, which attaches the view; the inflated view has no parent
        // before that and so carries no layout params.
        ViewGroup.LayoutParams layoutParams = mParentView.getLayoutParams();
        // The width is 60% of the screen, truncated by the cast; for example, a 1920 px wide
        // screen gives 1152 px.
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(this.mContext) * 0.6f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParentView.setLayoutParams(layoutParams);
        disableFullScreen();

        TextView tv_title = (TextView) mParentView.findViewById(R.id.tv_title);
        EditText edit_content = (EditText) mParentView.findViewById(R.id.edit_content);
        TextView tv_cancel = (TextView) mParentView.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) mParentView.findViewById(R.id.tv_confirm);
        tv_title.setText("修改" + title);
        edit_content.setText(modifyValue);
        tv_cancel.setOnClickListener(v -> {
            dismiss();
        });
        tv_confirm.setOnClickListener(v -> {
            // Closing comes before the request is created, so the cancel that dismiss performs has
            // nothing of the new request to cancel.
            dismiss();
            // The text is trimmed, and an empty field is not blocked; it is sent as an empty
            // modifyValue.
            modifyValue = edit_content.getText().toString().trim();
            requestModifyInpatientInfo();
        });
    }

    private void requestModifyInpatientInfo() {
        if (isRequesting) {
            return;
        }
        // Sets the flag and shows the progress alert before the call is queued, so a repeat tap
        // hits the guard above.
        setRequestStartState();
        // This dialog is passed as the request tag, the same object that dismiss hands to
        // OkHttpHelper.cancelCall.
        OkHttpHelper.getInstance().get(getModifyInpatientInfoUrl(DataProvider.getInstance().getWebUrl(), nurseId,
                inHospitalId, modifyType, modifyValue), this, getCallback());
    }

    /**
     * Only the edited value is URL-encoded, and the other three are inserted as given; for
     * example, host H, nurse N1, stay 7, type bed and value "a&b" give
     * H?responderId=WardMediaInpatient&action=modifyinpatientinfo&nurseId=N1&inHospitalId=7&modifyType=bed&modifyValue=a%26b.
     */
    private String getModifyInpatientInfoUrl(String hostPath, String nurseId, String inhospitalId, String
            modifyType, String value) {
        // The user-entered value is encoded so characters like & or # stay inside the parameter
        return String.format("%s?responderId=WardMediaInpatient&action=modifyinpatientinfo&nurseId=%s&inHospitalId=%s&modifyType=%s&modifyValue=%s"
                , hostPath, nurseId, inhospitalId, modifyType, encodeParam(value));
    }

    /**
     * A null value stays null, which String.format then writes as the text "null". UTF-8 is a
     * charset every Java platform must support, so the raw-value fallback only satisfies the
     * checked exception.
     */
    private String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A new callback is made for each request; every branch of it clears isRequesting.
     */
    private SimpleCallBack<InpatientInfoModifyModel> getCallback() {
        return new SimpleCallBack<InpatientInfoModifyModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R
                        .string.auto_please_try_again), sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                });

                setRequestCompleteState();
                if (iInpatientInfoModifyCallback != null) {
                    iInpatientInfoModifyCallback.resultCallback(false);
                }
            }

            @Override
            public void onSuccess(Request request, Response response, InpatientInfoModifyModel
                    inpatientInfoModifyModel, String s, String md5) {
                // A response that parses to no model is routed to onError so it gets the same
                // logging, alert, flag reset and false result; the return stops a second reset and
                // report.
                if (inpatientInfoModifyModel == null) {
                    onError(response, 0, new Exception("string == null"));
                    return;
                }

                setRequestCompleteState();
                if (inpatientInfoModifyModel.isSuccess()) {
                    SweetAlertUtil.getInstance().showSuccessDialog(mContext, mContext.getString(R.string
                            .modify_success), "", sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                    });
                    if (iInpatientInfoModifyCallback != null) {
                        iInpatientInfoModifyCallback.resultCallback(true);
                    }
                } else {
                    // The server's message is shown when it is non-empty; otherwise the fixed
                    // modify-fail string is used.
                    SweetAlertUtil.getInstance().showFailDialog(mContext, TextUtils.isEmpty
                            (inpatientInfoModifyModel.getMsg()) ? mContext.getString(R.string.modify_fail)
                            :inpatientInfoModifyModel.getMsg(), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                    });
                    if (iInpatientInfoModifyCallback != null) {
                        iInpatientInfoModifyCallback.resultCallback(false);
                    }
                }

            }

            @Override
            public void onError(Response response, int i, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getString(R.string.modify_fail)
                        , sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                });

                setRequestCompleteState();
                if (iInpatientInfoModifyCallback != null) {
                    iInpatientInfoModifyCallback.resultCallback(false);
                }
            }
        };
    }


    private void setRequestCompleteState() {
        isRequesting = false;
    }

    private void setRequestStartState() {
        isRequesting = true;
        SweetAlertUtil.getInstance().showProgressDialog(mContext, mContext.getString(R.string.handle_ing), true);
    }

    /**
     * Closing the dialog also cancels any request tagged with it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        OkHttpHelper.cancelCall(this);
    }

    /**
     * resultCallback(true) comes only when the server reports success; a network failure, an
     * error, a null model or a rejected change all give false.
     */
    public interface IInpatientInfoModifyCallback {
        void resultCallback(boolean result);
    }
}
