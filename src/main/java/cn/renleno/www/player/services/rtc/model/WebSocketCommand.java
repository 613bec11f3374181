/*
 * Lists the WebSocket signalling commands and converts them to and from lowercase text, using
 * Locale.US for a case mapping that does not depend on the device locale.
 */
package cn.renleno.www.player.services.rtc.model;

import java.util.Locale;

public enum WebSocketCommand {
    SW_REGISTER, SW_MESSAGE, SW_BYE, SW_SHUTDOWN, SW_VIDEO_ENABLE,
    SW_ROOM_MISMATCH, SW_PEER_JOIN, SW_SELF_JOINED, SW_ROOM_FULL, SW_ROOM_CREATED,
    SW_VISIT_CALL, SW_VISIT_CALL_PARA, SW_FORWARD_CALL;

    public String canonicalForm() {
        return name().toLowerCase(Locale.US);
    }

    /**
     * Uppercases the text before lookup. An unknown name throws IllegalArgumentException.
     */
    public static WebSocketCommand fromCanonicalForm(String canonical) {
        return WebSocketCommand.valueOf(WebSocketCommand.class, canonical.toUpperCase(Locale.US));
    }
}
