/*
 * Read-only window record pairing its id with its displayed number, both strings.
 */
package cn.renleno.www.models.government.softlog;

public class WindowModel {
    private String winId;
    private String winNumber;

    public String getWinId() {
        return winId;
    }

    public String getWinNumber() {
        return winNumber;
    }
}
