/*
 * Draws the live recording track on a Google MapView that the host activity drives. In onAttach
 * the fragment registers itself with the RecordStatsInterface activity. The activity then pushes
 * positions through updateMap, refreshMap and pinUser. All points build up in the shared
 * PolylineOptions options, which is created in onActivityCreated. It is handed back to the
 * activity in onStop and turned into a smoothed, decimated point list by returnPolylineOptions.
 * The MapView lifecycle is forwarded by hand, and map gestures are off, so the camera moves only
 * by code and by the zoom buttons using zoomLevel.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cydelin.paxira.R;
import com.cydelin.paxira.listener.RecordStatsInterface;
import com.cydelin.paxira.util.LocationUtils;

import java.util.ArrayList;

public class RecordMapFragment extends PaxRegularChildFragment implements View.OnClickListener {

    /**
     * Stays null if the MapView gives no map. Every drawing method checks it, and updateMap and
     * refreshMap then only record points.
     */
    private GoogleMap map;
    private RecordStatsInterface recordStatsInterface;
    /**
     * The accumulated track; both refreshMap and clearMapOptions replace the object.
     */
    private PolylineOptions options;
    /**
     * One zoom value shared by every camera move and changed by exactly one per zoom-button tap,
     * for example 17 to 18.
     */
    private float zoomLevel = 17;
    MapView mMapView;

    @Override
    public int getLayoutID() {
        return R.layout.record_map_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.record_map_fragment, container, false);
        mMapView = (MapView) v.findViewById(R.id.mapView);
        // A MapView needs its host's lifecycle forwarded: onCreate here, and onResume, onPause and
        // onDestroy in the matching fragment callbacks below.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();
// needed to get the map to display immediately

        MapsInitializer.initialize(getActivity());

        v.findViewById(R.id.btn_zoom_in).setOnClickListener(this);
        v.findViewById(R.id.btn_zoom_out).setOnClickListener(this);
        final Spinner mapTypeSpinner = (Spinner) v.findViewById(R.id.mapSpinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.map_type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mapTypeSpinner.setAdapter(adapter);

        mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection made before the map exists is ignored. Positions follow the resource
                // array order: 0 normal, 1 satellite, 2 terrain. Any other position changes
                // nothing.
                if (map == null) return;
                switch (position) {
                    case 0:
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 1:
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case 2:
                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return v;
    }

    public RecordMapFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        recordStatsInterface = (RecordStatsInterface) activity;
        // Registering lets the activity push location updates here. The cast throws if the
        // activity does not implement RecordStatsInterface.
        recordStatsInterface.setMapFragmentforLocationService(this);
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.record_tile_2);
    }

    @Override
    public void scrollToTop() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getMap may return null, in which case the UI settings are skipped and the fragment keeps
        // only points.
        map = mMapView.getMap();
        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setAllGesturesEnabled(false);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        // Must exist before any update arrives, because updateMap adds to it without a null check.
        options =
                new PolylineOptions().width(15).color(getResources().getColor(R.color.accent_green));
        // Now that options and the map are set up, the activity is asked to push its stored track,
        // usually through refreshMap.
        recordStatsInterface.refreshMap();
    }

    public void updateMap(LatLng userLocation, float bearing) {
        // Without a map only the track is kept.
        if (map == null) {
            options.add(userLocation);
            return;
        }
        // Clearing removes the previous marker and polyline. The whole polyline is then redrawn
        // from options, so each update draws every point so far.
        map.clear();
        // The camera follows the heading at the current zoomLevel with a fixed 45-degree tilt,
        // animated over 500 ms.
        CameraPosition cameraPosition = CameraPosition.builder()
                .target(userLocation)
                .zoom(zoomLevel)
                .bearing(bearing)
                .tilt(45)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
        // A flat marker rotated by the bearing keeps the arrow aligned with the direction of
        // travel on the map surface.
        map.addMarker(new MarkerOptions()
                .position(userLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_ic_navigation_48px)).flat(true).rotation(bearing));

        options.add(userLocation);

        map.addPolyline(options);
    }

    public void refreshMap(PolylineOptions pl, LatLng userLocation) {
        // With no map, pl is adopted and the location appended without drawing. When pl is null
        // nothing happens at all, whether or not a map exists.
        if (pl != null && map == null) {
            options = pl;
            options.add(userLocation);
        } else if (pl != null) {
            map.clear();
            // options becomes the same object as pl, so this and later add calls also change the
            // caller's object.
            options = pl;
            CameraPosition cameraPosition = CameraPosition.builder()
                    .target(userLocation)
                    .zoom(zoomLevel)
                    .bearing(20)
                    .tilt(45)
                    .build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);

            map.addMarker(new MarkerOptions()
                    .position(userLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_navigation_36px)));

            options.add(userLocation);
            // pl and options are one object, so the drawn line includes the point just added.
            map.addPolyline(pl);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapView.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The current track is handed to the activity on every stop, so the activity holds it
        // across fragment recreation.
        recordStatsInterface.saveMap(options);
    }

    /**
     * Points are copied into fresh LatLng objects, smoothed by LocationUtils, then decimated with
     * the argument 2.0. A 1,000-point track can therefore come back shorter.
     */
    public ArrayList<LatLng> returnPolylineOptions() {
        ArrayList<LatLng> locList = new ArrayList<>();
        for (LatLng l : options.getPoints())
            locList.add(new LatLng(l.latitude, l.longitude));

        // The smoothing works on the copy, so the points in options are not passed in.
        ArrayList<LatLng> smoothedList = LocationUtils.smoothLocations(locList);

        return LocationUtils.decimateLocations(2.0, smoothedList);
    }

    @Override
    public String getTag(String tag) {
        return "record_map_fragment";
    }

    public void clearMapOptions() {
        // Starts an empty track with the same style, width 15 and the accent green colour. Lines
        // already drawn on the map stay until the next clear.
        options = null;
        options =
                new PolylineOptions().width(15).color(getResources().getColor(R.color.accent_green));
    }

    /**
     * Shows only a static pin at the given position. The map is cleared, so the drawn track
     * disappears, but options keeps its points.
     */
    public void pinUser(LatLng u_loc) {
        if (map == null) return;
        map.clear();
        CameraPosition cameraPosition = CameraPosition.builder()
                .target(u_loc)
                .zoom(zoomLevel)
                .bearing(20)
                .tilt(45)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
        map.addMarker(new MarkerOptions()
                .position(u_loc)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_room)));
    }

     @Override
    public void onClick(View v) {
        // The zoom buttons do nothing until a map exists, and zoomLevel stays unchanged.
        if (map == null) return;
        switch (v.getId()){
            case R.id.btn_zoom_in:
                // Only the zoom changes; target and bearing come from the current camera. For
                // example, 17 becomes 18 with the view centred where it was.
                zoomLevel++;
                CameraPosition cameraPosition = CameraPosition.builder()
                        .target(map.getCameraPosition().target)
                        .zoom(zoomLevel)
                        .bearing(map.getCameraPosition().bearing)
                        .tilt(45)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
                break;
            case R.id.btn_zoom_out:
                // Same as zoom in but one level lower, for example 17 becomes 16. The next
                // position update also uses this zoomLevel.
                zoomLevel--;
                CameraPosition cameraPositione = CameraPosition.builder()
                        .target(map.getCameraPosition().target)
                        .zoom(zoomLevel)
                        .bearing(map.getCameraPosition().bearing)
                        .tilt(45)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositione), 500, null);
                break;
        }
    }
}
