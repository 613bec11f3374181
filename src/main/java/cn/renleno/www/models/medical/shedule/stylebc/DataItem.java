/*
 * Read-only cell of a schedule grid: a date, an item name and value, a room name and address, and
 * the remaining amount.
 */
package cn.renleno.www.models.medical.shedule.stylebc;

public class DataItem {
    /**
     * Kept as text and never parsed here, so its format is whatever the source supplied.
     */
    private String itemDate;
    private String itemName;
    private String itemValue;
    private String roomAddress;
    private String roomName;
    private String remainAmount;// 剩余号源，逗号分隔

    public String getRemainAmount() {
        return remainAmount;
    }

    public String getItemDate() {
        return itemDate;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public String getRoomAddress() {
        return roomAddress;
    }

    public String getRoomName() {
        return roomName;
    }
}
