/*
 * A read-only text with a boolean flag; no setter or constructor here assigns either field.
 */
package cn.renleno.www.models;

public class ResultModel {
    private String text;
    private boolean flag;

    public String getText() {
        return text;
    }

    public boolean isFlag() {
        return flag;
    }
}
