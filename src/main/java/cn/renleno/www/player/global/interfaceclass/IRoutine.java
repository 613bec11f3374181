/*
 * Declares a background routine controlled only by start and stop calls.
 */
package cn.renleno.www.player.global.interfaceclass;

public interface IRoutine {
    public void start();

    public void stop();
}
