/*
 * Read-only response with a list of BedMac entries and a map from ward key to a boxed Integer
 * statistic; unboxing the null for a missing key throws.
 */
package cn.renleno.www.models.hospital.avc.bed;

import java.util.List;
import java.util.Map;

public class InterfaceBedMacs {
    private List<BedMac> bedMacs;
    private Map<String,Integer> wardStatistics;

    public List<BedMac> getBedMacs() {
        return bedMacs;
    }

    public Map<String,Integer> getWardStatistics() {
        return wardStatistics;
    }
}
