/*
 * Lets a caller register an OnSourceStateListener with a source handler.
 */
package cn.renleno.www.player.activity.interfaces;

public interface ISourceHandler {
    void registerListener(OnSourceStateListener listener);
}
