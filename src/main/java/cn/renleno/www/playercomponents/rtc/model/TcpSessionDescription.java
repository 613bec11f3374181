/*
 * An immutable pair of a protocol message type and its description text, both exposed as public
 * final fields.
 */
package cn.renleno.www.playercomponents.rtc.model;

/**
 * Java-land version of SDPs.
 */

public class TcpSessionDescription {
    public final SessionDescriptionType type;
    public final String description;

    public TcpSessionDescription(SessionDescriptionType type, String description) {
        this.type = type;
        this.description = description;
    }
}
