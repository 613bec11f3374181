/*
 * Single no-argument error callback, registered on an IWAView through setIWAError.
 */
package cn.renleno.www.playercomponents.core;

public interface IWAError {
    void onPlayerError();
}
