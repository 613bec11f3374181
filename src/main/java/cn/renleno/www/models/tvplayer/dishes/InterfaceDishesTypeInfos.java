/*
 * Holds the list of DishesType entries and builds the fixed request URL for that list from a host
 * path.
 */
package cn.renleno.www.models.tvplayer.dishes;

import cn.renleno.www.models.hospital.tvplayer.dishes.DishesType;
import java.util.List;

/**
 * 类别信息
 */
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
     * Only hostPath is substituted, placed before the fixed query string. A null hostPath becomes
     * the text null in the result.
     */
    public static String getDishesTypeUrl(String hostPath) {
        return String.format(UNFORMAT_URL_DISHES_TYPE, hostPath);
    }

}
