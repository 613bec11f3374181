/*
 * Package-private callback interface with a single no-argument finish notification.
 */
package cn.renleno.www.playercomponents.components.util;

interface OnWeiXinProgressBarStateListener {
    void onFinish();
}
