/*
 * Displays one Container2Item in a table cell: updateShow sets the content from Container2Item
 * data and clears the content when the data is null.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;

import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.player.global.BaseInfoItemTableItem;

public class PharmacyItem extends BaseInfoItemTableItem {

    public PharmacyItem(Context context) {
        super(context);
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    protected void updateShow() {
        if(data != null){
            // Non-null data of another type leaves the current content unchanged.
            if(data instanceof Container2Item){
              setItemContent((Container2Item)data);

            }
        }else{
            clearItemContent();
        }
    }
}
