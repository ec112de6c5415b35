/*
 * Looks up the live weather for the device's current position and passes it to an event bus, a BLE
 * LED device and text-to-speech. The work is a chain of asynchronous callbacks on one shared
 * instance: query() reverse-geocodes the latitude and longitude held by SystemAPI,
 * onRegeocodeSearched() starts a live weather search for the returned city, and
 * onWeatherLiveSearched() stores the result and calls showWeatherInfo(). init() must run first,
 * because both searches are built with the stored Context. The numeric weather code doubles as a
 * flag: while it is -1, init() will start another query.
 */
package com.telmevia.adas.map;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.adas.utils.StringUtils;
import com.telmevia.jmqx.eventbus.WeatherEvent;

import org.apache.log4j.Logger;

public class WeatherExecutor implements WeatherSearch.OnWeatherSearchListener, GeocodeSearch.OnGeocodeSearchListener{
	private Logger log = Logger.getLogger(WeatherExecutor.class);
	/**
	 * Created lazily on the first getInstance() call and then shared, so every caller reads and
	 * writes the same weather state.
	 */
	private static WeatherExecutor INSTANCE = null;	
    private Context context;
    /**
     * -1 means no recognized weather code yet. init() only queries while it holds this value, and
     * showWeatherInfo() skips the LED update.
     */
    private int weather = -1;	//天气情况
    /**
     * Raw text from the last successful live result, sent unchanged in WeatherEvent; it stays
     * empty until a result arrives.
     */
    private String weatherStr = "";
    private String tempStr = "";
    private int temp;			//温度
    private WeatherExecutor() {
    };

    public static WeatherExecutor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WeatherExecutor();
        }
        return INSTANCE;
    }
    
    /**
     * Stores the context and starts a lookup only while no recognized weather is held. Once a
     * known code is stored, later calls change nothing, not even the context.
     */
    public void init(Context context) {
        if (weather == -1) {
            this.context = context;
            query();
        }
    }
    
    public void query() {
        // The position is read at call time from the shared state info, so the lookup reflects
        // wherever the device is when query() runs.
        LatLonPoint mLatLonPoint = new LatLonPoint(SystemAPI.instance().getStateInfo().getLatitude(), SystemAPI.instance().getStateInfo()
                .getLongitude());
        // Reverse-geocode search radius of 1000 with the "gps" coordinate type; the answer arrives
        // later in onRegeocodeSearched().
        RegeocodeQuery mRegeocodeQuery = new RegeocodeQuery(mLatLonPoint, 1000f, "gps");         
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(this);
        geocoderSearch.getFromLocationAsyn(mRegeocodeQuery);
    }
    
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult result, 
            int rCode) {
        log.debug("onWeatherLiveSearched rCode = " + rCode);
        // Only result code 1000 is handled; any other code leaves every stored value unchanged and
        // triggers no output.
        if (rCode == 1000) {
            LocalWeatherLive liveWeather = result.getLiveResult();
            log.debug("liveWeather " + liveWeather.getCity() + "|" + liveWeather.getWeather() + "|" + liveWeather.getTemperature() + "|" + liveWeather.getAdCode());
            // Raw strings are stored before the numeric conversions below, so WeatherEvent always
            // carries the provider's own text.
            weatherStr = liveWeather.getWeather();
            tempStr = liveWeather.getTemperature();
            // An unlisted description stores -1 here, which both suppresses the LED and speech
            // output and lets a later init() query again.
            setWeather(weather2Code(liveWeather.getWeather()));
            setTemp(Integer.parseInt(liveWeather.getTemperature()));
            showWeatherInfo();
            // The spoken summary is built from the city, description and temperature, and is only
            // played for descriptions that weather2Code() recognizes.
            if(getWeather() != -1) {
            	TTSController.getInstance().playText(liveWeather.getCity() + ",天气"+liveWeather.getWeather() + "，" + "温度"+liveWeather.getTemperature()+"摄氏度");
            }
        }
    }
    
    public void showWeatherInfo() {
    	// Posted on every call, even before any result, in which case both strings are empty.
    	EventUtils.post(new WeatherEvent(weatherStr, tempStr));
		// The LED device gets the numeric code and temperature only when init() has set a context,
		// the device object exists, and the code is a recognized one.
		if(context != null &&
				BluetoothLeManager.getInstance().getmBleLedII() != null && 
				  -1 != getWeather()) {
			BluetoothLeManager.getInstance().getmBleLedII()
			.setWeatherInfo(getWeather(), getTemp());
		}
    }
    
    @Override
    public void onWeatherForecastSearched(
            LocalWeatherForecastResult result, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        log.debug("onRegeocodeSearched rCode = " + rCode);
        if (rCode == 1000) {
            log.info("定位城市：" + result.getRegeocodeAddress().getCity());
            // The city name from the reverse geocode is the only input to the weather query; the
            // request is for live data, not a forecast, so onWeatherForecastSearched() does
            // nothing.
            WeatherSearchQuery weatherQuery = new WeatherSearchQuery(
                    result.getRegeocodeAddress().getCity(), WeatherSearchQuery.WEATHER_TYPE_LIVE);
            WeatherSearch mweathersearch = new WeatherSearch(context);
            mweathersearch.setOnWeatherSearchListener(this);
            mweathersearch.setQuery(weatherQuery);
            mweathersearch.searchWeatherAsyn(); //异步搜索	
            log.debug("WeatherExecutor searchWeatherAsyn! ");
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }
    
    /**
     * Maps a weather description to a code from 0 to 30 by exact string match in table order. A
     * blank string, or any text not in the table (including one with extra spaces), yields -1.
     */
    private int weather2Code(String weather) {
        int code = -1;
        if (!StringUtils.isBlank(weather)) {
            if ("晴".equals(weather)) {
                code = 0;
            } else if ("多云".equals(weather)) {
                code = 1;
            } else if ("阴".equals(weather)) {
                code = 2;
            } else if ("小雨".equals(weather)) {
                code = 3;
            } else if ("小雨-中雨".equals(weather)) {
                code = 4;
            } else if ("中雨".equals(weather)) {
                code = 5;
            } else if ("中雨-大雨".equals(weather)) {
                code = 6;
            } else if ("大雨".equals(weather)) {
                code = 7;
            } else if ("大雨-暴雨".equals(weather)) {
                code = 8;
            } else if ("暴雨".equals(weather)) {
                code = 9;
            } else if ("暴雨-大暴雨".equals(weather)) {
                code = 10;
            } else if ("大暴雨".equals(weather)) {
                code = 11;
            } else if ("阵雨".equals(weather)) {
                code = 12;
            } else if ("雷阵雨".equals(weather)) {
                code = 13;
            } else if ("冻雨".equals(weather)) {
                code = 14;
            } else if ("雷阵雨并伴有冰雹".equals(weather)) {
                code = 15;
            } else if ("小雪".equals(weather)) {
                code = 16;
            } else if ("小雪-中雪".equals(weather)) {
                code = 17;
            } else if ("中雪".equals(weather)) {
                code = 18;
            } else if ("中雪-大雪".equals(weather)) {
                code = 19;
            } else if ("大雪".equals(weather)) {
                code = 20;
            } else if ("大雪-暴雪".equals(weather)) {
                code = 21;
            } else if ("暴雪".equals(weather)) {
                code = 22;
            } else if ("阵雪".equals(weather)) {
                code = 23;
            } else if ("雨夹雪".equals(weather)) {
                code = 24;
            } else if ("雾".equals(weather)) {
                code = 25;
            } else if ("浮尘".equals(weather)) {
                code = 26;
            } else if ("霾".equals(weather)) {
                code = 27;
            } else if ("扬沙".equals(weather)) {
                code = 28;
            } else if ("沙尘暴".equals(weather)) {
                code = 29;
            } else if ("强沙尘暴".equals(weather)) {
                code = 30;
            }
        }

        return code;
    }

	public int getWeather() {
		return weather;
	}

	public void setWeather(int weather) {
		this.weather = weather;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}
}
