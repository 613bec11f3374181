/*
 * Wraps a list of WardStatisticsInfo records; the list field is public and is also reachable
 * through a matching getter and setter.
 */
package cn.renleno.www.models.hospital.wardstatistics;

import java.util.List;

public class InterfaceWardStatisticsInfo {
    public List<WardStatisticsInfo> wardStatisticsInfoList;

    public List<WardStatisticsInfo> getWardStatisticsInfoList() {
        return wardStatisticsInfoList;
    }

    public void setWardStatisticsInfoList(List<WardStatisticsInfo> wardStatisticsInfoList) {
        this.wardStatisticsInfoList = wardStatisticsInfoList;
    }
}
