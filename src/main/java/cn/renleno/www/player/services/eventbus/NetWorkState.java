/*
 * Event object holding one connectivity flag, given at construction and changeable later through
 * its setter.
 */
package cn.renleno.www.player.services.eventbus;

/**
 * 网络状态事件
 */
public class NetWorkState {


    private boolean netWorkState;

    public NetWorkState(boolean netWorkState){
        this.netWorkState = netWorkState;
    }

    public boolean isNetWorkState() {
        return netWorkState;
    }
    public void setNetWorkState(boolean netWorkState) {
        this.netWorkState = netWorkState;
    }
}
