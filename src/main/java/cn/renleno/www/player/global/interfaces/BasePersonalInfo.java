/*
 * Declares a two-call contract: logon receives a JSON string and logout takes no arguments.
 */
package cn.renleno.www.player.global.interfaces;

public interface BasePersonalInfo {
    void logon(String json);
    void logout();
}
