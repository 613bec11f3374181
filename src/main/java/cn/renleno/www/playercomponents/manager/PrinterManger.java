/*
 * Binds over AIDL to the printer service of the "cn.renleno.printer" package when that package is
 * installed, and asks it for status or to print an image. init must run first, because each call
 * checks for a null kit and falls back to its default result while unbound. After the kit reports
 * that init is complete, the callback is registered; its response method ignores replies. Status
 * requests use doAction and read its returned Bundle, while printing uses request and reads
 * nothing back.
 */
package cn.renleno.www.playercomponents.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.renleno.common.ipc.AidlServiceKit;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.PackageUtils;

public class PrinterManger {

    /**
     * Stays null unless init finds the printer package installed.
     */
    private AidlServiceKit mAidlServiceKit;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private PrinterManger() { }

    /**
     * The single instance is created when Holder is first loaded by getInstance.
     */
    public static class Holder {
        private static final PrinterManger PRINTER_MANGER = new PrinterManger();
    }

    public static PrinterManger getInstance() {
        return Holder.PRINTER_MANGER;
    }

    private IAidlCallback iPrinterCallback = new IAidlCallback.Stub() {
        @Override
        public void response(String action, Bundle data) throws RemoteException {

        }
    };

    public static String KEY_STATUS_INFO = "states";

    public void init(Context context) {
        if (PackageUtils.checkAppInstalled(context, "cn.renleno.printer")) {
            mAidlServiceKit = new AidlServiceKit();
            mAidlServiceKit.init(context, "cn.renleno.printer", "cn.renleno.printer.printerservice", onInitStateListener);
        }
    }

    /**
     * The listener is removed before the service is unbound; errors in either step are logged.
     */
    public void release(Context context) {
        if (mAidlServiceKit != null) {
            try {
                mAidlServiceKit.removeListener(iPrinterCallback);
                mAidlServiceKit.unBindService(context);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * Reads the status from the returned bundle with a default of 5, and also returns 5 when
     * unbound or when the call fails.
     */
    public int getPrinterStatus() {
        if (mAidlServiceKit != null) {
            try {
                Bundle bundle = mAidlServiceKit.doAction(Action.PRINTER_STATUS_GET.toString());
                return BundleKit.getValue(bundle, 5);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        return 5;
    }

    /**
     * Returns the raw status bundle, or null when unbound or when the call fails.
     */
    public Bundle getPrinterStatusBundle() {
        if (mAidlServiceKit != null) {
            try {
                return mAidlServiceKit.doAction(Action.PRINTER_STATUS_GET.toString());
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        return null;
    }

    /**
     * 打印图片
     * @param imgPath
     */
    public void printImage(String imgPath) {
        // The image path is wrapped by BundleKit.setValue and sent with request; errors are logged
        // and the caller gets no result.
        if (mAidlServiceKit != null) {
            try {
                mAidlServiceKit.request(Action.PRINTER_IMAGE_PRINT.toString(), BundleKit.setValue(imgPath));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * Runs once the kit has finished binding, which is when it can register the callback.
     */
    private AidlServiceKit.OnInitStateListener onInitStateListener = new AidlServiceKit.OnInitStateListener() {
        @Override
        public void initComplete() {
            try {
                mAidlServiceKit.addListener(iPrinterCallback);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

        }
    };
}
