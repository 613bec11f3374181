/*
 * Mutable message record with a message, remark, tender number, tender part and id, all strings.
 * The id has a setter only, so it can be assigned but not read back through this class.
 */
package cn.renleno.www.models.realdata;

public class Words {
    private String message;
    private String remark;
    /**
     * Kept as text and never parsed here.
     */
    private String tenderNO;
    private String tenderPart;
    private String id;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTenderNO() {
        return tenderNO;
    }

    public void setTenderNO(String tenderNO) {
        this.tenderNO = tenderNO;
    }

    public String getTenderPart() {
        return tenderPart;
    }

    public void setTenderPart(String tenderPart) {
        this.tenderPart = tenderPart;
    }

    public void setId(String id) {
        this.id = id;
    }
}
