/*
 * Declares a start and stop pair with no arguments or results.
 */
package cn.renleno.www.player.global.interfaces;

public interface IRoutine {

    void start();

    void stop();
}
