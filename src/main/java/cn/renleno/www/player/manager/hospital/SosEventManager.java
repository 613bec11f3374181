/*
 * Handles bathroom SOS buttons identified by stitch codes. It keeps three pieces of static state:
 * the per-button config (each button with a style), a default style for unconfigured codes, and
 * the list of active SOS calls. A button event resolves the style for its code and then places or
 * cancels a call by that style's rules. A remote answer cancels by session id, and onInitSosCall
 * re-places restored calls that are not already active. After each handler runs, the call list is
 * written to HospitalPreferences, and the first getInstance loads the config and default style.
 */
package cn.renleno.www.player.manager.hospital;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.sos.SosButtonModel;
import cn.renleno.www.models.hospital.avc.sos.SosButtonStyle;
import cn.renleno.www.models.hospital.avc.sos.SosCallModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.utils.preferences.hospital.HospitalPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SosEventManager {
    public static SosEventManager sosEventManager;
    /**
     * This list is the live one; updateSosButtonConfig replaces its contents and
     * getSosButtonModelList hands it out as is.
     */
    private static List<SosButtonModel> sosButtonModelList = new ArrayList<>();
    /**
     * Static, yet the instance setter writes it, so every instance shares a single default.
     */
    private static SosButtonStyle defaultSosButtonStyle;
    /**
     * Each entry holds a session id and the one or two stitch codes that match it, both set when
     * the call is placed.
     */
    private static List<SosCallModel> sosCallModelList = new ArrayList<>();
    private static final String TAG = SosEventManager.class.getSimpleName();

    private PlayerInfo playerInfo;
    /**
     * Reloaded from SystemConfigUtil at every button event, so its starting value matters only for
     * isSosButtonStyleTwoEvent callers that never trigger an event.
     */
    private boolean isThreeClickCancelCall = true;

    private SosEventManager() {
    }

    /**
     * The default style is taken from SystemConfigUtil, then from saved preferences, and finally
     * falls back to SOS_STYLE_TWO, which is also saved. The saved button config replaces the list
     * only when it is non-null.
     */
    public static synchronized SosEventManager getInstance(Context context) {
        if (sosEventManager == null) {
            sosEventManager = new SosEventManager();
            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                    .getManager(ManagerProvider.CONFIGMANAGER);
            /**
             * 从本地共享文件读取配置数据
             */
            List<SosButtonModel> sosButtonModels = null;
            sosButtonModels = HospitalPreferences.loadSosButtonConfig(context);
            if (sosButtonModels != null) {
                sosButtonModelList.clear();
                sosButtonModelList.addAll(sosButtonModels);
            }
            defaultSosButtonStyle = SystemConfigUtil.getDefaultButtonStyle();
            if (defaultSosButtonStyle == null) {
                defaultSosButtonStyle = HospitalPreferences
                        .loadDefaultSosButtonStyle();
            }
            if (defaultSosButtonStyle == null) {
                defaultSosButtonStyle = SosButtonStyle.SOS_STYLE_TWO;
                sosEventManager.setDefaultSosButtonStyle(defaultSosButtonStyle);
            }
        }
        return sosEventManager;
    }

    public SosButtonStyle getDefaultSosButtonStyle() {
        return defaultSosButtonStyle;
    }

    public void setDefaultSosButtonStyle(SosButtonStyle defaultSosButtonStyle) {
        this.defaultSosButtonStyle = defaultSosButtonStyle;
        //保存
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);
        HospitalPreferences.saveDefaultSosButtonStyle(defaultSosButtonStyle);
    }

    /**
     * 更新SOS按钮配置
     *
     * @param sosButtonModels
     */
    public void updateSosButtonConfig(Context context, List<SosButtonModel> sosButtonModels) {
        if (sosButtonModelList.size() != 0) {
            sosButtonModelList.clear();
        }
        sosButtonModelList.addAll(sosButtonModels);
        //保存
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);
        HospitalPreferences.saveSosButtonConfig(context, sosButtonModelList);
    }

    /**
     * Writes the entire active-call list; the event handlers call this after each change so saved
     * state follows memory.
     */
    public synchronized void updateSosCallSharePreference() {
        HospitalPreferences.setSosCallState(sosCallModelList);
    }

    public synchronized void clearSosCallSharePreference() {
        HospitalPreferences.setSosCallState(null);
    }

    /**
     * Callers receive the live list, so changes they make bypass persistence.
     */
    public List<SosButtonModel> getSosButtonModelList() {
        return sosButtonModelList;
    }

    public boolean isSosStateBusy() {
        if (sosCallModelList != null && sosCallModelList.isEmpty() == false) {
            return true;
        }
        return false;
    }

    /**
     * Matches the entry by answering session id and passes the remote device id to the cancel. The
     * saved state is rewritten even when nothing matched.
     */
    public void onSosCallAnswer(Context context, RtcCallModel rtcCallModel) {
        String sessionId = rtcCallModel.getSessionId();
        PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        if (playerInfo == null) {
            return;
        }
        SosCallModel sosCallModelTemp = null;
        for (SosCallModel sosCallModel : sosCallModelList) {
            if (sessionId.equals(sosCallModel.getSessionId())) {
                YhdjHelper.sosCancelCall(context, sessionId, playerInfo, null, rtcCallModel.getDeviceId());
                sosCallModelTemp = sosCallModel;
                break;
            }
        }
        if (sosCallModelTemp != null) {
            sosCallModelList.remove(sosCallModelTemp);
        }
        if (isSosStateBusy() == false) {
            YhdjHelper.initAmplify(context, "wm_stop_twinkle");
        }
        updateSosCallSharePreference();
    }

    /**
     * isCancelCall matters only in style two, and only when multi-click cancel is enabled in
     * SystemConfigUtil.
     */
    public synchronized void onSosButtonEvent(Context context, int stitchCode, boolean isCancelCall) {
        isThreeClickCancelCall = SystemConfigUtil.isSosMultiClickCancel();
        playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        if (playerInfo == null) {
            Toast.makeText(context, "没有绑定设备,无法进行卫生间呼叫", Toast.LENGTH_SHORT).show();
            return;
        }

        // A button with this exact stitch code decides the style; when there is none, the default
        // style applies.
        SosButtonModel sosButtonModel = null;
        for (SosButtonModel sbm : sosButtonModelList) {
            if (sbm.getStitchCode() == stitchCode) {
                sosButtonModel = sbm;
                break;
            }
        }
        // An active call matches if the pressed code equals either stored code, which lets style
        // one's even cancel code find the call started by its odd code.
        SosCallModel sosCallModelTemp = null;
        for (SosCallModel sosCallModel : sosCallModelList) {
            if (sosCallModel.getStitchCode1() == stitchCode || sosCallModel.getStitchCode2() == stitchCode) {
                sosCallModelTemp = sosCallModel;
                break;
            }
        }

        // Style one example: press 3 with no active call, and since 3 is odd a call stored as
        // codes 3 and 4 is placed. Press 4 and it matches code 4, which is even, so that call is
        // cancelled. Pressing 3 while active, or 4 while idle, changes nothing.
        if ((sosButtonModel == null && SosButtonStyle.SOS_STYLE_ONE.equals(defaultSosButtonStyle))
                || (sosButtonModel != null && SosButtonStyle.SOS_STYLE_ONE.equals(sosButtonModel.getStyle()))) {
            /**
             * 卫生间按钮样式一:奇数键码呼叫,偶数键码取消
             */
            Log.i(TAG, "sosButtonStyle: SosButtonStyle.SOS_STYLE_ONE");
            if (sosCallModelTemp == null) {
                if (stitchCode % 2 == 1) {
                    String sessionId = UUID.randomUUID().toString();
                    // The button model passed here is null when no config exists for this code.
                    YhdjHelper.sosCall(context, sessionId, playerInfo, sosButtonModel);
                    SosCallModel sosCallModel = new SosCallModel();
                    sosCallModel.setSessionId(sessionId);
                    sosCallModel.setStitchCode1(stitchCode);
                    sosCallModel.setStitchCode2(stitchCode + 1);
                    sosCallModelList.add(sosCallModel);
                    YhdjHelper.initAmplify(context, "wm_sos_twinkle");
                }
            } else {
                if (stitchCode % 2 == 0) {
                    YhdjHelper.sosCancelCall(context, sosCallModelTemp.getSessionId(), playerInfo, null, null);
                    sosCallModelList.remove(sosCallModelTemp);
                    if (isSosStateBusy() == false) {
                        YhdjHelper.initAmplify(context, "wm_stop_twinkle");
                    }
                }
            }
        }
        else if ((sosButtonModel == null && SosButtonStyle.SOS_STYLE_TWO.equals(defaultSosButtonStyle))
                || (sosButtonModel != null && SosButtonStyle.SOS_STYLE_TWO.equals(sosButtonModel.getStyle()))) {
            /**
             * 卫生间按钮样式二:一键呼叫,3次点击取消呼叫
             */
            Log.i(TAG, "sosButtonStyle: SosButtonStyle.SOS_STYLE_TWO");
            // In style two both stored codes equal the pressed code. An idle button places a call
            // unless multi-click cancel is on and this event is flagged as a cancel. An active
            // button is cancelled only when both of those are true, so with multi-click cancel
            // off, presses on an active button do nothing.
            if (sosCallModelTemp == null) {
                if (!isThreeClickCancelCall || !isCancelCall) {
                    String sessionId = UUID.randomUUID().toString();
                    YhdjHelper.sosCall(context, sessionId, playerInfo, sosButtonModel);
                    SosCallModel sosCallModel = new SosCallModel();
                    sosCallModel.setSessionId(sessionId);
                    sosCallModel.setStitchCode1(stitchCode);
                    sosCallModel.setStitchCode2(stitchCode);
                    sosCallModelList.add(sosCallModel);
                    YhdjHelper.initAmplify(context, "wm_sos_twinkle");
                }
            } else {
                if (isThreeClickCancelCall && isCancelCall) {
                    YhdjHelper.sosCancelCall(context, sosCallModelTemp.getSessionId(), playerInfo, null, null);
                    sosCallModelList.remove(sosCallModelTemp);
                    if (isSosStateBusy() == false) {
                        YhdjHelper.initAmplify(context, "wm_stop_twinkle");
                    }
                }
            }
        }
        // This also runs when the style is neither one nor two and nothing changed.
        updateSosCallSharePreference();
    }

    /**
     * Uses the same lookup as onSosButtonEvent: a button's own style wins, and the default covers
     * unconfigured codes.
     */
    public synchronized boolean isSosButtonStyleTwoEvent(int stitchCode) {
        boolean result = false;
        SosButtonModel sosButtonModel = null;
        for (SosButtonModel sbm : sosButtonModelList) {
            if (sbm.getStitchCode() == stitchCode) {
                sosButtonModel = sbm;
                break;
            }
        }
        if ((sosButtonModel == null && SosButtonStyle.SOS_STYLE_TWO.equals(defaultSosButtonStyle))
                || (sosButtonModel != null && SosButtonStyle.SOS_STYLE_TWO.equals(sosButtonModel.getStyle()))) {
            /**
             * 卫生间按钮样式二:一键呼叫,3次点击取消呼叫
             */
            result = true;
        }
        return result;
    }

    /**
     * Restores a list of calls, skipping any whose first stitch code is already active. Each
     * remaining call is re-placed under a new random session id, and the incoming objects
     * themselves get that id and join the active list.
     */
    public void onInitSosCall(Context context, List<SosCallModel> incallSosCallModels) {
        if (incallSosCallModels == null || incallSosCallModels.isEmpty()) {
            return;
        }
        PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        if (playerInfo == null) {
            return;
        }
        List<SosCallModel> sosCallModels = new ArrayList<>();
        boolean result = false;
        for (SosCallModel sosCallModelTmp : incallSosCallModels) {
            for (SosCallModel sosCallModel : sosCallModelList) {
                if (sosCallModelTmp.getStitchCode1() == sosCallModel.getStitchCode1()) {
                    result = true;
                    break;
                }
            }
            if (result == false) {
                sosCallModels.add(sosCallModelTmp);
            }
            // Resets the match flag so each incoming call is checked on its own.
            result = false;
        }
        /**非空集合才处理*/
        for (SosCallModel sosCallModelTmp : sosCallModels) {
            SosButtonModel sosButtonModel = null;
            for (SosButtonModel sbm : sosButtonModelList) {
                if (sbm.getStitchCode() == sosCallModelTmp.getStitchCode1()) {
                    sosButtonModel = sbm;
                    break;
                }
            }
            String sessionId = UUID.randomUUID().toString();
            YhdjHelper.sosCall(context, sessionId, playerInfo, sosButtonModel);
            sosCallModelTmp.setSessionId(sessionId);
            sosCallModelList.add(sosCallModelTmp);
        }
        // Twinkle starts only if at least one call was re-placed, while the saved state is
        // rewritten either way.
        if (sosCallModels.isEmpty() == false) {
            YhdjHelper.initAmplify(context, "wm_sos_twinkle");
        }
        updateSosCallSharePreference();

    }

}
