/*
 * A serializable RtcBaseModel subtype that adds no fields or methods of its own.
 */
package cn.renleno.www.playercomponents.rtc.model;
import cn.renleno.www.player.services.rtc.model.RtcBaseModel;

import java.io.Serializable;

public class SyncInpatientInfoModel extends RtcBaseModel implements Serializable {
}
