/*
 * One dictionary entry with code, id, name, value, default value, parent id and a long order
 * number. dicId and parentId have getters only, so this class reads them but never assigns them.
 */
package cn.renleno.www.models.rtc.playerinfo;

public class DictionaryModel {
    private String defaultValue;
    private String dicCode;
    private String dicId;
    private String dicName;
    private String dicValue;
    /**
     * A long that defaults to 0 when unset; nothing here sorts by it or checks its range.
     */
    private long orderNo;
    private String parentId;

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDicCode() {
        return dicCode;
    }

    public void setDicCode(String dicCode) {
        this.dicCode = dicCode;
    }

    public String getDicId() {
        return dicId;
    }

    public String getDicName() {
        return dicName;
    }

    public void setDicName(String dicName) {
        this.dicName = dicName;
    }

    public String getDicValue() {
        return dicValue;
    }

    public void setDicValue(String dicValue) {
        this.dicValue = dicValue;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(long orderNo) {
        this.orderNo = orderNo;
    }

    public String getParentId() {
        return parentId;
    }
}
