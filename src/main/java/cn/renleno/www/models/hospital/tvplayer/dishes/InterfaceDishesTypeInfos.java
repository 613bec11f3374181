/*
 * Holds the list of dish types and builds the fixed request URL that fetches it from a given host
 * path.
 */
package cn.renleno.www.models.hospital.tvplayer.dishes;

import java.util.List;

public class InterfaceDishesTypeInfos {
    private static final String UNFORMAT_URL_DISHES_TYPE = "%s?responderId=WardMediaDishes&action=GetDishesTypeList";
    List<DishesType> dishesTypeList;

    public List<DishesType> getDishesTypeList() {
        return dishesTypeList;
    }

    public void setDishesTypeList(List<DishesType> dishesTypeList) {
        this.dishesTypeList = dishesTypeList;
    }

    /**
     * The host path is placed unchanged in front of the fixed query string, and no other
     * parameters are added.
     */
    public static String getDishesTypeUrl(String hostPath){
        return String.format(UNFORMAT_URL_DISHES_TYPE, hostPath);
    }
}
