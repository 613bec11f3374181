/*
 * Adds a mutable checked flag to PlayerInfo, letting a terminal entry carry its own selection
 * state.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.broadcast;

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
