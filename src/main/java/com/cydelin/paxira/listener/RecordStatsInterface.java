/*
 * Contract between the recording screens and the component that drives location tracking.
 * Implementers receive the record layout and the stats, map and feed fragments so that updates can
 * reach them. They also expose the latest weather response and react to tracking-status changes,
 * to saving and refreshing the map, and to refreshing the recording stats.
 */
package com.cydelin.paxira.listener;

import com.obbenex.io.v2.network.services.ForecastService;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cydelin.paxira.fragments.FeedHomePage;
import com.cydelin.paxira.fragments.RecordMapFragment;
import com.cydelin.paxira.fragments.RecordStatsFragment;
import com.cydelin.paxira.layouts.RecordMainLayout;

public interface RecordStatsInterface {

	public void setStatsFragmentforLocationService(RecordMainLayout recordMainLayout);
	
	public void setFollowFollowerLayout(int i);
	
	public void setFeedFragmentforLocationService(FeedHomePage feedFragment);

	public void setMapFragmentforLocationService(RecordMapFragment mapFragment);

	public void setStatsFragmentforLocationService(RecordStatsFragment rsf);
	
	public void startRecordActivity();

	public ForecastService.Response requestWeatherUpdtade();

	public void updateTrackingStatus(int newStatus);

	public boolean isGoneWhileRecording();

	public void saveMap(PolylineOptions recordMap);

	public void refreshMap();

	public void refreshRecordingStats();

	public void recordActivityStopDialog();

	
}
