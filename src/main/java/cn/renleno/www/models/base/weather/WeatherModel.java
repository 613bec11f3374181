package cn.renleno.www.models.base.weather;

import java.util.Date;

public class WeatherModel {
    private String cityId;
    private Date collectTime;
    private Date date;
    private String dayWeather;
    private String id;
    private String issueTime;
    private int maxTemperature;
    private int maxTemperature0WhenNull;
    private int minTemperature;
    private int minTemperature0WhenNull;
    private String nightWeather;

    public String getCityId() {
        return cityId;
    }

    public Date getCollectTime() {
        return collectTime;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public String getId() {
        return id;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public int getMaxTemperature0WhenNull() {
        return maxTemperature0WhenNull;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    public int getMinTemperature0WhenNull() {
        return minTemperature0WhenNull;
    }

    public String getNightWeather() {
        return nightWeather;
    }
}
