package cn.renleno.www.playercomponents.rtc.model;

import java.io.Serializable;

/**
 * Adds nothing to RtcBaseModel beyond marking it Serializable.
 */
public class OpenDoorRtcModel extends RtcBaseModel implements Serializable {
}
