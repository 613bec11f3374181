/*
 * Shows an edit box filled with one inpatient field value and, on confirm, sends the trimmed new
 * value to the server in a GET request and reports the outcome. The constructor stores the nurse,
 * stay id, field type and start value, then init builds the view. The confirm handler closes this
 * dialog and calls requestModifyInpatientInfo, which sets the busy flag and shows a progress
 * dialog before the call starts. The SimpleCallBack built by getCallback clears the flag, shows a
 * success or failure alert through SweetAlertUtil, and passes true to the caller's callback only
 * when the server reports success.
 */
package cn.renleno.www.playercomponents.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.avc.inpatient.InpatientInfoModifyModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 住院患者信息修改Dialog
 */

public class InpatientInfoModifyDialog extends BaseDialog {

    String inHospitalId;
    Context mContext;
    String title;
    //修改的类型
    String modifyType;
    //修改的值 ， 初始值
    String modifyValue;
    /**
     * Set by setRequestStartState and cleared on every callback path, so a second confirm while a
     * request is pending sends nothing.
     */
    private boolean isRequesting;
    /**
     * May be null; each callback path checks it before calling.
     */
    private IInpatientInfoModifyCallback iInpatientInfoModifyCallback;
    String nurseId;


    /**
     * Builds the whole view at once through init, which reads title and modifyValue, so those
     * fields must be assigned before the call.
     */
    public InpatientInfoModifyDialog(Context context , String nurseId , String inHospitalId , String title , String modifyType , String modifyValue , IInpatientInfoModifyCallback iInpatientInfoModifyCallback) {
        super(context, R.style.dialogstyle1);
        this.inHospitalId = inHospitalId;
        this.mContext = context;
        this.title = title;
        this.modifyType = modifyType;
        this.modifyValue = modifyValue;
        this.nurseId = nurseId;
        this.iInpatientInfoModifyCallback = iInpatientInfoModifyCallback;
        init();
    }

    //初始化
    private void init() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_inpatient_info_modify, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
        // Width is 60% of the screen width, so a 1920 px wide screen gives a 1152 px dialog;
        // height follows the content.
        params.width = (int) (Utils.getScreenWidth(mContext)*0.6f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewGroup.setLayoutParams(params);
        disableFullScreen();

        TextView tv_title = viewGroup.findViewById(R.id.tv_title);
        EditText edit_content = viewGroup.findViewById(R.id.edit_content);
        TextView tv_cancel = viewGroup.findViewById(R.id.tv_cancel);
        TextView tv_confirm = viewGroup.findViewById(R.id.tv_confirm);

        tv_title.setText("修改" + title);
        edit_content.setText(modifyValue);

        tv_cancel.setOnClickListener(view -> dismiss());
        tv_confirm.setOnClickListener(view -> {
            // dismiss runs before the request starts, so its cancelCall only reaches earlier calls
            // tagged with this dialog and not the one started next.
            dismiss();
            // The trimmed text replaces modifyValue even when a request is already pending and
            // nothing new is sent.
            modifyValue = edit_content.getText().toString().trim();
            requestModifyInpatientInfo();
        });
    }

    //#####----------------------------------网络请求-----------------------------------------
    private void requestModifyInpatientInfo() {
        if (!isRequesting) {
            setRequestStartState();
            // The URL is built from the page base URL plus nurse, stay id, field type and new
            // value; this dialog is passed as the tag that dismiss later cancels by.
            OkHttpHelper.getInstance().get(NetConstant.getModifyInpatientInfoUrl(DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait() , nurseId , inHospitalId , modifyType , modifyValue) , this, getCallback());
        }
    }

    private SimpleCallBack<InpatientInfoModifyModel> getCallback() {
        return new SimpleCallBack<InpatientInfoModifyModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);

                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.auto_please_try_again) , sweetAlertDialog -> sweetAlertDialog.dismiss());
                setRequestCompleteState();
                if (iInpatientInfoModifyCallback != null)
                    iInpatientInfoModifyCallback.resultCallback(false);
            }

            @Override
            public void onSuccess(Request request, Response response, InpatientInfoModifyModel inpatientInfoModifyModel, String s) {
                // A null parsed body goes to onError with code 0, which logs, shows modify_fail,
                // clears the flag and reports false; the return keeps the success logic from
                // running on null.
                if (inpatientInfoModifyModel == null){
                    onError(response ,0 , new Exception("string == null"));
                    return;
                }
                setRequestCompleteState();
                if (inpatientInfoModifyModel.isSuccess())
                {
                    SweetAlertUtil.getInstance().showSuccessDialog(mContext, mContext.getString(R.string.modify_success) , "", sweetAlertDialog -> sweetAlertDialog.dismiss());
                    if (iInpatientInfoModifyCallback != null)
                        iInpatientInfoModifyCallback.resultCallback(true);
                }
                else{
                    // Shows the server's message when it is non-empty, otherwise the local
                    // modify_fail text.
                    SweetAlertUtil.getInstance().showFailDialog(mContext, TextUtils.isEmpty(inpatientInfoModifyModel.getMsg()) ? mContext.getString(R.string.modify_fail) : inpatientInfoModifyModel.getMsg() , sweetAlertDialog -> sweetAlertDialog.dismiss());
                    if (iInpatientInfoModifyCallback != null)
                        iInpatientInfoModifyCallback.resultCallback(false);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);

                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getString(R.string.modify_fail) , sweetAlertDialog -> sweetAlertDialog.dismiss());
                setRequestCompleteState();
                if (iInpatientInfoModifyCallback != null)
                    iInpatientInfoModifyCallback.resultCallback(false);
            }
        };
    }

    //修改信息请求结束
    private void setRequestCompleteState() {
        isRequesting = false;
    }


    //开始请求，修改信息
    private void setRequestStartState() {
        isRequesting = true;
        SweetAlertUtil.getInstance().showProgressDialog(mContext , mContext.getString(R.string.handle_ing) , true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels any OkHttp call tagged with this dialog; this runs on every dismiss, including
        // the one in the confirm handler.
        OkHttpHelper.cancelCall(this);
    }

    /**
     * resultCallback gets true only for a server-reported success; network failure, a null body
     * and a refused change all give false.
     */
    public interface  IInpatientInfoModifyCallback {
        void resultCallback(boolean success);
    }
}
