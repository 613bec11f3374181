/*
 * Declares one callback that receives a callId String, the type
 * IDataProvider.notifyIWardInpatientinfosObserver also takes.
 */
package cn.renleno.www.player.global.interfaces;

public interface IWardInpatientinfosObserver {
    void updateObserver(String callId);
}
