/*
 * Holds the list of eating periods and builds the fixed request URL that fetches it from a given
 * host path.
 */
package cn.renleno.www.models.hospital.tvplayer.dishes;

import java.util.List;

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
     * Only the host path varies. The responder and action parameters are constant, so every call
     * differs only in its prefix.
     */
    public static String getEatPeriodUrl(String hostPath){
        return String.format(UNFORMAT_URL_EAT_PERIOD, hostPath);
    }
}
