/*
 * Wraps another WebRTC CameraEnumerator and passes most calls through, but narrows getDeviceNames
 * to the cameras stored as checked in DataProvider. Each checked entry is an index string. It is
 * turned into a Camera1-style name through android.hardware.Camera and kept only if the wrapped
 * enumerator reports that same name. With no wrapped enumerator, the lookups return false or null
 * and getDeviceNames returns an empty array. setCameraEnumerator can replace the wrapped
 * enumerator later.
 */
package org.bradarex.apprtc;

import android.hardware.Camera;

import cn.renleno.www.player.global.DataProvider;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.Logging;

public class CameraEnumeratorProxy implements CameraEnumerator {
    /**
     * The wrapped enumerator may be null, and every delegating method checks for that.
     */
    CameraEnumerator cameraEnumerator;

    public CameraEnumeratorProxy(CameraEnumerator camera) {
        cameraEnumerator = camera;
    }

    @Override
    public String[] getDeviceNames() {
        String[] deviceNames = null;
        if (cameraEnumerator != null) {
            deviceNames = cameraEnumerator.getDeviceNames();
        } else {
            deviceNames = new String[0];
        }


        // Filtering happens only when the wrapped enumerator lists at least one name; a null or
        // empty list is returned unchanged.
        if ((deviceNames != null) && (deviceNames.length > 0)) {
            List<String> itemValue = DataProvider.getInstance().getCheckedCamera();//已经选
            List<String> itemResult = new ArrayList<>();//结果

            if (itemValue != null) {
                // The result follows the order of the checked list, and a repeated index is added
                // once per repeat. A non-numeric entry throws and is skipped. An index with no
                // camera gives a null name that matches nothing. Example: checked ["1","x"], with
                // camera 1 front-facing at orientation 270, yields only "Camera 1, Facing front,
                // Orientation 270", provided the wrapped enumerator lists that exact name.
                for (String str : itemValue) {
                    try {
                        int idex = Integer.parseInt(str);
                        String deviceName = getDeviceName(idex);
                        for (String itemDiv : deviceNames) {
                            if (itemDiv.equals(deviceName)) {
                                itemResult.add(deviceName);
                            }
                        }
                    } catch (Exception e) {
                        // 忽略无效的摄像头编号
                    }
                }
            }
            // If nothing matches, or no list is stored, the result is an empty array and the
            // caller sees no cameras.
            return itemResult.toArray(new String[itemResult.size()]);
        }
        return deviceNames;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        if (cameraEnumerator != null) {
            return cameraEnumerator.isFrontFacing(deviceName);
        }
        return false;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        if (cameraEnumerator != null) {
            return cameraEnumerator.isBackFacing(deviceName);
        }
        return false;
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        if (cameraEnumerator != null) {
            return cameraEnumerator.getSupportedFormats(deviceName);
        }
        return null;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler cameraEventsHandler) {
        if (cameraEnumerator != null) {
            return cameraEnumerator.createCapturer(deviceName, cameraEventsHandler);
        }
        return null;
    }

    public void setCameraEnumerator(CameraEnumerator mCameraEnumerator) {
        this.cameraEnumerator = mCameraEnumerator;
    }

    /**
     * 获取摄像头信息
     */
    public Camera.CameraInfo getCameraInfo(int index) {
        // Any failure from Camera.getCameraInfo is logged and turned into null, which
        // getDeviceName passes on.
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
        } catch (Exception e) {
            Logging.e("Camera1Enumerator", "getCameraInfo failed on index " + index, e);
            return null;
        }

        return info;
    }


    public String getDeviceName(int index) {
        Camera.CameraInfo info = getCameraInfo(index);
        if (info == null) {
            return null;
        } else {
            // facing 1 is Camera.CameraInfo.CAMERA_FACING_FRONT; any other value is labelled back.
            String facing = info.facing == 1 ? "front" : "back";
            return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
        }
    }


    /**
     * 是否有可代替使用的摄像头
     */
    public static boolean isCameraAvailable() {
        // Returns true as soon as any entry is stored, without checking that the entries are valid
        // indices or that such cameras exist.
        List<String> itemValue = DataProvider.getInstance().getCheckedCamera();//已经选
        if ((itemValue != null) && (itemValue.size() > 0)) {
            return true;
        }

        return false;
    }
}
