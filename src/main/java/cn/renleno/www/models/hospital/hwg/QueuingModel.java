/*
 * Holds queue limit values as strings. getContainer2Item exposes maxCount under the key
 * "waitNumber" and maxTime under "queueTime". It does not implement Serializable, unlike the other
 * models.
 */
package cn.renleno.www.models.hospital.hwg;

import android.text.TextUtils;

public class QueuingModel
{
    /**
     * Not exposed through getContainer2Item; only reachable through its getter.
     */
    private String checkCode;
    private String maxCount;
    private String maxTime;

    private Container2Item initContainer2Item(boolean hidePart,String type,String text){
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }

    /**
     * Takes no index, because these values describe the whole queue rather than one row.
     */
    public Container2Item getContainer2Item(String key){
        if(TextUtils.isEmpty(key)){
            return null;
        }
        Container2Item container2Item = null;
        if("waitNumber".equals(key)){
            container2Item = initContainer2Item(false,"standard",maxCount);
        }else if("queueTime".equals(key)){
            container2Item = initContainer2Item(false,"standard",maxTime);
        }
        // Stays null for any key other than the two handled above.
        return container2Item;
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
