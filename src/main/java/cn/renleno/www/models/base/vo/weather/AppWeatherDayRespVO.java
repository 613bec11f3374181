/*
 * Holds one city's forecast for a day: a nullable Long id and millisecond times, day and night
 * weather texts, and Integer maximum and minimum temperatures. Fields have only getters and stay
 * null unless filled by reflection. WeatherModel.from copies them, turning the id into a String
 * and the date, issue and collect times into Dates when present.
 */
package cn.renleno.www.models.base.vo.weather;

/**
 * 城市某一天的天气预报响应VO，时间为毫秒时间戳
 */
public class AppWeatherDayRespVO {
    /**
     * 编号
     */
    private Long id;
    /**
     * 城市编码
     */
    private String cityCode;
    /**
     * 日期
     */
    private Long date;
    /**
     * 白天天气
     */
    private String dayWeather;
    /**
     * 夜间天气
     */
    private String nightWeather;
    /**
     * 最高温度
     */
    private Integer maxTemperature;
    /**
     * 最低温度
     */
    private Integer minTemperature;
    /**
     * 发布时间
     */
    private Long issueTime;
    /**
     * 采集时间
     */
    private Long collectTime;

    public Long getId() {
        return id;
    }

    public String getCityCode() {
        return cityCode;
    }

    public Long getDate() {
        return date;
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

    public Long getIssueTime() {
        return issueTime;
    }

    public Long getCollectTime() {
        return collectTime;
    }
}
