/*
 * Marks the info items that WindowScreenContainer fills with window data; the behaviour comes from
 * BaseInfoItem.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;

import cn.renleno.www.player.global.BaseInfoItem;

public class WindowScreenInfoItem extends BaseInfoItem {

    public WindowScreenInfoItem(Context context) {
        super(context);
    }
}
