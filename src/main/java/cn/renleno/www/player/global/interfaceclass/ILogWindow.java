/*
 * Declares a sink that receives log text as a tag and message pair.
 */
package cn.renleno.www.player.global.interfaceclass;

public interface ILogWindow {
    public void log(String tag, String message);
}
