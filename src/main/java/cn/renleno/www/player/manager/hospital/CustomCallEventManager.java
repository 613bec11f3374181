/*
 * Tracks the custom-button calls this terminal has placed and turns each button press into either
 * a new call or the cancel of a matching one. Active calls live in a static list, and each entry
 * holds a random session id, the pressing element's id and its call content. A press first looks
 * for an entry by element id and then by content, dialing when nothing matches and cancelling when
 * something does. An answer from the far side removes the entry with the same session id. Twinkle
 * starts on each dial and stops once the list is empty.
 */
package cn.renleno.www.player.manager.hospital;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
自定义按键事件
 */
public class CustomCallEventManager {
    /**
     * Created lazily by getInstance; the field is public and not final, so any code can replace
     * it.
     */
    public static CustomCallEventManager customCallEventManager;
    /**
     * Shared by all instances; entries are added only in onCustomCallEvent and removed on cancel
     * or answer, and both of those paths are synchronized.
     */
    private static List<CustomCallEventModel> customCallEventModelList = new ArrayList<>();
    private PlayerInfo playerInfo;

    public static synchronized CustomCallEventManager getInstance() {
        if (customCallEventManager == null) {
            customCallEventManager = new CustomCallEventManager();
        }
        return customCallEventManager;
    }

    /**
     * Uses the same matching order as onCustomCallEvent: element id first, then content. An empty
     * element id reports not busy even when the content would match.
     */
    public boolean isCustomCallStateBusy(String elementId, String callContent){
        if (TextUtils.isEmpty(elementId)) {
            return false;
        }

        for (CustomCallEventModel customCallEventModel : customCallEventModelList) {
            if (elementId.equals(customCallEventModel.elementId)) {
                return true;
            }
        }
        if(!TextUtils.isEmpty(callContent)){
            for (CustomCallEventModel customCallEventModel : customCallEventModelList) {
                if (callContent.equals(customCallEventModel.callContent)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isCustomCallStateBusy(){
        if(customCallEventModelList != null && customCallEventModelList.isEmpty() == false){
            return true;
        }
        return false;
    }

    /**
     * Looks up the entry by the answering session id and forwards the remote device id to the
     * cancel. Even when nothing matches, twinkle is still stopped if the list is empty.
     */
    public synchronized void onCustomCallAnswer(Context context, RtcCallModel rtcCallModel,ProgramPlayer mProgramPlayer) {
        String sessionId = rtcCallModel.getSessionId();
        playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        if (playerInfo == null) {
            return;
        }
        CustomCallEventModel sosCallModelTemp = null;
        for (CustomCallEventModel customCallEventModel : customCallEventModelList) {
            if (sessionId.equals(customCallEventModel.sessionId)) {
                YhdjHelper.customCancelCall(context, sessionId, playerInfo, mProgramPlayer, rtcCallModel.getDeviceId(),customCallEventModel.callContent);
                sosCallModelTemp = customCallEventModel;
                break;
            }
        }
        // Removal happens after the loop so the list is not changed while the for-each is
        // iterating it.
        if (sosCallModelTemp != null) {
            customCallEventModelList.remove(sosCallModelTemp);
        }
        if (customCallEventModelList.isEmpty()) {
            YhdjHelper.initAmplify(context, "wm_stop_twinkle");
        }
    }

    /**
     * @param context
     * @param elementId 用来传递唯一自定义按钮的控件id
     * @param callContent 用来传递自定义按钮内容
     * @param mProgramPlayer
     * @return 回传拨出状态
     */
    public synchronized boolean onCustomCallEvent(Context context, String elementId, String callContent,ProgramPlayer mProgramPlayer) {
        // Holds the method's result, which is true only when a new call was placed; the cancel
        // branch returns false.
        boolean isDial = false;
        playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        if (playerInfo == null) {
            Toast.makeText(context, "没有绑定设备,无法进行呼叫", Toast.LENGTH_SHORT).show();
            return isDial;
        }
        if (TextUtils.isEmpty(elementId)) {
            return isDial;
        }
        CustomCallEventModel customCallEventModelTemp = null;
        for (CustomCallEventModel customCallEventModel : customCallEventModelList) {
            if (elementId.equals(customCallEventModel.elementId)) {
                customCallEventModelTemp = customCallEventModel;
                break;
            }
        }
        // The content lookup runs only when no entry has this element id, so two buttons with the
        // same content share one call. For example, if button A with content "nurse" is active,
        // pressing button B with content "nurse" cancels A's call instead of dialing.
        if(TextUtils.isEmpty(callContent) == false && customCallEventModelTemp == null){
            for (CustomCallEventModel customCallEventModel : customCallEventModelList) {
                if (callContent.equals(customCallEventModel.callContent)) {
                    customCallEventModelTemp = customCallEventModel;
                    break;
                }
            }
        }
        // The new entry records both the element id and the content so that either one matches the
        // next press.
        if (customCallEventModelTemp == null) {
            String sessionId = UUID.randomUUID().toString();
            YhdjHelper.customCall(context, sessionId, callContent, mProgramPlayer, playerInfo);
            CustomCallEventModel customCallEventModel = new CustomCallEventModel();
            customCallEventModel.sessionId = sessionId;
            customCallEventModel.elementId = elementId;
            customCallEventModel.callContent = callContent;
            customCallEventModelList.add(customCallEventModel);
            YhdjHelper.initAmplify(context, "wm_sos_twinkle");
            isDial = true;
        }else {
            // Unlike the answer path, this cancel passes a null device id.
            YhdjHelper.customCancelCall(context, customCallEventModelTemp.sessionId, playerInfo, mProgramPlayer, null,customCallEventModelTemp.callContent);
            customCallEventModelList.remove(customCallEventModelTemp);
            if (customCallEventModelList.isEmpty()) {
                YhdjHelper.initAmplify(context, "wm_stop_twinkle");
            }
        }
        return isDial;
    }

    /**
     * The fields are private, but the enclosing class can still read and write them directly under
     * Java's nested-class access rules.
     */
    public static final class CustomCallEventModel {
        private String sessionId;
        private String elementId;
        private String callContent;
    }
}
