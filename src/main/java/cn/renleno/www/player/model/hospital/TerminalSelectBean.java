/*
 * Adds a checked flag to the PlayerInfo it extends; the flag is false until setChecked is called.
 */
package cn.renleno.www.player.model.hospital;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

public class TerminalSelectBean extends PlayerInfo {
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
