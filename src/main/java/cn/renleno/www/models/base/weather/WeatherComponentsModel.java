/*
 * Builds the weather display data from a city name, the current weather and a list of daily
 * forecasts. The forecasts are reshaped into exactly six entries, one for each day starting today.
 * A day with no forecast gets an empty WeatherModel that carries only its date. equals checks only
 * the issue times, so two models with the same issue times count as the same data.
 */
package cn.renleno.www.models.base.weather;

import cn.renleno.www.models.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 天气组件数据
 */
public class WeatherComponentsModel {
    /**
     * 城市名称
     */
    private String cityName;

	/**
	 * 当前天气
	 */
	private CurrentWeatherModel currentWeatherModel;

	/**
	 * 从今天起六天的天气
	 */
	private List<WeatherModel> weatherList = new ArrayList<>();

	/**
	 * A null current weather is replaced with an empty model, so the getter does not return null
	 * right after construction. The setter can still store null later.
	 */
	public WeatherComponentsModel(String cityName, CurrentWeatherModel currentWeatherModel, List<WeatherModel> weatherLis) {
		this.cityName = cityName;
		if (currentWeatherModel != null) {
			this.currentWeatherModel = currentWeatherModel;
		} else {
			this.currentWeatherModel = new CurrentWeatherModel();
		}

		if (weatherLis != null) {
			weatherList.clear();

			// The calendar starts at the current moment and moves forward one day per pass, giving
			// today through today+5. The match is a same-day check, so the time of day does not
			// matter. Input entries for other dates are dropped.
			Calendar calendar = Calendar.getInstance();
			for(int i = 0 ; i < 6 ; i++) {
				WeatherModel w = getDayWeatherModel(weatherLis, calendar.getTime());
				weatherList.add(w);
				calendar.add(Calendar.DATE,1);
			}
		} else {
			weatherList.clear();
			// With no list at all, six placeholder entries are created, each dated today plus i
			// days.
			for (int i = 0; i < 6; i++) {
				WeatherModel w = new WeatherModel();
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE,i);
				w.setDate(calendar.getTime());
				weatherList.add(w);
			}
		}
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCurrentWeatherModel(CurrentWeatherModel currentWeatherModel) {
		this.currentWeatherModel = currentWeatherModel;
	}

	public CurrentWeatherModel getCurrentWeatherModel() {
		return currentWeatherModel;
	}

	public List<WeatherModel> getWeatherList() {
		return weatherList;
	}

	/**
	 * Replaces the six-day list as given, without padding a shorter one.
	 */
	public void setWeatherLis(List<WeatherModel> weatherList) {
		this.weatherList = weatherList;
	}


	/**
	 * 查找指定日期的天气，找不到时返回只带日期的空天气
	 */
	public static WeatherModel getDayWeatherModel(List<WeatherModel> weatherList, Date date) {

		// This is a linear scan, and the first entry that falls on the same day wins if dates
		// repeat. An empty list goes straight to the placeholder.
		for (WeatherModel w : weatherList) {
			if (DateUtil.isSameDay(w.getDate(), date)) {
				return w;
			}
		}
		WeatherModel model = new WeatherModel();
		model.setDate(date);
		return model;
	}


	/**
	 * Compares only the issue time of the current weather and of the first six daily entries (or
	 * all of them, if both lists are equally shorter), as case-insensitive strings. A null issue
	 * time throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (o==null||!(o instanceof WeatherComponentsModel)){
			return false;
		}

		WeatherComponentsModel otherWeather = (WeatherComponentsModel) o;

		boolean result =getCurrentWeatherModel().getIssueTime().toString().equalsIgnoreCase(otherWeather.getCurrentWeatherModel().getIssueTime().toString());
		// Each side is capped at six entries. If the two lists have different counts under that
		// cap, the models are unequal before any entry is compared.
		int count = Math.min(6, getWeatherList().size());
		result = result && count == Math.min(6, otherWeather.getWeatherList().size());
		for (int i = 0; i < count; i++) {
			result = result && getWeatherList().get(i).getIssueTime().toString().equalsIgnoreCase(otherWeather.getWeatherList().get(i).getIssueTime().toString());
		}

		return result;
	}
}
