/*
 * Holds a city's current weather as received. The id and millisecond times are nullable Longs, and
 * temperatures, humidity and wind are strings kept as text without parsing. Fields have only
 * getters, so they are null unless filled by reflection. CurrentWeatherModel.from copies each
 * field, turning the id into a String and each non-null time into a Date.
 */
package cn.renleno.www.models.base.vo.weather;

/**
 * 城市实时天气响应VO，时间为毫秒时间戳
 */
public class AppWeatherCurrentRespVO {
    /**
     * 编号
     */
    private Long id;
    /**
     * 城市编码
     */
    private String cityCode;
    /**
     * 城市显示名称
     */
    private String displayName;
    /**
     * 当前温度
     */
    private String temperature;
    /**
     * 最高温度
     */
    private String maxTemperature;
    /**
     * 最低温度
     */
    private String minTemperature;
    /**
     * 湿度
     */
    private String humidity;
    /**
     * 风向
     */
    private String windDirection;
    /**
     * 风力等级
     */
    private String windLevel;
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

    public String getDisplayName() {
        return displayName;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getMaxTemperature() {
        return maxTemperature;
    }

    public String getMinTemperature() {
        return minTemperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindLevel() {
        return windLevel;
    }

    /**
     * Null when absent, and CurrentWeatherModel.from then leaves its issue time null rather than
     * setting the epoch.
     */
    public Long getIssueTime() {
        return issueTime;
    }

    public Long getCollectTime() {
        return collectTime;
    }
}
