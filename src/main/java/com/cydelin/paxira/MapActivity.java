/*
 * Draws the route passed in the "mapOptions" extra on a MapView, then fits the camera to the
 * route's points once the map has loaded. The MapView only works if the activity forwards its
 * lifecycle to it. onCreate, onResume, onPause, onDestroy and onLowMemory each pass their call on.
 */
package com.cydelin.paxira;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Shows a ride's route, the "mapOptions" extra, on a full-screen map fitted to the route.
 */
public class MapActivity extends ActionBarActivity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mapView = (MapView) findViewById(R.id.map);
        // MapView needs the Bundle from onCreate before its map is used.
        mapView.onCreate(savedInstanceState);
        // The map is used right away to add the route and to register the load callback.
        final GoogleMap map = mapView.getMap();
        PolylineOptions pl = getIntent().getParcelableExtra("mapOptions");
        map.addPolyline(pl);
        // Skipped for an empty route, because LatLngBounds.Builder.build throws when no point was
        // included; the camera then stays where it is.
        if (!pl.getPoints().isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : pl.getPoints()) {
                // Each point widens the box, so the bounds cover the whole route.
                builder.include(latLng);
            }
            final LatLngBounds bounds = builder.build();
            // Bounds with a margin need a laid-out map, so the camera waits for it.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // The margin is a pixel padding read from resources, keeping the route's ends
                    // away from the map's edges.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getInteger(R.integer.MAP_BOUNDS_MARGIN)));
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, not only home.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the map resumes drawing along with the activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the map pauses along with the activity.
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded so the map releases its resources when the activity ends.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the map can free memory when the system runs short.
        mapView.onLowMemory();
    }
}
