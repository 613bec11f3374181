package cn.renleno.www.models.weather;

import cn.renleno.www.models.base.weather.WeatherModel;
import cn.renleno.www.models.base.weather.CurrentWeatherModel;
import java.util.ArrayList;
import java.util.List;

public class WeatherComponentsModel {
	/**
	 * 实时天气
	 */
	private CurrentWeatherModel currentWeatherModel;
	/**
	 * 未来天气预报，至少6条
	 */
	private List<WeatherModel> weatherList = new ArrayList<WeatherModel>();
	
	/**
	 * 实时天气与未来天气
	 * @param currentWeatherModel
	 * @param weatherLis
	 */
	public WeatherComponentsModel(CurrentWeatherModel currentWeatherModel,
			List<WeatherModel> weatherLis) {
		// A null current weather is replaced by an empty model, so the getter is non-null right
		// after construction.
		if (currentWeatherModel != null) {
			this.currentWeatherModel = currentWeatherModel;
		} else {
			this.currentWeatherModel = new CurrentWeatherModel();
		}
		if (weatherLis != null) {
			// The caller's list is kept, not copied, and padded in place, so the caller sees the
			// added entries.
			this.weatherList = weatherLis;
			// Pads to at least six entries because equals reads indices 0 to 5.
			while (this.weatherList.size()<6) {
				weatherList.add(new WeatherModel());
			}
		} else {
			for (int i=0;i<6;i++) {
				weatherList.add(new WeatherModel());
			}
		}
	}
	/**
	 * 设置当前天气
	 * @param currentWeatherModel
	 */
	public void setCurrentWeatherModel(CurrentWeatherModel currentWeatherModel) {
		this.currentWeatherModel = currentWeatherModel;
	}
	/**
	 * 获取当前天气
	 * @return
	 */
	public CurrentWeatherModel getCurrentWeatherModel() {
		return this.currentWeatherModel;
	}
	
	public List<WeatherModel> getWeatherList() {
		return weatherList;
	}
	/**
	 * 将天气列表传入天气组件
	 * @param weatherLis //传入未来天气
	 */
	public void setWeatherLis(List<WeatherModel> weatherLis) {
		// Unlike the constructor, this neither pads the list nor replaces null.
		this.weatherList = weatherLis;
	}
	/**
	 * Equal when the current issue time and the first six forecast issue times (or all of them, if
	 * both lists are equally shorter) match as strings, ignoring case; later entries are not compared.
	 */
	@Override
	public boolean equals(Object other) {
		boolean equals = false;
		if (other != null && other instanceof WeatherComponentsModel) {
			WeatherComponentsModel otherWeather = (WeatherComponentsModel) other;
			equals = this.getCurrentWeatherModel().getIssueTime().toString().equalsIgnoreCase(
					otherWeather.getCurrentWeatherModel().getIssueTime().toString());
			int thisCount = Math.min(6, this.getWeatherList().size());
			if (thisCount != Math.min(6, otherWeather.getWeatherList().size())) {
				equals = false;
			}
			for (int i=0;i<thisCount;i++) {
				if (equals && 
						this.getWeatherList().get(i).getIssueTime().toString().equalsIgnoreCase(
								otherWeather.getWeatherList().get(i).getIssueTime().toString())) {
					equals = true;
				} else {
					equals = false;
				}		
			}
		} else {
			equals = false;
		}
		return equals;
	}
}
