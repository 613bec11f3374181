/*
 * Describes one inpatient safety item (id, display order, type, title and background source) and
 * turns it into a JSON object for a script call. buildJsRunFunctionParam builds that object once
 * and caches it in a transient field, and resetJsRunFunctionParam clears the cache so the next
 * call builds it again. ProjectType lists the known type strings.
 */
package cn.renleno.www.player.model.hospital;

import cn.renleno.www.models.base.interfaces.IJsRunHandler;
import cn.renleno.www.player.global.PlayerLogWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class InpatientSecurityBean implements IJsRunHandler {
    private String id;
    // 显示的序号
    private int order;
    // 类型
    private String projectType;
    // 显示的title
    private String projectName;
    // 背景色数据url
    private String bgkSrc;

    /**
     * Known values of projectType, held as constants inside an annotation type.
     */
    public @interface ProjectType {
        String DIET = "diet";
        String DRUG_FEED_BACK = "drugFeedback";
        String ISOLATION_TYPE = "isolationType";
        String NURSE_LEVEL_NAME = "nurseLevelName";
        String SAFETY_ITEM = "safetyItem";
    }

    /**
     * Transient keeps the cached JSON out of Java serialization and out of Gson's default output.
     */
    private transient JSONObject jsRunFunctionParam;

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

    public void setProjectType(String projectType) {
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
        // Once cached, the object is returned as is, even if index or the fields have changed
        // since, until resetJsRunFunctionParam runs.
        if (null != jsRunFunctionParam) {
            return jsRunFunctionParam;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The position is stored 1-based and as a string, so index 0 gives "1".
            jsonObject.put("index", String.valueOf(index + 1));
            jsonObject.put("id", getId());
            jsonObject.put("order", getOrder());
            jsonObject.put("projectType", getProjectType());
            jsonObject.put("projectName", getProjectName());
            jsonObject.put("bgkSrc", getBgkSrc());
        } catch (JSONException e) {
            // On a JSON error the partly filled object is logged and still cached and returned.
            PlayerLogWriter.getLogWriter().log(e);
        }
        jsRunFunctionParam = jsonObject;
        return jsonObject;
    }


    @Override
    public void resetJsRunFunctionParam() {
        jsRunFunctionParam = null;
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
}
