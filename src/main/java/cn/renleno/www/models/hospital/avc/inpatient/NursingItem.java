/*
 * Read-only nursing item with id, name, type, a background colour string and an integer order
 * number that defaults to 0.
 */
package cn.renleno.www.models.hospital.avc.inpatient;

public class NursingItem {
    private String backgroundColor;
    private String itemId;
    private String itemName;
    private String itemType;
    private int orderNo;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public int getOrderNo() {
        return orderNo;
    }
}
