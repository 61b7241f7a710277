/*
 * Holds one recorded activity with its counters, measurements, text fields, track lists and earned
 * achievements, so it can travel as a Java Serializable or as an Android Parcelable. writeToParcel
 * writes the ten ints, eight doubles and eight strings in declaration order, then each of the five
 * lists behind a presence byte. The Parcel constructor reads that same sequence back, so the two
 * must always change together. getLocationList turns the stored coordinate pairs into LatLng
 * points for map use.
 */
package com.cydelin.paxira.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityBean implements Serializable, Parcelable {
    public int id, user_id, team_id, user_gender, time_in_second, cycle_count,
            comment_count, like_count, is_liked, is_commented;
    public double ascent, avg_speed, calorie, carbon_emission, descent,
            distance, avg_pace, temperature;
    public String time, body, submit_date, username, team_title, user_avatar,
            logo, map_url;
    public List<LocationPairs> location_list;
    public List<Float> speed_list;
    public List<Integer> location_seconds;
    public List<Float> elevation_list;
    public List<AchievementBean> achievements;

    /**
     * Builds a new list on each call, one LatLng per LocationPairs entry in the same order, from
     * its lat and lng. location_list must be non-null, because the for-each loop throws
     * NullPointerException on null; an empty list gives an empty result.
     */
    public List<LatLng> getLocationList()
    {
        List<LatLng> loclist = new ArrayList<LatLng>();
        for(LocationPairs lp : location_list)
            loclist.add(new LatLng(lp.lat, lp.lng));
        return loclist;
    }

    /**
     * Leaves every field at its default (0, 0.0 or null), for code that fills fields directly or
     * for deserializers.
     */
    public ActivityBean(){}

    /**
     * A Parcel stores no field names, so values are read in exactly the order writeToParcel wrote
     * them. Moving, adding or dropping a read without the matching write shifts every later value
     * into the wrong field.
     */
    public ActivityBean(Parcel in) {
        this.id = in.readInt();
        this.user_id = in.readInt();
        this.team_id = in.readInt();
        this.user_gender = in.readInt();
        this.time_in_second = in.readInt();
        this.cycle_count = in.readInt();
        this.comment_count = in.readInt();
        this.like_count = in.readInt();
        this.is_liked = in.readInt();
        this.is_commented = in.readInt();
        this.ascent = in.readDouble();
        this.avg_speed = in.readDouble();
        this.calorie = in.readDouble();
        this.carbon_emission = in.readDouble();
        this.descent = in.readDouble();
        this.distance = in.readDouble();
        this.avg_pace = in.readDouble();
        this.temperature = in.readDouble();
        this.time = in.readString();
        this.body = in.readString();
        this.submit_date = in.readString();
        this.username = in.readString();
        this.team_title = in.readString();
        this.user_avatar = in.readString();
        this.logo = in.readString();
        this.map_url = in.readString();
        // Each list is preceded by a presence byte: 1 means list data follows, and any other value
        // restores null. For example, if only speed_list was null, the writer emitted 1 and
        // location_list, then a lone 0, then 1 and location_seconds. Here the 0 leaves speed_list
        // null, and the next byte read belongs to location_seconds.
        if(in.readByte() == 0x01){
            this.location_list = new ArrayList<LocationPairs>();
            // readList appends into the list it is given, which is why a fresh empty ArrayList is
            // created just before.
            in.readList(this.location_list, LocationPairs.class.getClassLoader());
        } else this.location_list = null;
        if(in.readByte() == 0x01){
            this.speed_list = new ArrayList<Float>();
            in.readList(this.speed_list, Float.class.getClassLoader());
        } else this.speed_list = null;
        if(in.readByte() == 0x01){
            this.location_seconds = new ArrayList<Integer>();
            in.readList(this.location_seconds, Integer.class.getClassLoader());
        } else this.location_seconds = null;
        if(in.readByte() == 0x01){
            this.elevation_list = new ArrayList<Float>();
            in.readList(this.elevation_list, Float.class.getClassLoader());
        } else this.elevation_list = null;
        if(in.readByte() == 0x01){
            this.achievements = new ArrayList<AchievementBean>();
            in.readList(this.achievements, AchievementBean.class.getClassLoader());
        } else this.achievements = null;
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special objects such as file descriptors in the parcel.
        return 0;
    }

    /**
     * The flags argument is ignored, so the same sequence is written for every kind of write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.user_id);
        dest.writeInt(this.team_id);
        dest.writeInt(this.user_gender);
        dest.writeInt(this.time_in_second);
        dest.writeInt(this.cycle_count);
        dest.writeInt(this.comment_count);
        dest.writeInt(this.like_count);
        dest.writeInt(this.is_liked);
        dest.writeInt(this.is_commented);
        dest.writeDouble(this.ascent);
        dest.writeDouble(this.avg_speed);
        dest.writeDouble(this.calorie);
        dest.writeDouble(this.carbon_emission);
        dest.writeDouble(this.descent);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.avg_pace);
        dest.writeDouble(this.temperature);
        dest.writeString(this.time);
        dest.writeString(this.body);
        dest.writeString(this.submit_date);
        dest.writeString(this.username);
        dest.writeString(this.team_title);
        dest.writeString(this.user_avatar);
        dest.writeString(this.logo);
        dest.writeString(this.map_url);
        // A null list writes only the byte 0, which keeps null distinct from empty. An empty list
        // writes 1 plus an empty list and comes back as an empty ArrayList rather than null.
        if(this.location_list == null)
            dest.writeByte((byte) 0);
        else
        {
            dest.writeByte((byte) 1);
            dest.writeList(this.location_list);
        }
        if(this.speed_list == null)
            dest.writeByte((byte) 0);
        else
        {
            dest.writeByte((byte) 1);
            dest.writeList(this.speed_list);
        }
        if(this.location_seconds == null)
            dest.writeByte((byte) 0);
        else
        {
            dest.writeByte((byte) 1);
            dest.writeList(this.location_seconds);
        }
        if(this.elevation_list == null)
            dest.writeByte((byte) 0);
        else
        {
            dest.writeByte((byte) 1);
            dest.writeList(this.elevation_list);
        }
        if(this.achievements == null)
            dest.writeByte((byte) 0);
        else
        {
            dest.writeByte((byte) 1);
            dest.writeList(this.achievements);
        }
    }

    /**
     * Android looks up this static CREATOR field to unparcel the type. createFromParcel delegates
     * to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<ActivityBean> CREATOR = new Parcelable.Creator<ActivityBean>() {
        public ActivityBean createFromParcel(Parcel in) {
            return new ActivityBean(in);
        }
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };
}
