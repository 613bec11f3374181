/*
 * Holds a group's id, name and its list of Doct entries, reusing the Doct type from the stylebc
 * package; the stylei schedule model reads getDocts for counting, indexing and row spans and
 * accepts a null list.
 */
package cn.renleno.www.models.medical.shedule.stylei;

import cn.renleno.www.models.medical.shedule.stylebc.Doct;
import java.io.Serializable;
import java.util.List;

/**
 * 科室信息
 *
 */
public class Kept implements Serializable {

    private String keptId;// 科室Id

    private String keptName;// 科室名称

    private List<Doct> docts;

    public String getKeptId() {
        return keptId;
    }

    public void setKeptId(String keptId) {
        this.keptId = keptId;
    }

    public String getKeptName() {
        return keptName;
    }

    public void setKeptName(String keptName) {
        this.keptName = keptName;
    }

    public List<Doct> getDocts() {
        return docts;
    }

    public void setDocts(List<Doct> docts) {
        this.docts = docts;
    }
}
