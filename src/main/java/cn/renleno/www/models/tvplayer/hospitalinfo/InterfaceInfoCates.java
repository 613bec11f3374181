/*
 * Wraps a list of InfoCate items behind a plain getter and setter. The list reference is stored as
 * given and stays null until it is set.
 */
package cn.renleno.www.models.tvplayer.hospitalinfo;

import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InfoCate;
import java.util.List;

/**
 * 获取CATE类别:InterfaceInfoCates
 */
public class InterfaceInfoCates {

    private List<InfoCate> infoCateList;

    public List<InfoCate> getInfoCateList() {
        return infoCateList;
    }

    public void setInfoCateList(List<InfoCate> infoCateList) {
        this.infoCateList = infoCateList;
    }
}
