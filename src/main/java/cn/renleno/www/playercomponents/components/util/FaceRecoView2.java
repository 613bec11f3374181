/*
 * A SurfaceView that shows a live camera preview, driven by its own surface lifecycle. Creating
 * the surface opens a camera, each size or format change stops any running preview and restarts it
 * on the holder, and destroying the surface releases the camera. isPreviewing records whether a
 * preview is running, and pause, stop and release let the owner halt the preview or free the
 * camera outside those callbacks.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.IOException;

public class FaceRecoView2 extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, Handler.Callback {
    private SurfaceHolder surfaceholder;
    private Handler handler;
    private Element element;
    private Camera camera;
    private final  int MessageSendDate =1;
    public  int sPreviewWidth = 640;
    public  int sPreViewHeight = 480;
    /**
     * Set only by startPreView, and cleared by stop, surfaceChanged and surfaceDestroyed.
     */
    private boolean isPreviewing;
    private int cameraType = 0;


    public FaceRecoView2(Context context) {
        super(context);
        surfaceholder=this.getHolder();
        // Registering here means the surface callbacks below, not the caller, open and release the
        // camera.
        surfaceholder.addCallback(this);
        handler = new Handler(this);
    }


    public void setElement(Element element){
        this.element = element;
    }



    public void play(){
        if(camera != null){
        }
    }

    public void pause(){
        // Unlike stop, pause leaves isPreviewing set, so a later surfaceChanged still tears the
        // preview down before restarting it.
        if(camera != null){
            try {
                camera.stopPreview();
            }catch (Exception ex){
                ComponentLogWriter.getLogWriter().log(ex);
            }
        }
    }

    public void stop(){
        if(camera != null){
            try {
                camera.stopPreview();
            }catch (Exception ex){
                ComponentLogWriter.getLogWriter().log(ex);
            }
            isPreviewing = false;
        }
    }

    public void release() {
        // Frees the camera and nulls the field so later calls skip it; failures are swallowed
        // here, whereas surfaceDestroyed logs them.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only a running preview is torn down, but startPreView runs on every change, so the first
        // change after creation is what starts the preview.
        if(camera!=null&&isPreviewing){
            try {
                //停止预览之前要先销毁预览
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                isPreviewing=false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        startPreView(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // The camera is released whenever the surface goes away, so a new surface has to pass
            // through surfaceCreated to open it again.
            if (camera != null) {
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            }
            isPreviewing = false;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }
    public void openCamera(){
        try {
            // Tries camera id 1 and falls back to id 0; Camera.open throws on failure, so if both
            // fail camera keeps its earlier value and startPreView does nothing while it is null.
            camera = Camera.open(1);

        }catch (Exception e){
            System.out.println("后置摄像头打开失败");
            try {
                camera = Camera.open(0);
            }catch (  Exception ee){
                System.out.println(" 前置摄像头打开失败");
            }
        }
    }

    public void startPreView(SurfaceHolder holder){
        if (camera != null) {
            try {
                System.out.println("Holder"+holder);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                isPreviewing = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
