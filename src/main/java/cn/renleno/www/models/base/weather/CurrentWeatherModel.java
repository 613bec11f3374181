package cn.renleno.www.models.base.weather;

import java.util.Date;

public class CurrentWeatherModel {
    private String cityId;
    private Date collectTime;
    private String displayName;
    private String humidity;
    private String id;
    private Date issueTime;
    private String maxTemperature;
    private String minTemperature;
    private String temperature;
    private String windDirection;
    private String windLevel;

    public String getCityId() {
        return cityId;
    }

    public Date getCollectTime() {
        return collectTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getId() {
        return id;
    }

    public Date getIssueTime() {
        return issueTime;
    }

    public String getMaxTemperature() {
        return maxTemperature;
    }

    public String getMinTemperature() {
        return minTemperature;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindLevel() {
        return windLevel;
    }
}
