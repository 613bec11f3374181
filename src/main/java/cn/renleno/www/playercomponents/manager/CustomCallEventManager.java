/*
 * Tracks custom calls raised from the dispatch screen as a static list of pending sessions, each
 * holding a generated session id, the element that raised it and its call content.
 * onCustomCallEvent toggles a call: when no pending entry matches the element id, or failing that
 * the same call content, it starts a new call, records it and sends the "wm_sos_twinkle" signal;
 * otherwise it cancels the matching entry. onCustomCallAnswer cancels the entry whose session id
 * comes back in an RTC answer. Either path sends "wm_stop_twinkle" once the list is empty, and
 * both busy checks only read the list.
 */
package cn.renleno.www.playercomponents.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 *
 * @Description: 调度界面 自定义呼叫调度请求事件处理
 */
public class CustomCallEventManager {
    /**
     * Created lazily by the synchronized getInstance.
     */
    public static CustomCallEventManager customCallEventManager = null;
    /**
     * Kept in insertion order; each lookup takes the first entry that matches.
     */
    private static List<CustomCallEventModel> customCallEventModelList = new ArrayList<CustomCallEventModel>();
    private PlayerInfo playerInfo;

    public static synchronized CustomCallEventManager getInstance(){
        if(customCallEventManager == null){
            customCallEventManager = new CustomCallEventManager();
        }
        return customCallEventManager;
    }


    /**
     * True when a pending call has this element id, or else this call content; an empty element id
     * returns false without checking the content, e.g. ("", "bed 3") is never busy.
     */
    public boolean isCustomCallStateBusy(String elementId,String callContent){
        if(!TextUtils.isEmpty(elementId)){
            for(CustomCallEventModel event : customCallEventModelList){
                if(elementId.equals(event.elementId)){
                    return true;
                }
            }
            if(!TextUtils.isEmpty(callContent)){
                for(CustomCallEventModel event : customCallEventModelList){
                    if(callContent.equals(event.callContent)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断呼叫状态是否被占用
     * @return
     */
    public boolean isCustomCallStateBusy(){
        if(customCallEventModelList != null && !customCallEventModelList.isEmpty()){
            return true;
        }
        return false;
    }


    /**
     * Synchronized with onCustomCallEvent, so answers and toggles on this instance do not change
     * the list at the same time; the session id must be non-null whenever a call is pending.
     */
    public synchronized void onCustomCallAnswer(Context context,RtcCallModel rtcCallModel , ProgramPlayer programPlayer){
        String sessionId = rtcCallModel.getSessionId();
        playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        // Without local player info nothing is cancelled and the call stays pending.
        if(playerInfo != null) {
            CustomCallEventModel customCallEventModel = null;
            for (CustomCallEventModel event : customCallEventModelList) {
                if (sessionId.equals(event.sessionId)) {
                    // The cancel names the answering device and reuses the content stored with the
                    // call.
                    Utils.customCancelCall(context, sessionId, playerInfo, programPlayer,rtcCallModel.getDeviceId(), event.callContent);
                    customCallEventModel = event;
                    break;
                }
            }
            if (customCallEventModel != null) {
                // Removal happens after the loop, so the list is not changed while it is being
                // iterated.
                customCallEventModelList.remove(customCallEventModel);
            }
            // The stop signal is sent whenever the list ends up empty, even if no session matched.
            if (customCallEventModelList.isEmpty()) {
                Utils.initAmplify(context, "wm_stop_twinkle");
            }
        }
    }

    /**
     * Returns true only when a new call was started; a cancel, missing player info or an empty
     * element id all return false.
     */
    public synchronized boolean onCustomCallEvent(Context context, String elementId , String callContent, ProgramPlayer programPlayer){
        boolean result = false;
        playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        if(playerInfo == null){
            Toast.makeText(context,"没有绑定设备,无法进行呼叫",Toast.LENGTH_SHORT).show();
        }else{
            if(!TextUtils.isEmpty(elementId)){
                CustomCallEventModel customCallEventModel = null;
                for(CustomCallEventModel event : customCallEventModelList){
                    if(elementId.equals(event.elementId)){
                        customCallEventModel = event;
                        break;
                    }
                }
                // The content fallback runs only when no element id matched, and is skipped for
                // empty content.
                if(!TextUtils.isEmpty(callContent) && customCallEventModel == null) {
                    for(CustomCallEventModel event : customCallEventModelList){
                        if(callContent.equals(event.callContent)){
                            customCallEventModel = event;
                            break;
                        }
                    }
                }
                if(customCallEventModel == null) {
                    // A random UUID becomes the session id that a later answer is matched against.
                    String sessionId = UUID.randomUUID().toString();
                    Utils.customCall(context, sessionId, callContent, programPlayer, playerInfo);
                    CustomCallEventModel eventModel = new CustomCallEventModel();
                    eventModel.sessionId = sessionId;
                    eventModel.elementId = elementId;
                    eventModel.callContent = callContent;
                    customCallEventModelList.add(eventModel);
                    Utils.initAmplify(context, "wm_sos_twinkle");
                    result = true;
                }else{
                    // A device id of null is passed here, because this cancel comes from the local
                    // toggle rather than from an answer.
                    Utils.customCancelCall(context, customCallEventModel.sessionId, playerInfo, programPlayer,null, customCallEventModel.callContent);
                    customCallEventModelList.remove(customCallEventModel);
                    if(customCallEventModelList.isEmpty()){
                        Utils.initAmplify(context, "wm_stop_twinkle");
                    }
                }
            }
        }
        return result;
    }

    /**
     * The fields are private, yet the outer class reads and writes them directly because the class
     * is nested.
     */
    public static final class CustomCallEventModel{
        private String sessionId;
        private String elementId;
        private String callContent;
    }
}
