/*
 * A single name/value pair of strings for one LED attribute; both are unchecked and read null
 * until set.
 */
package cn.renleno.www.models.led;

public class LEDAttributeModel {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
