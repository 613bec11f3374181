/*
 * Dish record whose price getter turns the raw stored price string into a two-decimal amount
 * followed by 元. toString still shows the raw stored value.
 */
package cn.renleno.www.models.tvplayer.dishes;

/**
 * 菜品信息
 */
public class Dishes {

    String id;
    String dishesName;
    String dishesInformation;
    String imgPath;
    /**
     * Kept exactly as passed to the setter. Only getDishesPrice formats it.
     */
    String dishesPrice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDishesName() {
        return dishesName;
    }

    public void setDishesName(String dishesName) {
        this.dishesName = dishesName;
    }

    public String getDishesInformation() {
        return dishesInformation;
    }

    public void setDishesInformation(String dishesInformation) {
        this.dishesInformation = dishesInformation;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getDishesPrice() {
        // Starts at 0, so a null or non-numeric price string returns 0.00元 instead of throwing.
        float price = 0;
        try {
            price = Float.parseFloat(dishesPrice);
        } catch (Exception ignored) {
        }
        // For example, a stored "12.5" parses to 12.5f and returns "12.50元". String.format uses
        // the default locale here, so the decimal separator follows that locale.
        return String.format("%.2f", price) + "元";
    }

    public void setDishesPrice(String dishesPrice) {
        this.dishesPrice = dishesPrice;
    }

    @Override
    public String toString() {
        return "Dishes{" +
                "id='" + id + '\'' +
                ", dishesName='" + dishesName + '\'' +
                ", dishesInformation='" + dishesInformation + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", dishesPrice='" + dishesPrice + '\'' +
                '}';
    }
}
