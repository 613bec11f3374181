/*
 * Tracks SOS calls raised by washroom buttons, which are identified by stitch codes. The
 * registered buttons, the active call list and the default button style are static and shared by
 * the single instance that getInstance creates. Every change to the active calls is written back
 * through ConfigurationManager.setSosCallState. Button presses go through onSosButtonEvent, which
 * starts or cancels calls with Utils.sosCall and Utils.sosCancelCall and drives Utils.initAmplify.
 * onSosCallAnswer removes an answered call, and onInitSosCall adds supplied calls that are not
 * already active.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.renleno.www.models.avc.sos.SosButtonModel;
import cn.renleno.www.models.avc.sos.SosButtonStyle;
import cn.renleno.www.models.avc.sos.SosCallModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 卫生间事件管理
 */
public class SosEventManager {

    private static final String TAG = SosEventManager.class.getSimpleName();

    /**
     * Registered buttons, matched by stitch code; the first match wins.
     */
    private static List<SosButtonModel> sosButtonModelList = new ArrayList<>();
    /**
     * Active calls, each holding a session id and one or two stitch codes; a non-empty list means
     * busy.
     */
    private static List<SosCallModel> sosCallModelList = new ArrayList<>();
    private static SosButtonStyle defaultSosButtonStyle;
    /**
     * Re-read from SystemConfigUtil.isSosMultiClickCancel at the start of each button event; it
     * affects only style-two buttons.
     */
    private boolean isThreeClickCancelCall = true;
    private PlayerInfo playerInfo;

    public static SosEventManager sosEventManager;

    private SosEventManager(){
        super();
    }

    /**
     * On the first call, the button list is replaced by the saved config when one exists. The
     * default style comes from system config, otherwise from the saved value, otherwise
     * SOS_STYLE_TWO, which is then persisted. The context is read only on that first call.
     */
    public static synchronized SosEventManager getInstance(Context context){
        if(sosEventManager==null){
            sosEventManager = new SosEventManager();
            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            List<SosButtonModel> sosButtonModels = configurationManager.loadSosButtonConfig(context);
            if(sosButtonModels!=null){
                sosButtonModelList.clear();
                sosButtonModelList.addAll(sosButtonModels);
            }
            //系统配置中的默认按键类型
            defaultSosButtonStyle = SystemConfigUtil.getDefaultButtonStyle();
            if(defaultSosButtonStyle==null) {
                //加载保存的默认按键类型
                defaultSosButtonStyle = configurationManager.loadDefaultSosButtonStyle();
            }
            if(defaultSosButtonStyle==null){
                defaultSosButtonStyle = SosButtonStyle.SOS_STYLE_TWO;
                sosEventManager.setDefaultSosButtonStyle(defaultSosButtonStyle);
            }
        }
        return sosEventManager;
    }

    public SosButtonStyle getDefaultSosButtonStyle(){
        return defaultSosButtonStyle;
    }

    /**
     * Changes the shared default used by every unregistered button, and persists it.
     */
    public void setDefaultSosButtonStyle(SosButtonStyle defaultSosButtonStyle){
        SosEventManager.defaultSosButtonStyle = defaultSosButtonStyle;
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        configurationManager.saveDefaultSosButtonStyle(defaultSosButtonStyle);
    }



    //更新卫生间终端登记
    public void updateSosButtonConfig(Context context, List<SosButtonModel> sosButtonModels){
        if (sosButtonModelList.size() != 0) {
            sosButtonModelList.clear();
        }
        // The list contents are replaced, not the list object, so references obtained from
        // getSosButtonModelList see the new buttons. A null argument makes addAll throw.
        sosButtonModelList.addAll(sosButtonModels);
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        configurationManager.saveSosButtonConfig(context,sosButtonModelList);
    }

    //更新卫生间呼叫
    public synchronized void updateSosCallSharePreference(){
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        configurationManager.setSosCallState(sosCallModelList);
    }

    //清除卫生间的呼叫事件
    public synchronized void clearSosCallSharePreference(){
        // Only the stored state is reset; the in-memory active call list keeps its entries.
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        configurationManager.setSosCallState(null);
    }

    /***
     * 获取卫生间事件按钮model集合
     * @return
     */
    public List<SosButtonModel> getSosButtonModelList(){
        // Returns the live shared list itself, so changes a caller makes to it alter the
        // stitch-code matching here.
        return sosButtonModelList;
    }

    /**
     * 判断sos是否是忙状态
     * @return
     */
    public boolean isSosStateBusy(){
        if(sosCallModelList != null && !sosCallModelList.isEmpty()){
            return true;
        }
        return false;
    }

    /**
     * 卫生间呼叫被接听，取消对应会话的呼叫
     * @param context
     * @param rtcCallModel
     */
    public void onSosCallAnswer(Context context, RtcCallModel rtcCallModel){
        String sessionId = rtcCallModel.getSessionId();
        //判断设备是否绑定
        PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        // 没有绑定设备的时候不处理
        if(playerInfo == null){
            return;
        }
        // Only the first active call with the answered session id is cancelled, and the answering
        // device id is passed to Utils.sosCancelCall. If no call matches, nothing is cancelled,
        // but the busy check and the save still run.
        SosCallModel sosMax = null;
        for (SosCallModel sosCallModel : sosCallModelList) {
            if (sessionId.equals(sosCallModel.getSessionId())) {
                sosMax = sosCallModel;
                Utils.sosCancelCall(context,  sessionId, playerInfo, null, rtcCallModel.getDeviceId());
                break;
            }
        }
        if (sosMax != null) {
            sosCallModelList.remove(sosMax);
        }
        if (!isSosStateBusy()) {
            Utils.initAmplify(context, "wm_stop_twinkle");
        }
        updateSosCallSharePreference();
    }

    /***
     * 卫生间终端事件
     * @param context
     * @param stitchCode 拼接码
     * @param isCancelCall 是否为取消呼叫的点击
     */
    public synchronized void onSosButtonEvent(Context context,int stitchCode,boolean isCancelCall){
        // Re-read on every event so that a changed system setting applies to the next press.
        isThreeClickCancelCall = SystemConfigUtil.isSosMultiClickCancel();
        //判断设备是否绑定
        playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        // 没有绑定设备的时候不接受SOS间终端的呼叫
        if(playerInfo == null){
            Toast.makeText(context, "没有绑定设备,无法进行卫生间呼叫", Toast.LENGTH_SHORT).show();
            return;
        }
        // A registered button uses its own style, and an unregistered code falls back to
        // defaultSosButtonStyle. In the fallback case sosButtonModel stays null and is passed to
        // Utils.sosCall as null.
        SosButtonModel sosButtonModel = null;
        for (SosButtonModel sosButtonModelTemp : sosButtonModelList) {
            if (sosButtonModelTemp.getStitchCode() == stitchCode) {
                sosButtonModel = sosButtonModelTemp;
                break;
            }
        }
        SosCallModel sosCallTemp = null;
        // A press belongs to an existing call if it equals either of that call's stitch codes.
        for (SosCallModel sosCallModelTemp : sosCallModelList) {
            if (sosCallModelTemp.getStitchCode1() == stitchCode || sosCallModelTemp.getStitchCode2() == stitchCode) {
                sosCallTemp = sosCallModelTemp;
                break;
            }
        }
        // Style one pairs codes: an odd code n opens a call covering n and n+1, and the even code
        // n+1 closes it. For example, pressing 5 stores codes 5 and 6, and pressing 6 later
        // cancels that session. Pressing 5 again, or pressing 6 when no call exists, does nothing.
        if((sosButtonModel == null && SosButtonStyle.SOS_STYLE_ONE.equals(defaultSosButtonStyle))
                || (sosButtonModel != null && SosButtonStyle.SOS_STYLE_ONE.equals(sosButtonModel.getStyle()))){
            Log.i(TAG, "sosButtonStyle: SosButtonStyle.SOS_STYLE_ONE");
            if (sosCallTemp == null) {
                if (stitchCode % 2 == 1) {
                    String id = UUID.randomUUID().toString();
                    Utils.sosCall(context, id, playerInfo, sosButtonModel);
                    SosCallModel sosCallModelTemp = new SosCallModel();
                    sosCallModelTemp.setSessionId(id);
                    sosCallModelTemp.setStitchCode1(stitchCode);
                    sosCallModelTemp.setStitchCode2(stitchCode + 1);
                    sosCallModelList.add(sosCallModelTemp);
                    Utils.initAmplify(context, "wm_sos_twinkle");
                }
            } else {
                if (stitchCode % 2 == 0) {
                    Utils.sosCancelCall(context, sosCallTemp.getSessionId(), playerInfo, null, null);
                    sosCallModelList.remove(sosCallTemp);
                    if (!isSosStateBusy()) {
                        Utils.initAmplify(context, "wm_stop_twinkle");
                    }
                }
            }
        }else if((sosButtonModel == null && SosButtonStyle.SOS_STYLE_TWO.equals(defaultSosButtonStyle))
                || (sosButtonModel != null && SosButtonStyle.SOS_STYLE_TWO.equals(sosButtonModel.getStyle()))){
            Log.i(TAG,"sosButtonStyle: SosButtonStyle.SOS_STYLE_TWO");
            if (sosCallTemp == null) {
                if (!isThreeClickCancelCall || !isCancelCall) {
                    String id = UUID.randomUUID().toString();
                    Utils.sosCall(context, id, playerInfo, sosButtonModel);
                    SosCallModel sosCallModelTemp = new SosCallModel();
                    sosCallModelTemp.setSessionId(id);
                    sosCallModelTemp.setStitchCode1(stitchCode);
                    sosCallModelTemp.setStitchCode2(stitchCode);
                    sosCallModelList.add(sosCallModelTemp);
                    Utils.initAmplify(context, "wm_sos_twinkle");
                }
            } else {
                if (isThreeClickCancelCall && isCancelCall) {
                    Utils.sosCancelCall(context, sosCallTemp.getSessionId(), playerInfo, null, null);
                    sosCallModelList.remove(sosCallTemp);
                    if (!isSosStateBusy()) {
                        Utils.initAmplify(context, "wm_stop_twinkle");
                    }
                }
            }
        }
        // The list is saved after every event, including presses that changed nothing or matched
        // neither style.
        updateSosCallSharePreference();
    }

    //是否是按键风格2
    public synchronized boolean isSosButtonStyleTwoEvent(int stitchCode){
        SosButtonModel sosButtonModel = null;
        for (SosButtonModel sosButtonModelTemp : sosButtonModelList) {
            if (sosButtonModelTemp.getStitchCode() == stitchCode) {
                sosButtonModel = sosButtonModelTemp;
                break;
            }
        }
        if((sosButtonModel == null && SosButtonStyle.SOS_STYLE_TWO.equals(defaultSosButtonStyle))
                || (sosButtonModel != null && SosButtonStyle.SOS_STYLE_TWO.equals(sosButtonModel.getStyle()))){
            return true;
        }
        return false;
    }

    //卫生间初始化创建
    public void onInitSosCall(Context context, List<SosCallModel> sosCallModels){
        // Null or empty input returns before anything is saved.
        if(sosCallModels==null || sosCallModels.isEmpty()){
            return;
        }
        //判断设备是否绑定
        PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        // 没有绑定设备的时候不接受SOS间终端的呼叫
        if(playerInfo == null){
            return;
        }
        //如果有不需要初始化的，就筛选出来
        //循环当前的值和服务器下发下来的值进行比较
        boolean isCall =false;
        List<SosCallModel> newSosCallModels = new ArrayList<>();
        // Input calls whose stitchCode1 matches an active call are skipped, and isCall is reset
        // after each skip for the next item. For example, active {3} with input {3, 7} leaves only
        // 7. Duplicates within the input are not removed, because each item is compared only with
        // the active list.
        for (SosCallModel sosCallModel : sosCallModels) {
            for(SosCallModel callModel :sosCallModelList){
                if(sosCallModel.getStitchCode1() == callModel.getStitchCode1()){
                    isCall=true;
                    break;
                }
            }
            if(!isCall){
                newSosCallModels.add(sosCallModel);
            }else{
                isCall=false;
            }
        }

        for (SosCallModel sosCallModel : newSosCallModels) {
            SosButtonModel sosButtonTemp = null;
            // The button may be unregistered, in which case Utils.sosCall receives null.
            for (SosButtonModel buttonModel : sosButtonModelList) {
                if (buttonModel.getStitchCode() == sosCallModel.getStitchCode1()) {
                    sosButtonTemp = buttonModel;
                    break;
                }
            }
            String id = UUID.randomUUID().toString();
            Utils.sosCall(context, id, playerInfo, sosButtonTemp);
            //记录会话ID并加入当前呼叫集合
            sosCallModel.setSessionId(id);
            // The passed model object itself is stored, with its session id overwritten by the new
            // one.
            sosCallModelList.add(sosCallModel);
        }
        // Utils.initAmplify gets wm_sos_twinkle only when at least one call was added.
        if(newSosCallModels!=null && !newSosCallModels.isEmpty()) {
            Utils.initAmplify(context, "wm_sos_twinkle");
        }
        // The list is saved even when every input call was already active.
        updateSosCallSharePreference();
    }
}
