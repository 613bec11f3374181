/*
 * Callback pair through which a listener hears of play start and stop.
 */
package cn.renleno.www.player.activity.interfaces;

public interface OnSourcePlayStateListener {
    void playStart();
    void playStop();
}
