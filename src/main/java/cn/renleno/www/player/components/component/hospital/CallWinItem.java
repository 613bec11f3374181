/*
 * An info item with no added behaviour; CallWinContainer fills and clears it.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;

import cn.renleno.www.player.global.BaseInfoItem;

public class CallWinItem extends BaseInfoItem {
    public CallWinItem(Context context) {
        super(context);
    }
}
