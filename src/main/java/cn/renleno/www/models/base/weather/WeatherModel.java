/*
 * Holds one day's forecast for a city, built from the server VO by from, which turns the id into
 * text and millisecond times into Dates. The date is the only field with a setter, and the
 * temperature getters offer both boxed and 0-defaulted forms.
 */
package cn.renleno.www.models.base.weather;

import cn.renleno.www.models.base.vo.weather.AppWeatherDayRespVO;

import java.util.Date;

/**
 * 城市一天的天气：白天、夜间天气和最高、最低温度（摄氏度，可为空）
 */
public class WeatherModel {
    private String id;
    private String cityId;
    private Date date;
    private String dayWeather;
    private String nightWeather;
    private Integer maxTemperature;
    private Integer minTemperature;
    private Date issueTime;
    private Date collectTime;

    public WeatherModel() {
    }

    /**
     * A null VO gives null; missing times stay null.
     */
    public static WeatherModel from(AppWeatherDayRespVO vo) {
        if (vo == null) {
            return null;
        }
        WeatherModel model = new WeatherModel();
        // Null-checked because String.valueOf on a null Long yields "null"; 7 becomes "7".
        model.id = vo.getId() == null ? null : String.valueOf(vo.getId());
        model.cityId = vo.getCityCode();
        // A present value becomes a Date at that millisecond, so 86400000 is one day after the
        // epoch. A null value stays null instead of failing on unboxing.
        model.date = vo.getDate() == null ? null : new Date(vo.getDate());
        model.dayWeather = vo.getDayWeather();
        model.nightWeather = vo.getNightWeather();
        model.maxTemperature = vo.getMaxTemperature();
        model.minTemperature = vo.getMinTemperature();
        model.issueTime = vo.getIssueTime() == null ? null : new Date(vo.getIssueTime());
        model.collectTime = vo.getCollectTime() == null ? null : new Date(vo.getCollectTime());
        return model;
    }

    public String getId() {
        return id;
    }

    public String getCityId() {
        return cityId;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Stores the given Date object itself, so later changes to that object show through.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public String getNightWeather() {
        return nightWeather;
    }

    public Integer getMaxTemperature() {
        return maxTemperature;
    }

    public Integer getMinTemperature() {
        return minTemperature;
    }

    /**
     * Gives 0 for a missing maximum, so a missing value and a real 0 read the same. The minimum
     * getter below works the same way.
     */
    public int getMaxTemperature0WhenNull() {
        return maxTemperature == null ? 0 : maxTemperature;
    }

    public int getMinTemperature0WhenNull() {
        return minTemperature == null ? 0 : minTemperature;
    }

    public Date getIssueTime() {
        return issueTime;
    }

    public Date getCollectTime() {
        return collectTime;
    }
}
