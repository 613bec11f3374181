package cn.renleno.www.player.face.arcface.faceview;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Maps face rectangles from camera preview coordinates to the coordinates of the view that
 * draws them, taking the display orientation and front-camera mirroring into account.
 */
public class DrawHelper {
    private final int previewWidth;
    private final int previewHeight;
    private final int canvasWidth;
    private final int canvasHeight;
    private final int cameraDisplayOrientation;
    private final int cameraId;
    private final boolean isMirror;

    public DrawHelper(int previewWidth, int previewHeight, int canvasWidth, int canvasHeight,
                      int cameraDisplayOrientation, int cameraId, boolean isMirror) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.cameraDisplayOrientation = cameraDisplayOrientation;
        this.cameraId = cameraId;
        this.isMirror = isMirror;
    }

    /**
     * The rectangle in view coordinates; null stays null.
     */
    public Rect adjustRect(Rect ftRect) {
        if (ftRect == null) {
            return null;
        }
        boolean turned = cameraDisplayOrientation % 180 != 0;
        float horizontalRatio = (float) canvasWidth / (turned ? previewHeight : previewWidth);
        float verticalRatio = (float) canvasHeight / (turned ? previewWidth : previewHeight);
        Rect rect = new Rect(ftRect);
        switch (cameraDisplayOrientation) {
            case 90:
                rect.set(previewHeight - ftRect.bottom, ftRect.left, previewHeight - ftRect.top, ftRect.right);
                break;
            case 180:
                rect.set(previewWidth - ftRect.right, previewHeight - ftRect.bottom,
                        previewWidth - ftRect.left, previewHeight - ftRect.top);
                break;
            case 270:
                rect.set(ftRect.top, previewWidth - ftRect.right, ftRect.bottom, previewWidth - ftRect.left);
                break;
            default:
                break;
        }
        rect.left = (int) (rect.left * horizontalRatio);
        rect.right = (int) (rect.right * horizontalRatio);
        rect.top = (int) (rect.top * verticalRatio);
        rect.bottom = (int) (rect.bottom * verticalRatio);
        boolean mirror = isMirror ^ (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (mirror) {
            int left = canvasWidth - rect.right;
            rect.right = canvasWidth - rect.left;
            rect.left = left;
        }
        return rect;
    }
}
