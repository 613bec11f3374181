/*
 * Fetches registration reports from one or more URLs in order on a background worker, parsing each
 * into a ReturnSelfModel through OkHttpHelper's synchronous get, and shows the outcome on the main
 * thread. The public requestReport overloads fill in defaults and funnel into the nine-argument
 * version, which ignores calls while a batch is running. Each success callback stamps the card
 * number, sets the first queue row's print-ticket flag and appends responses that have rows to a
 * shared list. Only the last URL's success callback picks the final page, speaks the message and
 * switches the program player, or shows a failure dialog. release() cancels tagged calls and stops
 * the worker and speech engine.
 */
package cn.renleno.www.playercomponents.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.player.utils.thread.SingleThreadPoolHelper;
import cn.renleno.www.models.medical.selfservice.QueueRow;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.TTSUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 自助保健机
 */
public class ClinicRegistrationHelper {
    /**
     * Main-looper handler; callbacks post their dialog and page work through it so that work runs
     * on the main thread.
     */
    private Handler mHandler;
    /**
     * Worker that runs each batch's loop of synchronous gets off the caller's thread.
     */
    private ExecutorService mExecutorService;
    /**
     * Gate that drops new batches until the running one ends; volatile because the worker clears
     * it.
     */
    private volatile boolean isRequesting;
    /**
     * Created lazily by the overloads that take a voice flag; it stays null if only the
     * nine-argument overload is used, and then nothing is spoken.
     */
    private TTSUtil ttsUtil = null;

    public synchronized void setRequestCompleteState() {
        isRequesting = false;
    }

    public synchronized void setRequestStartState() {
        isRequesting = true;
    }

    /**
     * Responses with at least one row collected in the current batch; cleared at each batch start
     * and read by the last callback and the list page.
     */
    List<ReturnSelfModel> returnSelfModelList = new ArrayList<>();

    public ClinicRegistrationHelper() {
        mExecutorService = SingleThreadPoolHelper.generateExecutor();
        mHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Single-URL form; the URL is wrapped in a one-element list.
     */
    public void requestReport(final Context context, final Element element, String url, boolean isNeedPrintTicket, boolean isPromptVoice, String cardNo) {
        requestReport(context, element, Collections.singletonList(url), isNeedPrintTicket, isPromptVoice, cardNo);
    }

    /**
     * A TTS helper is made on the first call so the final message can be spoken.
     */
    public void requestReport(final Context context, final Element element, List<String> urls, boolean isNeedPrintTicket, boolean isPromptVoice, String cardNo) {
        if (ttsUtil == null) {
            ttsUtil = new TTSUtil(context, 1000);
        }
        // Defaults: no jump to the info page, not multiple, and no per-URL print map.
        requestReport(context, element, urls, isNeedPrintTicket, false, isPromptVoice, false, null, cardNo);
    }

    /**
     * Single-URL form that lets the caller choose the jump-to-info-page path.
     */
    public void requestReport(final Context context, final Element element, String url, boolean isNeedPrintTicket, boolean isJumpReportInfoPage, boolean isPromptVoice, String cardNo) {
        if (ttsUtil == null) {
            ttsUtil = new TTSUtil(context, 1000);
        }
        requestReport(context, element, Collections.singletonList(url), isNeedPrintTicket, isJumpReportInfoPage, isPromptVoice, false, null, cardNo);
    }

    /**
     * Multi-URL form; when isMultiple is true, each URL's print flag is looked up in
     * isNeedPrintTicketList instead of taken from isNeedPrintTicket.
     */
    public void requestReport(boolean isMultiple, final Context context, final Element element, List<String> urls, boolean isNeedPrintTicket, boolean isPromptVoice, HashMap<String, Boolean> isNeedPrintTicketList, String cardNo) {
        if (ttsUtil == null) {
            ttsUtil = new TTSUtil(context, 1000);
        }
        requestReport(context, element, urls, isNeedPrintTicket, false, isPromptVoice, isMultiple, isNeedPrintTicketList, cardNo);
    }

    public void requestReport(final Context context, final Element element, List<String> urls, boolean isNeedPrintTicket, boolean isJumpReportInfoPage, boolean isPromptVoice, boolean isMultiple, HashMap<String, Boolean> isNeedPrintTicketList, String cardNo) {
        // A call made while a batch is running is dropped, not queued.
        if (!isRequesting) {
            setRequestStartState();
            // Cleared on the caller's thread before submitting, so the list holds only this
            // batch's responses.
            returnSelfModelList.clear();
            try {
                mExecutorService.submit(() -> {
                    // URLs are fetched in order, and only index urls.size()-1 gets isFinalReport
                    // true. Example: with three URLs, only the callback for index 2 drives the UI.
                    // An empty list runs no fetch, reopens the gate and shows nothing.
                    for (int i = 0; i < urls.size(); i++) {
                        boolean isSuccess = OkHttpHelper.getInstance().syncGet(urls.get(i), ClinicRegistrationHelper.this, getReportSendCallback(context, element, isNeedPrintTicket, i == urls.size() - 1, isJumpReportInfoPage, isPromptVoice, isMultiple, getIsNeedPrintTicket(urls.get(i), isNeedPrintTicketList), cardNo));
                        // Stops at the first fetch that syncGet reports as failed; if that was not
                        // the last URL, the final-page step never runs for this batch.
                        if (!isSuccess) {
                            break;
                        }
                    }
                    // Reopened on the worker after the loop so the next batch may start.
                    setRequestCompleteState();
                });
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
            }
        }
    }

    /**
     * Returns true only when the map is non-empty and holds true for that exact URL; a null or
     * empty map, a missing key or a null value all give false.
     */
    public boolean getIsNeedPrintTicket(String url, HashMap<String, Boolean> isNeedPrintTicketList) {
        if (isNeedPrintTicketList != null && isNeedPrintTicketList.size() != 0) {
            Boolean flag = isNeedPrintTicketList.get(url);
            return flag != null && flag;
        }
        return false;
    }

    /**
     * Builds the callback for one URL. isFinalReport marks the last URL, and
     * isMultipleIsNeedPrintTicket is the per-URL flag used instead of isNeedPrintTicket when
     * isMultiple is true.
     */
    private SimpleCallBack<ReturnSelfModel> getReportSendCallback(final Context context, final Element element, final boolean isNeedPrintTicket, boolean isFinalReport, boolean isJumpReportInfoPage, boolean isPromptVoice, boolean isMultiple, boolean isMultipleIsNeedPrintTicket, String cardNo) {
        return new SimpleCallBack<ReturnSelfModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // A network failure on any URL, not only the last, shows a retry dialog and logs
                // the exception on the main thread.
                mHandler.post(() -> {
                    SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    ComponentLogWriter.getLogWriter().log(e);
                });
            }

            @Override
            public void onSuccess(Request request, Response response, ReturnSelfModel returnSelfModel, String string) {
                // Only successful responses with rows get their print flag set and are collected;
                // a row-less success is still the candidate for display if nothing was collected.
                if (returnSelfModel != null && returnSelfModel.isSuccess) {
                    returnSelfModel.setCardNumber(cardNo);
                    List<QueueRow> rows = returnSelfModel.getRows();
                    if (rows != null && rows.size() > 0) {
                        if (isMultiple) {
                            checkIsNeedPrintTicket(returnSelfModel, isMultipleIsNeedPrintTicket);
                        } else {
                            checkIsNeedPrintTicket(returnSelfModel, isNeedPrintTicket);
                        }
                        returnSelfModelList.add(returnSelfModel);
                    }
                }
                // The UI outcome comes after the last response: the last response that had rows
                // when the batch collected any, otherwise this last response.
                if (isFinalReport) {
                    // Example: response A has rows and response B has none, so A is shown. If
                    // neither had rows, B is shown: a successful B gives the no-data dialog, and a
                    // failed B gives the failure dialog.
                    ReturnSelfModel shownModel = returnSelfModelList.isEmpty() ? returnSelfModel : returnSelfModelList.get(returnSelfModelList.size() - 1);
                    mHandler.post(() -> {
                        SweetAlertUtil.getInstance().dismissDialog();
                        if (shownModel != null && shownModel.isSuccess) {
                            List<QueueRow> rows = shownModel.getRows();
                            if (rows != null && rows.size() > 0) {
                                if (isPromptVoice) {
                                    playSuccessfulCheckInVoice(shownModel.msg);
                                }
                                // The jump path shows only that response; the other path shows
                                // everything collected in this batch.
                                if (isJumpReportInfoPage) {
                                    switchReportPage(shownModel, element, "pageRegistrationList");
                                } else {
                                    switchListReportPage(returnSelfModelList, element, "pageRegistrationDetail");
                                }
                            } else {
                                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_nut_data), new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                });
                            }
                        } else {

                            String msg;
                            // Collected models are always successful, so this branch is reached
                            // only with an empty list, where shownModel is this last response. Its
                            // message is used, or a generic failure text when it is null or empty.
                            if (returnSelfModel != null && !TextUtils.isEmpty(returnSelfModel.getMsg())) {
                                msg = returnSelfModel.getMsg();
                            } else {
                                msg = context.getResources().getString(R.string.auto_report_failure);
                            }
                            SweetAlertUtil.getInstance().showFailDialog(context, msg, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                // An error response on any URL also shows the retry dialog and logs the exception.
                mHandler.post(() -> {
                    SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    ComponentLogWriter.getLogWriter().log(e);
                });
            }
        };
    }

    /**
     * Skips null, empty and the literal text "null", then queues the text and starts speaking;
     * nothing is spoken when ttsUtil was never created.
     */
    private void playSuccessfulCheckInVoice(String msg) {
        if (msg != null && !msg.isEmpty() && !msg.equals("null") && ttsUtil != null) {
            ttsUtil.add(msg, 1);
            ttsUtil.startSpeak();
        }
    }

    /**
     * Sets the print flag on the first queue row only; the other rows keep their own value.
     */
    private void checkIsNeedPrintTicket(ReturnSelfModel returnSelfModel, boolean isNeedPrintTicket) {
        List<QueueRow> queueRows = returnSelfModel.getRows();
        if (queueRows != null && queueRows.size() > 0) {
            QueueRow queueRow = queueRows.get(0);
            if (queueRow != null) {
                queueRow.setNeedPrintTicket(isNeedPrintTicket);
            }
        }
    }

    /**
     * Finds the ProgramPlayer hosting the element's parent view and switches it to a page for one
     * response. Any exception, such as a null parent or a failed cast, is logged and the switch is
     * skipped.
     */
    private void switchReportPage(ReturnSelfModel returnSelfModel, Element element, String pageType) {
        try {
            ProgramPlayer programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
            ComponentLogWriter.getLogWriter().log("AutoReport===onSuccess3.7:" + programPlayer);
            if (programPlayer != null) {
                programPlayer.switchRegistPage(returnSelfModel, pageType);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * Same lookup as switchReportPage, but it passes the shared collected list itself rather than
     * a copy.
     */
    private void switchListReportPage(List<ReturnSelfModel> returnSelfModel, Element element, String pageType) {
        try {
            ProgramPlayer programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
            ComponentLogWriter.getLogWriter().log("AutoReport===onSuccess3.7:" + programPlayer);
            if (programPlayer != null) {
                programPlayer.switchRegistPage(returnSelfModel, pageType);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }


    /**
     * Cancels the HTTP calls tagged with this helper, interrupts the worker and shuts the speech
     * engine down. After this, every new batch is rejected by the shut-down executor.
     */
    public void release() {
        OkHttpHelper.cancelCall(this);
        mExecutorService.shutdownNow();
        if (ttsUtil != null) {
            ttsUtil.shutdown();
        }
    }

}
