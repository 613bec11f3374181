/*
 * Extends PlayerInfo with a selection flag and a connection state taken from four int constants, 0
 * to 3. The boolean connect accessors read and write that same state instead of keeping a field of
 * their own.
 */
package cn.renleno.www.models.ExtensionOfSickbed;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

/**
 * 广播模型
 */
public class BroadcastModel extends PlayerInfo {
    
    
    public final static int CONNECT_STATE_UNCONNECTED = 0;//未连接
    public final static int CONNECT_STATE_CONNECTED = 1;//已经连接
    public final static int CONNECT_STATE_QUIT = 2;//已退出
    public final static int CONNECT_STATE_BUSY = 3;//忙碌

    
    /**
     * Selection flag, false until setChecked is called; nothing here ties it to the connection
     * state.
     */
    private boolean isChecked = false;
    
    /**
     * 连接状态
     * 0 未连接
     * 1 已连接
     * 2 已退出
     * 3 忙碌
     */
    private int connectState = CONNECT_STATE_UNCONNECTED;
    
    public int getConnectState() {
        return connectState;
    }
    
    public void setConnectState(final int connectState) {
        this.connectState = connectState;
    }

    /**
     * Whether the device joined the broadcast: the connection state is CONNECT_STATE_CONNECTED.
     */
    public boolean isIsisSuccessfulConnect() {
        return connectState == CONNECT_STATE_CONNECTED;
    }

    /**
     * Writing false always gives CONNECT_STATE_UNCONNECTED, so a QUIT or BUSY state is replaced by
     * 0; setConnectState is the way to record those two states.
     */
    public void setIsisSuccessfulConnect(final boolean successfulConnect) {
        connectState = successfulConnect ? CONNECT_STATE_CONNECTED : CONNECT_STATE_UNCONNECTED;
    }
    
    
    public boolean isChecked() {
        return isChecked;
    }
    
    public void setChecked(final boolean checked) {
        isChecked = checked;
    }
    
    
}
