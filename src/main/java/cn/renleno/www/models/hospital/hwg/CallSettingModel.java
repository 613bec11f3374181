/*
 * Holds two string settings, a name-hiding type and a name-hiding symbol, as plain get/set pairs
 * with no defaults or validation.
 */
package cn.renleno.www.models.hospital.hwg;

public class CallSettingModel {
    private String hideNameType;
    private String hideNameSymbol;

    public String getHideNameType() {
        return hideNameType;
    }

    public void setHideNameType(String hideNameType) {
        this.hideNameType = hideNameType;
    }

    public String getHideNameSymbol() {
        return hideNameSymbol;
    }

    public void setHideNameSymbol(String hideNameSymbol) {
        this.hideNameSymbol = hideNameSymbol;
    }
}
