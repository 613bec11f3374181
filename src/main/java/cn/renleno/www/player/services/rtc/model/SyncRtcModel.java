/*
 * Adds to RtcBaseModel one int flag that tells whether the synced call is valid or invalid, using
 * the two constants below.
 */
package cn.renleno.www.player.services.rtc.model;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

import java.io.Serializable;

public class SyncRtcModel extends RtcBaseModel implements Serializable {

    public static final int SYNC_RTC_VALID = 0;
    public static final int SYNC_RTC_INVALID = 1;

    /**
     * Starts at 0, which equals SYNC_RTC_VALID, so a model counts as valid until setValid changes
     * it.
     */
    private int valid;

    public SyncRtcModel(String sessionId) {
        super(sessionId);
    }

    public SyncRtcModel(String sessionId, PlayerInfo playerInfo) {
        super(sessionId, playerInfo);
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }
}
