/*
 * Decides which devices act as call proxies at the current moment. It uses one ProxyTime setting
 * that is loaded from HospitalPreferences on the first getInstance and replaced by saveProxyTime.
 * Devices are returned only when the setting is enabled, lists devices, and the current time falls
 * inside its daily on/off window, which may span midnight. Because the setting is static,
 * getCurrentProxyDevice sees nothing until getInstance or saveProxyTime has run.
 */
package cn.renleno.www.player.manager.hospital;

import android.content.Context;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.rtc.model.ProxyTime;
import cn.renleno.www.player.utils.preferences.hospital.HospitalPreferences;

import java.util.Calendar;
import java.util.List;

/**
 呼叫代理操作类
 */
public class RtcCallProxyManager {
    public static RtcCallProxyManager rtcCallProxyManager;
    /**
     * Null until the first getInstance call or saveProxyTime; it is shared by the static and
     * instance methods.
     */
    private static ProxyTime proxyTime;

    private RtcCallProxyManager() {
    }

    /**
     * Only the first call reads preferences; the context passed on later calls is ignored.
     */
    public static synchronized RtcCallProxyManager getInstance(Context context) {
        if (rtcCallProxyManager == null) {
            rtcCallProxyManager = new RtcCallProxyManager();
            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                    .getManager(ManagerProvider.CONFIGMANAGER);
            proxyTime = HospitalPreferences.loadRtcCallProxyTime(context);
        }

        return rtcCallProxyManager;
    }

    /**
     * Returns null when the setting is missing, disabled, has no devices, is outside its window,
     * or throws; otherwise it returns whatever resolveDevices gives for the configured devices.
     */
    public List<PlayerInfo> getCurrentProxyDevice(){
        try {
            if (proxyTime == null) {
                return null;
            }
            if(proxyTime.isEnable == false){
                return null;
            }
            if(proxyTime.getProxyDevices() == null || proxyTime.getProxyDevices().isEmpty()){
                return null;
            }
            // start is cloned from now, so it keeps now's milliseconds. At exactly the on second,
            // start equals now and after() is false, so the window effectively opens one second
            // late.
            Calendar now = Calendar.getInstance();
            Calendar start = (Calendar) now.clone();
            start.set(Calendar.HOUR_OF_DAY,proxyTime.timeOnHour);
            start.set(Calendar.MINUTE,proxyTime.timeOnMin);
            start.set(Calendar.SECOND,0);
            Calendar end = (Calendar) now.clone();
            // When the on time is later than the off time, the window crosses midnight and the end
            // moves to the next day, or the start to the previous day when checking before today's
            // on time. For example, with on at 22:00 and off at 06:00, checking at
            // 23:00 gives start today 22:00 and end tomorrow 06:01:01.
            if(proxyTime.timeOnHour * 60 + proxyTime.timeOnMin > proxyTime.timeOffHour * 60 + proxyTime.timeOffMin){
                if (now.before(start)) {
                    start.add(Calendar.DATE, -1);
                } else {
                    end.add(Calendar.DATE, 1);
                }
            }
            // The off time is set after any date shift so it lands on the shifted day. Adding a
            // minute past second 1 makes the off minute itself count as inside. For example, with
            // on at 08:00 and off at 17:30, the end becomes 17:31:01 and a check at 17:31:00 is
            // still inside.
            end.set(Calendar.HOUR_OF_DAY,proxyTime.timeOffHour);
            end.set(Calendar.MINUTE,proxyTime.timeOffMin);
            end.set(Calendar.SECOND,1);
            end.add(Calendar.MINUTE,1);

            if (now.after(start) && now.before(end)) {
                /** 在设置区间 */
                return PlayerInfoDbHelper.getInstance().resolveDevices(proxyTime.getProxyDevices());
            } else {
                /** 不在设置区间 */
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 保存有效代理时间到本地
     *
     * @param proxyTime1
     */
    public static void saveProxyTime(Context context, ProxyTime proxyTime1) {
        proxyTime = proxyTime1;
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);
        HospitalPreferences.saveRtcCallProxyTime(context, proxyTime1);
    }

    /**
     * 获取有效呼叫代理时间
     */
    public static ProxyTime getProxyTime(Context context) {
        return proxyTime;
    }

}
