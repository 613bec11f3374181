/*
 * A list of bed devices plus a map from String keys to Integer values; both are read-only here and
 * null until filled.
 */
package cn.renleno.www.models.avc.bed;

import java.util.List;
import java.util.Map;

public class InterfaceBedMacs {
    private List<BedMac> bedMacs;
    private Map<String,Integer> wardStatistic;

    public List<BedMac> getBedMacs() {
        return bedMacs;
    }

    public Map<String,Integer> getWardStatistic() {
        return wardStatistic;
    }
}
