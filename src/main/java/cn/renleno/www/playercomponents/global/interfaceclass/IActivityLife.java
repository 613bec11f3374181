/*
 * Callback contract told when an activity is created and destroyed, also exposing a CallActivity.
 */
package cn.renleno.www.playercomponents.global.interfaceclass;

import android.app.Activity;

import org.bradarex.apprtc.CallActivity;

public interface IActivityLife {
    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    CallActivity getCallActivity();
}
