/*
 * Declares a no-result getOverNumber call plus show and hide calls for an instant message keyed by
 * a ward number.
 */
package cn.renleno.www.player.global.interfaces;

public interface IOverNumberObserver {
    void getOverNumber();
    void showInstantMsg(String wardNo);
    void hideInstantMsg();
}
