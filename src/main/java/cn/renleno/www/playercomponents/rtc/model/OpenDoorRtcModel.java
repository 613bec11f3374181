/*
 * Declares no members of its own, so it carries only what RtcBaseModel provides.
 */
package cn.renleno.www.playercomponents.rtc.model;
import cn.renleno.www.player.services.rtc.model.RtcBaseModel;

import java.io.Serializable;

public class OpenDoorRtcModel extends RtcBaseModel implements Serializable {
}
