/*
 * Decides whether calls should currently be proxied to other devices. One ProxyTime is cached
 * statically: it is loaded from ConfigurationManager on the first getInstance call and replaced by
 * saveProxyTime. getCurrentProxyDevice compares the current clock with the cached on and off times
 * and resolves the configured proxy devices only inside that window.
 */
package cn.renleno.www.player.manager;

import android.content.Context;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.services.rtc.model.ProxyTime;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;

import java.util.Calendar;
import java.util.List;

/**
 * RTC代呼事件管理
 */
public class RtcCallProxyManager {

    public static RtcCallProxyManager rtcCallProxyManager;
    private static ProxyTime proxyTime;

    private RtcCallProxyManager(){
            super();
    }

    /**
     * The context is used only on the first call, to load the saved window; later calls return the
     * existing instance unchanged.
     */
    public static synchronized RtcCallProxyManager getInstance(Context context){
        if(rtcCallProxyManager==null){
            rtcCallProxyManager = new RtcCallProxyManager();
            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            proxyTime = configurationManager.loadRtcCallProxyTime(context);
        }
        return rtcCallProxyManager;
    }

    /***
     * 获取当前时间代呼设备
     * @return 当前时间段内的代呼设备，不在代呼时间段时为null
     */
    public List<PlayerInfo> getCurrentProxyDevice(){
        try {
            // Missing, disabled or empty proxy settings fall through to the null result.
            if (proxyTime != null && proxyTime.isEnable && proxyTime.getProxyDevices() != null && !proxyTime.getProxyDevices().isEmpty()) {
                Calendar start = Calendar.getInstance();
                Calendar end = (Calendar) start.clone();
                //开始时间
                Calendar begin = (Calendar) start.clone();
                begin.set(Calendar.HOUR_OF_DAY, proxyTime.timeOnHour);
                begin.set(Calendar.MINUTE, proxyTime.timeOnMin);
                begin.set(Calendar.SECOND,0);
                //结束时间
                int timeOnSecond = proxyTime.timeOnHour*60+proxyTime.timeOnMin;
                int timeOffSecond = proxyTime.timeOffHour*60+proxyTime.timeOffMin;
                // On later than off means the window crosses midnight, so before the on time the
                // begin moves to the previous day, otherwise the end moves to the next day.
                if (timeOnSecond > timeOffSecond) {
                    // Example with on 22:00 and off 06:00: at 23:00 (1380) the window runs from
                    // today 22:00 to tomorrow 06:01:01. At 02:00 it runs from yesterday 22:00 to
                    // today 06:01:01. At 12:00 it is that same span, so the time falls outside it.
                    int nowMinute = start.get(Calendar.HOUR_OF_DAY)*60+start.get(Calendar.MINUTE);
                    if (nowMinute < timeOnSecond) {
                        begin.add(Calendar.DATE, -1);
                    } else {
                        end.add(Calendar.DATE, 1);
                    }
                }
                end.set(Calendar.HOUR_OF_DAY, proxyTime.timeOffHour);
                end.set(Calendar.MINUTE, proxyTime.timeOffMin);
                // Setting seconds to 1 and adding one minute moves the end past the whole off
                // minute; for example, off 17:30 ends at 17:31:01.
                end.set(Calendar.SECOND,1);
                end.add(Calendar.MINUTE,1);
                //当前时间段能否代呼
                if(start.after(begin) && start.before(end)){
                    return PlayerInfoDbHelper.getInstance().resolveDevices(proxyTime.getProxyDevices());
                }
            }
        }catch (Exception e){
            // Any exception is logged and treated as having no proxy devices.
            e.printStackTrace();
        }
        return null;
    }

    public static void saveProxyTime(Context context, ProxyTime proxyTime){
        // The static cache is updated before the value is persisted, so the next
        // getCurrentProxyDevice call uses the new window.
        RtcCallProxyManager.proxyTime = proxyTime;
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        configurationManager.saveRtcCallProxyTime(context, proxyTime);
    }

    public static ProxyTime getProxyTime(Context context) {
        return proxyTime;
    }
}
