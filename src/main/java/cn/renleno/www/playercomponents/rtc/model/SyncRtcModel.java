/*
 * A serializable RtcBaseModel that adds one validity flag to a synchronized call record.
 */
package cn.renleno.www.playercomponents.rtc.model;
import cn.renleno.www.player.services.rtc.model.RtcBaseModel;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

import java.io.Serializable;

public class SyncRtcModel extends RtcBaseModel implements Serializable{
    // 有效（使用）
    public static final int SYNC_RTC_VALID = 0;
    // 无效（删除）
    public static final int SYNC_RTC_INVALID = 1;
    /**
     * Holds SYNC_RTC_VALID or SYNC_RTC_INVALID. An int field defaults to 0, so a new model starts
     * as SYNC_RTC_VALID.
     */
    private int valid;

    public SyncRtcModel(String sessionId){
        super(sessionId);
    }

    public SyncRtcModel(String sessionId, PlayerInfo playerInfo){
        super(sessionId, playerInfo);
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }
}
