/*
 * Handles a path string and returns a boolean; with one method, a lambda can implement it.
 */
package cn.renleno.www.playercomponents.core;

public interface OnActionlistener {
    boolean onAction(String path);
}
