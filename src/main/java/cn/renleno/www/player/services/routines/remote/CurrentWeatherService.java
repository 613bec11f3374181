/*
 * Remote client for current weather. One call fetches the weather model for a city code. The other
 * asks whether that city's weather differs from a given version date.
 */
package cn.renleno.www.player.services.routines.remote;

import cn.renleno.www.models.base.weather.CurrentWeatherModel;
import cn.renleno.www.player.global.base.BaseRemoteService;

import java.util.Date;

public class CurrentWeatherService extends BaseRemoteService {

	public CurrentWeatherService(String baseUrl) {
		super(baseUrl);
	}

	/**
	* <P>Description:城市当前天气信息搜索</P>
	* @param cityId 城市代码
	*/ 
	public CurrentWeatherModel FindByCityId(String cityId) {
		return super.requestObject(CurrentWeatherModel.class, "CurrentWeatherService", "FindByCityId", cityId);	
	}
	
	
	/**
	* <P>Description:当前时间天气信息版本</P>
	* @param cityId 城市代码
	* @param version 版本
	*/ 
	public boolean IsCurrentWeatherChanged(String cityId, Date version) {
		Boolean result = super.requestObject(Boolean.class, "CurrentWeatherService", "IsCurrentWeatherChanged", cityId, version);
		// A null reply is reported as false, the same answer as "not changed".
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}
	
}
