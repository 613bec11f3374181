/*
 * Prints ticket models as images. It fetches a print template by ID over HTTP, parses its content
 * into ElementData, renders each ticket into a View saved as an image file, and sends the files to
 * PrinterManger after checking printer status. Prints are spaced 1500 ms apart on a main-thread
 * Handler. The isRequesting flag blocks a new template request until the last copy prints, a fail
 * dialog appears or release runs. Every fail dialog path empties the Handler queue, which also
 * cancels prints not yet run, and closes itself after 3 seconds.
 */
package cn.renleno.www.playercomponents.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.printer.PrintTemplateModel;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ElementDataHelper;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.manager.PrinterManger;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PrintFactory;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Summary  : 打印机帮助类
 */
public class PrinterHelper {
    private Context mContext;
    /**
     * Holds both the dismiss runnables and the scheduled print runnables, so any
     * removeCallbacksAndMessages(null) cancels both.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isRequesting;

    public PrinterHelper(Context context) {
        this.mContext = context;
    }

    public void printTicket(String printTemplateID, int printCount, TakeTicketModel... ticket) {
        // A null or empty ticket array shows the fail dialog and schedules its close in 3 seconds
        // without touching isRequesting.
        if (ticket != null && ticket.length > 0) {
            requestGetPrintStyleXml(printTemplateID, printCount, ticket);
        } else {
            SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.request_ticket_model_fail), sweetAlertDialog -> dismissDialog());
            dismissDialog(3000);
        }
    }

    public void printTicket(String printTemplateID, TakeTicketModel... ticket) {
        printTicket(printTemplateID, 1, ticket);
    }

    /**
     * 根据打印模板ID获取打印模板并打印
     *
     * @param templateID 模板ID
     */
    private void requestGetPrintStyleXml(String templateID, int printCount, TakeTicketModel... ticket) {
        // Ignored while a template request or its prints are pending; failures, the last print or release clear the flag.
        if (!isRequesting) {
            setRequestStartState();
            try {
                // Tags the call with this so that release can cancel it.
                OkHttpHelper.getInstance().get(getHostAddressUrl() + "?responderId=hwgqueuemonitoring&action=getprinttemplatebyid&id=" + templateID, this, getCallback(printCount, ticket));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                // A synchronous failure from get leaves no callback to run, so the flag is cleared
                // here and the progress dialog closes after 3 seconds.
                setRequestCompleteState();
            }
        }
    }

    private SimpleCallBack<PrintTemplateModel> getCallback(int printCount, TakeTicketModel... ticket) {
        return new SimpleCallBack<PrintTemplateModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                String name = mContext.getResources().getString(R.string.auto_please_try_again);
                SweetAlertUtil.getInstance().showFailDialog(mContext, name, sweetAlertDialog -> dismissDialog());
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, PrintTemplateModel printTemplateModel, String responseStr) {
                if (printTemplateModel == null) {
                    // A null model or unparsable content goes to onError, which clears the flag
                    // and shows printDataError.
                    onError(response, 0, new Exception("printTemplateModel == null"));
                    return;
                }

                // Must run before the prints are posted, because dismissDialog empties the Handler
                // queue; with 2 tickets the progress dialog closes after 3000 ms.
                dismissDialog(ticket.length * 1500);
                try {
                    String content = printTemplateModel.getContent();
                    ElementData elementData = ElementDataHelper.parse(content);
                    if(elementData == null){
                        onError(response, 0, new Exception("ElementData must not be null"));
                    } else {
                        for (int i = 0; i < ticket.length; i++) {
                            int finalI = i;
                            // Ticket i starts at printCount*1500*i ms; with 2 tickets and 2
                            // copies, ticket 0 runs at 0 ms and ticket 1 at 3000 ms, so their
                            // copies never overlap.
                            mHandler.postDelayed( () -> {
                                View view = PrintFactory.getInstance().createView(mContext, elementData, ticket[finalI]);
                                String printImgPath = PrintFactory.getInstance().saveBitmapToFile(mContext, view);
                                for (int j = 0; j < printCount; j++) {
                                    boolean isLastOne = false;
                                    // Only the final copy of the final ticket clears the flag; in
                                    // the example above that is ticket 1, copy 1, at 4500 ms.
                                    if(finalI == ticket.length - 1 && j == printCount - 1) {
                                        isLastOne = true;
                                    }
                                    // A single copy prints inline; extra copies are posted j*1500
                                    // ms after the ticket's runnable, with copy 0 posted at no
                                    // delay.
                                    if(printCount <= 1) {
                                        print(isLastOne, printImgPath);
                                    } else {
                                        boolean lastOne = isLastOne;
                                        mHandler.postDelayed(() -> print(lastOne, printImgPath), j * 1500);
                                    }
                                }
                            }, printCount * 1500 * i);
                        }
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    showFailDialog(R.string.printer_unknow_err2, e.toString());
                }
            }

            private void print(boolean isLastOne, String printImgPath) {
                Bundle data = PrinterManger.getInstance().getPrinterStatusBundle();
                // Without a status bundle the status stays 5, which falls to the default branch
                // and reports unknown error code 5.
                int status = 5;
                String info = "打印机故障，请联系管理员进行处理！";
                if (data != null) {
                    status = cn.renleno.common.ipc.BundleKit.getValue(data, Integer.valueOf(5)).intValue();
                    String tmpInfo = data.getString(PrinterManger.KEY_STATUS_INFO);
                    // When the printer supplies status text, it is folded into the fault message
                    // used for status 3.
                    if (!TextUtils.isEmpty(tmpInfo)) {
                        info = String.format("打印机故障(%s)，请联系管理员进行处理！", tmpInfo);
                    }
                }

                // 1: 正常, 2: 缺纸, 3: 故障, 4: USB中断
                switch (status) {
                    case 1:
                        // Only a normal status prints; the last copy then clears the flag and
                        // closes the progress dialog at once.
                        PrinterManger.getInstance().printImage(printImgPath);
                        if(isLastOne) {
                            isRequesting = false;
                            dismissDialog();
                        }
                        break;
                    case 4:
                        // Any non-normal status shows a fail dialog that empties the Handler
                        // queue, so copies and tickets still scheduled are dropped.
                        showFailDialog(R.string.printer_usb_interrupt);
                        break;
                    case 3:
                        showFailDialog(info);
                        break;
                    case 2:
                        showFailDialog(R.string.printer_no_paper);
                        break;
                    default:
                        ComponentLogWriter.getLogWriter().log("软件或驱动[printer.apk]未升级到最新版本，请重试或联系管理员！状态码：" + status);
                        showFailDialog(R.string.printer_unknow_err, String.valueOf(status));
                        break;
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                String name = mContext.getResources().getString(R.string.printDataError);
                SweetAlertUtil.getInstance().showFailDialog(mContext, name, sweetAlertDialog -> dismissDialog());
                setRequestCompleteState();
            }
        };
    }

    public void release() {
        // Clears the flag, cancels scheduled prints and dismissals through dismissDialog, closes
        // the dialog immediately and cancels tagged HTTP calls.
        isRequesting = false;
        dismissDialog();
        OkHttpHelper.cancelCall(this);
    }

    private void showFailDialog(@StringRes int id) {
        showFailDialog(id, null);
    }

    /**
     * A non-empty format is substituted into the string resource with String.format; otherwise the
     * resource text is shown unchanged.
     */
    private void showFailDialog(@StringRes int id, String format) {
        mHandler.removeCallbacksAndMessages(null);
        isRequesting = false;
        String name = mContext.getResources().getString(id);
        SweetAlertUtil.getInstance().showFailDialog(mContext, TextUtils.isEmpty(format) ? name : String.format(name, format), sweetAlertDialog -> dismissDialog());
        dismissDialog(3000);
    }

    private void showFailDialog(String msg) {
        String name = msg;
        mHandler.removeCallbacksAndMessages(null);
        isRequesting = false;
        SweetAlertUtil.getInstance().showFailDialog(mContext, name, sweetAlertDialog -> dismissDialog());
        dismissDialog(3000);
    }

    private void dismissDialog() {
        dismissDialog(0);
    }

    private void dismissDialog(int delayMillis) {
        // Emptying the queue first keeps a single pending dismiss, and it also drops any prints
        // still waiting.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> SweetAlertUtil.getInstance().dismissDialog(), delayMillis);
    }

    private void setRequestCompleteState() {
        setRequestCompleteState(3000);
    }

    private void setRequestCompleteState(int delayMillis) {
        isRequesting = false;
        dismissDialog(delayMillis);
    }

    private void setRequestStartState() {
        // Emptying the queue here drops any leftover dismiss from an earlier job so it cannot
        // close the new progress dialog.
        isRequesting = true;
        mHandler.removeCallbacksAndMessages(null);
        SweetAlertUtil.getInstance().showProgressDialog(mContext, "正在打印中...", true);
    }

    private String getHostAddressUrl() {
        return DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait();
    }

    private void showPrintDialog(View view) {
        BaseDialog sweetAlertDialog = new BaseDialog(mContext, R.style.dialogstyle1);
        sweetAlertDialog.setContentView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // On a 1920 by 1080 screen the view is sized to 1152 by 972 pixels.
        params.width = (int) (Utils.getScreenWidth(mContext) * 0.6f);
        params.height = (int) (Utils.getScreenHeight(mContext) * 0.9f);
        view.setLayoutParams(params);
        sweetAlertDialog.show();
    }
}
