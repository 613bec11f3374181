/*
 * Wraps a list of WardStatisticsInfo records in a public field, with a getter and setter that
 * store the reference as given.
 */
package cn.renleno.www.models.wardstatistics;

import cn.renleno.www.models.hospital.wardstatistics.WardStatisticsInfo;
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
