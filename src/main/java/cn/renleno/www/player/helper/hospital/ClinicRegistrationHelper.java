/*
 * Sends clinic check-in requests and turns the server's reply into dialogs, a spoken prompt and a
 * page switch in the player. requestReport submits one task to the executor, and that task calls
 * each URL in turn with a blocking GET. Each call gets its own callback from
 * getReportSendCallback, and only the callback for the last URL acts on success. Callbacks hand
 * all UI work to mHandler, which runs on the main looper. The isRequesting flag blocks a second
 * batch while one is in flight, and release cancels calls tagged with this helper and stops the
 * executor.
 */
package cn.renleno.www.player.helper.hospital;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.hospital.medical.selfservice.PatientQueues;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.utils.thread.SingleThreadPoolHelper;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import okhttp3.Request;
import okhttp3.Response;

public class ClinicRegistrationHelper {

    /**
     * Runs the URL loop of requestReport away from the caller's thread. After release has shut it
     * down, submit is rejected and the catch in requestReport clears the request flag.
     */
    private final ExecutorService mExecutorService = SingleThreadPoolHelper.generateExecutor();
    final Handler mHandler = new Handler(Looper.getMainLooper()); // 更新主线程UI使用
    /**
     * Set before the task is submitted and cleared when the task finishes or submit fails. While
     * it is true, further requestReport calls return at once and are dropped, not queued. It is
     * volatile so a reset made on the worker thread is seen by callers on other threads.
     */
    private volatile boolean isRequesting;                        // 正处于请求状态标志

    public synchronized void setRequestCompleteState() {
        isRequesting = false;
    }

    public synchronized void setRequestStartState() {
        isRequesting = true;
    }

    /**
     * Single-URL form. The URL is wrapped in a one-element list, so it is also treated as the
     * final report, and isJumpReportInfoPage defaults to false through the list overload.
     */
    public void requestReport(
            final Context context,
            final Element element,
            String requestUrl,
            final boolean isNeedPrintTicket,
            final boolean isPromptVoice,
            final String cardNumber) {
        requestReport(context, element, Collections.singletonList(requestUrl), isNeedPrintTicket, isPromptVoice, cardNumber);
    }
    /**
     * Defaults isJumpReportInfoPage to false, so a successful check-in opens the detail page.
     */
    public void requestReport(
            final Context context,
            final Element element,
            List<String> listUrl,
            final boolean isNeedPrintTicket,
            final boolean isPromptVoice,
            final String cardNumber) {
        requestReport(context, element, listUrl, isNeedPrintTicket, false, isPromptVoice, cardNumber);
    }

    /**
     * Single-URL form that keeps the caller's page choice; the lone URL counts as the final
     * report.
     */
    public void requestReport(
            final Context context,
            final Element element,
            String requestUrl,
            final boolean isNeedPrintTicket,
            final boolean isJumpReportInfoPage,
            final boolean isPromptVoice,
            final String cardNumber) {
        requestReport(context, element, Collections.singletonList(requestUrl), isNeedPrintTicket, isJumpReportInfoPage, isPromptVoice, cardNumber);
    }

    // 子线程执行网络请求,主线程执行UI操作
    public void requestReport(
            final Context context,
            final Element element,
            List<String> listUrl,
            final boolean isNeedPrintTicket,
            final boolean isJumpReportInfoPage,
            final boolean isPromptVoice,
            final String cardNumber) {
        // Returns silently when a batch is already running. The task walks the URLs in list order;
        // with three URLs, only index 2 gets isFinalReport true, so earlier replies show nothing
        // on success.
        if (isRequesting) return;
        setRequestStartState();
        try {
            mExecutorService.submit(() -> {
                for (int i = 0; i < listUrl.size(); i++) {
                    String url = listUrl.get(i);
                    // Passes this helper as the second argument, the same object that release
                    // later gives to OkHttpHelper.cancelCall.
                    boolean isSuccess = OkHttpHelper
                            .getInstance()
                            .syncGet(
                                url,
                                this,
                                getReportSendCallback(
                                    context,
                                    element,
                                    isNeedPrintTicket,
                                    i == listUrl.size() - 1,
                                    isJumpReportInfoPage,
                                    isPromptVoice,
                                    cardNumber));
                    // A false result from syncGet ends the batch, so later URLs, including the
                    // final one, are never sent. For example, with URLs A, B and C, if B fails
                    // then C is skipped and no success UI appears.
                    if (!isSuccess)break;
                }
                // Reached after the loop ends normally or by break, and clears the flag from the
                // worker thread.
                setRequestCompleteState();
            });
        } catch (Exception e) {
            // Covers a failed submit, for example after release has shut the executor down.
            // Clearing the flag here keeps later requests from being locked out.
            PlayerLogWriter.getLogWriter().log(e);
            setRequestCompleteState();
        }
    }

    /**
     * Builds the callback for one URL. The flags are captured per call, so the URLs in one batch
     * differ only in isFinalReport.
     */
    private SimpleCallBack<QueueInfoModel> getReportSendCallback(
            final Context context,
            final Element element,
            final boolean isNeedPrintTicket,
            final boolean isFinalReport,
            final boolean isJumpReportInfoPage,
            final boolean isPromptVoice,
            final String cardNumber) {
        return new SimpleCallBack<QueueInfoModel>() {
            @Override
            public void onFailure(final Request request, final Exception e) {
                // UI work is posted to mHandler so the dialog is shown on the main thread,
                // whatever thread invokes the callback.
                mHandler.post(() -> {
                    SweetAlertUtil
                            .getInstance()
                            .showFailDialog(
                                context,
                                context.getResources().getString(R.string.auto_please_try_again),
                                Dialog::dismiss);
                    PlayerLogWriter.getLogWriter().log(e);
                });
            }

            @Override
            public void onSuccess(final Request request, Response response, final QueueInfoModel queueInfoModel, final String msg, String md5) {
                // On success, replies to earlier URLs in the batch are ignored; only the last one
                // drives the UI.
                if (isFinalReport) { // 最后一次报到
                    mHandler.post(() -> {
                        // Closing any open dialog first keeps the result dialog or page switch
                        // from stacking on top of an earlier one.
                        SweetAlertUtil.getInstance().dismissDialog(); // 先关闭已有弹框
                        if (queueInfoModel != null) {
                            // The card number from the caller is attached before the model is
                            // passed on, so the model handed to the page carries it.
                            queueInfoModel.setCardNumber(cardNumber);
                            // A reply with no first queue entry counts as no data, and the no-data
                            // dialog is shown instead of switching pages.
                            if (queueInfoModel.getFirstPatientQueues() != null) {
                                checkIsNeedPrintTicket(queueInfoModel, isNeedPrintTicket);
                                if (isPromptVoice)playSuccessfulCheckInVoice(msg);
                                // true opens the registration list page and false opens the detail
                                // page; the page names are passed as strings to switchRegistPage.
                                if (isJumpReportInfoPage) {
                                    switchReportPage(queueInfoModel, element, "pageRegistrationList");
                                } else {
                                    switchReportPage(queueInfoModel, element, "pageRegistrationDetail");
                                }
                            } else {
                                SweetAlertUtil
                                        .getInstance()
                                        .showFailDialog(
                                            context,
                                            context.getResources().getString(R.string.auto_nut_data),
                                            Dialog::dismiss);
                            }
                        } else {
                            // For a null model, the server message is shown unless it is empty or
                            // contains "error:", in which case a fixed check-in-failed text is
                            // used. For example, msg "error: timeout" shows the fixed text.
                            SweetAlertUtil
                                    .getInstance()
                                    .showFailDialog(
                                        context,
                                        (TextUtils.isEmpty(msg) || msg.contains("error:")) ? "报到失败" : msg,
                                        Dialog::dismiss);
                        }
                    });
                }
            }

            @Override
            public void onError(Response response, int code, final Exception e) {
                // Shows the same retry dialog as onFailure; the code does not change the message.
                mHandler.post(() -> {
                    SweetAlertUtil
                            .getInstance()
                            .showFailDialog(
                                context,
                                context.getResources().getString(R.string.auto_please_try_again),
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                });
                    PlayerLogWriter.getLogWriter().log(e);
                });
            }
        };
    }

    /**
     * Skips null, empty and the literal text "null", so a missing message sent as text is not
     * spoken.
     */
    final void playSuccessfulCheckInVoice(String msg) {
        if (msg == null || msg.isEmpty() || msg.equals("null")) return;
        QueueCallUtilFactory.getInstance().addAndStartSpeak(msg);
    }

    /**
     * Stores the print choice on the first queue entry and does nothing when there is none.
     */
    final void checkIsNeedPrintTicket(QueueInfoModel queueInfoModel, boolean isNeedPrintTicket) {
        PatientQueues patientQueues = queueInfoModel.getFirstPatientQueues();
        if (patientQueues != null)patientQueues.setNeedPrintTicket(isNeedPrintTicket);
    }

    /**
     * Finds the ProgramPlayer that owns the element's parent view and asks it to show the given
     * page. Any exception, such as a missing parent or a failed cast, is logged and swallowed so
     * the callback does not throw.
     */
    final void switchReportPage(QueueInfoModel queueInfoModel, Element element, String page) {
        try {
            ProgramPlayer p = (ProgramPlayer)ElementHelper.findProgramPlayerByView(element.getParent().getView());
            PlayerLogWriter.getLogWriter().log("AutoReport===onSuccess3.7:" + p);
            if(p != null) p.switchRegistPage(queueInfoModel,page);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Cancels calls tagged with this helper, then interrupts the executor. After this,
     * requestReport can no longer run requests.
     */
    public void release() {
        OkHttpHelper.cancelCall(this);
        mExecutorService.shutdownNow();
    }
}
