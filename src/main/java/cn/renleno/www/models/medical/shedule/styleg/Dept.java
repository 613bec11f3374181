/*
 * A department name with its list of time sections; the setter stores the given list itself, so
 * later changes to that list show through.
 */
package cn.renleno.www.models.medical.shedule.styleg;

import java.util.List;

public class Dept {
    private String deptName;
    private List<TimeSection> timeSections;

    public String getDeptName() {
        return deptName;
    }

    public List<TimeSection> getTimeSections() {
        return timeSections;
    }

    public void setTimeSections(List<TimeSection> timeSections) {
        this.timeSections = timeSections;
    }
}
