/*
 * Holds paging details of a table (title, current page, page count, page size, row count) and
 * turns any one of them into a Container2Item on request. getContainer2Item picks the property by
 * an exact, case-sensitive key and passes it to initContainer2Item, which fills a fresh item.
 */
package cn.renleno.www.models.medical;

import android.text.TextUtils;

import cn.renleno.www.models.hwg.Container2Item;

public class TableAttr {
    private String tableTitle;
    private int currentPage;
    private int totalPage;
    private int pageSize;
    private int totalCount;

    public TableAttr(){}

    public String getTableTitle(){
        return this.tableTitle;
    }

    public void setTableTitle(String tableTitle){
        this.tableTitle = tableTitle;
    }

    public int getCurrentPage(){
        return this.currentPage;
    }

    public void setCurrentPage(int currentPage){
        this.currentPage = currentPage;
    }
    public int getTotalPage(){
        return this.totalPage;
    }

    public void setTotalPage(int totalPage){
        this.totalPage = totalPage;
    }

    public int getPageSize(){
        return this.pageSize;
    }

    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }

    public int getTotalCount(){
        return this.totalCount;
    }

    public void setTotalCount(int totalCount){
        this.totalCount = totalCount;
    }

    /**
     * Each call builds a new item, so callers never share one instance.
     */
    private Container2Item initContainer2Item(boolean hidePart, String type, String text){
        Container2Item item = new Container2Item();
        item.setHidePart(hidePart);
        item.setType(type);
        item.setText(text);
        return item;
    }

    public Container2Item getContainer2Item(String type){
        // Empty or unknown keys give null. "tableTitle" and "currentPage" give visible items,
        // while "totalPage", "totalCount" and "pageSize" set hidePart to true; every item is typed
        // "standard". Numbers become text by concatenation, e.g. currentPage 3 gives "3", and a
        // null tableTitle passes through as null text.
        return TextUtils.isEmpty(type) ?   //判断字符串是否为空
                null :
                    "tableTitle".equals(type) ?
                        initContainer2Item(false, "standard", this.tableTitle) :
                            "currentPage".equals(type) ?
                                initContainer2Item(false, "standard", "" + this.currentPage) :
                                    "totalPage".equals(type) ?
                                        initContainer2Item(true, "standard", "" + this.totalPage) :
                                            "totalCount".equals(type) ?
                                                initContainer2Item(true, "standard", "" + this.totalCount) :
                                                    "pageSize".equals(type) ?
                                                        initContainer2Item(true, "standard", "" + this.pageSize) :
                                                            null;
    }
}
