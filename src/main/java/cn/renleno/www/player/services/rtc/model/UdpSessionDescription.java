/*
 * Message envelope that pairs a type and payload with a fixed source tag and an optional target
 * device id.
 */
package cn.renleno.www.player.services.rtc.model;

public class UdpSessionDescription {

    /**
     * Every instance built by the constructor gets this source value.
     */
    public static final String SOURCE = "SW_PLAYER";

    public final String source;
    public final SessionDescriptionType type;
    public final String description;
    /**
     * The only mutable field. It stays null until setTargetDeviceId is called.
     */
    public String targetDeviceId;

    public UdpSessionDescription(SessionDescriptionType type, String description) {
        this.source = SOURCE;
        this.type = type;
        this.description = description;
    }

    public void setTargetDeviceId(String targetDeviceId) {
        this.targetDeviceId = targetDeviceId;
    }

    public String getTargetDeviceId() {
        return targetDeviceId;
    }

}
