/*
 * Holds a screenshot rotation adjustment as a string, with a getter and setter.
 */
package cn.renleno.www.player.web.model;

public class ModifyScreencapDegreeModel {
    private String adjustDegree;

    public String getAdjustDegree() {
        return adjustDegree;
    }

    public void setAdjustDegree(String adjustDegree) {
        this.adjustDegree = adjustDegree;
    }
}
