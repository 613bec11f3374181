package cn.renleno.www.player.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import cn.renleno.www.player.global.PlayerLogWriter;

/**
 * The camera of the face recognition: opens it (the front camera when there is one) at a
 * preview size near 640x480, hands the NV21 frames to the preview callback, and cuts pictures of
 * faces out of a frame.
 */
public class CameraHelper {

    private static final int WANTED_WIDTH = 640;
    private static final int WANTED_HEIGHT = 480;
    /** Share of the face size added around a face picture on each side. */
    private static final float EXPAND = 0.3f;

    private Camera camera;
    private int currentCameraID = -1;
    private int[] previewSize;
    private Camera.PreviewCallback previewCallback;

    /**
     * Opens the camera once; true when a camera is open.
     */
    public synchronized boolean openCamera() {
        if (camera != null) {
            return true;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return false;
        }
        currentCameraID = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                currentCameraID = i;
                break;
            }
        }
        try {
            camera = Camera.open(currentCameraID);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            Camera.Size actual = camera.getParameters().getPreviewSize();
            previewSize = new int[]{actual.width, actual.height};
            if (previewCallback != null) {
                camera.setPreviewCallback(previewCallback);
            }
            return true;
        } catch (RuntimeException e) {
            PlayerLogWriter.getLogWriter().log(e);
            camera = null;
            return false;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCurrentCameraID() {
        return currentCameraID;
    }

    /**
     * Preview width and height of the open camera; null before openCamera.
     */
    public int[] getFuturePreviewSize() {
        return previewSize;
    }

    public void setCameraPreviewCallback(Camera.PreviewCallback callback) {
        this.previewCallback = callback;
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    /**
     * Shows the preview on the holder's surface and starts it.
     */
    public void setCameraPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
    }

    public void startCameraPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void setDisplayOrientation(int degrees) {
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    /**
     * Degrees the camera picture is turned to stand upright (from the camera's mounting).
     */
    public int getDisplayRotation() {
        if (currentCameraID < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraID, info);
        return info.orientation;
    }

    /**
     * The configured preview rotation (0, 90, 180 or 270); any other value gives the camera's
     * own, as getDisplayRotation().
     */
    public int getDisplayRotation(int previewRotation) {
        if (previewRotation == 0 || previewRotation == 90 || previewRotation == 180 || previewRotation == 270) {
            return previewRotation;
        }
        return getDisplayRotation();
    }

    /**
     * The whole frame as a picture; null when it cannot be decoded.
     */
    public Bitmap getBitmapByCamera(byte[] nv21) {
        if (previewSize == null) {
            return null;
        }
        return decode(nv21, new Rect(0, 0, previewSize[0], previewSize[1]));
    }

    /**
     * The face with a margin of EXPAND of its size around it, kept inside the frame.
     */
    public Bitmap getBitmapByRect(byte[] nv21, Rect faceRect) {
        if (previewSize == null || faceRect == null) {
            return null;
        }
        int dx = (int) (faceRect.width() * EXPAND);
        int dy = (int) (faceRect.height() * EXPAND);
        return decode(nv21, new Rect(faceRect.left - dx, faceRect.top - dy, faceRect.right + dx, faceRect.bottom + dy));
    }

    /**
     * Exactly the face, kept inside the frame.
     */
    public Bitmap getBitmapByRectNotExpand(byte[] nv21, Rect faceRect) {
        if (previewSize == null || faceRect == null) {
            return null;
        }
        return decode(nv21, new Rect(faceRect));
    }

    /**
     * Stops the preview and frees the camera.
     */
    public synchronized void onDestory() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private Bitmap decode(byte[] nv21, Rect rect) {
        if (nv21 == null) {
            return null;
        }
        int width = previewSize[0];
        int height = previewSize[1];
        Rect clipped = new Rect(Math.max(0, rect.left), Math.max(0, rect.top),
                Math.min(width, rect.right), Math.min(height, rect.bottom));
        if (clipped.isEmpty()) {
            return null;
        }
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.compressToJpeg(clipped, 90, out)) {
            return null;
        }
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = sizes.get(0);
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - (long) WANTED_WIDTH * WANTED_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
