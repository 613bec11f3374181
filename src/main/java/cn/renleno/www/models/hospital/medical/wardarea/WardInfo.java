/*
 * Serializable name/value pair for one ward figure, with a display string and an equality check
 * based on that text.
 */
package cn.renleno.www.models.hospital.medical.wardarea;

import java.io.Serializable;

public class WardInfo implements Serializable {
    private String wardInfoName;
    private String wardInfoValue;

    public WardInfo() {
    }

    public String getWardInfoName() {
        return wardInfoName;
    }

    public void setWardInfoName(String wardInfoName) {
        this.wardInfoName = wardInfoName;
    }

    public String getWardInfoValue() {
        return wardInfoValue;
    }

    public void setWardInfoValue(String wardInfoValue) {
        this.wardInfoValue = wardInfoValue;
    }

    /**
     * Renders name, a full-width colon and value, and shows a null or blank value as 0; e.g. name
     * "Beds" with value "  " gives "Beds：0".
     */
    public String getText() {
        if (getWardInfoValue() == null || "".equals(getWardInfoValue().trim()))
            return getWardInfoName() + "：" + "0";
        else
            return getWardInfoName() + "：" + getWardInfoValue();
    }

    @Override
    public String toString() {
        return "WardInfo{" +
                "wardInfoName='" + wardInfoName + '\'' +
                ", wardInfoValue='" + wardInfoValue + '\'' +
                '}';
    }

    /**
     * Equal when both toString texts match, that is, same name and same value, where a null field
     * prints as "null" on both sides.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof WardInfo) {
            result = toString().equals(obj.toString());
        }
        return result;
    }
}
