/*
 * Holds a list of inpatients, a list of bed records and a string-to-count map. It can also return
 * the beds whose numbers fall within a given range.
 */
package cn.renleno.www.models.hospital.avc.inpatient;

import android.text.TextUtils;

import cn.renleno.www.models.hospital.avc.bed.BedMac;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * "inpatients": [],                住院患者
 * "bedMacs" : []                   床位/设备信息
 */

public class InterfaceInpatients {
    private final static String TAG = InterfaceInpatients.class.getSimpleName();

    private List<Inpatient> inpatients;//住院患者
    private List<BedMac> bedMacs;//床位
    private Map<String, Integer> wardStatistics;

    public Map<String, Integer> getWardStatistics() {
        return wardStatistics;
    }

    public void setWardStatistics(Map<String, Integer> wardStatistics) {
        this.wardStatistics = wardStatistics;
    }

    public List<BedMac> getBedMacs() {
        return bedMacs;
    }

    /**
     * Returns the stored list itself when either bound is null or empty. Otherwise it keeps each
     * bed with a non-empty number that lies between the bounds, inclusive. The comparison is by
     * integer when the bed number and both bounds parse, and by string otherwise. With bounds "1"
     * and "10", bed "9" is kept because 1 <= 9 <= 10, though as strings "9" sorts after "10".
     */
    public List<BedMac> getBedMacs(String startBedNumStr, String endBedNumStr) {
        if (TextUtils.isEmpty(startBedNumStr) || TextUtils.isEmpty(endBedNumStr))
            return this.getBedMacs();

        List<BedMac> filterBedMacs = new ArrayList<>();
        for (BedMac bedMac : bedMacs) {
            String bedNumStr = bedMac.getBed();
            if (TextUtils.isEmpty(bedNumStr))
                continue;
            try {
                int bedNum = Integer.parseInt(bedNumStr);
                int startBedNum = Integer.parseInt(startBedNumStr);
                int endBedNum = Integer.parseInt(endBedNumStr);

                if (bedNum >= startBedNum && bedNum <= endBedNum)
                    filterBedMacs.add(bedMac);

            } catch (Exception e) {
                //解析不了，按字符串比较
                if (bedNumStr.compareTo(startBedNumStr) >= 0 && bedNumStr.compareTo(endBedNumStr) <= 0)
                    filterBedMacs.add(bedMac);
            }
        }
        // A new list, so editing it leaves bedMacs unchanged.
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
