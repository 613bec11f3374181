/*
 * Wraps a list of FloorBeanL entries together with a check code. Both fields start null and have
 * plain getters and setters.
 */
package cn.renleno.www.models.medical.schedule.stylel;

import java.io.Serializable;
import java.util.List;

public class FloorsModelL implements Serializable {
    private String checkCode;
    private List<FloorBeanL> floors;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public List<FloorBeanL> getFloors() {
        return floors;
    }

    public void setFloors(List<FloorBeanL> floors) {
        this.floors = floors;
    }
}
