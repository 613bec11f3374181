/*
 * Declares one method that registers an OnSourceStateListener.
 */
package cn.renleno.www.player.global.interfaces;

public interface ISourceHandler {

    void registerListener(OnSourceStateListener onInitSourceResultListener);
}
