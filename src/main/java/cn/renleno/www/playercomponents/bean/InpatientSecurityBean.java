/*
 * Holds one inpatient security project entry and turns it into a JSON parameter for a script call.
 * buildJsRunFunctionParam builds that JSON from the current fields on first use and caches it.
 * Later calls return the cached object whatever the index or field values, until
 * resetJsRunFunctionParam clears it.
 */
package cn.renleno.www.playercomponents.bean;

import cn.renleno.www.models.interfaces.IJsRunHandler;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class InpatientSecurityBean implements IJsRunHandler {

    private String id;
    private int order;
    @ProjectType
    private String projectType;
    private String projectName;
    private String bgkSrc;
    /**
     * Transient, so Java serialization leaves the cache out. A null value makes the next build
     * call create the JSON again.
     */
    private transient JSONObject jsRunFunctionParam;

    public InpatientSecurityBean() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(@ProjectType String projectType) {
        this.projectType = projectType;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getBgkSrc() {
        return bgkSrc;
    }

    public void setBgkSrc(String bgkSrc) {
        this.bgkSrc = bgkSrc;
    }

    @Override
    public JSONObject buildJsRunFunctionParam(int index) {
        if (jsRunFunctionParam != null) {
            return jsRunFunctionParam;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The index is stored one-based and as a string, so index 0 becomes "1".
            jsonObject.put("index", String.valueOf(index + 1));
            jsonObject.put("id", getId());
            jsonObject.put("order", getOrder());
            jsonObject.put("projectType", getProjectType());
            jsonObject.put("projectName", getProjectName());
            jsonObject.put("bgkSrc", getBgkSrc());
        } catch (JSONException e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        this.jsRunFunctionParam = jsonObject;
        return jsonObject;
    }

    @Override
    public void resetJsRunFunctionParam() {
        this.jsRunFunctionParam = null;
    }

    @Override
    public String toString() {
        return "InpatientSecurityBean{" +
                "id='" + id + '\'' +
                ", order=" + order +
                ", projectType='" + projectType + '\'' +
                ", projectName='" + projectName + '\'' +
                ", bgkColor='" + bgkSrc + '\'' +
                '}';
    }

    /**
     * Lists the projectType values; the annotation marks the field and the setter parameter that
     * hold one of these strings.
     */
    public @interface ProjectType {
        String ISOLATION_TYPE = "isolationType";//隔离信息
        String NURSE_LEVEL_NAME = "nurseLevelName";//护理级别
        String DIET = "diet";//饮食
        String SAFETY_ITEM = "safetyItem";//安全项目
        String DRUG_FEED_BACK = "drugFeedback";//药物反馈
    }
}
