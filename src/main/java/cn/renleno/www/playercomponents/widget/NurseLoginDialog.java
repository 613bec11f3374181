/*
 * Asks for a nurse number and password, sends them to the login URL in a GET request on confirm,
 * and passes the nurse number back to the caller when the server accepts it. init builds the view
 * and wires the two buttons. The confirm handler closes the dialog, rejects empty input with a
 * toast, and otherwise calls requestNurseLogin, which sets the busy flag and shows a progress
 * dialog. getCallback captures the nurse number so that the success path can hand it back through
 * ILoginResultCallback.
 */
package cn.renleno.www.playercomponents.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.hospital.nurselogin.NurseLoginModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.ToastUtils;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 护士登录：
 */

public class NurseLoginDialog extends BaseDialog {
    Context mContext;
    EditText mEditNurseId;
    EditText mEditLoginPsw;

    /**
     * Optional. It is called only once a response has been parsed; network failures and null
     * bodies do not reach it.
     */
    private ILoginResultCallback iLoginResultCallback;
    /**
     * Guards requestNurseLogin so that only one login call is pending at a time; each callback
     * path clears it.
     */
    private boolean isRequesting;

    public NurseLoginDialog(Context context, ILoginResultCallback iLoginResultCallback) {
        super(context, R.style.dialogstyle1);
        this.mContext = context;
        this.iLoginResultCallback = iLoginResultCallback;
        init();
    }

    //初始化
    private void init() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_nurse_login, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
        // Width is 60% of the screen width; height wraps the content.
        params.width = (int) (Utils.getScreenWidth(mContext) * 0.6f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewGroup.setLayoutParams(params);
        disableFullScreen();
        // Looked up through the dialog after setContentView, so these ids must exist in
        // dialog_nurse_login.
        mEditNurseId = findViewById(R.id.edit_nurse_id);
        mEditLoginPsw = findViewById(R.id.edit_login_psw);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        TextView tv_confirm = findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(view -> dismiss());
        tv_confirm.setOnClickListener(view -> {
            // Dismissing first only cancels earlier tagged calls, not the login started below; the
            // EditText views keep their text, so reading them afterwards still works.
            dismiss();
            // The text is not trimmed, so input made only of spaces passes the empty check and is
            // sent as typed.
            String nurseId = mEditNurseId.getText().toString();
            String loginPsw = mEditLoginPsw.getText().toString();

            if (TextUtils.isEmpty(nurseId) || TextUtils.isEmpty(loginPsw)){
                // The toast uses the application context from DataProviderUtil instead of this
                // dialog's context.
                ToastUtils.showToast(DataProviderUtil.getInstance().getAppContext() ,  "护士编号或登录密码为空！");
            }else {
                requestNurseLogin(nurseId, loginPsw);
            }
        });
    }

    //#####----------------------------------网络请求-----------------------------------------
    private void requestNurseLogin(String nurseId, String psw) {
        if (!isRequesting) {
            setRequestStartState();
            OkHttpHelper.getInstance().get(NetConstant.getNurseLoginUrl(DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait(), nurseId, psw), this, getCallback(nurseId));
        }
    }

    private SimpleCallBack<NurseLoginModel> getCallback(String nurseId) {
        return new SimpleCallBack<NurseLoginModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // This path and onError only log, alert and clear the flag; iLoginResultCallback
                // hears neither success nor fail here.
                ComponentLogWriter.getLogWriter().log(e);

                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.auto_please_try_again) , sweetAlertDialog -> sweetAlertDialog.dismiss());
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, NurseLoginModel nurseLoginModel, String s) {
                // A null parsed body is passed to onError with code 0, which shows login_fail; the
                // return skips the rest.
                if (nurseLoginModel == null){
                    onError(response ,0 , new Exception("string == null"));
                    return;
                }
                setRequestCompleteState();
                if (nurseLoginModel.isSuccess())
                {
                    // On success no result alert replaces the progress dialog, so it is closed
                    // here before the captured nurse number goes to success.
                    SweetAlertUtil.getInstance().dismissDialog();
                    if (iLoginResultCallback != null)
                        iLoginResultCallback.success(nurseId);
                }else {
                    // Uses the server's message when it is non-empty, otherwise the local
                    // login_fail text.
                    SweetAlertUtil.getInstance().showFailDialog(mContext, TextUtils.isEmpty(nurseLoginModel.getMsg()) ? mContext.getString(R.string.login_fail) : nurseLoginModel.getMsg() , sweetAlertDialog -> sweetAlertDialog.dismiss());
                    if (iLoginResultCallback != null)
                        iLoginResultCallback.fail();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);

                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getString(R.string.login_fail) , sweetAlertDialog -> sweetAlertDialog.dismiss());
                setRequestCompleteState();
            }
        };
    }

    //登录请求结束
    private void setRequestCompleteState() {
        isRequesting = false;
    }


    //开始登录请求
    private void setRequestStartState() {
        isRequesting = true;
        SweetAlertUtil.getInstance().showProgressDialog(mContext , mContext.getString(R.string.handle_ing) , true);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels any OkHttp call tagged with this dialog, including on the dismiss inside the
        // confirm handler.
        OkHttpHelper.cancelCall(this);
    }

    //登录结果回调接口
    public interface ILoginResultCallback {
        /**
         * Receives the nurse number exactly as typed, untrimmed.
         */
        void success(String nurseId);
        void fail();
    }
}
