/*
 * Uploads one local image file, given as a path, to the server's web data page URL under the label
 * "facepicture" with the device id. It deletes the file once the upload reports success. prepare
 * waits up to 5000 ms for the web side, and both discard hooks answer true.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.download.HttpUpload;

import java.io.File;

/**
 * 向云端上传人脸图片
 */

public class UploadFaceImageAction extends ActionBase {
    private String tag = this.getClass().getSimpleName();

    public UploadFaceImageAction(String f) {
       saveFilePath=f;
    }
    /**
     * The "" initializer runs before the constructor body, so the path set in the constructor is
     * kept even though the field is declared after it.
     */
    String saveFilePath = "";
    @Override
    public boolean doWork() throws InterruptedException {
        boolean result=false;
        ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);
        try {
            super.output("updateFaceImage " + saveFilePath);
            ServerManager sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            String postUrl = sm.getWebDataPageUrl();
            HttpUpload hu = new HttpUpload(postUrl);
            // The device id comes from the application context, so the ApplicationStateManager
            // above must already hold one.
            result= hu.upload(saveFilePath, "facepicture", SystemService.getDeviceId(asm.getContext()),
                    false);
            super.output("updateFaceImageResult " + result);
            // The file is removed only after a successful upload, so a failed upload leaves it on
            // disk. The return value of delete is ignored.
            if (result) {
                File sf = new File(saveFilePath);
                sf.delete();
            }
            // Once upload returns without throwing, doWork reports true whatever upload returned.
            // Only an exception makes it return false.
            result=true;
        } catch (InterruptedException ex) {
            Log.e(tag, ex.toString());
            throw ex;
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
            super.output("Exception in " + tag + ":" + ex.toString());
            PlayerLogWriter.getLogWriter().log(ex);
            // This is the only place doWork calls super.result.
            super.result(this, result);
        }
        return result;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }

    @Override
    public boolean prepare() throws InterruptedException {
        ServerManager sm = (ServerManager) ManagerProvider
                .getManager(ManagerProvider.SERVERMANAGER);
        boolean webReady = sm.waitWebReady(5 * 1000);
        return webReady;
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }

}
