package cn.renleno.www.models.temperature;

public class CheckBodyTemperatureModel {
    private String fourth;
    private String second;
    private boolean first;

    public String getFourth() {
        return fourth;
    }

    public String getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }
}
