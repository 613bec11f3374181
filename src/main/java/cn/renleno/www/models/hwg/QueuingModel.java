/*
 * Holds a check code with a maximum count and a maximum time, and maps display keys to
 * Container2Item objects; unlike the other models here it is not Serializable.
 */
package cn.renleno.www.models.hwg;

import android.text.TextUtils;

public class QueuingModel {
    private String checkCode;
    private String maxCount;//最大人数
    private String maxTime;//最大时间

    private Container2Item initContainer2Item(boolean hidePart, String type, String text) {
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }

    /**
     * Keys differ from the field names: "waitNumber" gives maxCount and "queueTime" gives maxTime.
     * checkCode has no key, and null, empty or other keys give null.
     */
    public Container2Item getContainer2Item(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        } else if ("waitNumber".equals(type)) {
            return initContainer2Item(false, "standard", maxCount);
        } else if ("queueTime".equals(type)) {
            return initContainer2Item(false, "standard", maxTime);
        }
        return null;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(String maxCount) {
        this.maxCount = maxCount;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }
}
