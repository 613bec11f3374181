/*
 * Carries a BedMac list, an Inpatient list and a map of ward counts, each replaced as a whole by
 * its setter. The two-argument getBedMacs picks the bed entries whose bed numbers fall inside an
 * inclusive range.
 */
package cn.renleno.www.models.avc.inpatient;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import android.text.TextUtils;

import cn.renleno.www.models.avc.bed.BedMac;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InterfaceInpatients{
    private static final String TAG = "InterfaceInpatients";
    private List<BedMac> bedMacs;
    private List<Inpatient> inpatients;
    private Map<String,Integer> wardStatistic;

    public Map<String, Integer> getWardStatistic() {
        return wardStatistic;
    }

    public void setWardStatistic(Map<String, Integer> wardStatistic) {
        this.wardStatistic = wardStatistic;
    }

    public List<BedMac> getBedMacs() {
        return bedMacs;
    }

    /**
     * If either bound is null or empty, the stored list itself comes back unfiltered; otherwise a
     * new list is built in the stored order.
     */
    public List<BedMac> getBedMacs(String startBedNumStr, String endBedNumStr) {
        if (TextUtils.isEmpty(startBedNumStr) || TextUtils.isEmpty(endBedNumStr)) {
            return getBedMacs();
        }

        List<BedMac> filterBedMacs = new ArrayList<>();
        for(BedMac bedMac : bedMacs) {
            String bedNumStr = bedMac.getBed();
            // Entries with no bed number are skipped, so they never appear in a filtered result.
            if (TextUtils.isEmpty(bedNumStr)) {
                continue;
            }
            // With bounds 3 and 5, bed 4 is kept and bed 12 is dropped; if the bed or either bound
            // fails to parse, the catch compares the strings instead.
            try {
                int bedNum = Integer.parseInt(bedNumStr);
                int startBedNum = Integer.parseInt(startBedNumStr);
                int endBedNum = Integer.parseInt(endBedNumStr);
                if (bedNum >= startBedNum && bedNum <= endBedNum) {
                    filterBedMacs.add(bedMac);
                }
            } catch(Exception e) {
                // 床号不是数字时按字符串比较
                if (bedNumStr.compareTo(startBedNumStr) >= 0
                    && bedNumStr.compareTo(endBedNumStr) <= 0) {
                    // In string order "12" sorts before "3", so bed 12 with bounds "3" and "A" is
                    // dropped.
                    filterBedMacs.add(bedMac);
                }
            }
        }
        return filterBedMacs;
    }

    public void setBedMacs(List<BedMac> bedMacs) {
        this.bedMacs = bedMacs;
    }

    public List<Inpatient> getInpatients() {
        return inpatients;
    }

    public void setInpatients(List<Inpatient> inpatients) {
        this.inpatients = inpatients;
    }
}
