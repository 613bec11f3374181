/*
 * Lists the websocket commands of the signalling protocol and converts each to and from its
 * lower-case wire name.
 */
package cn.renleno.www.playercomponents.rtc.model;

import java.util.Locale;

/**
 * How act server solve websocket sw command.
 */

public enum WebSocketCommand {
    SW_REGISTER, SW_MESSAGE, SW_BYE, SW_SHUTDOWN, SW_VIDEO_ENABLE,
    SW_ROOM_MISMATCH, SW_PEER_JOIN, SW_SELF_JOINED, SW_ROOM_FULL,
    SW_ROOM_CREATED, SW_VISIT_CALL, SW_VISIT_CALL_PARA, SW_FORWARD_CALL;

    // Protocol messages are lower case.
    public String canonicalForm() {
        return name().toLowerCase(Locale.US);
    }

    public static WebSocketCommand fromCanonicalForm(String canonical) {
        // Uses Locale.US for a locale-independent round trip, so "sw_peer_join" becomes
        // SW_PEER_JOIN. An unknown name makes valueOf throw IllegalArgumentException.
        return WebSocketCommand.valueOf(WebSocketCommand.class, canonical
                .toUpperCase(Locale.US));
    }
}
