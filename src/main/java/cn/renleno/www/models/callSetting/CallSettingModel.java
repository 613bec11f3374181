/*
 * Keeps two call-display settings in a single process-wide instance that getInstance creates on
 * first use under a class lock. The hide-name symbol is stored as a keyword and only turned into
 * the character to show when it is read.
 */
package cn.renleno.www.models.callSetting;

public class CallSettingModel {
    private static CallSettingModel callSettingModel;

    private String isHideNameDesc;

    private String hideNameSymbol;

    private CallSettingModel() {

    }

    /**
     * The second null check inside the lock stops a thread that waited on the lock from replacing
     * an instance another thread has just created.
     */
    public static CallSettingModel getInstance() {
        if (callSettingModel == null) {
            synchronized (CallSettingModel.class) {
                if (callSettingModel == null) {
                    callSettingModel = new CallSettingModel();
                }
            }
        }
        return callSettingModel;
    }

    public String getIsHideNameDesc() {
        return isHideNameDesc;
    }

    public void setIsHideNameDesc(String isHideNameDesc) {
        this.isHideNameDesc = isHideNameDesc;
    }

    /**
     * "heart" gives ❤. "star", null and every other value, including "Heart" in a different case,
     * give *.
     */
    public String getHideNameSymbol() {
        if (hideNameSymbol == null) {
            return "*";
        }else {
            if (hideNameSymbol.equals("star")) {
                return "*";
            }else if (hideNameSymbol.equals("heart")) {
                return "❤";
            }else {
                return "*";
            }
        }
    }

    public void setHideNameSymbol(String hideNameSymbol) {
        this.hideNameSymbol = hideNameSymbol;
    }

}
