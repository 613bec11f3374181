/*
 * Declares one callback that takes a command String and returns a boolean; IActionAdpater takes an
 * Object instead.
 */
package cn.renleno.www.player.global.interfaces;

public interface OnActionlistener {
    boolean onAction(final String command);
}
