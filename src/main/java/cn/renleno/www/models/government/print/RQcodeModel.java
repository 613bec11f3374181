/*
 * Read-only holder of one string, third; no method here sets it.
 */
package cn.renleno.www.models.government.print;

public class RQcodeModel {
    private String third;

    public String getThird() {
        return third;
    }
}
