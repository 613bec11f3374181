/*
 * Requests a patient's queue entry from a given URL and prints a take-number ticket from it.
 * requestTakeTicket sets the busy flag, shows a progress dialog and starts an asynchronous GET.
 * The callback either reports an error in a dialog or passes the parsed model to
 * handlePrintTransit. That method copies fields of the first queue entry into a TakeTicketModel
 * and hands it to a lazily created PrinterHelper, together with the template ID and copy count.
 * Dialog dismissals are scheduled on mHandler, and each new schedule first clears the earlier
 * ones.
 */
package cn.renleno.www.player.helper.hospital;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.hospital.medical.selfservice.PatientQueues;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.PrinterHelper;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.SweetAlertUtil;

import okhttp3.Request;
import okhttp3.Response;

public class HwgTakeTicketHelper {

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private PrinterHelper mPrinterHelper;
    /**
     * Set by setRequestStartState and cleared on every callback outcome or failed call setup.
     * While it is set, requestTakeTicket ignores new URLs.
     */
    private boolean isRequesting;
    private String mPrintTemplateID;
    private int mPrintCount = 1;    // 默认打印1份

    public HwgTakeTicketHelper(Context context, String printTemplateID, int printCount) {
        this.mContext = context;
        this.mPrintTemplateID = printTemplateID;
        // Zero or negative counts keep the default, so a printCount of 0 or -2 prints one copy.
        if(printCount > 0)this.mPrintCount = printCount;
    }

    public HwgTakeTicketHelper(Context context, String printTemplateID) {
        this(context, printTemplateID, 1);
    }

    public void requestTakeTicket(String url) {
        if (isRequesting) return;
        setRequestStartState();
        try {
            // Passes this helper as the tag that release gives to cancelCall.
            OkHttpHelper.getInstance().get(url, this, getCallback());
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            setRequestCompleteState();
        }
    }

    private SimpleCallBack<QueueInfoModel> getCallback() {
        return new SimpleCallBack<QueueInfoModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                SweetAlertUtil
                    .getInstance()
                        .showFailDialog(
                            mContext,
                            mContext.getResources().getString(R.string.auto_please_try_again),
                            d -> dismissDialog());
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, QueueInfoModel queueInfoModel, String str, String md5) {
                // A null model goes to onError with code 0 and an exception whose message is null,
                // so the generic data-error text is shown.
                if (queueInfoModel == null) {
                    // 直接回调Error方法
                    onError(response, 0, new Exception());
                    return;
                }
                // Clearing the flag before printing lets a new request start while the ticket
                // prints. It also schedules a 3-second dismissal, which handlePrintTransit cancels
                // on success.
                setRequestCompleteState();
                handlePrintTransit(queueInfoModel);
            }

            @Override
            public void onError(final Response response, int code, final Exception e) {
                String errMsg = mContext.getResources().getString(R.string.dataError);
                // The exception text replaces the generic message only when code is 0 and the text
                // is non-empty and lacks "error:". For example, code 0 with a server message shows
                // that message, while code 500 shows the generic one.
                if (code == 0 && e.getMessage() != null && e.getMessage().length() > 0 && !e.getMessage().contains("error:")) {
                    errMsg = e.getMessage();
                }
                PlayerLogWriter.getLogWriter().log(e);
                SweetAlertUtil
                    .getInstance()
                        .showFailDialog(
                            mContext,
                            errMsg,
                            d -> dismissDialog());
                setRequestCompleteState();
            }
        };
    }

    private void dismissDialog() {
        dismissDialog(0);
    }

    private void dismissDialog(int delayTime) {
        // Removes all pending runnables before scheduling, so a tap (delay 0) replaces any
        // 3-second timer.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> SweetAlertUtil.getInstance().dismissDialog(), delayTime);
    }

    public void release() {
        // Releases the printer only if a print has created one.
        if (mPrinterHelper != null)mPrinterHelper.release();
        mHandler.removeCallbacksAndMessages(null);
        OkHttpHelper.cancelCall(this);
    }

    private void showFailDialog(int msg) {
        SweetAlertUtil
            .getInstance()
                .showFailDialog(
                    mContext,
                    mContext.getResources().getString(msg),
                    d -> dismissDialog());
    }

    private void setRequestCompleteState() {
        setRequestCompleteState(3000);
    }

    private void setRequestCompleteState(int delayTime) {
        isRequesting = false;
        dismissDialog(delayTime);
    }

    private void setRequestStartState() {
        isRequesting = true;
        mHandler.removeCallbacksAndMessages(null);
        SweetAlertUtil.getInstance().showProgressDialog(mContext, "正在处理...");
    }

    /**
     * Public, so a caller that already holds a model can print without a request; this method does
     * not touch the busy flag.
     */
    public void handlePrintTransit(QueueInfoModel queueInfoModel) {
        PatientQueues patientQueues = queueInfoModel.getFirstPatientQueues();
        // When reached from onSuccess with no queue entry, the failure dialog is shown, and the
        // 3-second timer already pending stays in place to close it.
        if (patientQueues == null) {
            SweetAlertUtil
                .getInstance()
                    .showFailDialog(
                        mContext,
                        mContext.getResources().getString(R.string.request_queue_model_fail),
                        d -> dismissDialog());
            return;
        }
        // Cancels that pending dismissal, so whatever dialog is open is no longer closed by this
        // helper's timer.
        mHandler.removeCallbacksAndMessages(null); // 到这只能是成功了, 移除所有dialog回调
        TakeTicketModel takeTicketModel = new TakeTicketModel();
        takeTicketModel.setPatientName(patientQueues.getPatiInfoName());
        takeTicketModel.setCardNum(patientQueues.getCardNumber());
        takeTicketModel.setDepartment(patientQueues.getDeptName());
        takeTicketModel.setRoomName(patientQueues.getRoomName());
        takeTicketModel.setDoctorName(patientQueues.getDoctorName());
        takeTicketModel.setPrintQueueNo(patientQueues.getPrintQueueNo());
        // The wait count is converted to text for the ticket field.
        takeTicketModel.setNumAhead(String.valueOf(patientQueues.getWaitNumber()));
        // Created on the first print and reused until release.
        if (mPrinterHelper == null)mPrinterHelper = new PrinterHelper(mContext);
        mPrinterHelper.printTicket(mPrintTemplateID, mPrintCount, new TakeTicketModel[]{takeTicketModel});
    }
}
