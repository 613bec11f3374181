/*
 * Prints ticket images from a server-held template. printTicket fetches the template by ID over
 * HTTP, and the callback parses its XML content into ElementData. Each ticket is then rendered to
 * a view, saved as an image file and sent to the printer if the printer status allows. All prints,
 * dialog dismissals and the flag reset are tasks on one main-looper Handler, and most helpers
 * clear that whole queue before posting, so any dialog call made mid-job also drops the prints
 * still waiting. The isRequesting flag allows one job at a time until the last print slot passes,
 * a failure occurs or release is called.
 */
package cn.renleno.www.player.helper.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.printer.PrintTemplateModel;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ElementDataHelper;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.PrinterManger;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;

import okhttp3.Request;
import okhttp3.Response;

public class PrinterHelper {

    private boolean isRequesting;
    private Context mContext;
    /**
     * Runs every delayed task on the UI thread; removeCallbacksAndMessages(null) on it discards
     * queued prints and dismissals alike.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PrinterHelper(Context context) {
        mContext = context;
    }

    /**
     * With null or no tickets no request is made, and the failure dialog closes when tapped or
     * after 3000 ms.
     */
    public void printTicket(String printTemplateID, int printCount, TakeTicketModel... takeTicketModel) {
        if (takeTicketModel != null && takeTicketModel.length > 0) {
            requestGetPrintStyleXml(printTemplateID, printCount, takeTicketModel);
        } else {
            SweetAlertUtil.getInstance().showFailDialog(mContext,
                    mContext.getResources().getString(R.string.request_ticket_model_fail),
                    sweetAlertDialog -> dismissDialog());
            dismissDialog(3 * 1000);
        }
    }

    /**
     * Prints one copy of each ticket.
     */
    public void printTicket(String printTemplateID, TakeTicketModel... takeTicketModel) {
        printTicket(printTemplateID, 1, takeTicketModel);
    }

    private void requestGetPrintStyleXml(String printTemplateID, int printCount, TakeTicketModel... takeTicketModels) {
        // A call made while a template request or its prints are pending is dropped without
        // notice. The flag clears after the last print, on a failure or on release.
        if (isRequesting) {
            return;
        }
        setRequestStartState();

        try {
            // The helper itself is passed with the call, and release cancels through
            // OkHttpHelper.cancelCall(this) with the same object.
            OkHttpHelper.getInstance().get(getHostAddressUrl() + "/app-api/media/program/get?id=" + printTemplateID, this, getCallback(printCount, takeTicketModels));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            // If the call throws right away, the flag is cleared and the progress dialog closes
            // after 3000 ms.
            setRequestCompleteState();
        }
    }

    private SimpleCallBack<PrintTemplateModel> getCallback(int printCount, TakeTicketModel... takeTicketModels) {
        return new SimpleCallBack<PrintTemplateModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);

                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.auto_please_try_again),
                        sweetAlertDialog -> dismissDialog());
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, PrintTemplateModel printTemplateModel, String msg, String md5) {
                if (printTemplateModel == null) {
                    // A missing model takes the same path as a server error: an error dialog and a
                    // cleared flag.
                    onError(response, 0, new Exception("printTemplateModel == null"));
                    return;
                }
                // This must run before the prints are posted, because dismissDialog clears every
                // pending task on mHandler. The progress dialog then closes after 1500 ms per
                // ticket, e.g. 3 tickets give 4500 ms.
                dismissDialog(takeTicketModels.length * 1500);
                try {
                    String xml = printTemplateModel.getContent();
                    ElementData elementData = ElementDataHelper.parse(xml);
                    if (elementData == null) {
                        onError(response, 0, new Exception("ElementData must not be null"));
                        return;
                    }

                    //每张票打印printCount份，按顺序延时投递，共printCount*takeTicketModels.length次print
                    for (int i = 0; i < takeTicketModels.length; i++) {
                        final int finalI = i;
                        // Ticket i is posted at printCount*1500*i ms and its copy k at a further
                        // k*1500 ms, so no two prints share a slot; e.g. 2 copies of 3 tickets
                        // print at 0, 1500, 3000, 4500, 6000 and 7500 ms. Each ticket's view and
                        // image file are built once and reused for all its copies.
                        mHandler.postDelayed(() -> {
                            View view = PrintHelper.getInstance().createView(mContext, elementData, takeTicketModels[finalI]);
                            String printImgPath = PrintHelper.getInstance().saveBitmapToFile(mContext, view);
                            for (int k = 0; k < printCount; k++) {
                                // A single copy prints inside the ticket task; with a printCount
                                // of 0 or less nothing prints, though the image is still saved.
                                if (printCount <= 1) {
                                    print(printImgPath);
                                } else {
                                    mHandler.postDelayed(() -> print(printImgPath), k * 1500);
                                }
                            }
                        }, printCount * 1500 * i);
                    }
                    // Matches the end of the last slot, e.g. 2 copies × 3 tickets = 9000 ms, so a
                    // new job is refused until then.
                    mHandler.postDelayed(() -> isRequesting = false, printCount * 1500 * takeTicketModels.length);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    // showFailDialog also clears the flag and every print still queued.
                    showFailDialog(R.string.printer_unknow_err2, e.toString());
                }
            }

            // Status 1 prints; 2, 3, 4 and any other code show a matching failure dialog. Because
            // showFailDialog empties the handler, a bad status on one print cancels every copy and
            // ticket still queued.
            private void print(String printImgPath) {
                int status = PrinterManger.getInstance().getPrinterStatus();
                switch (status) {
                    case 1: {
                        PrinterManger.getInstance().printImage(printImgPath);
                        break;
                    }
                    case 2: {
                        showFailDialog(R.string.printer_no_paper);
                        break;
                    }
                    case 3: {
                        showFailDialog(R.string.printer_fault);
                        break;
                    }
                    case 4: {
                        showFailDialog(R.string.printer_usb_interrupt);
                        break;
                    }
                    default: {
                        PlayerLogWriter.getLogWriter().log("软件或驱动[printer.apk]未升级到最新版本，请重试或联系管理员！状态码：" + status);
                        // An unrecognized code is logged and passed as the dialog's format
                        // argument.
                        showFailDialog(R.string.printer_unknow_err, String.valueOf(status));
                        break;
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);

                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.printDataError),
                        sweetAlertDialog -> dismissDialog());
                setRequestCompleteState();
            }
        };
    }


    //--------------------------------------生命周期---------------------------------------
    public void release() {
        // Pending dismissals are dropped along with prints, and the flag is cleared so the next
        // printTicket is accepted.
        mHandler.removeCallbacksAndMessages(null);
        isRequesting = false;
        OkHttpHelper.cancelCall(this);
    }


    //--------------------------------------弹框显示逻辑---------------------------------------
    private void showFailDialog(int id) {
        showFailDialog(id, null);
    }

    /**
     * The resource text goes through String.format only when arg is non-empty; otherwise it is
     * shown as is. The dialog closes on tap or after 3000 ms.
     */
    private void showFailDialog(int id, String arg) {
        mHandler.removeCallbacksAndMessages(null);
        isRequesting = false;

        String formatStr = mContext.getResources().getString(id);
        SweetAlertUtil.getInstance().showFailDialog(mContext,
                TextUtils.isEmpty(arg) ? formatStr : String.format(formatStr, arg),
                sweetAlertDialog -> dismissDialog());
        dismissDialog(3 * 1000);
    }

    private void dismissDialog() {
        dismissDialog(0);
    }

    /**
     * Clearing first keeps at most one dismissal pending; it also removes queued prints and the
     * delayed isRequesting reset.
     */
    private void dismissDialog(int delayMillis) {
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
        isRequesting = true;
        // Clears tasks left from a previous job so an old delayed dismissal cannot close the new
        // progress dialog.
        mHandler.removeCallbacksAndMessages(null);
        SweetAlertUtil.getInstance().showProgressDialog(mContext, "正在打印中...", true);
    }

    private String getHostAddressUrl() {
        return DataProvider.getInstance().getWebUrl();
    }

    /**
     * Shows the view in a dialog sized to 60% of the screen width by 90% of its height, e.g. a
     * width of 1080 gives 648.
     */
    private void showPrintDialog(View view) {
        BaseDialog baseDialog = new BaseDialog(mContext, R.style.dialogstyle1);
        baseDialog.setContentView(view);
        // setContentView runs first so the view already has layout params to resize.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(mContext) * .6f);
        layoutParams.height = (int) (ScreenUtil.getScreenHeight(mContext) * .9f);
        view.setLayoutParams(layoutParams);
        baseDialog.show();
    }
}
