/*
 * An information item view for queue data that adds nothing beyond BaseInfoItem's constructor.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;

import cn.renleno.www.player.global.BaseInfoItem;

/**
 * 排队数据项
 */
public class QueueDataItem extends BaseInfoItem {

    public QueueDataItem(Context context) {
        super(context);
    }

}
