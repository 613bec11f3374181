/*
 * Carries one boolean flag, first, which is false until it is set.
 */
package cn.renleno.www.models.newrunapk;

public class RunApkResult {

    private boolean first;

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
