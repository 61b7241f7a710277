/*
 * Display strings for time, speed and distance; the constructor takes distance before speed.
 */
package com.cydelin.paxira.bean;

public class ThisWeeksActivityBean {

    public String time, speed, distnace;

    public ThisWeeksActivityBean(String time, String distance, String speed) {
	this.time = time;
	this.distnace = distance;
	this.speed = speed;

    }
}
