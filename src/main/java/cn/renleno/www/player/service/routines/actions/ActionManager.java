/*
 * Maps numeric command codes to handler objects and owns the two action pools those handlers are
 * built with. A caller gets the singleton, asks getHandler for a code and calls handle on what
 * comes back; the actions handlers queue sit in the pools that getActionPools exposes. Handlers
 * are built lazily, once per code, and kept until release empties both the handler cache and the
 * pools.
 */
package cn.renleno.www.player.service.routines.actions;

import cn.renleno.www.player.service.routines.actions.impl.CheckCameraHandler;
import cn.renleno.www.player.service.routines.actions.impl.CheckIpChangeHandler;
import cn.renleno.www.player.service.routines.actions.impl.GetPlayerInformationHandler;
import cn.renleno.www.player.service.routines.actions.impl.InitWorkHandler;
import cn.renleno.www.player.service.routines.actions.impl.MessageRemindHandler;
import cn.renleno.www.player.service.routines.actions.impl.ReportLedInformationHandler;
import cn.renleno.www.player.service.routines.actions.impl.ReportPlayerInformationHandler;
import cn.renleno.www.player.service.routines.actions.impl.SetRegisteredHandler;
import cn.renleno.www.player.service.routines.actions.impl.SynchronizeAccessCardHandler;
import cn.renleno.www.player.service.routines.actions.impl.SynchronizeCardInfoHandler;
import cn.renleno.www.player.service.routines.actions.impl.SynchronizePlayerInfoHandler;
import cn.renleno.www.player.service.routines.actions.impl.SynchronizeProgramHandler;
import cn.renleno.www.player.service.routines.actions.impl.SynchronizeQueueHandler;
import cn.renleno.www.player.service.routines.actions.impl.SynchronizeRealDataHandler;
import cn.renleno.www.player.service.routines.actions.impl.SynchronizeSystemConfigHandler;
import cn.renleno.www.player.service.routines.actions.impl.SynchronizeUpdateAlarmMessageHandler;
import cn.renleno.www.player.service.routines.actions.impl.UpdateApkHandler;
import cn.renleno.www.player.service.routines.actions.impl.UpdatePlayerNameHandler;
import cn.renleno.www.player.service.routines.actions.impl.UpdateShutdownTimeHandler;
import cn.renleno.www.player.service.routines.actions.impl.UploadLogHandler;
import cn.renleno.www.player.service.routines.actions.impl.UploadRtcCallLogHandler;
import cn.renleno.www.player.service.routines.actions.impl.WebInformationHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ActionManager {

    /**
     * Codes 13, 17 and 18 are not defined, and CALIBRATE_TIME has no case in getHandler, so asking
     * for it returns null.
     */
    public static final int CALIBRATE_TIME = 1;//校准时间
    public static final int GET_PLAYER_INFO = 2;//获取播放器信息
    public static final int REPORT_PLAYER_INFO = 3;//上报播放器信息
    public static final int SET_REGISTERED = 4;//设置注册
    public static final int SYNC_PROGRAM = 5;//同步节目
    public static final int UPDATE_APK = 6;//升级
    public static final int UPDATE_PLAYER_NAME = 7;//设置播放器名称
    public static final int UPDATE_SHUTDOWN_TIME = 8;//设置定时关闭
    public static final int UPLOAD_LOG = 9;//上传日志数据
    public static final int WEB_INFO = 10;//WEB线上网页
    public static final int SYNC_QUEUE = 11;//同步叫号数据
    public static final int INIT_WORK = 12;//工作初始化
    public static final int SYNC_ACCESSCARD = 14;//同步卡信息
    public static final int SYNC_REALDATA = 15;//同步实时attr数据
    public static final int REPORT_LED_INFO = 16;//上报医院的LED信息
    public static final int SYNC_SYSTEM_CONFIG = 19;//同步系统配置
    public static final int SYNC_RTC_PLAYER_INFO = 20;//同步播放器信息（关于IP等）
    public static final int UPLOAD_RTC_CALL_LOG = 21;//上传通话情况
    public static final int CHECK_IP_CHANGE = 22;//检查IP变化
    public static final int CHECK_CAMERA = 23;//检查实时叫号的摄像头信息
    public static final int SYNC_CARD_INFO = 24;//检查实时叫号的刷卡器信息
    /**
     * Served by the same handler class as REPORT_PLAYER_INFO.
     */
    public static final int REPORT_SCREEN_STATE = 25;//上报播放器的状态（例如，关机黑屏）
    public static final int SYNC_ALARM_STATUS = 26;//播放器报警状态同步
    public static final int MESSAGE_REMIND = 27;//消息提醒


    /**
     * Created on the first call to instance() and never cleared in this class, so release leaves
     * the same manager and pools in place.
     */
    private static ActionManager instance;
    /**
     * Cache from code to the handler built for it. Hashtable rejects null values, which is why
     * getHandler stores a handler only after one was actually built.
     */
    private Hashtable<Integer, IHandler> handlers;
    /**
     * Pool given to every handler that getHandler builds except UpdateApkHandler.
     */
    private IActionPool poolNormal;
    /**
     * Pool that only UpdateApkHandler is given.
     */
    private IActionPool poolLowPriority;

    /**
     * Holds both pools in insertion order, normal first, so anything iterating this list meets
     * normal before lowPriority.
     */
    private List<IActionPool> actionPools;

    /**
     * Synchronized so two threads calling at once cannot each build a manager with its own
     * separate pools.
     */
    public static synchronized ActionManager instance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    private ActionManager() {
        handlers = new Hashtable<>();
        actionPools = new ArrayList<>();

        poolNormal = new ActionPool("normal");
        poolLowPriority = new ActionPool("lowPriority");

        actionPools.add(poolNormal);
        actionPools.add(poolLowPriority);
    }

    /**
     * Returns the live list rather than a copy, so a caller that adds or removes pools also
     * changes what release clears.
     */
    public List<IActionPool> getActionPools() {
        return actionPools;
    }

    /**
     * Returns the cached handler for the code, or builds, caches and returns a new one. A code
     * with no case returns null and leaves the cache unchanged, so each later call for it runs the
     * switch again.
     */
    public IHandler getHandler(int code) {
        IHandler handler = handlers.get(code);
        if (handler == null) {
            switch (code) {
                case GET_PLAYER_INFO:
                    handler = new GetPlayerInformationHandler(poolNormal);
                    break;
                // Both report codes reach the same class but are cached under separate keys, so
                // each code gets its own instance with its own state.
                case REPORT_PLAYER_INFO:
                case REPORT_SCREEN_STATE:
                    handler = new ReportPlayerInformationHandler(poolNormal);
                    break;
                case SET_REGISTERED:
                    handler = new SetRegisteredHandler(poolNormal);
                    break;
                case SYNC_PROGRAM:
                    handler = new SynchronizeProgramHandler(poolNormal);
                    break;
                // The only handler bound to the low-priority pool.
                case UPDATE_APK:
                    handler = new UpdateApkHandler(poolLowPriority);
                    break;
                case UPDATE_PLAYER_NAME:
                    handler = new UpdatePlayerNameHandler(poolNormal);
                    break;
                case UPDATE_SHUTDOWN_TIME:
                    handler = new UpdateShutdownTimeHandler(poolNormal);
                    break;
                case UPLOAD_LOG:
                    handler = new UploadLogHandler(poolNormal);
                    break;
                case WEB_INFO:
                    handler = new WebInformationHandler(poolNormal);
                    break;
                case SYNC_QUEUE:
                    handler = new SynchronizeQueueHandler(poolNormal);
                    break;
                case INIT_WORK:
                    handler = new InitWorkHandler(poolNormal);
                    break;
                case SYNC_ACCESSCARD:
                    handler = new SynchronizeAccessCardHandler(poolNormal);
                    break;
                case SYNC_REALDATA:
                    handler = new SynchronizeRealDataHandler(poolNormal);
                    break;
                case REPORT_LED_INFO:
                    handler = new ReportLedInformationHandler(poolNormal);
                    break;
                case SYNC_SYSTEM_CONFIG:
                    handler = new SynchronizeSystemConfigHandler(poolNormal);
                    break;
                case SYNC_RTC_PLAYER_INFO:
                    handler = new SynchronizePlayerInfoHandler(poolNormal);
                    break;
                case UPLOAD_RTC_CALL_LOG:
                    handler = new UploadRtcCallLogHandler(poolNormal);
                    break;
                case CHECK_IP_CHANGE:
                    handler = new CheckIpChangeHandler(poolNormal);
                    break;
                case CHECK_CAMERA:
                    handler = new CheckCameraHandler(poolNormal);
                    break;
                case SYNC_CARD_INFO:
                    handler = new SynchronizeCardInfoHandler(poolNormal);
                    break;
                case SYNC_ALARM_STATUS:
                    handler = new SynchronizeUpdateAlarmMessageHandler(poolNormal);
                    break;
                case MESSAGE_REMIND:
                    handler = new MessageRemindHandler(poolNormal);
                    break;
            }
            // Skipping the put for an unknown code avoids the NullPointerException Hashtable
            // throws on a null value.
            if (handler != null) {
                handlers.put(code, handler);
            }
        }
        return handler;
    }

    /**
     * Drops every cached handler and every queued action. The pools themselves remain, so a later
     * getHandler builds fresh handlers bound to the same two pools, and per-handler state such as
     * a handler's last-run time starts over.
     */
    public void release() {
        handlers.clear();
        for (IActionPool actionPool : actionPools) {
            actionPool.clear();
        }
    }
}
