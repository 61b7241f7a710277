/*
 * Bound and started Android service that connects to the fused location provider and turns
 * accurate fixes, arriving about every 1.3 seconds, into recording statistics. Screens bind
 * through LocalBinder, register the stats, map and feed fragments, and drive the recording with
 * changeTrackingStatus. Each accepted fix updates distance, current speed and average speed and
 * pushes them to the registered fragments, and also to the foreground notification while the
 * screen is in the background. A Chronometer base carries elapsed time across pauses.
 * getRecordStats packs the totals, the smoothed speed list and the weather temperature into an
 * ActivityBean and stops the service. onStartCommand must run first, because it creates the API
 * client, chronometer and lists that the other methods use.
 */
package com.cydelin.paxira.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.Chronometer;

import com.obbenex.io.network.responses.INetworkResponse;
import com.obbenex.io.toolbox.NetworkServiceTask;
import com.obbenex.io.v2.network.services.ForecastService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.LocationPairs;
import com.cydelin.paxira.fragments.FeedHomePage;
import com.cydelin.paxira.fragments.RecordMapFragment;
import com.cydelin.paxira.fragments.RecordStatsFragment;
import com.cydelin.paxira.util.LocationUtils;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.TypeUtil;
import com.cydelin.paxira.util.UnitConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private FeedHomePage feedHomePage;

	/**
	 * Tracking states accepted by changeTrackingStatus and mirrored in ACTIVITY_RECORD_STATE.
	 */
	public static final int TRACKING = 0;
	public static final int PAUSED = 1;
	public static final int STOPPED = 2;

	private RecordStatsFragment recordStatsFragment; // updateRecordsStats , clear, setGps_status
	private RecordMapFragment recordMapFragment;  // updateMap, pinUser
	private LatLng u_loc;
	/**
	 * Accumulated distance in metres; getRecordStats divides it by 1000 in place.
	 */
	private float distance;
	private float avgSpeed;
	/**
	 * lc_old is the previous accepted fix and lc_older the one before it. Both must be set before
	 * distance or speed is computed, so the first two accepted fixes after a start or resume only
	 * fill this history.
	 */
	private Location lc_old;
	private Location lc_older;
	private Location last_location;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager myNotificationManager;
	/**
	 * Chronometer base minus now, taken at the last pause, so it is zero or negative: after 90 s
	 * of recording it is about -90000. Resuming adds it to the new base, and getRecordStats uses
	 * its absolute value as the duration.
	 */
	private long pausedTime;
	private boolean paused = false;
	private boolean tracking = false;
	/**
	 * Set by activtyAtBackground; when true, each accepted fix also updates the notification text
	 * and extends mapOptions.
	 */
	private boolean gonebackground;
	/**
	 * Makes the forecast request happen once per service instance, on the first fix received.
	 */
	private boolean gotWeatherData;
	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	private PolylineOptions mapOptions;
	/**
	 * Used only as a clock: the base is an elapsedRealtime timestamp, and elapsed time is read as
	 * now minus base.
	 */
	private Chronometer chro;
	private String activityTime;
	private int activityTimeInSecond = 0;
	private ForecastService.Response weatherResponse;

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Fixes whose reported accuracy radius, in metres, is 25 or more are never recorded.
	 */
	public static final int ACCURACY_TOLERANCE = 25;
	/**
	 * Elapsed whole seconds at each fix that produced a speed. speedList drops values of 60 km/h
	 * or more, so the two lists need not line up one to one.
	 */
	private List<Integer> locSeconds;
	/**
	 * Static, so the last requested state outlives the bound screen; refreshRecording passes it on
	 * to set up the buttons.
	 */
	public static int ACTIVITY_RECORD_STATE;
	private List<Float> speedList;




	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	/**
	 * Gives clients in the same process direct access to this service instance through getService.
	 */
	public class LocalBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	public void setFeedHomePage(FeedHomePage fh){
		feedHomePage = fh;
	}

	public void setStatsFragment(RecordStatsFragment rsf){
		recordStatsFragment = rsf;
	}

	public void setMapFragment(RecordMapFragment mapFragment){
		recordMapFragment = mapFragment;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();

		// The chronometer and lists exist only after a start command, and changeTrackingStatus,
		// clearRecordData and getRecordStats all dereference them.
		locSeconds = new ArrayList<Integer>();
		chro = new Chronometer(this);
		speedList = new ArrayList<Float>();

		// The system recreates the service after killing it and calls this method again, which
		// rebuilds the client and resets the lists.
		return START_STICKY;
	}

	// Beginning Record, Pausing Record, Stopping Record
	public void changeTrackingStatus(int trackingStatus){

		ACTIVITY_RECORD_STATE = trackingStatus;

		switch(trackingStatus){

			case TRACKING:
				setNotification(true);
				// A paused recording is resumed; otherwise a fresh recording starts from cleared
				// data.
				if(paused){

					if(recordStatsFragment!=null){
						// update fragment ui with recorded values.
						recordStatsFragment.updateRecordsStats(pausedTime, avgSpeed, distance, 0, true);
					}
					// Adding the negative pausedTime moves the base back by the time already
					// recorded, so at -90000 the chronometer resumes at 90 s.
					chro.setBase(SystemClock.elapsedRealtime() + pausedTime);
					chro.start();
					// The fix history starts again, so the way covered while paused counts in
					// neither distance nor speed.
					lc_old = null;
					lc_older = null;
					paused=false;
					tracking = true;
				}
				else{
					clearRecordData();
					chro.setBase(SystemClock.elapsedRealtime());
					chro.start();
					tracking = true;
					paused = false;

				}
				break;
			case PAUSED:
				// tracking stays true while paused, so onLocationChanged relies on the paused flag
				// to stop accumulating.
				pausedTime = chro.getBase() - SystemClock.elapsedRealtime();
				chro.stop();
				paused = true;
				break;
			case STOPPED:
				// The flags are cleared before setNotification(false), whose removal of location
				// updates runs only when neither tracking nor paused is set.
				tracking = false;
				paused = false;
				stopForeground(true);
				if(recordStatsFragment!=null)
					recordStatsFragment.clear();
				stopSelf();
				setNotification(false);
				break;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Last Location
		Location mLastLocation = LocationServices.FusedLocationApi.
				getLastLocation(mGoogleApiClient);


		if (mLastLocation != null) {
			if (mLastLocation != null) {
				onLocationChanged(mLastLocation);

				try {
					LocationUtils.getInstance(this).setCity(mLastLocation);
				}
				catch(IOException ioe){
					// A failed city lookup is only printed, and the connection setup continues.
					ioe.printStackTrace();
				}
			}
		}

		// Location Updates
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(1300);
		mLocationRequest.setFastestInterval(1300);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		// registerLocationUpdates does nothing until mLocationRequest exists, so updates start
		// only from this point.
		registerLocationUpdates();
	}

	@Override
	public void onLocationChanged(Location location) {

		if(!gotWeatherData){
			getWeatherInfo(location);
			gotWeatherData=true;
		}


		u_loc = new LatLng(location.getLatitude(), location.getLongitude());

		// GPS status and the idle map pin below are still updated for fixes rejected here.
		if (tracking && !paused
				&& location.getAccuracy() < ACCURACY_TOLERANCE) {

			if (u_loc != null && lc_old != null && lc_older != null) {
				// for current speed
				float timeBetweenLocs = (location.getElapsedRealtimeNanos() - lc_older.getElapsedRealtimeNanos()) / 1e9f;
				// Distance adds only the last leg, from lc_old to the current fix, so each leg is
				// counted once.
				distance = distance + lc_old.distanceTo(location);
				float disTime = lc_older.distanceTo(location) / timeBetweenLocs;

				// for current speed.. currentSpeed is updated speed, m/s to km/h
				float currentSpeed = (float) (disTime * UnitConverter.MS_TO_KMH);
				// A sample at 60 km/h or more is still shown as the current speed but is kept out
				// of the stored list.
				if(currentSpeed< 60){ // 60 km/h max speed value.
					speedList.add(currentSpeed);
				}
				long time = SystemClock.elapsedRealtime() - chro.getBase();
				locSeconds.add((int)(time/1000));


				// for avg speed
				float elapsedHours = ((float) time / 3600000) % 24;
				// Example: 3000 m after 30 minutes gives 3 km / 0.5 h = 6 km/h.
				avgSpeed = (distance / 1000) / elapsedHours;


				if (recordStatsFragment != null)
					recordStatsFragment.updateRecordsStats(time, avgSpeed, distance, currentSpeed, false);

				// for map pointer
				if (recordMapFragment != null){

					// The pointer's bearing is taken over the same two-interval span as the speed.
					if(lc_older != null)
						recordMapFragment.updateMap(
								u_loc,
								lc_older.bearingTo(location) );
				}
			}

			if (gonebackground && tracking) {
				if (mBuilder != null) {
					// Shows kilometres to one decimal, so 3456 m reads as 3.5.
					mBuilder.setContentText(getString(R.string.distance)+":"+
							" " + String.format("%.1f", distance / 1000));
					myNotificationManager.notify(1, mBuilder.build());

					// Only the path recorded while in the background is added here, so refreshMap
					// can hand it back to the map fragment.
					if (mapOptions != null )
						mapOptions.add(u_loc);
				}
			}

			// The history shifts on every accepted fix, including the first two, which produce no
			// stats.
			lc_older = lc_old;
			lc_old = location;
			last_location = location;
		}

		// While idle, the map only pins the user's position.
		if (recordMapFragment != null && !tracking && !paused )
			recordMapFragment.pinUser(u_loc);

		if (recordStatsFragment != null){
			recordStatsFragment.setGps_status(location.getAccuracy());
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	public void registerLocationUpdates() {
		if(mLocationRequest!= null){
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, LocationService.this);
		}
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	public boolean getTrackingStatus() {
		return tracking;
	}

	/**
	 * true builds the foreground notification; false removes it and, when idle, also stops
	 * location updates.
	 */
	public void setNotification(boolean showNotification) {
		if (showNotification) {

			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setContentTitle(getString(R.string.activity_running));

			mBuilder.setContentText(getString(R.string.distance)+ ": " + UnitConverter.getInstance(this).convertDistance(distance / 1000));
			mBuilder.setTicker(getString(R.string.activity_running_ticker));
			mBuilder.setSmallIcon(R.drawable.ic_stat_notification_logo);


			// Creates an explicit intent for an Activity in your app
			Intent nInt = new Intent(this, MainActivity.class);
			nInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			nInt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			nInt.putExtra("type", TypeUtil.RECORDING);
			nInt.setAction(Intent.ACTION_MAIN);
			nInt.addCategory(Intent.CATEGORY_LAUNCHER);


			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

			stackBuilder.addParentStack(MainActivity.class);

			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(nInt);
			PendingIntent.getActivity(
					this,
					0,
					nInt,
					PendingIntent.FLAG_UPDATE_CURRENT
			);

			stackBuilder.getPendingIntent(
					0,PendingIntent.FLAG_UPDATE_CURRENT
			).cancel();
			int pendingintentnumber = 1;
			// Tapping the notification opens MainActivity with the intent above, using request
			// code 1; FLAG_UPDATE_CURRENT refreshes the extras of an existing matching intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					this,
					pendingintentnumber,
					nInt,
					PendingIntent.FLAG_UPDATE_CURRENT
			);
			mBuilder.setContentIntent(pendingIntent);


			myNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// The same id 1 is used by notify and cancel, so the background updates replace this
			// notification.
			startForeground(1, mBuilder.build());
		}

		else {
			if (myNotificationManager != null){
				myNotificationManager.cancel(1);
				stopForeground(true);
			}

			if (!tracking && !paused)
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mGoogleApiClient, this);
		}
	}


	@Override
	public boolean onUnbind(Intent intent) {
		// This is called when the last connection to the service
		// has been unbound
		if (!tracking && !paused)
		{
			stopForeground(true);
			stopSelf();
		}

		return super.onUnbind(intent);
	}


	/**
	 * The forecast result is stored only when a feed page is registered and a response arrives;
	 * otherwise weatherResponse stays null and getRecordStats records temperature 0.
	 */
	public void getWeatherInfo(Location location){

		final String apiKey =  this.getString(R.string.forecast_api_key);
		final com.obbenex.io.v2.transfer.LatLng latlng = new com.obbenex.io.v2.transfer.LatLng.Builder().setLatitude(location.getLatitude())
				.setLongitude(location.getLongitude())
				.build();

		ForecastService.Request request =
				ForecastService.Request.newBuilder(apiKey).setLatLng(latlng).build();

		new NetworkServiceTask() {
			@Override
			protected void onPostExecute(INetworkResponse network) {

				if(feedHomePage!=null&& network!=null) {
					weatherResponse = (ForecastService.Response)network;
					feedHomePage.setWeatherInfo(weatherResponse);
				}

			}
		}.execute(request);
	}


	public ForecastService.Response getWeatherResponse(){

		return weatherResponse;
	}

	/**
	 * Converts the distance field to kilometres in place and stops the service, so a second call
	 * would divide the distance again.
	 */
	public ActivityBean getRecordStats(){


		distance = distance/1000;

		// For example, 12.5 km gives 1625, truncated to an int.
		int co2_emission = (int)(distance*130);


		long time = Math.abs(pausedTime);

		// For example, 3725000 ms gives h=1, m=2, s=5, formatted as "01:02:05"; values of 100
		// hours or more print three digits.
		int h = (int) (time/3600000);
		int m = (int) (time%3600000) / 60000;
		int s = (int) (time%60000) / 1000;

		String hh = null;
		String mm = null;
		String ss = null;

		if(h<10){
			hh= "0"+h+"";
		}
		else{
			hh=h+"";
		}

		if(m<10){
			mm= "0"+m+"";
		}
		else{
			mm = m+"";
		}

		if(s<10){
			ss= "0"+s+"";
		}
		else{
			ss = s+"";
		}

		activityTime = hh+":"+mm+":"+ss;
		activityTimeInSecond = (int)(Math.abs(pausedTime)/1000);


		// calculate cycle count..
		int cycleCount = 0;
		// Kilometres times 1000000 over tire_size; 2.1 km with tire_size 2100 gives 1000. This is
		// skipped when either value is 0, which avoids dividing by zero.
		if(Prefs.getInstance(this).getInt("tire_size")!=0
				&& distance!=0){
			cycleCount = Math.round(
					(distance*1000000)/
							(Prefs.getInstance(this).getInt("tire_size")));
		}


		// smooth the speed list with a 0.3/0.4/0.3 weighted moving average
		double m_a[] = {0.3,0.4,0.3};
		// The smoothing works in place, so each value mixes in its already-smoothed predecessor.
		// The end values stay unchanged, and lists shorter than three are left as they are.
		// Example: [10, 40, 10] gives a middle value of 3 + 16 + 3 = 22.
		for (int i=1; i<speedList.size()-1; i++){
			double v_new = 0;
			v_new = speedList.get(i-1) * m_a[0] + speedList.get(i) * m_a[1] + speedList.get(i+1) * m_a[2];
			speedList.set(i,new Float( (float)v_new) );
		}

		// pace in minutes per km
		double avgPace = (activityTimeInSecond/distance)/60f;


		ActivityBean ac = new ActivityBean();
		ac.user_gender = Prefs.getInstance(this).getInt("u_gender");
		ac.user_avatar = Prefs.getInstance(this).getString("u_avatar");
		ac.username = Prefs.getInstance(this).getString("u_name");
		ac.user_id = Prefs.getInstance(this).getInt("u_id");
		ac.avg_speed =avgSpeed;
		ac.distance=distance;
		ac.avg_pace=avgPace;
		ac.carbon_emission = co2_emission;
		ac.cycle_count = cycleCount;
		ac.time = activityTime;
		ac.body = "";
		ac.location_list = new ArrayList<LocationPairs>();
		ac.time_in_second = activityTimeInSecond;
		// The bean holds the service's own list objects, so clearRecordData would also empty them.
		ac.location_seconds = locSeconds;
		ac.speed_list = speedList;

		try{
		ac.temperature = weatherResponse.getForecast().getCurrently().getTemperature();
		}
		catch (NullPointerException e){
			// With no weather response stored, the null dereference lands here.
			ac.temperature = 0;
		}


		stopSelf();
		return ac;

	}


	public void clearRecordData(){
		distance=0;
		avgSpeed=0;
		lc_old = null;
		lc_older = null;
		locSeconds.clear();
		speedList.clear();

		// The base is reset and the chronometer stopped; changeTrackingStatus restarts it for a
		// fresh recording.
		chro.setBase(SystemClock.elapsedRealtime());
		chro.stop();

		mapOptions=null;
		pausedTime = 0;
		paused=false;

		if(recordMapFragment!=null) {
			recordMapFragment.clearMapOptions();
		}
	}

	@Override
	public void onDestroy(){
		// Location updates are removed and the client disconnected only when it is connected.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}


	public void activtyAtBackground(boolean atBackground) {

		gonebackground = atBackground;
		// When the screen goes to the background while nothing is being recorded, the service
		// stops listening and stops itself.
		if (!tracking && !paused && gonebackground == true) {

			if (mLocationRequest != null && mGoogleApiClient.isConnected())
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mGoogleApiClient, this);

			stopSelf();
		}
	}

	public void refreshRecording() {
		if (recordStatsFragment != null) {

			// update fragment ui with recorded values.
			recordStatsFragment.updateRecordsStats(
					chro.getBase() - SystemClock.elapsedRealtime(),
					avgSpeed, distance, 0, true);
			recordStatsFragment.changeButtonSetup(ACTIVITY_RECORD_STATE);

		}
	}


	public void saveMap(PolylineOptions options) {

		mapOptions = options;
	}

	public void refreshMap() {
		// Requires a map fragment to have been set through setMapFragment.
		recordMapFragment.refreshMap(mapOptions,u_loc);

	}

	public boolean isUnderTolerance(){
		// Also refreshes activityTimeInSecond from pausedTime; for example, -150000 passes 150
		// seconds to the check.
		activityTimeInSecond = (int)(Math.abs(pausedTime)/1000);
		return TimeUtil.isUnderThreeMin(activityTimeInSecond);
	}

}
