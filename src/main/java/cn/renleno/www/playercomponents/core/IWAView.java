/*
 * View taking a path string plus error and prepared callbacks, with stop and release1.
 */
package cn.renleno.www.playercomponents.core;

public interface IWAView {
    void setIWAError(IWAError error);

    void setIWAPrepared(IWAPrepared prepared);

    void setPath(String url);

    void stop();

    void release1();
}
