/*
 * Declares the callbacks a listener implements to receive call and speech events. Call events
 * carry an RtcCallModel, speech events carry an RtcSpeechModel, and the refresh callback carries
 * no payload.
 */
package cn.renleno.www.playercomponents.rtc;

import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.rtc.model.RtcSpeechModel;

public interface UdpChannelEvent {

    void onUdpNewCall(RtcCallModel rtcCallModel);

    void onUdpCallAnswer(RtcCallModel rtcCallModel);

    void onUdpCallCancel(RtcCallModel rtcCallModel);

    void onUdpCallAnswered(RtcCallModel rtcCallModel);

    void onUdpCallExpire(RtcCallModel rtcCallModel);

    void onUdpNewSpeech(RtcSpeechModel rtcSpeechModel);

    void onUdpSpeechAnswered(RtcSpeechModel rtcSpeechModel);

    void onUdpSpeechBusy(RtcSpeechModel rtcSpeechModel);

    void onUdpSpeechDone(RtcSpeechModel rtcSpeechModel);

    void onUdpSpeechQuit(RtcSpeechModel rtcSpeechModel);

    void onUdpSpeechExpire(RtcSpeechModel rtcSpeechModel);

    /**
     * Though it concerns speaking, this callback receives the call model rather than a speech
     * model.
     */
    void onUdpCallSpeaking(RtcCallModel rtcCallModel);

    void onUdpRefreshData();
}
