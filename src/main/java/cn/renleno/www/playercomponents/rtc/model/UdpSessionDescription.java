/*
 * A protocol message with a type, a description, a fixed source tag and an optional target device.
 */
package cn.renleno.www.playercomponents.rtc.model;

/**
 * Java-land version of SDPs.
 */

public class UdpSessionDescription {
    public static final String SOURCE = "SW_PLAYER";
    public final SessionDescriptionType type;
    public final String description;
    public final String source;
    /**
     * This is the only mutable field. It stays null until setTargetDeviceId is called.
     */
    public String targetDeviceId;

    public UdpSessionDescription(SessionDescriptionType type, String description) {
        // source is always the SOURCE constant, whichever constructor arguments are given.
        this.source = SOURCE;
        this.type = type;
        this.description = description;
    }

    public void setTargetDeviceId(String id) {
        targetDeviceId = id;
    }

    public String getTargetDeviceId() {
        return targetDeviceId;
    }
}
