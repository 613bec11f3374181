/*
 * Adds no members of its own and carries only the data inherited from RtcBaseModel.
 */
package cn.renleno.www.player.services.rtc.model;

import java.io.Serializable;

public class SyncInpatientInfoModel extends RtcBaseModel implements Serializable {
}
