/*
 * Declares one callback that reports a file name together with a boolean result.
 */
package cn.renleno.www.player.global.interfaces;

public interface OnCompleteListener {
    void onComplete(final String fileName,final boolean result);
}
