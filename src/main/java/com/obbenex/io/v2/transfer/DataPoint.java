/*
 * Parcelable forecast point built from one JSON object or from a Parcel. Any missing field falls
 * back to 0, or to null for icon, so a point still constructs from a sparse object; a stored 0
 * cannot be told apart from an absent field. writeToParcel and the Parcel constructor move the
 * twelve fields in one fixed order, and both must keep it.
 */
package com.obbenex.io.v2.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One forecast point. Times are Unix seconds; temperatures are as the service sends them
 * (Fahrenheit); humidity and precipProbability are fractions of 1.
 */
public class DataPoint implements Parcelable {

    private long time;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double temperatureMin;
    private double temperatureMax;
    private double humidity;
    private double precipProbability;
    private double windSpeed;
    private double pressure;
    private long sunriseTime;
    private long sunsetTime;

    public DataPoint(JSONObject json) {
        // optLong gives 0 when the key is missing or its value cannot be read as a number.
        time = json.optLong("time");
        // The null fallback keeps a missing icon as null instead of an empty string.
        icon = json.optString("icon", null);
        // Each double falls back to 0 when the key is absent or its value cannot be read as a
        // number.
        temperature = json.optDouble("temperature", 0);
        apparentTemperature = json.optDouble("apparentTemperature", 0);
        temperatureMin = json.optDouble("temperatureMin", 0);
        temperatureMax = json.optDouble("temperatureMax", 0);
        humidity = json.optDouble("humidity", 0);
        precipProbability = json.optDouble("precipProbability", 0);
        windSpeed = json.optDouble("windSpeed", 0);
        pressure = json.optDouble("pressure", 0);
        // Sunrise and sunset also become 0 when missing.
        sunriseTime = json.optLong("sunriseTime");
        sunsetTime = json.optLong("sunsetTime");
    }

    private DataPoint(Parcel in) {
        // Same order as writeToParcel; reordering one side only would shift every later field into
        // the wrong variable.
        time = in.readLong();
        icon = in.readString();
        temperature = in.readDouble();
        apparentTemperature = in.readDouble();
        temperatureMin = in.readDouble();
        temperatureMax = in.readDouble();
        humidity = in.readDouble();
        precipProbability = in.readDouble();
        windSpeed = in.readDouble();
        pressure = in.readDouble();
        sunriseTime = in.readLong();
        sunsetTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor; a new field must be added at the
        // same place in both.
        dest.writeLong(time);
        dest.writeString(icon);
        dest.writeDouble(temperature);
        dest.writeDouble(apparentTemperature);
        dest.writeDouble(temperatureMin);
        dest.writeDouble(temperatureMax);
        dest.writeDouble(humidity);
        dest.writeDouble(precipProbability);
        dest.writeDouble(windSpeed);
        dest.writeDouble(pressure);
        dest.writeLong(sunriseTime);
        dest.writeLong(sunsetTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used when reading a DataPoint back from a Parcel, including the typed list in DataBlock.
     */
    public static final Creator<DataPoint> CREATOR = new Creator<DataPoint>() {
        public DataPoint createFromParcel(Parcel source) {
            return new DataPoint(source);
        }

        public DataPoint[] newArray(int size) {
            return new DataPoint[size];
        }
    };

    /**
     * Unix seconds; multiply by 1000 for Java milliseconds, so 1500000000 becomes 1500000000000.
     */
    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getHumidity() {
        return humidity;
    }

    /**
     * A fraction of 1: 0.3 means a 30 percent chance.
     */
    public double getPrecipProbability() {
        return precipProbability;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getPressure() {
        return pressure;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunSetTime() {
        return sunsetTime;
    }
}
