/*
 * Reports a path along with a success flag; with one method, a lambda can implement it.
 */
package cn.renleno.www.playercomponents.core;

public interface OnCompleteListener {
    void onComplete(String path, boolean isSuccess);
}
