/*
 * Fetches daily and current weather for a city code from a remote HTTP API and turns the response
 * objects into app models. Both methods build a request URL from the inherited base url plus a
 * fixed path and the city code, then call OkHttpHelper.syncGet with a callback. The success
 * callback writes into a local holder, which the method returns right after syncGet. The returned
 * value holds only what a callback stored before syncGet returned.
 */
package cn.renleno.www.player.services.routines.remote;

import cn.renleno.www.models.base.vo.weather.AppWeatherCurrentRespVO;
import cn.renleno.www.models.base.vo.weather.AppWeatherDayRespVO;
import cn.renleno.www.models.base.weather.CurrentWeatherModel;
import cn.renleno.www.models.base.weather.WeatherModel;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class WeatherService extends BaseRemoteService {

    public WeatherService( String url){
        super( url);
    }

    /**
     * Never returns null: when the payload is null, or the request errors or fails, the list stays
     * empty.
     */
    public List<WeatherModel> FindDayWeatherByCityId( String weatherCityId){
        List<WeatherModel> weatherModels = new ArrayList<>();

        String getDayWeatherCmd= url+ "/app-api/media/weather/get-day?cityCode="+weatherCityId;
        OkHttpHelper.getInstance().syncGet(getDayWeatherCmd,null,new SimpleCallBack<List<AppWeatherDayRespVO>>() {
            @Override
            public void onSuccess(Request request, Response response, List<AppWeatherDayRespVO> weatherDayRespVOS, String ResponseInfo, String md5) {
                if( weatherDayRespVOS != null){
                    // Keeps server order, one WeatherModel per day entry; a three-day response
                    // gives a three-element list.
                    for( AppWeatherDayRespVO weatherDayRespVO : weatherDayRespVOS){
                        WeatherModel weatherModel = WeatherModel.from( weatherDayRespVO);
                        weatherModels.add( weatherModel);
                    }
                }
            }
        });

        return weatherModels;
    }

    public CurrentWeatherModel FindCurrentWeatherByCityId(String weatherCityId){
        // A one-slot array lets the anonymous callback write a result, because the callback can
        // only capture effectively final locals; slot 0 starts as null.
        final CurrentWeatherModel[] currentWeatherModels = {null};

        String getCurrentWeatherCmd= url+ "/app-api/media/weather/get-current?cityCode="+weatherCityId;
        OkHttpHelper.getInstance().syncGet(getCurrentWeatherCmd,null,new SimpleCallBack<AppWeatherCurrentRespVO>() {
            @Override
            public void onSuccess(Request request, Response response, AppWeatherCurrentRespVO mainData, String ResponseInfo, String md5) {
                // Only the success path sets the slot, so null is returned whenever this line did
                // not run.
                currentWeatherModels[0] = CurrentWeatherModel.from( mainData);
            }

            // Both overrides only defer to SimpleCallBack; on error or failure the result stays
            // null.
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }
        });

        return currentWeatherModels[0];
    }


}
