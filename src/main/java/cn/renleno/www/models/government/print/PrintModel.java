/*
 * Read-only holder of one string, second; no method here sets it.
 */
package cn.renleno.www.models.government.print;

public class PrintModel {
    private String second;

    public String getSecond() {
        return second;
    }
}
