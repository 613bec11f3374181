/*
 * Declares one no-argument callback, installed through IWAView.setIWAPrepared.
 */
package cn.renleno.www.player.global.interfaces;

public interface IWAPrepared {
    void onPrepared();
}
