/*
 * Mutable dish category holding an id and a display name, each with a getter and a setter.
 */
package cn.renleno.www.models.hospital.tvplayer.dishes;

public class DishesType {
    private String dishesTypeName;
    private String id;

    public String getDishesTypeName() {
        return dishesTypeName;
    }

    public void setDishesTypeName(String dishesTypeName) {
        this.dishesTypeName = dishesTypeName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
