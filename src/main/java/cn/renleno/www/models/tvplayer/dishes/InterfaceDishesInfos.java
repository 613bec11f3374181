/*
 * Holds one batch of Dishes and builds the query URL that asks for the dish list, filtered by
 * type, eating period, week and ward code.
 */
package cn.renleno.www.models.tvplayer.dishes;

import java.util.List;

/**
 * 所有菜品信息
 */
public class InterfaceDishesInfos {

    /**
     * The page size is fixed at limit=12. The five %s slots and the one %d slot are filled in
     * getDishesUrl argument order, and the values are inserted without URL encoding.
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
     * For example, hostPath "base" with start 0 yields a URL that begins with base?responderId=
     * and ends with &start=0&limit=12.
     */
    public static String getDishesUrl(String hostPath, String dishesType, String eatingPeriod, String week, String wardCode, int start) {
        return String.format(UNFORMAT_URL_DISHES, hostPath, dishesType, eatingPeriod, week, wardCode, start);
    }

}
