/*
 * Holds a city's current weather for the app, built from the server VO by from. That method copies
 * each field, turns the numeric id into text and turns millisecond times into Dates, and after
 * that only getters touch the fields.
 */
package cn.renleno.www.models.base.weather;

import cn.renleno.www.models.base.vo.weather.AppWeatherCurrentRespVO;

import java.util.Date;

/**
 * 城市实时天气
 */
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

    /**
     * Leaves every field null, and from fills them.
     */
    public CurrentWeatherModel() {
    }

    /**
     * A null VO gives null; missing times stay null.
     */
    public static CurrentWeatherModel from(AppWeatherCurrentRespVO vo) {
        if (vo == null) {
            return null;
        }
        CurrentWeatherModel model = new CurrentWeatherModel();
        // Checks null first because String.valueOf on a null Long returns the text "null"; 42
        // becomes "42".
        model.id = vo.getId() == null ? null : String.valueOf(vo.getId());
        // The VO's city code becomes cityId.
        model.cityId = vo.getCityCode();
        model.displayName = vo.getDisplayName();
        // These texts are copied as they are, with no parsing or units.
        model.temperature = vo.getTemperature();
        model.maxTemperature = vo.getMaxTemperature();
        model.minTemperature = vo.getMinTemperature();
        model.humidity = vo.getHumidity();
        model.windDirection = vo.getWindDirection();
        model.windLevel = vo.getWindLevel();
        // Guarded because unboxing a null Long into new Date(long) throws NullPointerException; a
        // value of 0 would give the epoch.
        model.issueTime = vo.getIssueTime() == null ? null : new Date(vo.getIssueTime());
        model.collectTime = vo.getCollectTime() == null ? null : new Date(vo.getCollectTime());
        return model;
    }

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
