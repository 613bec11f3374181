/*
 * Requests a queue ticket from a caller-supplied URL and, when the server reports success, turns
 * the returned queue entry into a TakeTicketModel and prints it through a lazily created
 * PrinterHelper. The isRequesting flag blocks overlapping requests; it is set while a progress
 * dialog is shown and cleared on every callback path. Dialog dismissal goes through a main-thread
 * Handler whose queue is emptied before each post, so at most one dismiss is pending. release
 * frees the printer helper, drops pending dismissals and cancels HTTP calls tagged with this
 * instance.
 */
package cn.renleno.www.playercomponents.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;

import cn.renleno.www.models.medical.selfservice.Queue;
import cn.renleno.www.models.medical.selfservice.ThirdPartCheckInModel;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Summary  : 排队机取号辅助类
 */
public class HwgTakeTicketHelper {
    private Context mContext;
    /**
     * Uses the main looper, so posted dismissals run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isRequesting;
    /**
     * Sets the number of copies printed per ticket; the constructor keeps 1 when given zero or a
     * negative count.
     */
    private int mPrintCount = 1;

    private PrinterHelper mPrinterHelper;
    private String mPrintTemplateID;

    public HwgTakeTicketHelper(Context context, String printTemplateID, int printCount) {
        this.mContext = context;
        this.mPrintTemplateID = printTemplateID;
        if (printCount > 0) this.mPrintCount = printCount;
    }

    public HwgTakeTicketHelper(Context context, String printTemplateID) {
        this(context, printTemplateID, 1);
    }

    public void requestTakeTicket(String url) {
        // A call made while a request is pending does nothing; calls are not queued.
        if(!isRequesting) {
            setRequestStartState();
            try {
                OkHttpHelper.getInstance().get(url, this, getCallback());
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
            }
        }
    }

    private SimpleCallBack<ThirdPartCheckInModel> getCallback() {
        return new SimpleCallBack<ThirdPartCheckInModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                String name = mContext.getResources().getString(R.string.auto_please_try_again);
                SweetAlertUtil.getInstance().showFailDialog(mContext, name, sweetAlertDialog -> dismissDialog());
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, ThirdPartCheckInModel thirdPartCheckInModel, String responseStr) {
                if (thirdPartCheckInModel == null) {
                    // A null model counts as a data error: onError logs it, shows the dataError
                    // message and clears the flag.
                    onError(response, 0, new Exception());
                    return;
                }

                // Clears the flag and schedules a dismiss 3 seconds out before branching; on the
                // failure branch that pending dismiss closes the server's message automatically.
                setRequestCompleteState();
                if (thirdPartCheckInModel.isSuccess) {
                    handlePrintTransit(thirdPartCheckInModel);
                } else {
                    SweetAlertUtil.getInstance().showFailDialog(mContext, thirdPartCheckInModel.msg, sweetAlertDialog -> dismissDialog());
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                String name = mContext.getResources().getString(R.string.dataError);
                SweetAlertUtil.getInstance().showFailDialog(mContext, name, sweetAlertDialog -> dismissDialog());
                setRequestCompleteState();
            }
        };
    }

    private void dismissDialog() {
        dismissDialog(0);
    }

    private void dismissDialog(int delayMillis) {
        // Removing every message first lets a newer dismiss replace an earlier one; a confirm tap
        // therefore cancels the 3 second timer and closes the dialog at once.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> SweetAlertUtil.getInstance().dismissDialog(), delayMillis);
    }

    public void release() {
        if(mPrinterHelper != null){
            mPrinterHelper.release();
        }
        mHandler.removeCallbacksAndMessages(null);
        OkHttpHelper.cancelCall(this);
    }

    private void showFailDialog(@StringRes int id) {
        SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(id), sweetAlertDialog -> dismissDialog());
    }

    private void setRequestCompleteState() {
        setRequestCompleteState(3000);
    }

    private void setRequestCompleteState(int delayMillis) {
        // After a failure the flag is false immediately, so a new request may start while the fail
        // dialog is still up; setRequestStartState then cancels the pending dismiss.
        isRequesting = false;
        dismissDialog(delayMillis);
    }

    private void setRequestStartState() {
        isRequesting = true;
        mHandler.removeCallbacksAndMessages(null);
        SweetAlertUtil.getInstance().showProgressDialog(mContext, "正在处理...");
    }

    public void handlePrintTransit(ThirdPartCheckInModel checkInModel) {
        Queue queue = checkInModel.getQueue();
        if(queue == null) {
            SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.request_queue_model_fail), sweetAlertDialog -> dismissDialog());
        } else {
            // Cancels the 3 second dismiss queued by setRequestCompleteState so it does not fire
            // while printing is under way.
            mHandler.removeCallbacksAndMessages(null);
            TakeTicketModel ticket = new TakeTicketModel();
            ticket.setPatientName(queue.getPatiInfoName());
            ticket.setCardNum(queue.getPatiInfoID());
            ticket.setDepartment(queue.getDepartmentName());
            ticket.setRoomName(queue.getRoomName());
            ticket.setDoctorName(queue.getDoctorName());
            ticket.setPrintQueueNo(String.valueOf(queue.getPrintQueueNO()));
            ticket.setNumAhead(String.valueOf(checkInModel.getQueueSum()));
            ticket.setCheckProject(String.valueOf(queue.getExaminationItemName()));

            // One PrinterHelper is created on the first print and reused, so its own isRequesting
            // guard spans successive tickets.
            if(mPrinterHelper == null) {
                mPrinterHelper = new PrinterHelper(mContext);
            }
            mPrinterHelper.printTicket(mPrintTemplateID, mPrintCount, new TakeTicketModel[]{ticket});
        }
    }
}
