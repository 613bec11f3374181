/*
 * Wraps a list of VodCate entries; the getter returns the stored list reference itself.
 */
package cn.renleno.www.models.tvplayer.vod;

import java.util.List;

public class InterfaceVodCates{
    private List<VodCate> vodCateList;

    public List<VodCate> getVodCateList() {
        return vodCateList;
    }

    public void setVodCateList(List<VodCate> vodCateList) {
        this.vodCateList = vodCateList;
    }
}
