/*
 * Holds a table's title and paging counters, and turns any one of them, picked by field name, into
 * a Container2Item for display. getContainer2Item matches attr against five exact, case-sensitive
 * names. The title and current page come out with hidePart false, while totalPage, totalCount and
 * pageSize come out with hidePart true, all with type "standard".
 */
package cn.renleno.www.models.hospital.medical;

import android.text.TextUtils;

import cn.renleno.www.models.hospital.hwg.Container2Item;

public class TableAttr {
    private String tableTitle;
    private int currentPage, totalPage, pageSize, totalCount;
    
    
    public String getTableTitle() {
        return tableTitle;
    }
    
    public void setTableTitle(String tableTitle) {
        this.tableTitle = tableTitle;
    }
    
    public int getCurrentPage() {
        return currentPage;
    }
    
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
    
    public int getTotalPage() {
        return totalPage;
    }
    
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
    
    public int getPageSize() {
        return pageSize;
    }
    
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    
    public int getTotalCount() {
        return totalCount;
    }
    
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    
    
    private Container2Item initContainer2Item(boolean hidePart, String type, String text){
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }
    
    public Container2Item getContainer2Item(String attr){
        Container2Item container2Item = null;
        // A null or empty attr returns null at once, and so does any name that matches none of the
        // five branches, so callers must handle a null result.
        if(TextUtils.isEmpty(attr)){
            return container2Item;
        }
        
        if("tableTitle".equals(attr)){
            container2Item = initContainer2Item(false, "standard", tableTitle);
        } else if("currentPage".equals(attr)){
            // Counters become text by string concatenation, e.g. currentPage 3 gives "3";
            // tableTitle is passed as is and may be null.
            container2Item = initContainer2Item(false, "standard", "" + currentPage);
        } else if("totalPage".equals(attr)){
            container2Item = initContainer2Item(true, "standard", "" + totalPage);
        } else if("totalCount".equals(attr)){
            container2Item = initContainer2Item(true, "standard", "" + totalCount);
        } else if("pageSize".equals(attr)){
            container2Item = initContainer2Item(true, "standard", "" + pageSize);
        }
        
        return container2Item;
    }
}
