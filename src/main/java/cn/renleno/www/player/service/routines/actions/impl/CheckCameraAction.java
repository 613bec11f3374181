/*
 * On terminals whose code marks them as RTC, opens each camera in turn, starts a preview and waits
 * for a frame as proof that the camera works. The ids of cameras that delivered a frame are saved
 * through ConfigurationManager, and once a non-empty set has been saved, later runs return at
 * once. The preview is drawn into the shared PreviewView surface, which is cleared both when the
 * check is skipped and when it finishes.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.widget.view.PreviewView;

import java.util.HashSet;
import java.util.Set;

/*
* 检查开启Camera的软件是否有问题
*
* */
public class CheckCameraAction extends ActionBase {


    private String tag = getClass().getSimpleName();

    /**
     * Ids, as strings, of cameras that produced at least one preview frame; added to from the
     * preview callback and saved at the end.
     */
    private Set<String> cameraIds = new HashSet<String>();

    //当前摄像头是否已收到预览帧
    private boolean isOk = false;

    /**
     * Id of the camera currently open; -1 until the loop opens the first one.
     */
    private int cameraId = -1;
    /**
     * Seconds waited so far for the current camera, reset before each camera.
     */
    private int tryTimes = 0;

    @Override
    public boolean prepare() throws InterruptedException {
        ConfigurationManager configurationManager =
                (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        String playerCode = configurationManager.getCode();
        boolean isNeed = PlayerCode.isRtcTerminal(playerCode);
        // Terminals that are not RTC skip the web wait and fail prepare at once.
        if (isNeed) {
            ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            isNeed = serverManager.waitWebReady(5000);
        }
        return isNeed;
    }

    @Override
    public boolean doWork() throws InterruptedException {
        boolean result = false;
        ConfigurationManager cm = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        ApplicationStateManager sm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        final Context context = sm.getContext();

        Set<String> checkedCamera = cm.getCheckedCamera();
        // A saved non-empty set ends the check without touching any camera and without notifying
        // the result observer. An empty saved set, left by a run in which no camera delivered a
        // frame, lets the check run again.
        if (checkedCamera != null && checkedCamera.size() != 0) {
            PreviewView.getInstance(context).clear();
            //已经检查过，不用再检查了。
            return true;
        }

        try {
            Camera mCamera = null;
            Camera.CameraInfo mInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            super.output(tag + " Check Camera Starting... ");
            for (int i = 0; i < numberOfCameras; i++) {
                try {
                    super.output("cameraCount :" + numberOfCameras);
                    Camera.getCameraInfo(i, mInfo);
                    // Opening inside the per-camera try means a camera that fails to open or
                    // configure is logged and skipped while the loop moves on to the next.
                    mCamera = Camera.open(i);
                    cameraId = i;
                    Camera.Parameters mParameters = mCamera.getParameters();
                    mCamera.setParameters(mParameters);
                    isOk = false;
                    tryTimes=0;
                    // The callback captures this copy, so it records the id of the camera it was
                    // registered on even after cameraId moves on.
                    final int finalCameraId = cameraId;
                    SurfaceHolder holder = PreviewView.getInstance(context).getHolder();
                    if(holder != null){
                        mCamera.setPreviewDisplay(holder);
                    }
                    mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            CheckCameraAction.super.output("onPreviewFrame :====");
                            // The contains check and the -1 guard keep each id once; the set would
                            // also ignore a duplicate on its own.
                            if (!cameraIds.contains("" + finalCameraId) && finalCameraId != -1) {
                                cameraIds.add("" + finalCameraId);
                            }
                            isOk = true;
                        }
                    });

                    mCamera.startPreview();

                    // Polls once a second for up to six seconds. For example, a frame arriving at
                    // 2.5 s is seen on the third check, after 3 s, while a camera that never
                    // delivers one leaves the loop when tryTimes reaches 6.
                    while (!isOk) {
                        Thread.sleep(1000);
                        tryTimes++;
                        if(tryTimes >= 6){
                            break;
                        }
                    }
                    // Stopping the preview and clearing the callback before release frees the
                    // camera before the next one is opened.
                    mCamera.stopPreview();
                    mCamera.setPreviewCallback(null);
                    mCamera.release();
                    mCamera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    super.output("Exception in " + tag + ":" + e.toString());
                    if (mCamera != null) {
                        mCamera.stopPreview();
                        mCamera.setPreviewCallback(null);
                        mCamera.release();
                        mCamera = null;
                    }
                }
            }
            super.output(tag + " Check Camera Ending, find "
                    + cameraIds.size() + " camera");
            // Saved even when empty; the early return above skips only a non-empty set.
            cm.setCheckedCamera(cameraIds, context);
            result = true;
        } catch (Exception e) {
            super.output("Exception in " + tag + ":" + e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }

        // Cleared whether or not the loop above threw.
        PreviewView.getInstance(context).clear();

        super.result(this, result);

        return result;
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }

}
