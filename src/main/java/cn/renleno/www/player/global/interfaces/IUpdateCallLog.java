/*
 * Declares one callback that takes no arguments and returns nothing.
 */
package cn.renleno.www.player.global.interfaces;

public interface IUpdateCallLog {
    void updateCallLog();
}
