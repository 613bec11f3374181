package cn.renleno.www.models.hospital.tvplayer.hospitalinfo;

import java.util.List;

/**
 * Node of a category tree: each category can hold child categories in infoCateList and items in
 * infoItemList, so walking the whole tree means recursing through infoCateList.
 */
public class InfoCate {
    private String cateId;
    private List<InfoCate> infoCateList;
    private List<InfoItem> infoItemList;
    private String name;
    /**
     * Display state, false by default and changed through setExpanded.
     */
    private boolean expanded;
    /**
     * Can only be set; nothing here reads it back.
     */
    private int category;

    public String getCateId() {
        return cateId;
    }

    public List<InfoCate> getInfoCateList() {
        return infoCateList;
    }

    public List<InfoItem> getInfoItemList() {
        return infoItemList;
    }

    public void setInfoItemList(List<InfoItem> infoItemList) {
        this.infoItemList = infoItemList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
