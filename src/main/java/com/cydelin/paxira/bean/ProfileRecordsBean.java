/*
 * Holds profile figures that are already formatted as strings for display, so nothing here is
 * numeric or parsed. They come in three groups of six: the rc-prefixed values plus achievements
 * and challanges, the tm-prefixed values, and the all-prefixed values.
 */
package com.cydelin.paxira.bean;

public class ProfileRecordsBean {

    public String rcDistance, rcSpeed, rcClimbed, rcTime, achievements, challanges;
    public String tmActivities, tmTime, tmDistance, tmClimbed, tmCalorieBurnt, tmSpeed;
    public String allActivities, allTime, allDistance, allClimbed, allCalories, allSpeed;

    /**
     * Copies each of the eighteen String arguments into the field of the same name, with no
     * checks. A null is stored as given. Every parameter has the same type, so two swapped
     * arguments still compile, and call sites must keep this exact order.
     */
    public ProfileRecordsBean(String rcDistance,
                              String rcSpeed,
                              String rcClimbed,
                              String rcTime,
                              String achievements,
                              String challanges,

                              String tmActivities,
                              String tmTime,
                              String tmDistance,
                              String tmClimbed,
                              String tmCalorieBurnt,
                              String tmSpeed,

                              String allActivities,
                              String allTime,
                              String allDistance,
                              String allClimbed,
                              String allCalories,
                              String allSpeed) {
	this.rcDistance = rcDistance;
	this.rcSpeed = rcSpeed;
	this.rcClimbed = rcClimbed;
	this.rcTime = rcTime;
	this.achievements = achievements;
	this.challanges = challanges;

	this.tmActivities = tmActivities;
	this.tmTime = tmTime;
	this.tmDistance = tmDistance;
	this.tmClimbed = tmClimbed;
	this.tmCalorieBurnt = tmCalorieBurnt;
	this.tmSpeed = tmSpeed;

	this.allActivities = allActivities;
	this.allTime = allTime;
	this.allDistance = allDistance;
	this.allClimbed = allClimbed;
	this.allCalories = allCalories;
	this.allSpeed = allSpeed;

    }
}
