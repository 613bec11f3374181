/*
 * Marker subclass of BaseInfoItem; TellerInfoContainer fills only children of this type.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;

import cn.renleno.www.player.global.BaseInfoItem;

public class TellerInfoItem extends BaseInfoItem {
    public TellerInfoItem(Context context) {
        super(context);
    }
}
