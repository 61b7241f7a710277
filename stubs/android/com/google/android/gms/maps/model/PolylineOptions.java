// Stand-in for Google Play services' PolylineOptions (not served): keeps points, width and colour, Parcelable.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions implements Parcelable {
    private final List<LatLng> points;
    private float width = 10;
    private int color = 0xff000000;

    public PolylineOptions() {
        points = new ArrayList<LatLng>();
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only points, width and colour go through a parcel; Google's PolylineOptions also carries
     * z-index, visibility, geodesic and other settings.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(points);
        out.writeFloat(width);
        out.writeInt(color);
    }

    public static final Creator<PolylineOptions> CREATOR = new Creator<PolylineOptions>() {
        public PolylineOptions createFromParcel(Parcel in) {
            PolylineOptions o = new PolylineOptions();
            in.readTypedList(o.points, LatLng.CREATOR);
            return o.width(in.readFloat()).color(in.readInt());
        }

        public PolylineOptions[] newArray(int size) {
            return new PolylineOptions[size];
        }
    };
}
