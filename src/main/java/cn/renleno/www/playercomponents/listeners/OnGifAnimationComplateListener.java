/*
 * Declares a single callback for when a GIF animation finishes playing.
 */
package cn.renleno.www.playercomponents.listeners;

public interface OnGifAnimationComplateListener {
    void onPlayComplate();
}
