package cn.renleno.www.models.takenumber;

import java.util.List;

public class TNDeptListModel {
    private List<TNDeptModel> departmentlist;

    public List<TNDeptModel> getDepartmentlist() {
        return departmentlist;
    }
}
