/*
 * Extends PlayerInfo with two pieces of state: whether the entry is checked and its connection
 * state, starting at unchecked and CONNECT_STATE_UNCONNECTED.
 */
package cn.renleno.www.models.hospital.ExtensionOfSickbed;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

/**
 *广播通知模型
 * */

public class BroadcastModel extends PlayerInfo{

    /**
     * The four connection states run from 0 to 3; setConnectState stores any int as given, without
     * checking it is one of them.
     */
    public static final int CONNECT_STATE_UNCONNECTED = 0;      //未连接
    public static final int CONNECT_STATE_CONNECTED = 1;        //已连接
    public static final int CONNECT_STATE_QUIT = 2;             //已断开
    public static final int CONNECT_STATE_BUSY = 3;             //繁忙

    /*是否选中*/
    private boolean isChecked = false;
    /*连接状态*/
    private int connectState = CONNECT_STATE_UNCONNECTED;

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
