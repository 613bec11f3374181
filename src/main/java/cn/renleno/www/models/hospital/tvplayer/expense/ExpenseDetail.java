/*
 * Read-only expense line: item name, specification, count, unit price and total price, all held as
 * strings, so any arithmetic needs parsing first.
 */
package cn.renleno.www.models.hospital.tvplayer.expense;

public class ExpenseDetail {
    private String itemCount;
    private String itemName;
    private String itemPrice;
    private String itemSpecifications;
    private String itemTotalPrice;

    public String getItemCount() {
        return itemCount;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public String getItemSpecifications() {
        return itemSpecifications;
    }

    public String getItemTotalPrice() {
        return itemTotalPrice;
    }
}
