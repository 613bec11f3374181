/*
 * Binds to a separate printer application's AIDL service, but only when that package is installed.
 * Once binding completes, it registers a callback with the service. Status queries and image-print
 * requests go through the same service kit. When no binding exists, the status query returns 5 and
 * a print request does nothing. Access goes through one lazily created holder instance.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.renleno.common.ipc.AidlServiceKit;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.PackageUtil;

public class PrinterManger {

    private AidlServiceKit mAidlServiceKit;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered with the service after binding; incoming responses are ignored.
     */
    private IAidlCallback iPrinterCallback = new IAidlCallback.Stub() {
        @Override
        public void response(String action, Bundle bundle) throws RemoteException {

        }
    };

    /**
     * Runs when the kit reports that initialisation is done, so the callback is added only after
     * the service connection exists.
     */
    private AidlServiceKit.OnInitStateListener onInitStateListener = new AidlServiceKit.OnInitStateListener() {
        @Override
        public void initComplete() {
            try {
                mAidlServiceKit.addListener(iPrinterCallback);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    };

    private PrinterManger() {

    }

    public static PrinterManger getInstance() {
        return Holder.PRINTER_MANGER;
    }

    /**
     * When the package is absent, mAidlServiceKit stays null, and every other method falls through
     * its null check.
     */
    public void init(Context context) {
        //仅在打印机 APK 已安装时绑定服务
        boolean installed = PackageUtil.checkAppInstalled(context, "cn.renleno.printer");
        if (!installed) {
            return;
        }

        mAidlServiceKit = new AidlServiceKit();
        mAidlServiceKit.init(context
                , "cn.renleno.printer"
                , "cn.renleno.printer.printerservice"
                , onInitStateListener);
    }

    /**
     * Removes the callback before unbinding, while the connection is still up. The kit reference
     * is not cleared afterwards.
     */
    public void release(Context context) {
        if (mAidlServiceKit != null) {
            try {
                mAidlServiceKit.removeListener(iPrinterCallback);
                mAidlServiceKit.unBindService(context);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * Sends a synchronous status request and reads an Integer from the reply, passing 5 as the
     * default. 5 is also returned when the service is unbound or the call throws.
     */
    public int getPrinterStatus() {
        if (mAidlServiceKit != null) {
            try {
                Bundle response = mAidlServiceKit.doAction(Action.PRINTER_STATUS_GET.toString());
                return BundleKit.getValue(response, Integer.valueOf(5)).intValue();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
        return 5;
    }

    /**
     * Sends only the image path as a request; errors are logged and no result is returned.
     */
    public void printImage(String imgPath) {
        if (mAidlServiceKit != null) {
            try {
                mAidlServiceKit.request(Action.PRINTER_IMAGE_PRINT.toString(), BundleKit.setValue(imgPath));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * The JVM initialises the holder class on first access, so the instance is created lazily and
     * only once.
     */
    public static class Holder {
        private static final PrinterManger PRINTER_MANGER = new PrinterManger();
    }

}
