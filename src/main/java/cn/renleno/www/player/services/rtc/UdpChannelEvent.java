/*
 * Callback contract for peer call and speech events. Six methods receive an RtcCallModel and six
 * receive an RtcSpeechModel. They cover a new session, answer, busy, cancel, expire, speaking,
 * done and quit events.
 */
package cn.renleno.www.player.services.rtc;

import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;

public interface UdpChannelEvent {
    void onUdpNewCall(RtcCallModel rtcCallModel);

    void onUdpNewSpeech(RtcSpeechModel rtcSpeechModel);

    void onUdpCallAnswer(RtcCallModel rtcCallModel);

    void onUdpCallAnswered(RtcCallModel rtcCallModel);

    void onUdpCallCancel(RtcCallModel rtcCallModel);

    void onUdpCallExpire(RtcCallModel rtcCallModel);

    void onUdpCallSpeaking(RtcCallModel rtcCallModel);

    void onUdpSpeechAnswered(RtcSpeechModel rtcSpeechModel);

    void onUdpSpeechBusy(RtcSpeechModel rtcSpeechModel);

    void onUdpSpeechDone(RtcSpeechModel rtcSpeechModel);

    void onUdpSpeechExpire(RtcSpeechModel rtcSpeechModel);

    void onUdpSpeechQuit(RtcSpeechModel rtcSpeechModel);

    /**
     * Takes no model; it is the only member without a session argument.
     */
    void onUdpRefreshData();
}
