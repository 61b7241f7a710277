/*
 * Geographic helpers for the user's location and for recorded routes. setCity reverse-geocodes a
 * fix, stores the country and sub-locality in Prefs, and sends the country and an hour offset to
 * the profile update task. smoothLocations and decimateLocations reshape a list of LatLng points,
 * and decimateLocations uses the private distance method to measure each point against a segment.
 * The instance keeps the Context from the first getInstance call, and later arguments are ignored.
 */
package com.cydelin.paxira.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.cydelin.paxira.asynctask.UpdateProfileTask;
import com.cydelin.paxira.bean.BooleanResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class LocationUtils {

	
	public final static double DEG_TO_RAD = 0.017453292519943295;

	private Context context;
	private static LocationUtils instance;

	public static LocationUtils getInstance(Context c) {
		if (instance == null)
			instance = new LocationUtils(c);
		return instance;
	}

	private LocationUtils(Context context) {
		this.context = context;
	}

	/**
	 * The Geocoder lookup can throw IOException, which reaches the caller; when no address comes
	 * back, nothing is stored or sent.
	 */
	public void setCity(Location location) throws IOException{
		Geocoder gcd = new Geocoder(context, Locale.ENGLISH);
		List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
				location.getLongitude(), 1);
		if (addresses.size() > 0) {
			// Writes the country name under the literal "u_city", which is the same string as
			// Prefs.Keys.LOCATION.
			Prefs.getInstance(context).put("u_city",
					addresses.get(0).getCountryName());
			Prefs.getInstance(context).put(Prefs.Keys.SUB_LOCATION, addresses.get(0).getSubLocality() );
			// Whole hours of the raw zone offset, truncated, plus a trailing space: an offset of
			// +5:30 gives "5 " and -8:00 gives "-8 ". Daylight saving is left out because
			// getRawOffset is used.
			String timezone = String.valueOf(TimeUnit.MILLISECONDS
					.toHours(Calendar.getInstance().getTimeZone()
							.getRawOffset()))
					+ " ";

			// Sends the stored token, the country again as last_location, and the offset string as
			// name/value pairs; the finish callback takes no action on the result.
			new UpdateProfileTask(null) {

				@Override
				protected void onFinish(BooleanResponse result) {
					if (result != null) {
						if (result.status) {
						}
					}
				}
			}.execute(
					new PairData("user", Prefs.getInstance(context).getString(
							Prefs.Keys.TOKEN)),
					new PairData("last_location", addresses.get(0)
							.getCountryName()), new PairData("timezone", timezone));
		}
	}

	/**
	 * Smooths in place with weights 0.3/0.4/0.3 and returns the same list. The first and last
	 * points are untouched, and a list of fewer than three points comes back unchanged. Each step
	 * reads the point that was just replaced, so the smoothing carries forward: latitudes 0,10,0,0
	 * become 0,4,1.2,0.
	 */
	public static ArrayList<LatLng> smoothLocations(ArrayList<LatLng> locList) {
		for (int i = 1, imax = locList.size() - 1; i < imax; ++i) {
			double lat = locList.get(i - 1).latitude * 0.3 + locList.get(i).latitude * 0.4 + locList.get(i + 1).latitude * 0.3;
			double lon = locList.get(i - 1).longitude * 0.3 + locList.get(i).longitude * 0.4 + locList.get(i + 1).longitude * 0.3;
			locList.set(i, new LatLng(lat, lon));
		}
		return locList;
	}
	
	
	/*
	 * Ramer - Douglas - Peucker method of simplifying a polyline.
	 */


	public static ArrayList<LatLng> decimateLocations(double tolerance,
			ArrayList<LatLng> locations) {

		ArrayList<LatLng> decimated = new ArrayList<LatLng>();

		int n = locations.size();
		// An empty list yields null rather than an empty list.
		if (n < 1) {
			return null; // oops, invalid argument
		}

		int maxIndex = 0;
		// Points with a non-zero entry are kept in the result
		double[] distances = new double[n];
		// Marking both endpoints non-zero means they are always kept.
		distances[0] = 1.0;
		distances[n - 1] = 1.0;

		if (n > 2) {
			// Ranges still to examine are held on a stack instead of using recursion; each popped
			// range looks for its farthest interior point from the chord between its ends.
			Stack<int[]> stack = new Stack<int[]>();
			int[] range = { 0, n - 1 };
			stack.push(range);
			while (stack.size() > 0) {
				int[] current = stack.pop();
				double maxDistance = 0;
				for (int i = current[0] + 1; i < current[1]; ++i) {
					double dist = distance(locations.get(i),
							locations.get(current[0]), locations.get(current[1]));
					if (dist > maxDistance) {
						maxDistance = dist;
						maxIndex = i;
					}
				}
				// Only a point farther than tolerance, in meters, is kept, and it splits the range
				// into two halves that share it. Otherwise every interior point of the range stays
				// at zero and is dropped. A two-point range has no interior, so maxDistance stays
				// 0 and nothing is pushed.
				if (maxDistance > tolerance) {
					distances[maxIndex] = maxDistance;

					int[] lowerRange = { current[0], maxIndex };
					stack.push(lowerRange);
					int[] upperRange = { maxIndex, current[1] };
					stack.push(upperRange);
				}

			}
		} // end if n > 2

		// Now build the result list

		int i = 0;
		for(LatLng l : locations)
		{
			if( distances[i] != 0 )
				decimated.add(l);
			i++;
		}

		return decimated;
	}

	/**
	 * Return the distance of a point from a line segment
	 *
	 * @param c0
	 *            what we want the distance from
	 * @param c1
	 *            one end of the line
	 * @param c2
	 *            other end of the line
	 * @return the distance in meters
	 */
	private static double distance(LatLng c0, LatLng c1, LatLng c2)
	{
		double dist;
		// When both ends are equal, the measure is the plain distance to that point, which also
		// avoids the zero divisor below.
		if (c1.equals(c2)) {
			dist = SphericalUtil.computeDistanceBetween(c2, c0);
		} else {
			// projection parameter of c0 onto the segment c1-c2
			double s0lat = c0.latitude * DEG_TO_RAD;
			double s0lng = c0.longitude * DEG_TO_RAD;
			double s1lat = c1.latitude * DEG_TO_RAD;
			double s1lng = c1.longitude * DEG_TO_RAD;
			double s2lat = c2.latitude * DEG_TO_RAD;
			double s2lng = c2.longitude * DEG_TO_RAD;
			double s2s1lat = s2lat - s1lat;
			double s2s1lng = s2lng - s1lng;
			// For c1=(0,0), c2=(0,2) and c0=(1,1) in degrees, u = (1·0 + 1·2)/(0 + 4) = 0.5,
			// because the radian factor cancels; u is 0 at c1 and 1 at c2.
			double u = ((s0lat - s1lat) * s2s1lat + (s0lng - s1lng) * s2s1lng)
					/ (s2s1lat * s2s1lat + s2s1lng * s2s1lng);
			// Before c1 or past c2, the nearest point on the segment is an endpoint, so the
			// distance is taken to that endpoint.
			if (u <= 0) {
				dist = SphericalUtil.computeDistanceBetween(c0, c1);
			} else if (u >= 1) {
				dist = SphericalUtil.computeDistanceBetween(c0, c2);
			} else {
				// In the interior case, the method measures between c0's offset from c1 and the
				// scaled segment offset, both treated as LatLng points; in the example above these
				// are sa=(1,1) and sb=(0,1).
				LatLng sa = new LatLng((c0.latitude - c1.latitude), (c0.longitude - c1.longitude));
				LatLng sb = new LatLng((c2.latitude - c1.latitude) * u, (c2.longitude - c1.longitude) * u);
				dist = SphericalUtil.computeDistanceBetween(sa, sb);
			}
		}
		return dist;
	}
}
