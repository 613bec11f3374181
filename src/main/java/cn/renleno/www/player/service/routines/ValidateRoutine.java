/*
 * Checks whether this device is registered, using SoftValidate codes from the device id and from
 * the MAC address, and drives the player window from the result. doValidate returns 0 when the
 * device is registered, 1 when it is not registered but isExpired is false, and 2 when isExpired
 * is true. A worker thread maps these results to a wait of five minutes or 30 seconds and clears
 * or shows the unregister message; on 2 it also stops and resets the window. When neither code is
 * registered, it first tries a signature file in the work directory's register folder, and if that
 * file is missing or does not register the device it asks the server for a registration code. When
 * the device is registered, it reports status 1 to the server.
 */
package cn.renleno.www.player.service.routines;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.FileUtil;
import cn.renleno.www.validate.SoftValidate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ValidateRoutine implements IRoutine {
    private String tag = ValidateRoutine.class.getSimpleName();

    private ValidateThread thread;

    @Override
    public void start() {
        thread = new ValidateThread();
        thread.start();
    }

    @Override
    public void stop() {
        thread.requestStop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        thread = null;
    }

    public void output(String output) {
        Log.d(tag, output);
        LogManager log = (LogManager) ManagerProvider.getManager(5);
        log.log(tag, output);
    }

    /**
     * Example: a device registered only under its MAC code makes the first check false, so it
     * reports status and returns 0. A device with neither code registered returns 1 or 2.
     */
    private int doValidate() throws InterruptedException {

        Log.d(tag, "doValidate");
        ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(1);
        ServerManager sm = (ServerManager) ManagerProvider.getManager(8);
        ConfigurationManager cm = (ConfigurationManager) ManagerProvider.getManager(2);
        Context context = application.getContext();
        final SoftValidate validate = SoftValidate.instance();
        final String deviceId = SystemService.getDeviceId(context);
        // Two identifiers are derived, one from the device id and one from the MAC address, and
        // registration under either one counts.
        String cpuserialidenfe = validate.getCode(deviceId);
        String macAddress = SystemService.getMAC(context);
        String macidenfe = validate.getCode(macAddress);

        // The registration path runs only when neither code is registered.
        if (!validate.isRegistered(context, cpuserialidenfe) && !validate.isRegistered(context, macidenfe)){

            // The folder is created if it is absent. The file name is the device id with each
            // colon replaced by %3a plus the .i suffix, so aa:bb becomes aa%3abb.i.
            String dir = cm.getWorkDirectory() + "/register";
            File f = new File(dir);
            if (!f.exists()){
                f.mkdirs();
            }
            String local = FileUtil.readFile(new File(dir, deviceId.replaceAll(":","%3a") + ".i"));
            // A non-empty file is applied as the signature, and both codes are checked again
            // against it.
            if (!TextUtils.isEmpty(local)){
                validate.setSignature(local, context);
                if (validate.isRegistered(context, cpuserialidenfe) || validate.isRegistered(context, macidenfe)){
                    // 表示注册成功、通知上级切换登陆状态
                    //local check success
                    ActionManager.instance().getHandler(4).handle(true, null);
                    PlayerLogWriter.getLogWriter().runLog("registerAction local register success......");
                    return 0;
                } else {

                    // The stored signature did not register the device, so the code is requested
                    // through OkHttpHelper.get with a query built by dealGetUrl; onSuccess applies
                    // any non-null body as the signature.
                    String serverPath = cm.getWebUrl() + "/app-api/media/device-register/get-registration-code";
                    Map<String, String> serchparam = new HashMap();
                    serchparam.put("code", deviceId);
                    OkHttpHelper.getInstance().get(OkHttpHelper.dealGetUrl(serverPath, serchparam), new SimpleCallBack<String>() {
                        @Override
                        public void onSuccess(Request request, Response response, String data, String vflag, String censtr) {
                            if (data != null){
                                validate.setSignature(data, context);
                            }
                        }
                    });
                }
            } else {
                // 执行 远程注册请求
                String serverPath = cm.getWebUrl() + "/app-api/media/device-register/get-registration-code";
                Map<String, String> serchparam = new HashMap();
                serchparam.put("code", deviceId);
                // With no local file, the code is requested with syncGet, and onSuccess stores any
                // non-null body as the signature.
                OkHttpHelper.getInstance().syncGet(serverPath, serchparam, new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(Request request, Response response, String data, String vflag, String censtr) {
                        if (data != null){
                            validate.setSignature(data, context);
                        }
                    }
                });
            }

            // 验证返回结果 试用确认

            if (!validate.isExpired(context)) {
                // This path returns only 1 or 2; a signature set by the server call is picked up
                // by isRegistered on a later pass.
                return 1;
            } else {
                return 2;
            }

        } else {

            // Reports status 1 for this device id with syncPut and returns 0 whatever the
            // response; success is only written to the run log.
            String serverPath = cm.getWebUrl() + "/app-api/media/device-register/update-registration-status";
            Map<String, String> serchparam = new HashMap();
            serchparam.put("code", deviceId);
            serchparam.put("status", "1");
            OkHttpHelper.getInstance().syncPut(serverPath, serchparam, new SimpleCallBack<String>() {
                @Override
                public void onSuccess(Request request, Response response, String o, String vflag, String censtr) {
                    PlayerLogWriter.getLogWriter().runLog("注册 success......");
                }
            });
            return 0;
        }
    }


    private class ValidateThread extends Thread {
        public ValidateThread() {
            super("ValidateThread");
        }

        /**
         * volatile, so the stop set by the caller's thread is seen by the loop check in run.
         */
        private volatile boolean stopRequested = false;

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            while (!stopRequested) {
                // The 30-second default stays in force when doValidate throws an exception other
                // than an interrupt.
                int interval = 30000;
                try {
                    int ret = doValidate();
                    if (ret == 0) {
                        // 5 × 60 × 1000 = 300 000 ms, so a registered device is checked every five
                        // minutes.
                        interval = 5 * 60 * 1000;
                        output("validate=ok");
                        // Removes the unregister message that an expired result shows.
                        cancelMessageBox(R.string.unregister);
                    } else if (1 == ret) {
                        interval = 30000;
                        output("validate=trial period");
                    } else {
                        interval = 30000;
                        output("validate=expired");
                        // Expired: the message is shown and the window is stopped and reset, and
                        // this repeats every 30 seconds while the result stays 2.
                        showMessage(R.string.unregister);
                        stopPlayer();
                    }
                } catch (InterruptedException e) {
                    // An interrupt from stop ends the loop instead of retrying.
                    PlayerLogWriter.getLogWriter().log(e);
                    break;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    output(e.toString());
                }

                try {
                    // An interrupt during the sleep also ends the loop.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    break;
                }
            }
            output("ValidateThread thread end");
        }
    }

    private void showExpired() {
        try {
            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(1);
            IPlayerWindow window = application.getPlayerWindow();
            if (window != null) {
                for (int i = 0; i < 8; ++i) {
                    window.showExpired();
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Each window helper gets the player window at call time, does nothing when it is null, and
     * logs any exception, so a window failure does not stop the validate loop.
     */
    private void showMessage(int resourceId) {
        try {
            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(1);
            IPlayerWindow window = application.getPlayerWindow();
            if (window != null) {
                window.showMessage(resourceId);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    private void cancelMessageBox(int resourceId) {
        try {
            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(1);
            IPlayerWindow window = application.getPlayerWindow();
            if (window != null) {
                window.cancelMessage(resourceId);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    private void stopPlayer() {
        try {
            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(1);
            IPlayerWindow window = application.getPlayerWindow();
            if (window != null) {
                window.stop();
                window.reset();
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
}
