package cn.renleno.www.models.base.vo.weather;

public class AppWeatherCurrentRespVO {
}
