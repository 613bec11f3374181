/*
 * Carries one boolean flag as a small mutable value object: set by the constructor, then read or
 * replaced through its getter and setter.
 */
package cn.renleno.www.player.eventbus;

/**
 * 网络状态改变
 */

public class NetWorkState {
    private boolean netWorkState;

    public NetWorkState(boolean netWorkState) {
        this.netWorkState = netWorkState;
    }

    public boolean isNetWorkState() {
        return netWorkState;
    }

    public void setNetWorkState(boolean netWorkState) {
        this.netWorkState = netWorkState;
    }
}
