/*
 * Turns weather data from three sources into a WeatherInfoItem with readable labels. The first
 * source is a binary JCE request, built from mLatitude/mLongitude and sent by a NetworkTool
 * runnable on a new Thread; its callback decodes the reply in resolveResult. The second is an HTTP
 * JSON reply delivered through the HttpResponseListener methods. The third is a Bundle carried by
 * a weather model object. The JCE and JSON paths publish their item to the DataManager singleton,
 * while generateWeatherObj returns its item to the caller. Three private enums turn integer codes
 * into text and fall back to a default member when no code matches.
 */
package com.tencent.zebra.util;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import LBSClientInterfaceV2.stGPS;
import LBSClientInterfaceV2.stGetWeatherReq;
import LBSClientInterfaceV2.stGetWeatherRsp;

import android.content.Context;
import android.os.Bundle;

import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.network.HttpResponseListener;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.network.JceRequestCallback;
import com.tencent.zebra.util.network.NetworkTool;
import com.tencent.zebraqzonesdk.R;

import org.json.JSONObject;

public class WeatherInfo implements HttpResponseListener {

    /**
     * Supplies string resources to the enum toString methods. With a null context,
     * Weather.toString returns null, but WindForce.toString dereferences it, so the resulting
     * exception lands in the caller's catch block.
     */
    private Context mContext;

    private static final String TAG = WeatherInfo.class.getSimpleName();

    private static final int FACTOR = 1000000;

    /**
     * Latitude and longitude are copied as-is into stGPS; when both are zero, doJceRequest sends
     * nothing.
     */
    private double mLatitude;

    private double mLongitude;

    public WeatherInfo(Context contextIn) {
        mContext = contextIn;
    }

    /**
     * onSuccess passes the raw response bytes to resolveResult. onFail does nothing, so a failed
     * request leaves the weather stored in DataManager unchanged.
     */
    private JceRequestCallback mJceRequestCallback = new JceRequestCallback() {

        @Override
        public void onSuccess(byte[] data) {
            resolveResult(data);
        }

        @Override
        public void onFail(int err) {
        }
    };

    /**
     * 执行发送请求
     */
    private void doJceRequest() {
        try {
            // Only the point (0, 0) counts as "no position"; for example, latitude 0 with
            // longitude 113.9 is still sent.
            if (mLongitude != 0 || mLatitude != 0) {
                // 头请求体
                stReqHeader reqHeader = NetworkTool.buildHeader("LBS", "GetWeather");

                // 获取坐标
                stGPS gps = new stGPS();
                gps.fLon = mLongitude;
                gps.fLat = mLatitude;
                gps.iAlt = 0;
                // The coordinate type is taken from DataManager so the server reads fLon/fLat in
                // the same system the stored GPS fix uses.
                gps.eType = DataManager.getInstance().getGps_type();

                // body请求体
                stGetWeatherReq getWeatherReq = new stGetWeatherReq();
                getWeatherReq.stGps = gps;

                // 封装请求包
                UniPacket reqPack = new UniPacket();
                // The servant and function names match those given to buildHeader and NetworkTool.
                // The packet keys below are the names under which each struct is stored; the reply
                // uses its own keys, stRspHeader and stGetWeatherRsp.
                reqPack.setServantName("LBS");
                reqPack.setFuncName("GetWeather");
                reqPack.setEncodeName("UTF-8");
                reqPack.put("stReqHeader", reqHeader);
                reqPack.put("stGetWeatherReq", getWeatherReq);
                byte[] reqData = reqPack.encode();

                // 发送请求
                Thread runner =
                        new Thread(new NetworkTool(AddressUtil.LBS_SERVICE_JCE, "GetWeather", reqData,
                                mJceRequestCallback));
                runner.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析返回结果
     */
    private void resolveResult(byte[] data) {
        // 解包
        try {
            // A missing or empty payload is ignored before any decoding is tried.
            if (data == null || data.length == 0) {
                return;
            }

            UniPacket respPack = new UniPacket();
            // The decoding charset is set to UTF-8 to match the encoding used for the request.
            respPack.setEncodeName("UTF-8");
            respPack.decode(data);
            stRspHeader header = (stRspHeader)respPack.get("stRspHeader");
            stGetWeatherRsp getWeatherRsp = (stGetWeatherRsp)respPack.get("stGetWeatherRsp");
            // A missing header or a nonzero iRet stops here, before any item is built, so the
            // previously stored weather stays in place.
            if (header == null || header.iRet != 0) {
                return;
            }

            ZebraLog.e(TAG, "stRspHeader Weather header = " + header.iRet + ", " + header.sErrmsg);

            // The body and its stWeather are checked separately because a successful header does
            // not guarantee a weather body.
            if (getWeatherRsp != null && getWeatherRsp.stWeather != null) {
                WeatherInfoItem weather = new WeatherInfoItem();
                weather.setCityCode(getWeatherRsp.stWeather.iCityCode);
                weather.setCityName(getWeatherRsp.stWeather.strCityName);
                // Codes become text through the enums. An unknown weather code maps to DEFAULT,
                // whose text is an empty string.
                weather.setWeatherPhenomena(Weather.mapCodeToValue(getWeatherRsp.stWeather.iWeather)
                        .toString(mContext));
                weather.setWindDirection(WindDirection.mapCodeToValue(getWeatherRsp.stWeather.iWind).toString(
                        mContext));
                // Temperatures and PM2.5 arrive as ints and are stored as decimal strings; for
                // example, iTempCurr 27 is stored as "27".
                weather.setRealTimeTemperature(String.valueOf(getWeatherRsp.stWeather.iTempCurr));
                weather.setHightTemperature(String.valueOf(getWeatherRsp.stWeather.iTempMax));
                weather.setLowTemperature(String.valueOf(getWeatherRsp.stWeather.iTempMin));
                weather.setSunRiseTime(getWeatherRsp.stWeather.strSunriseTime);
                weather.setSunSetTime(getWeatherRsp.stWeather.strSunsetTime);
                weather.setWindPower(WindForce.mapCodeToValue(getWeatherRsp.stWeather.iWindForce).toString(mContext));
                weather.setPm2_5(String.valueOf(getWeatherRsp.stWeather.iPM2p5));
                // The category is the same localized phenomenon text, so both fields change
                // together.
                weather.setCategory(weather.getWeatherPhenomena());
                ZebraLog.d(TAG, "weather info:" + weather.toString());
                // The result is published into the shared singleton rather than returned; readers
                // pick it up from DataManager.
                DataManager.getInstance().setWeatherInfo(weather);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same field names as the JCE struct, but from JSON. getInt and getString throw on a
     * missing key, which sends control to the catch block; the half-filled item is then dropped
     * and nothing is stored.
     */
    @Override
    public void onGetResponseSucceed(String response) {
        ZebraLog.d(TAG, "onGetResponseSucceed, response:" + response);
        if (response != null) {

            WeatherInfoItem weather = new WeatherInfoItem();
            JSONObject json;
            try {
                json = new JSONObject(response);
                int ret = json.getInt("Ret");

                // Only Ret equal to 0 is treated as a valid reply; any other value is silently
                // ignored.
                if (ret == 0) {
                    JSONObject body = json.getJSONObject("Weather");
                    weather.setCityCode(body.getInt("iCityCode"));
                    weather.setCityName(body.getString("strCityName"));
                    weather.setWeatherPhenomena(Weather.mapCodeToValue(body.getInt("iWeather")).toString(mContext));
                    weather.setWindDirection(WindDirection.mapCodeToValue(body.getInt("iWind")).toString(mContext));
                    weather.setRealTimeTemperature(String.valueOf(body.getInt("iTempCurr")));
                    weather.setHightTemperature(String.valueOf(body.getInt("iTempMax")));
                    weather.setLowTemperature(String.valueOf(body.getInt("iTempMin")));
                    weather.setSunRiseTime(body.getString("strSunriseTime"));
                    weather.setSunSetTime(body.getString("strSunsetTime"));
                    weather.setWindPower(WindForce.mapCodeToValue(body.getInt("iWindForce")).toString(mContext));
                    weather.setPm2_5(body.getString("iPM2p5"));
                    weather.setCategory(weather.getWeatherPhenomena());
                    ZebraLog.d(TAG, "weather info:" + weather.toString());
                    DataManager.getInstance().setWeatherInfo(weather);
                }
            } catch (Exception e) {
                ZebraLog.e(TAG, "get weather info failed with json parse error", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Network failures are only logged, and the stored weather is left as it was.
     */
    @Override
    public void onGetResponseFailed(Exception e) {
        ZebraLog.e(TAG, "get weather info failed with network error", e);
    }

    @Override
    public void onCloseReaderFailed(Exception e) {
        ZebraLog.e(TAG, "get weather info with httpUtil close reader error", e);
    }

    @Override
    public void onNoNetworkException(HttpUtil.NoNetworkException e) {
        ZebraLog.e(TAG, "get weather with no network error", e);
    }

    /*
     * 天气类型
     */
    private enum Weather {
        /**
         * DEFAULT is what mapCodeToValue returns when no constant's code matches.
         */
        DEFAULT(-1), // 未知
        SUNSHINE(0), // 阳光型
        CLOUDY(1), // 多云型
        OVERCAST(2), // 阴天型
        RAINY(3), // 雨型
        SNOW(4), // 雪型
        FOG(5), // 雾型
        RAINANDSNOW(6), // 雨加雪
        THUNDERSHOWER(7), // 雷阵雨
        SAND(8), // 沙尘
        WIND(9); // 风型

        private int mCode;

        private Weather(int code) {
            mCode = code;
        }

        private int getCode() {
            return mCode;
        }

        static Weather getDefault() {
            return DEFAULT;
        }

        /**
         * Scans values() in declaration order and returns the first match. For example, code 3
         * gives RAINY, while code 42 finds no match and gives DEFAULT.
         */
        static Weather mapCodeToValue(int code) {
            Weather value = getDefault();
            for (Weather v : Weather.values()) {
                if (code == v.getCode()) {
                    value = v;
                    break;
                }
            }
            return value;
        }

        /**
         * Returns null when context is null. Codes 0 to 9 each give their own string resource, and
         * DEFAULT (-1) falls to the default branch, which returns "".
         */
        public String toString(Context context) {
            String name = null;

            if (context == null) {
                return name;
            }

            switch (mCode) {
                case 0:
                    name = context.getString(R.string.zebra_weather_sunshine);
                    break;
                case 1:
                    name = context.getString(R.string.zebra_weather_cloudy);
                    break;
                case 2:
                    name = context.getString(R.string.zebra_weather_overcast);
                    break;
                case 3:
                    name = context.getString(R.string.zebra_weather_rainy);
                    break;
                case 4:
                    name = context.getString(R.string.zebra_weather_snow);
                    break;
                case 5:
                    name = context.getString(R.string.zebra_weather_fog);
                    break;
                case 6:
                    name = context.getString(R.string.zebra_weather_rain_and_snow);
                    break;
                case 7:
                    name = context.getString(R.string.zebra_weather_thunder_shower);
                    break;
                case 8:
                    name = context.getString(R.string.zebra_weather_sand);
                    break;
                case 9:
                    name = context.getString(R.string.zebra_weather_wind);
                    break;
                default:
                    name = "";
                    break;
            }

            ZebraLog.d(TAG, "weather, code:" + mCode + "|name:" + name);
            return name;
        }
    }

    /*
     * 风向
     */
    private enum WindDirection {
        /**
         * The fallback for this enum is NO_WIND, not a separate unknown member, so an unmatched
         * code such as -1 is shown as no wind.
         */
        NO_WIND(0), // 无风
        EAST_NORTH(1), // 东北
        EAST(2), // 东
        EAST_SOUTH(3), // 东南
        SOUTH(4), // 南
        WEST_SOUTH(5), // 西南
        WEST(6), // 西
        WEST_NORTH(7), // 西北
        NORTH(8), // 北
        UNCERTAINTY(9); // 旋转不定

        private int mCode;

        private WindDirection(int code) {
            mCode = code;
        }

        private int getCode() {
            return mCode;
        }

        static WindDirection getDefault() {
            return NO_WIND;
        }

        /**
         * Uses the same first-match scan as Weather.mapCodeToValue; for example, code 9 gives
         * UNCERTAINTY.
         */
        static WindDirection mapCodeToValue(int code) {
            WindDirection value = getDefault();
            for (WindDirection v : WindDirection.values()) {
                if (code == v.getCode()) {
                    value = v;
                    break;
                }
            }
            return value;
        }

        /**
         * The context argument is never read here, and the labels are fixed literals rather than
         * resources, so they do not follow the device locale.
         */
        private String toString(Context context) {
            String name = null;
            switch (mCode) {
                case 0:
                    name = "无风";
                    break;
                case 1:
                    name = "东北";
                    break;
                case 2:
                    name = "东";
                    break;
                case 3:
                    name = "东南";
                    break;
                case 4:
                    name = "南";
                    break;
                case 5:
                    name = "西南";
                    break;
                case 6:
                    name = "西";
                    break;
                case 7:
                    name = "西北";
                    break;
                case 8:
                    name = "北";
                    break;
                case 9:
                    name = "旋转不定";
                    break;
                default:
                    name = "";
                    break;
            }
            ZebraLog.d(TAG, "WindDirection, code:" + mCode + "|name:" + name);
            return name;
        }
    }

    private enum WindForce {

        /**
         * LEVEL_DEFAULT (-1) is the fallback for unmatched codes. Unlike Weather, its text comes
         * from a dedicated string resource instead of being empty.
         */
        LEVEL_DEFAULT(-1),
        LEVEL_0(0), // 无风
        LEVEL_1(1), // 1级
        LEVEL_2(2), // 2级
        LEVEL_3(3), // 3级
        LEVEL_4(4), // 4级
        LEVEL_5(5), // 5级
        LEVEL_6(6), // 6级
        LEVEL_7(7), // 7级
        LEVEL_8(8), // 8级
        LEVEL_9(9); // 9级

        private int mCode;

        private WindForce(int code) {
            mCode = code;
        }

        private int getCode() {
            return mCode;
        }

        static WindForce getDefault() {
            return LEVEL_DEFAULT;
        }

        /**
         * For example, code 12 matches no constant and gives LEVEL_DEFAULT, whose label is the
         * default wind-force resource.
         */
        static WindForce mapCodeToValue(int code) {
            WindForce value = getDefault();
            for (WindForce v : WindForce.values()) {
                if (code == v.getCode()) {
                    value = v;
                    break;
                }
            }
            return value;
        }

        /**
         * Needs a non-null context, because every branch, including default, calls getString.
         */
        private String toString(Context context) {
            String name = null;

            switch (mCode) {
                case 0:
                    name = context.getString(R.string.zebra_wind_force_level_0);
                    break;
                case 1:
                    name = context.getString(R.string.zebra_wind_force_level_1);
                    break;
                case 2:
                    name = context.getString(R.string.zebra_wind_force_level_2);
                    break;
                case 3:
                    name = context.getString(R.string.zebra_wind_force_level_3);
                    break;
                case 4:
                    name = context.getString(R.string.zebra_wind_force_level_4);
                    break;
                case 5:
                    name = context.getString(R.string.zebra_wind_force_level_5);
                    break;
                case 6:
                    name = context.getString(R.string.zebra_wind_force_level_6);
                    break;
                case 7:
                    name = context.getString(R.string.zebra_wind_force_level_7);
                    break;
                case 8:
                    name = context.getString(R.string.zebra_wind_force_level_8);
                    break;
                case 9:
                    name = context.getString(R.string.zebra_wind_force_level_9);
                    break;
                default:
                    name = context.getString(R.string.zebra_wind_force_level_default);
                    break;
            }

            ZebraLog.d(TAG, "WindForce, code:" + mCode + "|name:" + name);
            return name;
        }
    }

    /**
     * Builds the item from the model's extras Bundle and returns it without touching DataManager.
     * A null model or null extras returns an empty item. Missing keys fall back to the getInt
     * defaults and are traced through the mappers: weather_type -1 becomes DEFAULT and then "",
     * wind_direction -1 becomes NO_WIND, and wind_force 0 becomes LEVEL_0 rather than
     * LEVEL_DEFAULT.
     */
    public WeatherInfoItem generateWeatherObj(com.syteria.model.weather.Weather getWeatherRsp) {
        WeatherInfoItem weather = new WeatherInfoItem();

        // Both checks come first so that getExtras() is never dereferenced when null.
        if (getWeatherRsp == null || getWeatherRsp.getExtras() == null) {
            return weather;
        }

        try {
            Bundle weatherExtras = getWeatherRsp.getExtras();
            weather.setCityCode(weatherExtras.getInt("city_code", 0));
            weather.setCityName(weatherExtras.getString("city_name"));
            // The log line computes the same mapping as the next statement, so with debug logging
            // each weather code is mapped and looked up twice.
            ZebraLog.d("weatherInfo", "weather in weatherInfo:"
                    + Weather.mapCodeToValue(weatherExtras.getInt("weather_type", -1)).toString(mContext));
            weather.setWeatherPhenomena(Weather.mapCodeToValue(weatherExtras.getInt("weather_type", -1)).toString(
                    mContext));
            weather.setWindDirection(WindDirection.mapCodeToValue(weatherExtras.getInt("wind_direction", -1)).toString(
                    mContext));
            ZebraLog.d("weatherInfo",
                    "temperature in weatherInfo:" + String.valueOf(weatherExtras.getInt("current_temp", -273)));
            // A missing current_temp shows as "-273", while missing max_temp and min_temp show as
            // "0". A string of "0" therefore cannot be told apart from a real reading of 0.
            weather.setRealTimeTemperature(String.valueOf(weatherExtras.getInt("current_temp", -273)));
            weather.setHightTemperature(String.valueOf(weatherExtras.getInt("max_temp", 0)));
            weather.setLowTemperature(String.valueOf(weatherExtras.getInt("min_temp", 0)));
            weather.setSunRiseTime(weatherExtras.getString("sunrise_time"));
            weather.setSunSetTime(weatherExtras.getString("sunset_time"));
            weather.setWindPower(WindForce.mapCodeToValue(weatherExtras.getInt("wind_force", 0)).toString(mContext));
            // The Bundle key is literally "pm2.5", unlike the iPM2p5 name used in the JCE and JSON
            // replies.
            weather.setPm2_5(String.valueOf(weatherExtras.getInt("pm2.5", 0)));
            weather.setCategory(weather.getWeatherPhenomena());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return weather;
    }

}
