/*
 * Holds an immutable latitude and longitude pair made through the nested Builder. Its setters
 * return the builder so calls chain, and build() copies both current values through the private
 * constructor. A coordinate that is never set stays 0.0, and no range is checked.
 */
package com.obbenex.io.v2.transfer;

public class LatLng {

    private final double latitude;
    private final double longitude;

    private LatLng(Builder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public static class Builder {
        private double latitude;
        private double longitude;

        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public LatLng build() {
            return new LatLng(this);
        }
    }
}
