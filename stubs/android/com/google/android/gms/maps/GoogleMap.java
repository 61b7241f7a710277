// Stand-in for Google Play services' GoogleMap (not served): keeps what the code adds and draws lines and markers on its MapView.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
    private int mapType = MAP_TYPE_NORMAL;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public void clear() {
        polylines.clear();
        markers.clear();
        view.invalidate();
    }

    public void addPolyline(PolylineOptions options) {
        PolylineOptions line = new PolylineOptions().width(options.getWidth()).color(options.getColor());
        for (LatLng point : options.getPoints())
            line.add(point);
        polylines.add(line);
        view.invalidate();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position != null ? update.position : fit(update.bounds, update.padding);
        view.invalidate();
    }

    /**
     * Here the camera jumps at once and onFinish runs before returning; Play services animates
     * over durationMs, calling onFinish afterwards or onCancel if interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    /** Called once the view is attached and laid out, as a loaded map does. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(new Runnable() {
            public void run() {
                if (callback != null)
                    callback.onMapLoaded();
            }
        });
    }

    private double pixelsPerRadian(float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom) / (2 * Math.PI);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private CameraPosition fit(LatLngBounds bounds, int padding) {
        // Before layout the size is clamped to one pixel here; Play services throws
        // IllegalStateException for such a bounds update.
        double width = Math.max(1, view.getWidth() - 2 * padding);
        double height = Math.max(1, view.getHeight() - 2 * padding);
        double dx = Math.toRadians(bounds.northeast.longitude - bounds.southwest.longitude);
        double dy = mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude);
        double zoom = Math.log(Math.min(width / dx, height / dy) / pixelsPerRadian(0)) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, zoom)), 0);
    }

    private float[] toScreen(LatLng point) {
        double scale = pixelsPerRadian(camera.zoom);
        return new float[]{
                (float) (view.getWidth() / 2 + scale * Math.toRadians(point.longitude - camera.target.longitude)),
                (float) (view.getHeight() / 2 - scale * (mercator(point.latitude) - mercator(camera.target.latitude)))};
    }

    void draw(Canvas canvas) {
        // Only a flat colour stands in for map imagery here, and terrain looks like normal; Play
        // services draws tiles for each map type.
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xff3b4a35 : 0xffe8e4da);
        canvas.save();
        canvas.rotate(-camera.bearing, view.getWidth() / 2f, view.getHeight() / 2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            float[] from = null;
            for (LatLng point : line.getPoints()) {
                float[] to = toScreen(point);
                if (from != null)
                    canvas.drawLine(from[0], from[1], to[0], to[1], paint);
                from = to;
            }
        }
        for (MarkerOptions marker : markers) {
            float[] at = toScreen(marker.getPosition());
            if (marker.getIcon() == null) {
                paint.setColor(0xffe53935);
                canvas.drawCircle(at[0], at[1], 12, paint);
                continue;
            }
            Drawable icon = view.getResources().getDrawable(marker.getIcon().getResourceId());
            int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight() / 2;
            // The icon is centred on its position here, while Play services anchors a marker at
            // its bottom centre by default.
            icon.setBounds((int) at[0] - w, (int) at[1] - h, (int) at[0] + w, (int) at[1] + h);
            canvas.save();
            canvas.rotate(marker.getRotation(), at[0], at[1]);
            icon.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }
}
