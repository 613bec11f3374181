/*
 * Declares a component controlled only by start and stop calls.
 */
package cn.renleno.www.player.global.interfaceclass;

public interface IPlayerBeater {
    public void start();

    public void stop();
}
