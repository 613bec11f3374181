/*
 * Declares a start and stop pair with the same shape as IRoutine.
 */
package cn.renleno.www.player.global.interfaces;

public interface IPlayerBeater {
    void start();
    void stop();
}
