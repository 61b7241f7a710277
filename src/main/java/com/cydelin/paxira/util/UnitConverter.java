/*
 * Unit conversion constants and display formatters. The instance methods read Prefs.Keys.UNIT and
 * choose miles, feet and mph output when it is 1. The weather formatter is the exception: it
 * converts Fahrenheit to Celsius when UNIT is 0. The static helpers need no Context. String.format
 * uses the default locale, so the decimal separator follows the device.
 */
package com.cydelin.paxira.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cydelin.paxira.bean.LocationPairs;

import java.util.ArrayList;
import java.util.List;

public class UnitConverter {

	public final static double DEG_TO_RAD = 0.017453292519943295;

	public final static double M_TO_FT = 3.28083989376;
	public final static double M_TO_MI = 0.000621371192;
	public final static double M_TO_KM = 0.001;
	public final static double FT_TO_MI = 0.0001893939393939394;
	public final static double MI_TO_FT = 5280;
	public final static double MI_TO_KM = 1.6093440006146922;
	public final static double KM_TO_MI = 0.621371192;
	public final static double KM_TO_M = 1000;
	public final static double MS_TO_KMH = 3.6;
	public final static double KMH_TO_MS = 0;
	public final static double MS_TO_S = 0.001;
	public final static double S_TO_MS = 1000;
	public final static double S_TO_MIN = 1.0 / 60;
	public final static double MIN_TO_S = 60;
	public final static double MIN_TO_HR = 1.0 / 60;
	public final static double HR_TO_MIN = 60;
	public final static double ML_TO_L = 0.001;
	public final static double L_TO_KCAL = 5;
	public final static double W_TO_KGM = 6.12;
	public final static double KGM_TO_KCAL = 0.00234192037470726;
	public final static double KG_TO_LB = 2.2046;
	public final static double LB_TO_KG = 0.45359702440351989;

	private Context context;
	/**
	 * This is the same Prefs singleton that Prefs.getInstance(context) returns in the other
	 * methods.
	 */
	private Prefs prefs;
	private static UnitConverter instance;

	private UnitConverter(Context context) {
		this.context = context;
		prefs = Prefs.getInstance(context);
	}

	public static UnitConverter getInstance(Context c) {
		if (instance == null)
			instance = new UnitConverter(c);
		return instance;
	}

	/**
	 * Rounds up after scaling: 0.123 becomes 12.3, then 13, giving "13%".
	 */
	public static String convetToPercentage(double d) {
		d = Math.ceil(d*100);
		return String.valueOf((int)d) + "%";
	}

	/**
	 * Adds one LatLng per entry in list order, so the polyline follows the stored sequence.
	 */
	public static PolylineOptions getPolyLineOptions(List<LocationPairs> list) {
		PolylineOptions pl = new PolylineOptions();
		for (int i = 0; i < list.size(); i++) {
			pl.add(new LatLng(list.get(i).lat, list.get(i).lng));

		}
		return pl;
	}

	/**
	 * Null input gives null; a null element throws NullPointerException at doubleValue.
	 */
	public static List<Double> convertFloatsToDoubles(List<Float> input) {
		if (input == null) {
			return null;
		}
		List<Double> output = new ArrayList<Double>();
		for (Float flt : input) {
			output.add(flt.doubleValue());
		}
		return output;

	}

	public String convertWeatherDegree(double degree) {
		String deg;
		// When UNIT is 0 or unset, the input is taken as Fahrenheit, so 68 gives "20.0°";
		// otherwise it is shown as given.
		if (prefs.getInt(Prefs.Keys.UNIT) == 0)
			deg = String.format("%.1f", (degree - 32) / 1.8) + "°";
		else
			deg = String.format("%.1f", degree) + "°";

		return deg;
	}

	public double convertToMetricWeather(double degree) {
		// When UNIT is 1, the Fahrenheit value is converted to Celsius, so 68 gives 20.0.
		if (Prefs.getInstance(context).getInt(Prefs.Keys.UNIT) == 1)
			return (degree - 32) / 1.8;

		return degree;
	}

	public String convertAvgSpeed(double speed) {
		// The input is in km/h; under UNIT 1, 20 gives "12.43 mph".
		if (Prefs.getInstance(context).getInt(Prefs.Keys.UNIT) == 1)
			return String.format("%.2f", speed * KM_TO_MI) + " mph";

		return String.format("%.2f", speed) + " kmh";
	}

	public String convertAvgPace(double pace) {

		if (Prefs.getInstance(context).getInt(Prefs.Keys.UNIT) == 1) {
			// Minutes per km times 1.60934 gives minutes per mile, so 5 gives "8.05 min/mil".
			return String.format("%.2f", pace * 1.60934) + " min/mil";
		}

		return String.format("%.2f", pace) + " min/km";

	}

	public String convertDistanceWithoutUnit(double distance) {

		// The input is in meters and is scaled to km first: 1500 gives "1.500", or "0.932" under
		// UNIT 1.
		if (Prefs.getInstance(context).getInt(Prefs.Keys.UNIT) == 1)
			return String.format("%.3f", distance / KM_TO_M * KM_TO_MI);

		return String.format("%.3f", distance / KM_TO_M);
	}

	public String convertAvgSpeedWithoutUnit(double speed) {
		if (Prefs.getInstance(context).getInt(Prefs.Keys.UNIT) == 1)
			return String.format("%.1f", speed * KM_TO_MI);

		return String.format("%.1f", speed);
	}

	/**
	 * The input is in km, unlike convertDistanceWithoutUnit: under UNIT 1, 10 gives "6.21 mi".
	 */
	public String convertDistance(double distance) {
		if (Prefs.getInstance(context).getInt(Prefs.Keys.UNIT) == 1)
			return String.format("%.2f", distance * KM_TO_MI) + " mi";

		return String.format("%.2f", distance) + " km";
	}

	public String convertHeight(double height) {
		
		// Converts meters to feet, so 100 gives "328.08 ft".
		if(Prefs.getInstance(context).getInt(Prefs.Keys.UNIT) == 1)
			return String.format("%.2f",height * 3.2808) + " ft";
		return String.format("%.2f", height)+" m";
	}
}
