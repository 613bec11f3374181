/*
 * Declares one no-argument completion callback, whose name is spelled as declared.
 */
package cn.renleno.www.player.global.interfaces;

public interface OnGifAnimationComplateListener {
    void onPlayComplate();
}
