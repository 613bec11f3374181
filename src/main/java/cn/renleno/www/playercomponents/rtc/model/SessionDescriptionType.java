/*
 * Lists the message types of the call protocol in three groups (rtc, speech and sync) and converts
 * each to and from its lower-case wire name. For example, "sw_speech_quit" maps to SW_SPEECH_QUIT
 * and back.
 */
package cn.renleno.www.playercomponents.rtc.model;

import java.util.Locale;

/**
 * How act server solve sw call session description.
 */
public enum  SessionDescriptionType {
    // rtc
    SW_RTC_CALL, SW_RTC_CANCEL, SW_RTC_ANSWERED,
    SW_RTC_ANSWER, SW_RTC_REQUEST, SW_RTC_REFUSE, SW_RTC_MISMATCH,
    SW_RTC_BUSY, SW_RTC_ERROR, SW_RTC_SPEAKING, SW_RTC_PROXY,
    // speech
    SW_SPEECH_CALL, SW_SPEECH_ANSWER,
    SW_SPEECH_BUSY, SW_SPEECH_QUIT, SW_SPEECH_DONE,
    // sync
    SW_SYNC_IP, SW_OPEN_DOOR, SW_SYNC_INPATIENT_INFO;

    /**
     * Every constant of the rtc group starts with this prefix, and every constant of the speech
     * group starts with SW_SPEECH_PREFIX.
     */
    public static final String SW_RTC_PREFIX = "SW_RTC";
    public static final String SW_SPEECH_PREFIX = "SW_SPEECH";

    // Protocol messages are lower case.
    public String canonicalForm() {
        return name().toLowerCase(Locale.US);
    }

    public static SessionDescriptionType fromCanonicalForm(String canonical) {
        // Upper-cases with Locale.US so the result does not depend on the device locale. A name
        // that matches no constant makes valueOf throw IllegalArgumentException.
        return SessionDescriptionType.valueOf(SessionDescriptionType.class, canonical.toUpperCase(Locale.US));
    }
}
