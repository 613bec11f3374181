/*
 * Single no-argument ready callback, registered on an IWAView through setIWAPrepared.
 */
package cn.renleno.www.playercomponents.core;

public interface IWAPrepared {
    void onPrepared();
}
