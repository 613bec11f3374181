/*
 * Wraps a list of info items and reports whether that list is rich text.
 */
package cn.renleno.www.models.hospital.tvplayer.hospitalinfo;

import android.text.TextUtils;

import java.util.List;

public class InterfaceInfoItems {

    private List<InfoItem> infoItemList;

    public List<InfoItem> getInfoItemList() {
        return infoItemList;
    }

    /**
     * Checks only the first item. A null or empty list, or empty HTML on that item, gives false.
     */
    public boolean isRichTextType() {
        return infoItemList!=null && infoItemList.size()>0 && !TextUtils.isEmpty(infoItemList.get(0).getHtmlContent());
    }

    public void setInfoItemList(List<InfoItem> infoItemList) {
        this.infoItemList = infoItemList;
    }
}
