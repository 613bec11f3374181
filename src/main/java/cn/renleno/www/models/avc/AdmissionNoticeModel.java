/*
 * Plain data holder for an admission notice tied to a ward: creation time, ward code and name, the
 * text to be read, and a remark. Each value goes through a getter and setter with no checks or
 * conversion. The id, remark and ward name are typed as Object, so callers must cast them or call
 * toString themselves, and any value, including null, is stored as given.
 */
package cn.renleno.www.models.avc;

public class AdmissionNoticeModel {

    private Object id;
    private String createTime;
    private String wardCode;
    private String readingContent;
    private Object remark;
    private Object wardName;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getWardCode() {
        return wardCode;
    }

    public void setWardCode(String wardCode) {
        this.wardCode = wardCode;
    }

    public String getReadingContent() {
        return readingContent;
    }

    public void setReadingContent(String readingContent) {
        this.readingContent = readingContent;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    public Object getWardName() {
        return wardName;
    }

    public void setWardName(Object wardName) {
        this.wardName = wardName;
    }
}
