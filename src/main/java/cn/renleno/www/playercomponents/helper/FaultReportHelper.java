/*
 * Sends one fault report at a time as a GET to the web data page URL and handles the reply. The
 * Context constructor makes a manual reporter that shows progress, success and failure dialogs and
 * records successful submissions in a local SQLite table. The no-argument constructor makes an
 * automatic reporter that shows no UI. Request state and dialog timing share one main-looper
 * handler: starting a request clears pending posts, and finishing one schedules a dialog dismissal
 * three seconds later.
 */
package cn.renleno.www.playercomponents.helper;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.renleno.www.models.hospital.reportfault.FaultReportModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.net.URLEncoder;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

public class FaultReportHelper {


    private Handler mHandler;
    private Context mContext;
    private String mFaultType;
    /**
     * Gate that drops new reports until the current one's callback finishes.
     */
    private boolean isRequesting;
    /**
     * True only for the no-argument constructor; sent as isAutoReport=1, otherwise 2, and it
     * suppresses every dialog and the history insert.
     */
    private boolean isAutoReport;

    public FaultReportHelper(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        isAutoReport = false;
    }

    public FaultReportHelper() {
        mHandler = new Handler(Looper.getMainLooper());
        isAutoReport = true;
    }

    public void requestReportFault(String faultType, String remark) {
        if (!isRequesting) {
            mFaultType = faultType;
            setRequestStartState();
            try {
                // Both values go through String.valueOf before UTF-8 encoding, so a null is sent
                // as the text "null". A remark of "a b" is sent as "a+b".
                OkHttpHelper.getInstance().get(getHostAddressUrl() + "?responderId=FaultReport&action=addFault&faultType=" + URLEncoder.encode(String.valueOf(faultType), "UTF-8") + "&isAutoReport=" + (isAutoReport ? "1" : "2") + "&remark=" + URLEncoder.encode(String.valueOf(remark), "UTF-8"), this, getCallback());
            } catch (Exception e) {
                // Encoding or request setup errors are logged and the gate is reopened, so later
                // reports are not blocked.
                ComponentLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
            }
        }
    }

    private SimpleCallBack<FaultReportModel> getCallback() {
        return new SimpleCallBack<FaultReportModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                if (!isAutoReport && mContext != null) {
                    SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.auto_please_try_again), sweetAlertDialog -> dismissDialog());
                }
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, FaultReportModel faultReportModel, String jsonString) {
                // A null parsed body is routed to onError, which logs, shows the failure dialog
                // and reopens the gate.
                if (faultReportModel == null) {
                    onError(response, 0, new Exception("string == null"));
                    return;
                }
                // The gate is reopened and a 3000 ms dismissal is scheduled before the result
                // dialog appears, so that dialog closes by itself unless a tap closes it sooner.
                setRequestCompleteState();
                if (faultReportModel.isSuccess()) {
                    if (!isAutoReport && mContext != null) {
                        SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                        sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("fault_type", mFaultType);
                        // Stores the fault type captured when the request started, together with
                        // the local submit time.
                        contentValues.put("submit_time", DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, new Date()));
                        sqLiteManager.insertData("fault_report_history_submit", contentValues);
                        SweetAlertUtil.getInstance().showSuccessDialog(mContext, mContext.getString(R.string.submit_success), "", sweetAlertDialog -> dismissDialog());
                    }
                } else if (!isAutoReport && mContext != null) {
                    SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getString(R.string.report_fail), sweetAlertDialog -> dismissDialog());
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                if (!isAutoReport && mContext != null) {
                    SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getString(R.string.report_fail), sweetAlertDialog -> dismissDialog());
                }
                setRequestCompleteState();
            }
        };
    }

    public void release() {
        // With mContext null, any callback still delivered skips its dialogs and the history
        // insert.
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
        OkHttpHelper.cancelCall(this);
    }

    private void dismissDialog() {
        dismissDialog(0);
    }

    /**
     * Clears any pending post, then, for a manual reporter with a context, schedules the dismissal
     * after delayMillis; click handlers pass 0 to close at once.
     */
    private void dismissDialog(int delayMillis) {
        mHandler.removeCallbacksAndMessages(null);
        if (!isAutoReport && mContext != null) {
            mHandler.postDelayed(() -> SweetAlertUtil.getInstance().dismissDialog(), delayMillis);
        }
    }

    /**
     * Example: a reply at time T schedules dismissal at T+3000 ms, unless a click or a new request
     * clears that post first.
     */
    private void setRequestCompleteState() {
        isRequesting = false;
        dismissDialog(3000);
    }

    /**
     * Removing pending posts keeps the previous request's delayed dismissal from closing this
     * progress dialog.
     */
    private void setRequestStartState() {
        isRequesting = true;
        mHandler.removeCallbacksAndMessages(null);
        if (!isAutoReport && mContext != null) {
            SweetAlertUtil.getInstance().showProgressDialog(mContext, mContext.getString(R.string.submitting), true);
        }
    }

    /**
     * Each report reads the current URL from the data provider instead of caching it.
     */
    private String getHostAddressUrl() {
        return DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait();
    }
}
