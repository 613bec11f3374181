/*
 * Forwards the context and message to the player's ToastUtil and adds nothing of its own.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;

import cn.renleno.www.player.utils.ToastUtil;

/**
 * 短提示，交给播放器的 ToastUtil（同一条提示短时间内不重复弹出）
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        ToastUtil.showToast(context, msg);
    }
}
