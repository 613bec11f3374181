/*
 * Holds the list of EatingPeriod entries and builds the fixed request URL for that list from a
 * host path.
 */
package cn.renleno.www.models.tvplayer.dishes;

import cn.renleno.www.models.hospital.tvplayer.dishes.EatingPeriod;
import java.util.List;

/**
 * 吃饭时间信息
 */
public class InterfaceEatingPeriodInfos {

    private static final String UNFORMAT_URL_EAT_PERIOD = "%s?responderId=WardMediaDishes&action=GetEatingPeriodList";

    List<EatingPeriod> eatingPeriodList;

    public List<EatingPeriod> getEatingPeriodList() {
        return eatingPeriodList;
    }

    public void setEatingPeriodList(List<EatingPeriod> eatingPeriodList) {
        this.eatingPeriodList = eatingPeriodList;
    }

    /**
     * Only hostPath is substituted, placed ahead of the query string. A null hostPath is written
     * as the text null.
     */
    public static String getEatPeriodUrl(String hostPath) {
        return String.format(UNFORMAT_URL_EAT_PERIOD, hostPath);
    }

}
