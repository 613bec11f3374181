/*
 * Lists the signalling message types. These cover video calls (SW_RTC_*), speech broadcast
 * (SW_SPEECH_* and SW_SYNC_IP) and device-linked actions such as opening a door or syncing
 * inpatient information. Each type converts to and from a lowercase text form.
 */
package cn.renleno.www.player.services.rtc.model;

import java.util.Locale;

public enum SessionDescriptionType {

    // 视频通话
    SW_RTC_CALL, // 呼叫
    SW_RTC_CANCEL, // 呼叫取消
    SW_RTC_ANSWERED, // 呼叫应答
    SW_RTC_ANSWER, // 呼叫接听指令
    SW_RTC_REQUEST, // 请求急救信息
    SW_RTC_REFUSE, // 拒绝
    SW_RTC_MISMATCH, // 身份设备ID/密码不匹配
    SW_RTC_BUSY, // 资源忙
    SW_RTC_ERROR, // 边界错误，没有通过目标设备ID获取到身份信息
    SW_RTC_SPEAKING, // 房间发言状态
    SW_RTC_PROXY, // 默认主机变动，对起身访问进行重定向
    // 广播
    SW_SPEECH_CALL,
    SW_SPEECH_ANSWER,
    SW_SPEECH_BUSY,
    SW_SPEECH_QUIT,
    SW_SPEECH_DONE,
    SW_SYNC_IP,
    // 设备关联
    SW_OPEN_DOOR,
    SW_SYNC_INPATIENT_INFO;

    // 视频通话
    public static final String SW_RTC_PREFIX = "SW_RTC";
    // 广播
    public static final String SW_SPEECH_PREFIX = "SW_SPEECH";

    /**
     * For example, SW_RTC_CALL becomes "sw_rtc_call". Locale.US keeps the case mapping independent
     * of the device locale.
     */
    public String canonicalForm() {
        return name().toLowerCase(Locale.US);
    }

    /**
     * Uppercases the text, so "sw_rtc_call" maps to SW_RTC_CALL. An unknown name throws
     * IllegalArgumentException from valueOf.
     */
    public static SessionDescriptionType fromCanonicalForm(String canonical) {
        return SessionDescriptionType.valueOf(SessionDescriptionType.class, canonical.toUpperCase(Locale.US));
    }
}
