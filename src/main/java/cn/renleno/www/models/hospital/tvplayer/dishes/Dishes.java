/*
 * A bean for one dish that holds its id, name, description, image path and price, all as strings.
 * Only the price getter changes its value on the way out.
 */
package cn.renleno.www.models.hospital.tvplayer.dishes;

/**
 * 菜单
 */

public class Dishes {
    String id;
    String dishesName;
    String dishesInformation;
    String imgPath;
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

    /**
     * Returns display text, not the raw string. The stored price is parsed as a float, formatted
     * to two decimals in the default locale and given the 元 suffix. Unparsable or null input falls
     * back to 0, so "12.5" gives "12.50元" and "abc" gives "0.00元".
     */
    public String getDishesPrice() {
        float price = 0f;
        try{
           price = Float.parseFloat(dishesPrice);
        }catch (Exception e){}
        return String.format("%.2f",price)+"元";
    }

    public void setDishesPrice(String dishesPrice) {
        this.dishesPrice = dishesPrice;
    }

    @Override
    public String toString() {
        // Prints the raw stored price string, not the formatted getter result.
        return "Dishes{" +
                "id='" + id + '\'' +
                ", dishesName='" + dishesName + '\'' +
                ", dishesInformation='" + dishesInformation + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", dishesPrice='" + dishesPrice + '\'' +
                '}';
    }
}
