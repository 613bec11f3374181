// Stand-in for the WebRTC 1.0 Android API (org.webrtc:google-webrtc, not served; the served
// webrtc-sdk 125 has another API). A plain media engine that lets the intercom code run: see
// PeerConnectionFactory for what it does.
package org.webrtc;

import android.util.Log;

import java.util.EnumSet;

/** WebRTC's log, written to android.util.Log at or above the enabled severity. */
public class Logging {

    public enum Severity {
        LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }

    public enum TraceLevel {
        TRACE_NONE, TRACE_DEFAULT, TRACE_ALL
    }

    private static volatile Severity minSeverity = Severity.LS_NONE;

    public static void enableTracing(String path, EnumSet<TraceLevel> levels) {
    }

    public static void enableLogToDebugOutput(Severity severity) {
        minSeverity = severity;
    }

    public static void d(String tag, String message) {
        if (Severity.LS_INFO.compareTo(minSeverity) >= 0) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable e) {
        if (Severity.LS_ERROR.compareTo(minSeverity) >= 0) {
            Log.e(tag, message, e);
        }
    }
}
