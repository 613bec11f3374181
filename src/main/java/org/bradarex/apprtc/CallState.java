/*
 * Process-wide record of which kinds of call are in progress: five states are kept in static
 * fields set by callers, while the SOS and custom-call states are read from other managers on each
 * query. isIdleState combines all seven to tell whether none of them is busy.
 */
package org.bradarex.apprtc;

import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.manager.hospital.CustomCallEventManager;

public class CallState {

    /**
     * Every idle value is 0, so the zero-initialised fields below start idle; busy and call or
     * speech phase values run from 1 to 3.
     */
    public final static int BACKUP_STATE_IDLE = 0;
    public final static int BACKUP_STATE_BUSY = 1;
    public final static int CALL_STATE_IDLE = 0;
    public final static int CALL_STATE_CALLING = 1;
    public final static int CALL_STATE_ANSWERING = 2;
    public final static int CALL_STATE_CONNECTING = 3;
    public final static int CUSTOM_CALL_STATE_IDLE = 0;
    public final static int CUSTOM_CALL_STATE_BUSY = 1;
    public final static int NURSING_STATE_IDLE = 0;
    public final static int NURSING_STATE_BUSY = 1;
    public final static int SOS_STATE_IDLE = 0;
    public final static int SOS_STATE_BUSY = 1;
    public final static int SPEECH_STATE_IDLE = 0;
    public final static int SPEECH_STATE_CALLING = 1;
    public final static int SPEECH_STATE_LISTENING = 2;
    public final static int SPEECH_STATE_SPEAKING = 3;
    public final static int VISIT_STATE_BUSY = 1;
    public final static int VISIT_STATE_IDLE = 0;

    private static int currentCallState = 0;
    private static int currentSpeechState = 0;
    private static int currentNursingState = 0;
    private static int currentBackupState = 0;
    private static int currentVisitState = 0;


    // 当前通话状态
    public static int getCurrentCallState () {
        return currentCallState;
    }
    /**
     * No range check: any int is stored, and later tests compare it against the constants above.
     */
    public static void setCurrentCallState (int state) {
        currentCallState = state;
    }

    // 当前对讲状态
    public static int getCurrentSpeechState () {
        return currentSpeechState;
    }
    public static void setCurrentSpeechState (int state) {
        currentSpeechState = state;
    }

    // 当前呼叫护理状态
    public static int getCurrentNursingState () {
        return currentNursingState;
    }
    public static void setCurrentNursingState (int state) {
        currentNursingState = state;
    }

    // 当前协助呼叫状态
    public static int getCurrentBackupState () {
        return currentBackupState;
    }
    public static void setCurrentBackupState (int state) {
        currentBackupState = state;
    }

    // 当前SOS求助状态
    public static int getCurrentSosState () {
        // Not stored here; derived from DataProvider on each call, so there is no setter.
        if (DataProvider.getInstance().isSosStateBusy()) {
            return SOS_STATE_BUSY;
        } else {
            return SOS_STATE_IDLE;
        }
    }

    // 当前自定义呼叫状态
    public static int getCurrentCustomCallState () {
        if (CustomCallEventManager.getInstance().isCustomCallStateBusy()) {
            return CUSTOM_CALL_STATE_BUSY;
        } else {
            return CUSTOM_CALL_STATE_IDLE;
        }
    }

    // 当前视频探视状态
    public static int getCurrentVisitState () {
        return currentVisitState;
    }
    public static void setCurrentVisitState (int state) {
        currentVisitState = state;
    }

    // 当前为空闲状态
    public static boolean isIdleState() {
        // All seven must be idle; the && chain stops at the first busy one, so the two manager
        // queries run only when the five stored states are all 0, e.g. a speech state of 2 returns
        // false without asking DataProvider.
        return (currentCallState == CALL_STATE_IDLE &&
                currentSpeechState == SPEECH_STATE_IDLE &&
                currentNursingState == NURSING_STATE_IDLE &&
                currentBackupState == BACKUP_STATE_IDLE &&
                getCurrentSosState() == SOS_STATE_IDLE && // 要查询数据类
                currentVisitState == VISIT_STATE_IDLE &&
                getCurrentCustomCallState() == CUSTOM_CALL_STATE_IDLE); // 要查询数据类
    }

    public static boolean isIdleCallState() {
        return (currentCallState == CALL_STATE_IDLE);
    }

    public static boolean isSpeechState() {
        // Any non-zero value, even one outside 1 to 3, counts as speech in progress.
        return (getCurrentSpeechState() != SPEECH_STATE_IDLE);
    }

    public static boolean isNursingState() {
        // Unlike isSpeechState, only exactly 1 counts as busy; another non-zero value reads as not
        // nursing.
        return (currentNursingState == NURSING_STATE_BUSY);
    }
}
