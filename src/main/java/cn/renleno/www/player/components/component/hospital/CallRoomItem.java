/*
 * A table cell that renders a bound Container2Item and reports whether its bound field is the
 * department name or a room name.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.player.global.BaseInfoItemTableItem;

public class CallRoomItem extends BaseInfoItemTableItem {
    public CallRoomItem(Context context) {
        super(context);
    }

    @Override
    protected void updateShow() {
        // Non-null data of another type is ignored and leaves the current content in place; only
        // null clears the cell.
        if (data != null) {
            if (data instanceof Container2Item) {
                setItemContent((Container2Item) data);
            }
        } else {
            clearItemContent();
        }
    }

    public boolean isDeptNameItem() {
        return TextUtils.equals(getBindContent(), "departmentName"); //科室名
    }

    public boolean isRoomNameItem() {
        // Matches both the Chinese room-name field and its English counterpart.
        return TextUtils.equals(getBindContent(), "roomName") || TextUtils.equals(getBindContent(), "roomNameEn"); //诊室名，诊室英文名
    }
}
