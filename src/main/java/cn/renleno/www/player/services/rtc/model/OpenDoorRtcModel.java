/*
 * Marker subtype of RtcBaseModel with no members of its own.
 */
package cn.renleno.www.player.services.rtc.model;

import java.io.Serializable;

public class OpenDoorRtcModel extends RtcBaseModel implements Serializable {
}
