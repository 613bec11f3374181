/*
 * A bean for one information item: ids for the item and its category, a resource path, a name, an
 * integer category, a remark and optional HTML content. InterfaceInfoItems reads the HTML content
 * of the first item to decide whether a whole list counts as rich text.
 */
package cn.renleno.www.models.hospital.tvplayer.hospitalinfo;

public class InfoItem {
    private String InfoItemId;
    private String InfoCateId;
    private String resourcePath;
    private String InfoName;
    private int category;
    private String remark;
    private String htmlContent;

    public String getInfoItemId() {
        return InfoItemId;
    }

    /**
     * The field name starts with a capital letter, so this parameter does not shadow it and plain
     * assignment reaches the field. The same holds for the other capitalized fields.
     */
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
