/*
 * Checks the five runtime permissions in PERMISSIONS and asks for the ones still missing. Both
 * checks and the request go through getMissingPermissions, so each call queries the system again
 * rather than keeping a cached answer. The answer comes back later through the activity, which
 * must hand it to onRequestPermissionsResult. That method only logs and reports refusals; it does
 * not ask again.
 */
package cn.renleno.www.player.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.ToastUtil;

/**
 * The runtime permissions the player needs (storage, microphone, camera, phone state): checks
 * them and asks the user for the missing ones.
 */
public class PermissionManager extends Manager {

    /**
     * requestPermission sends this code with its request, so the activity can tell these answers
     * apart from its other requests.
     */
    public static final int REQUEST_CODE = 1001;

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };

    public boolean isAllPermissionsGranted(Context context) {
        return getMissingPermissions(context).isEmpty();
    }

    public boolean isAnyPermissionsGranted(Context context) {
        // True while at least one permission is held. With two of five missing, 2 < 5 gives true;
        // only when all five are missing is it false.
        return getMissingPermissions(context).size() < PERMISSIONS.length;
    }

    /**
     * Asks for the permissions not yet granted; the answer comes to the activity's
     * onRequestPermissionsResult.
     */
    public void requestPermission(Activity activity) {
        List<String> missing = getMissingPermissions(activity);
        // When everything is granted, nothing is requested and no system dialog appears.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Logs the refused permissions and tells the user where to grant them.
     */
    public void onRequestPermissionsResult(Activity activity, Context context, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<String>();
        // Both arrays bound the loop, so an interrupted request that delivers empty arrays reports
        // nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (!denied.isEmpty()) {
            PlayerLogWriter.getLogWriter().log("未授权的权限: " + denied);
            ToastUtil.showToast(context, "请前往设置->应用->权限管理->打开权限，否则无法正常使用！");
        }
    }

    /**
     * The result keeps the order of PERMISSIONS and is empty when all are granted.
     */
    private List<String> getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
