/*
 * Declares one no-argument callback named upData that returns nothing.
 */
package cn.renleno.www.player.global.interfaces;

public interface IWardInfoObserver {
    void upData();
}
