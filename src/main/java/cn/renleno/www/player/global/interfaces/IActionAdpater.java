/*
 * Declares a single callback that receives any Object and returns a boolean.
 */
package cn.renleno.www.player.global.interfaces;

public interface IActionAdpater {
    boolean onAction(final Object actionStr);
}
