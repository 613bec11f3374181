/*
 * One fee line of an expense list: name, code, type, state, spec, unit, quantity, price, amount,
 * total and bill date. Money, quantity and date are kept as strings, and nothing here parses them
 * or checks qty, price, amt and totalAmount against one another.
 */
package cn.renleno.www.models.avc;

public class ExpenseListModel {
    private String amt;
    /**
     * count is the only numeric field; it is an int, while qty is a string.
     */
    private int count;
    private String feeName;
    private String feeState;
    private String feeType;
    private String price;
    private String qty;
    private String spec;
    private String totalAmount;
    private String billDate;
    private String feeCode;
    private String unit;

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getFeeState() {
        return feeState;
    }

    public void setFeeState(String feeState) {
        this.feeState = feeState;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * billDate, feeCode and unit have setters but no getters in this class.
     */
    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public void setFeeCode(String feeCode) {
        this.feeCode = feeCode;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
