/*
 * A serializable latitude and longitude pair whose constructor takes latitude first, then
 * longitude.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class LocationPairs implements Serializable {
    public double lng;

    public double lat;

    public LocationPairs(double lat, double lng) {
	this.lng = lng;
	this.lat = lat;
    }
}
