/*
 * Collects a nurse id and password and, on confirm, sends both URL-encoded to the ward web service
 * as a GET login request. The confirm handler closes the dialog first, then either starts the
 * request or shows a toast when either field is empty. isRequesting blocks overlapping requests
 * until a callback clears it. The request carries this dialog as the tag that dismiss passes to
 * OkHttpHelper.cancelCall. The optional callback hears success with the submitted id, or fail only
 * when the server answers with a failed result; network failures and errors show an alert but do
 * not call it.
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
import cn.renleno.www.models.hospital.nurselogin.NurseLoginModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.utils.ToastUtil;

import okhttp3.Request;
import okhttp3.Response;

public class NurseLoginDialog extends BaseDialog {
    EditText mEditNurseId;
    EditText mEditLoginPsw;
    Context mContext;
    private ILoginResultCallback iLoginResultCallback;
    private boolean isRequesting;

    public NurseLoginDialog(Context context, ILoginResultCallback iLoginResultCallback) {
        super(context, R.style.dialogstyle1);
        this.mContext = context;
        this.iLoginResultCallback = iLoginResultCallback;
        init();
    }

    private void init() {
        ViewGroup mParentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_nurse_login,
                null);
        setContentView(mParentView);
        ViewGroup.LayoutParams layoutParams = mParentView.getLayoutParams();
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(this.mContext) * 0.6f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParentView.setLayoutParams(layoutParams);
        disableFullScreen();

        // These lookups go through the dialog and work only because setContentView has already
        // run.
        mEditNurseId = (EditText) findViewById(R.id.edit_nurse_id);
        mEditLoginPsw = (EditText) findViewById(R.id.edit_login_psw);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(v -> {
            dismiss();
        });
        tv_confirm.setOnClickListener(v -> {
            // The dialog closes before validation, so an empty field leaves only the toast and the
            // user must reopen the dialog to retry.
            dismiss();
            // Values are not trimmed, so a field holding only spaces counts as non-empty and is
            // sent.
            String nurseId = mEditNurseId.getText().toString();
            String pwd = mEditLoginPsw.getText().toString();
            if (!TextUtils.isEmpty(nurseId) && !TextUtils.isEmpty(pwd)) {
                requestNurseLogin(nurseId, pwd);
            } else {
                ToastUtil.showToast(DataProvider.getInstance().getAppContext(), "护士编号或登录密码为空！");
            }
        });
    }

    private void requestNurseLogin(String nurseId, String pwd) {
        if (isRequesting) {
            return;
        }
        setRequestStartState();
        OkHttpHelper.getInstance().get(getNurseLoginUrl(DataProvider.getInstance().getWebUrl(),nurseId,pwd) ,
                this, getCallback(nurseId));
    }

    /**
     * Both values are encoded; for example, host H, id "n 1" and password "p&q" give
     * H?responderId=WardMediaInpatient&action=NurseLogin&nurseId=n+1&password=p%26q.
     */
    private String getNurseLoginUrl(String hostPath, String nurseId, String pwd) {
        // The user-entered values are encoded so characters like & or # stay inside their parameters
        return String.format("%s?responderId=WardMediaInpatient&action=NurseLogin&nurseId=%s&password=%s",
                hostPath, encodeParam(nurseId), encodeParam(pwd));
    }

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
     * nurseId is captured so that a successful result can report the id that was submitted.
     */
    private SimpleCallBack<NurseLoginModel> getCallback(String nurseId) {
        return new SimpleCallBack<NurseLoginModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R
                        .string.auto_please_try_again), sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                });
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, NurseLoginModel nurseLoginModel, String s,
                                  String md5) {
                if (nurseLoginModel == null) {
                    // A missing model is handled as an error, which logs, alerts and clears the
                    // flag; the return prevents doing that twice.
                    onError(response, 0, new Exception("string == null"));
                    return;
                }

                setRequestCompleteState();
                if (nurseLoginModel.isSuccess()) {
                    // On success no alert is shown; the SweetAlertUtil dialog opened by
                    // setRequestStartState is closed instead.
                    SweetAlertUtil.getInstance().dismissDialog();
                    if (iLoginResultCallback != null) {
                        iLoginResultCallback.success(nurseId);
                    }
                } else {
                    // The server's message is used when it is non-empty, and the fixed login-fail
                    // string otherwise.
                    SweetAlertUtil.getInstance().showFailDialog(mContext, TextUtils.isEmpty
                            (nurseLoginModel.getMsg()) ? mContext.getString(R.string.login_fail) :nurseLoginModel
                            .getMsg(), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                    });
                    if (iLoginResultCallback != null) {
                        iLoginResultCallback.fail();
                    }
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getString(R.string.login_fail),
                        sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                });
                setRequestCompleteState();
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

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        OkHttpHelper.cancelCall(this);
    }

    public interface ILoginResultCallback {
        void success(String nurseId);

        void fail();
    }
}
