/*
 * Declares a start and stop pair of play-state callbacks that take no arguments.
 */
package cn.renleno.www.player.global.interfaces;

public interface OnSourcePlayStateListener {

    void playStart();

    void playStop();
}
