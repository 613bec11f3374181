/*
 * Sends a fault report to the player's web endpoint and, in interactive mode, shows progress,
 * success and failure dialogs. The constructor picks the mode: without a Context, reports are
 * automatic and silent; with one, every outcome is shown and a success is recorded in the local
 * history table. requestReportFault sets the busy flag, builds the query URL and starts an
 * asynchronous GET, and its callback clears the flag again. All dialog dismissals go through
 * mHandler, and each new dismissal first removes pending ones, so only the latest timer can close
 * a dialog.
 */
package cn.renleno.www.player.helper.hospital;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;

import cn.renleno.www.models.hospital.reportfault.FaultReportModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.db.FaultReportHistorySubmitTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.SweetAlertUtil;

import okhttp3.Request;
import okhttp3.Response;

public class FaultReportHelper {

    /**
     * Guards against overlapping reports; a call made while this is true is dropped.
     */
    private boolean isRequesting;
    private boolean isAutoReport;       // 是否是自动上报, 自动上报时不显示弹框
    /**
     * Kept so the success callback records the type that was sent. The busy guard stops it from
     * being overwritten mid-request.
     */
    private String mFaultType;
    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public FaultReportHelper() {
        isAutoReport = true;
    }

    public FaultReportHelper(Context context) {
        isAutoReport = false;
        mContext = context;
    }

    public void requestReportFault(String faultType, String remark) {
        if (isRequesting) return;
        mFaultType = faultType;
        setRequestStartState();
        try {
            String table = "FaultReport";
            String action = "addFault";
            // String.valueOf turns a null type or remark into the text "null" before encoding. For
            // example, an automatic report with remark "a b" ends with isAutoReport=1&remark=a+b,
            // because URLEncoder turns spaces into plus signs.
            String url = getHostAddressUrl()+"?responderId=" + table + "&action=" + action + "&faultType=" + URLEncoder.encode(String.valueOf(faultType), "UTF-8") + "&isAutoReport=" + (isAutoReport ? "1" : "2") + "&remark=" + URLEncoder.encode(String.valueOf(remark), "UTF-8");
            // Passes this helper as the tag that release later cancels.
            OkHttpHelper.getInstance().get(url, this, getCallback());
        } catch (Exception e) {
            // Only failures in URL building or call setup land here. The flag is reset and, in
            // interactive mode, a 3-second dismissal is scheduled.
            PlayerLogWriter.getLogWriter().log(e);
            setRequestCompleteState();
        }
    }

    private SimpleCallBack<FaultReportModel> getCallback() {
        return new SimpleCallBack<FaultReportModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                if (!isAutoReport && mContext != null) {
                    SweetAlertUtil
                            .getInstance()
                            .showFailDialog(
                                mContext,
                                mContext.getResources().getString(R.string.auto_please_try_again),
                                d -> dismissDialog());
                }
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, FaultReportModel faultReportModel, String str, String md5) {
                // A reply that could not be parsed into a model is routed to onError, which logs
                // it, shows the failure dialog and resets the flag.
                if (faultReportModel == null) {
                    // 直接回调Error方法
                    onError(response, 0, new Exception("string == null"));
                    return;
                }
                // Reset happens before the dialogs below, so its 3-second dismissal also closes
                // the success or failure dialog if nobody taps it.
                setRequestCompleteState();
                if (faultReportModel.isSuccess()) {
                    if (!isAutoReport && mContext != null) {
                        // History is written only for interactive reports whose server result is
                        // success.
                        BaseTable base = BaseTable.getInstance(FaultReportHistorySubmitTable.class.getName());
                        FaultReportHistorySubmitTable table = (FaultReportHistorySubmitTable) base;
                        table.submit(mFaultType);
                        SweetAlertUtil
                                .getInstance()
                                .showSuccessDialog(
                                    mContext,
                                    mContext.getString(R.string.submit_success),
                                    "",
                                    d -> dismissDialog());
                    }
                } else {
                    if (!isAutoReport && mContext != null) {
                        SweetAlertUtil
                                .getInstance()
                                .showFailDialog(
                                    mContext,
                                    mContext.getString(R.string.report_fail),
                                    d -> dismissDialog());
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                if (!isAutoReport && mContext != null) {
                    SweetAlertUtil
                            .getInstance()
                            .showFailDialog(
                                mContext,
                                mContext.getString(R.string.report_fail),
                                d -> dismissDialog());
                }
                setRequestCompleteState();
            }
        };
    }

    public void release() {
        // Drops pending dismissals and nulls the Context. Later callbacks then skip all dialogs,
        // because every dialog path checks mContext.
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
        OkHttpHelper.cancelCall(this);
    }

    private void dismissDialog() {
        dismissDialog(0);
    }

    /**
     * Clears every pending runnable first, then schedules one dismissal after delayTime ms. A tap
     * uses 0 and so replaces the 3-second timer.
     */
    private void dismissDialog(int delayTime) {
        mHandler.removeCallbacksAndMessages(null);
        if (!isAutoReport && mContext != null)mHandler.postDelayed(() -> SweetAlertUtil.getInstance().dismissDialog(), delayTime);
    }

    private void setRequestCompleteState() {
        isRequesting = false;
        dismissDialog(3000);
    }

    private void setRequestStartState() {
        isRequesting = true;
        // Removes a dismissal still pending from the previous report, so it cannot close this new
        // progress dialog.
        mHandler.removeCallbacksAndMessages(null);
        if (!isAutoReport && mContext != null) SweetAlertUtil
                .getInstance()
                .showProgressDialog(
                    mContext,
                    mContext.getString(R.string.submitting),
                    true);
    }

    private String getHostAddressUrl() {return DataProvider.getInstance().getWebUrl();}
}
