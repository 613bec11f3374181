/*
 * Declares one no-argument error callback, installed through IWAView.setIWAError.
 */
package cn.renleno.www.player.global.interfaces;

public interface IWAError {
    void onPlayerError();
}
