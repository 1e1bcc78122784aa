package com.syteria.model.weather;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the host app's weather model. The host sends it in the "weather" extra of the
 * plug-in's launch intent and broadcast; the plug-in reads only its extras Bundle (keys city_code,
 * city_name, weather_type, wind_direction, current_temp, max_temp, min_temp, sunrise_time,
 * sunset_time, wind_force, pm2.5). Parcelable so it can travel in an Intent.
 */
public class Weather implements Parcelable {

    private final Bundle mExtras;

    public Weather(Bundle extras) {
        mExtras = extras;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mExtras);
    }

    public static final Creator<Weather> CREATOR = new Creator<Weather>() {
        @Override
        public Weather createFromParcel(Parcel source) {
            return new Weather(source.readBundle(Weather.class.getClassLoader()));
        }

        @Override
        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };
}
