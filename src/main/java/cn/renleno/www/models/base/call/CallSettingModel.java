/*
 * Holds two name-hiding settings as text in one lazily created, process-wide instance that is
 * reached only through getInstance.
 */
package cn.renleno.www.models.base.call;

/**
 * 呼号Model
 */
@Deprecated
public class CallSettingModel {
    private static CallSettingModel callSettingModel;
    private String isHideNameDesc; // 是否隐蔽名称
    private String hideNameSymbol; // 隐身名字符号

    private CallSettingModel() {
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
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
     * Maps the stored setting to a display character: "heart" gives ❤, while "star", null or any
     * other value gives *.
     */
    public String getHideNameSymbol() {
        if (hideNameSymbol == null)
            return "*";
        if (hideNameSymbol.equals("star"))
            return "*";
        else if (hideNameSymbol.equals("heart"))
            return "❤";
        else
            return "*";
    }

    public void setHideNameSymbol(String hideNameSymbol) {
        this.hideNameSymbol = hideNameSymbol;
    }

}
