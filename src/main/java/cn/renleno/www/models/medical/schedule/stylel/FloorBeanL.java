/*
 * Describes one floor with a building order number, a floor name and a list of DepartmentBeanL
 * entries. Whether the list exists from the start depends on which constructor is used.
 */
package cn.renleno.www.models.medical.schedule.stylel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FloorBeanL implements Serializable {
    private String buildingOrderNum;
    private String floorName;

    /**
     * This constructor leaves departments null until setDepartments is called, so callers that
     * loop over getDepartments must check for null first.
     */
    public FloorBeanL() {
    }

    /**
     * This constructor starts departments as an empty ArrayList, so entries can be added through
     * getDepartments right away.
     */
    public FloorBeanL(String buildingOrderNum, String floorName) {
        this.buildingOrderNum = buildingOrderNum;
        this.floorName = floorName;
        departments = new ArrayList<>();
    }

    private List<DepartmentBeanL> departments;

    public String getBuildingOrderNum() {
        return buildingOrderNum;
    }

    public void setBuildingOrderNum(String buildingOrderNum) {
        this.buildingOrderNum = buildingOrderNum;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public List<DepartmentBeanL> getDepartments() {
        return departments;
    }

    public void setDepartments(List<DepartmentBeanL> departments) {
        this.departments = departments;
    }
}
