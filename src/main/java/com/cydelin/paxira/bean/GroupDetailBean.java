/*
 * Plain holder for a group's detail screen values, a membership flag plus seven strings, all set
 * once by the constructor.
 */
package com.cydelin.paxira.bean;

public class GroupDetailBean {

    public boolean isMember;
    public String name;
    public String location;
    public String description;
    public String activities;
    public String distance;
    public String rank;
    public String challenges;

    /**
     * Copies each argument into the field of the same name. Activities, distance, rank and
     * challenges arrive as strings and are stored as given, with no parsing or null check.
     */
    public GroupDetailBean(boolean isMember,
                           String name,
                           String location,
                           String description,
                           String activities,
                           String distance,
                           String rank,
                           String challenges){
        this.isMember=isMember;
        this.name=name;
        this.location=location;
        this.description=description;
        this.activities=activities;
        this.distance=distance;
        this.rank=rank;
        this.challenges=challenges;
    }





}
