/*
 * Tests that WeatherModel.from and CurrentWeatherModel.from copy a day forecast and the current
 * weather from their server VOs. Epoch-millisecond numbers become Dates and the numeric id becomes
 * a String.
 */
package cn.renleno.www.models.base.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.renleno.www.models.base.vo.weather.AppWeatherCurrentRespVO;
import cn.renleno.www.models.base.vo.weather.AppWeatherDayRespVO;

import com.google.gson.Gson;

import org.junit.Test;

public class WeatherModelTest {

    @Test
    public void aDayForecastKeepsItsCityDateAndTemperaturesAndMissingOnesReadAsZero() {
        // minTemperature and collectTime are absent from this JSON.
        AppWeatherDayRespVO vo = new Gson().fromJson("{\"id\":3,\"cityCode\":\"101010100\",\"date\":86400000,"
                + "\"dayWeather\":\"晴\",\"nightWeather\":\"多云\",\"maxTemperature\":12,\"issueTime\":1000}",
                AppWeatherDayRespVO.class);

        WeatherModel model = WeatherModel.from(vo);

        assertEquals("3", model.getId());
        assertEquals("101010100", model.getCityId());
        // 86,400,000 ms, one day after the epoch, survives as the Date's exact millisecond value.
        assertEquals(86400000L, model.getDate().getTime());
        assertEquals("晴", model.getDayWeather());
        assertEquals(12, model.getMaxTemperature0WhenNull());
        // A missing temperature stays null through its plain getter, and only the 0WhenNull getter
        // turns it into 0.
        assertNull(model.getMinTemperature());
        assertEquals(0, model.getMinTemperature0WhenNull());
        assertEquals(1000L, model.getIssueTime().getTime());
        assertNull(model.getCollectTime());
        // A null VO gives a null model and does not throw.
        assertNull(WeatherModel.from(null));
    }

    @Test
    public void theCurrentWeatherKeepsItsReadingsAndTimes() {
        AppWeatherCurrentRespVO vo = new Gson().fromJson("{\"cityCode\":\"101010100\",\"displayName\":\"北京\","
                + "\"temperature\":\"8\",\"humidity\":\"40%\",\"windDirection\":\"北风\",\"windLevel\":\"3级\","
                + "\"issueTime\":2000,\"collectTime\":3000}", AppWeatherCurrentRespVO.class);

        CurrentWeatherModel model = CurrentWeatherModel.from(vo);

        assertEquals("北京", model.getDisplayName());
        assertEquals("8", model.getTemperature());
        // Wind direction and level stay separate fields; they are joined only here, for the
        // comparison.
        assertEquals("北风3级", model.getWindDirection() + model.getWindLevel());
        assertEquals(2000L, model.getIssueTime().getTime());
        assertEquals(3000L, model.getCollectTime().getTime());
        // The current-weather JSON has no id, so getId stays null.
        assertNull(model.getId());
    }
}
