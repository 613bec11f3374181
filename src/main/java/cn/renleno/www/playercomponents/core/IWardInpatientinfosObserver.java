/*
 * Callback handed a ward code string, the same argument notifyIWardInpatientinfosObserver takes.
 */
package cn.renleno.www.playercomponents.core;

public interface IWardInpatientinfosObserver {
    void updateObserver(String wardCode);
}
