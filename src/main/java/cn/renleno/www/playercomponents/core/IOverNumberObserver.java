/*
 * Callback with one no-argument query and a show and hide pair for a message string.
 */
package cn.renleno.www.playercomponents.core;

public interface IOverNumberObserver {
    void getOverNumber();

    void showInstantMsg(String instantMsg);

    void hideInstantMsg();
}
