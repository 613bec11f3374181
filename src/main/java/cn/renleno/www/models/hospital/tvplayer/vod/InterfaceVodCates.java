/*
 * Wraps a list of VodCate categories, each holding its own films, behind a getter and setter.
 */
package cn.renleno.www.models.hospital.tvplayer.vod;

import java.util.List;

public class InterfaceVodCates {

    private List<VodCate> vodCateList;

    public List<VodCate> getVodCateList() {
        return vodCateList;
    }

    public void setVodCateList(List<VodCate> vodCateList) {
        this.vodCateList = vodCateList;
    }
}
