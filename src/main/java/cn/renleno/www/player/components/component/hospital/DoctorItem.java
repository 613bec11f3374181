/*
 * A BaseInfoItem subtype; DoctorContainer fills only children of this class.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;

import cn.renleno.www.player.global.BaseInfoItem;

public class DoctorItem extends BaseInfoItem {
    public DoctorItem(Context context) {
        super(context);
    }
}
