/*
 * Holds three device property strings: manufacturer, model and build display id. Each is null
 * until its setter runs, and the manufacturer and model are read back through their getters.
 */
package cn.renleno.www.models.base.deviceinfomodel;

public class DevicePropModel {
    private String productManufacturer;
    private String productModel;
    private String buildDisplayId;

    public String getProductManufacturer() {
        return productManufacturer;
    }

    public void setProductManufacturer(String productManufacturer) {
        this.productManufacturer = productManufacturer;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setBuildDisplayId(String buildDisplayId) {
        this.buildDisplayId = buildDisplayId;
    }
}
