/*
 * Shows a recorded activity's time, distance, speed and route on a map so the user can save or
 * discard it. The arguments bundle must carry the route points under "mapOptions" and the
 * ActivityBean under "stats"; onCreateView reads them through init, which copies the points into
 * the bean, builds the polyline and hands off to setStats and setMap. The route bounds computed in
 * setMap are shared by the map-loaded callback and the locate button. Saving forwards the bean and
 * polyline to SummaryMainLayout, while discarding clears the activity in MainActivity and returns
 * home.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.LocationPairs;
import com.cydelin.paxira.layouts.PaxFragmentLayout;
import com.cydelin.paxira.layouts.SummaryMainLayout;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.UnitConverter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ActivitySaveOrDiscard extends PaxFragmentLayout implements
        View.OnClickListener {
    /**
     * Stays null unless the route has at least two points, which is why both camera moves check it
     * first.
     */
    private LatLngBounds bounds;
    private MapView mapView;
    /**
     * Starts true to match the gestures disabled in onCreateView; each lock click flips it.
     */
    private boolean mapLocked = true;
    private ImageButton btnLock;
    private PolylineOptions polylineOptions;
    private EditText activityMessage;
    private Bundle dataBundle;

    private TextView lblTime, lblDistance, lblSpeed, lblUserName;
    private View rootView;
    private ActivityBean fromStats;
    private MainActivity mainActivity;

    @Override
    public int getLayoutID() {
        return R.layout.activity_save_discard;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity; the discard and save clicks depend on
        // this reference.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_save_discard, container, false);
        mapView = (MapView) rootView.findViewById(R.id.map);
        // MapView needs its own onCreate before getMap is used; the lifecycle overrides below
        // forward the remaining calls for the same reason.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setCompassEnabled(false);
        // The map opens frozen so scrolling the page does not pan it; the lock button re-enables
        // gestures.
        mapView.getMap().getUiSettings().setAllGesturesEnabled(false);

        // Needs to call MapsInitializer before doing any CameraUpdateFactory call
        MapsInitializer.initialize(getActivity());
        init();
        return rootView;
    }

    @Override
    public void initFragment(View layout) {

    }

    @Override
    public int getViewPagerID() {
        return 0;
    }

    @Override
    public int getTitle() {
        return R.string.overview;
    }

    @Override
    public PaxChildFragment[] getChildFragments() {
        // An empty array, so this layout has no child pages.
        return new PaxChildFragment[0];
    }

    @Override
    public String getTagString() {
        return "activity_save_or_discard";
    }

    /**
     * Must run after rootView is inflated, since every lookup here goes through it.
     */
    private void init() {
        lblTime = (TextView)rootView.findViewById(R.id.lblTime);
        lblDistance = (TextView)rootView.findViewById(R.id.lblDistance);
        lblSpeed = (TextView)rootView.findViewById(R.id.lblSpeed);
        lblUserName = (TextView)rootView.findViewById(R.id.lbl_challangeName);

        ImageButton btnLocate = (ImageButton)rootView.findViewById(R.id.img_locate);
        btnLock = (ImageButton)rootView.findViewById(R.id.img_lock);
        TextView btnSave = (TextView) rootView.findViewById(R.id.btn_save);
        TextView btnDiscard = (TextView) rootView.findViewById(R.id.btn_discard);
        activityMessage = (EditText) rootView.findViewById(R.id.activity_msg);
        btnSave.setOnClickListener(this);
        btnDiscard.setOnClickListener(this);
        btnLock.setOnClickListener(this);
        btnLocate.setOnClickListener(this);

        // Throws on a missing bundle or a missing "mapOptions" list, as neither is checked for
        // null.
        dataBundle = getArguments();
        ArrayList<LatLng> locList = dataBundle.getParcelableArrayList("mapOptions");
        fromStats = (ActivityBean)dataBundle.getSerializable("stats");

        // A 15-pixel green line; the same instance is passed on when the activity is saved.
        polylineOptions = new PolylineOptions().width(15).color(getResources().getColor(R.color.accent_green));

        // A recreated view finds the points already in the bean, so the list is filled afresh.
        fromStats.location_list.clear();
        for(LatLng point : locList) {
            fromStats.location_list.add(new LocationPairs(point.latitude,point.longitude));
            polylineOptions.add(point);
        }
        // A route with 0 or 1 point cannot be saved. setClickable(false) has to come after
        // setOnClickListener above, because setting a listener makes the view clickable again.
        if(locList.size() < 2) {
            btnSave.setClickable(false);
            btnSave.setTextColor(getResources().getColor(R.color.secondaryTextColor));
            rootView.findViewById(R.id.errorText).setVisibility(View.VISIBLE);
        }
        setStats(fromStats);
        setMap(polylineOptions);

        // Returning false leaves the keyboard action to the default handling.
        activityMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                return false;
            }
        });

    }

    /**
     * The labels are filled only when the bean is present, but the avatar and the delayed fade-in
     * always run.
     */
    private void setStats(ActivityBean data) {
        if(lblTime != null && data != null) {
            lblTime.setText(data.time);
            lblDistance.setText(UnitConverter.getInstance(getActivity()).convertDistance(data.distance));
            lblSpeed.setText(UnitConverter.getInstance(getActivity()).convertAvgSpeed(data.avg_speed));
            lblUserName.setText(Prefs.getInstance(getActivity()).getString("u_name"));

        }
        ImageView imgUser = (ImageView)rootView.findViewById(R.id.imgUser);
        // With a stored avatar name, Picasso loads the image for the screen density and shows the
        // gender placeholder while loading; without one the placeholder is the final image. A
        // u_gender of 1 picks the male drawable, any other value the female one.
        if(!Prefs.getInstance(getActivity()).getString("u_avatar").equals("")) {

            Picasso.with(getActivity()).load("http://images.example/api/cdn/img/" +
                    new ScreenCalculator(getActivity()).getDensityType()+"/avatar/"+Prefs.getInstance(getActivity()).getString("u_avatar"))
                    .placeholder((Prefs.getInstance(getActivity()).getInt("u_gender") == 1) ? getResources().getDrawable(R.drawable.ic_male_avatar): getResources().getDrawable(R.drawable.ic_female_avatar)).into(imgUser);
        } else {
            imgUser.setImageDrawable((Prefs.getInstance(getActivity()).getInt("u_gender") == 1) ? getResources().getDrawable(R.drawable.ic_male_avatar): getResources().getDrawable(R.drawable.ic_female_avatar));
        }

        // Created on the UI thread, so the runnable runs there after 500 ms and the three labels
        // fade in over a further 500 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lblTime.setVisibility(View.VISIBLE);
                lblDistance.setVisibility(View.VISIBLE);
                lblSpeed.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.FadeIn)
                        .duration(500)
                        .playOn(rootView.findViewById(R.id.lblTime));
                YoYo.with(Techniques.FadeIn)
                        .duration(500)
                        .playOn(rootView.findViewById(R.id.lblDistance));
                YoYo.with(Techniques.FadeIn)
                        .duration(500)
                        .playOn(rootView.findViewById(R.id.lblSpeed));
            }
        }, 500);
    }

    /**
     * Takes a Parcelable but casts it to PolylineOptions, so only a polyline may be passed. The
     * isAdded check keeps getResources-based work off a detached fragment.
     */
    private void setMap(Parcelable data) {
        if(data != null && isAdded()) {
            PolylineOptions options = (PolylineOptions) data;


            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            mapView.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // For one point, the start and finish markers land on the same spot; for an empty
            // route, nothing is drawn and bounds stays null.
            if(options.getPoints().size() != 0) {
                if(mapView != null) {
                    mapView.getMap().addMarker(new MarkerOptions().position(options.getPoints()
                            .get(0))
                            .icon(BitmapDescriptorFactory.fromResource((R.drawable.ic_flag_start))));
                    mapView.getMap().addMarker(new MarkerOptions()
                            .position(options.getPoints().get(options.getPoints().size() - 1))
                            .icon(BitmapDescriptorFactory.fromResource((R.drawable.ic_flag_finish))));
                }
                for (LatLng latLng : options.getPoints()) {
                    builder.include(latLng);
                }
                // The polyline and bounds are set only with two or more points. With one, only
                // the markers show and bounds stays null, so locate and the initial camera fit do
                // nothing.
                if(options.getPoints().size() > 1) {

                    bounds = builder.build();

                    if(mapView != null) {
                        mapView.getMap().addPolyline(options);
                    }
                }
            }
            if(mapView != null) {
                // Bounds cannot be applied to the camera until the map has a size, so the fit
                // waits for the load callback and rechecks that the fragment is still attached.
                mapView.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if(mapView != null && bounds != null && isAdded()) {
                            mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getInteger(R.integer.MAP_BOUNDS_MARGIN)));
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is passed to the MapView, which does not follow the fragment on its
        // own.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.img_locate:
                // Refits the camera to the whole route with the shared margin; a no-op for routes
                // under two points.
                if(mapView != null && bounds != null) {
                    mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getInteger(R.integer.MAP_BOUNDS_MARGIN)));
                }
                break;
            case R.id.img_lock:
                // Example: locked (true) becomes false, gestures are enabled and the open-lock
                // icon is shown; a second click reverses both.
                mapLocked = !mapLocked;
                if(mapLocked) {
                    mapView.getMap().getUiSettings().setAllGesturesEnabled(false);
                    btnLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock_white_24dp));
                } else {
                    mapView.getMap().getUiSettings().setAllGesturesEnabled(true);
                    btnLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock_open_white_24dp));
                }
                break;
            case R.id.btn_discard:
                // The back stack is popped before MainActivity clears the recorded activity and
                // navigates home.
                getActivity().getSupportFragmentManager().popBackStack();
                mainActivity.clearActivity();
                mainActivity.showToast(getString(R.string.activity_discarded));
                mainActivity.onHomeButtonClicked();
                break;
            case R.id.btn_save:

                SummaryMainLayout sMainLayout = new SummaryMainLayout();
                // A blank or whitespace-only message leaves any existing body in the bean
                // untouched; otherwise the trimmed text replaces it.
                if(activityMessage.getText().toString().trim().length() > 0) {
                    fromStats.body = activityMessage.getText().toString().trim();
                }
                Bundle bundle = new Bundle();
                // The "new" flag, the bean and the polyline are handed to the summary screen,
                // which is shown in place of this one once the back stack has been popped.
                bundle.putBoolean("new", true);
                bundle.putSerializable("stats", fromStats);
                bundle.putParcelable("mapOptions", polylineOptions);
                sMainLayout.setArguments(bundle);

                getActivity().getSupportFragmentManager().popBackStack();
                mainActivity.setLayout(sMainLayout);

                break;
            default: break;
        }
    }
}
