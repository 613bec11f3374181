/*
 * Immutable pair of a message type and its text payload, with no source or target field.
 */
package cn.renleno.www.player.services.rtc.model;

public class TcpSessionDescription {
    public final SessionDescriptionType type;
    public final String description;

    public TcpSessionDescription(SessionDescriptionType type, String description) {
        this.type = type;
        this.description = description;
    }
}
