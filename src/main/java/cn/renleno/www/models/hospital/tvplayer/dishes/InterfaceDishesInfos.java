/*
 * Holds one page of dishes and builds the request URL that fetches such a page.
 */
package cn.renleno.www.models.hospital.tvplayer.dishes;

import java.util.List;

public class InterfaceDishesInfos {
    /**
     * The placeholders fill in this order: host path, dish type, eating period, week, ward code,
     * then start as an integer. The page size is fixed at 12.
     */
    private static final String UNFORMAT_URL_DISHES = "%s?responderId=WardMediaDishes&action=GetDishesList&dishesType=%s&eatingPeriod=%s&week=%s&wardCode=%s&start=%d&limit=12";
    List<Dishes> dishesList;

    public List<Dishes> getDishesList() {
        return dishesList;
    }

    public void setDishesList(List<Dishes> dishesList) {
        this.dishesList = dishesList;
    }

    /**
     * Values go in unchanged. For example, startIndex 24 ends the URL with start=24&limit=12.
     */
    public static String getDishesUrl(String hostPath,String dishesType,String eatingPeriod,String week,String wardCode,int startIndex){
        return String.format(UNFORMAT_URL_DISHES, hostPath,dishesType,eatingPeriod,week,wardCode,startIndex);
    }
}
