// Stand-in for Google Play services' MarkerOptions (not served): keeps position, icon, flat and rotation, Parcelable.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class MarkerOptions implements Parcelable {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean flat;
    private float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isFlat() {
        return flat;
    }

    public float getRotation() {
        return rotation;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(position, flags);
        out.writeInt(icon == null ? 0 : icon.getResourceId());
        out.writeInt(flat ? 1 : 0);
        out.writeFloat(rotation);
    }

    public static final Creator<MarkerOptions> CREATOR = new Creator<MarkerOptions>() {
        public MarkerOptions createFromParcel(Parcel in) {
            MarkerOptions o = new MarkerOptions().position((LatLng) in.readParcelable(LatLng.class.getClassLoader()));
            int icon = in.readInt();
            return o.icon(icon == 0 ? null : BitmapDescriptorFactory.fromResource(icon)).flat(in.readInt() == 1).rotation(in.readFloat());
        }

        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };
}
