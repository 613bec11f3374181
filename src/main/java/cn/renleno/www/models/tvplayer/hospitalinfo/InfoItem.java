/*
 * Information entry within a category, holding two id strings, a resource path, a name, an int
 * category, a remark and HTML content. Each field is read and written directly.
 */
package cn.renleno.www.models.tvplayer.hospitalinfo;

/**
 * 分类下的资讯条目
 */
public class InfoItem {

    /**
     * InfoItemId, InfoCateId and InfoName begin with a capital letter, so the field names differ
     * in case from their getInfoItemId-style accessors. Mapping by field name and mapping by
     * accessor name therefore see different keys.
     */
    private String InfoItemId;

    private String InfoCateId;

    private String resourcePath;

    private String InfoName;

    /**
     * category is an int kept apart from the InfoCateId string, and this class does not relate the
     * two.
     */
    private int category;

    private String remark;

    /**
     * Stored and returned exactly as given. Nothing here parses the HTML.
     */
    private String htmlContent;

    public String getInfoItemId() {
        return InfoItemId;
    }

    public void setInfoItemId(String infoItemId) {
        InfoItemId = infoItemId;
    }

    public String getInfoCateId() {
        return InfoCateId;
    }

    public void setInfoCateId(String infoCateId) {
        InfoCateId = infoCateId;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getInfoName() {
        return InfoName;
    }

    public void setInfoName(String infoName) {
        InfoName = infoName;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }
}
