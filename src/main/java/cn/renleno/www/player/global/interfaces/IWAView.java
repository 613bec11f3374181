/*
 * Declares a path-based view with prepared and error callback setters, plus release1 and stop
 * calls.
 */
package cn.renleno.www.player.global.interfaces;

public interface IWAView {
    void setIWAPrepared(IWAPrepared onPrepared);
    void release1();
    void setIWAError(IWAError iWAError);
    void setPath(String path);
    void stop();
}
