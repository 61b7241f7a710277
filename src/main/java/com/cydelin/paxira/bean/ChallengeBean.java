/*
 * Holds one challenge record, mixing descriptive fields (name, info, start, finish) with totals,
 * counts and attendance values, and moves between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor handle the same 26 fields in declaration order.
 * CREATOR is the only route to that constructor, so a new field must be added to both methods at
 * the same position. Unlike ActivityBean, it has no list fields and no presence bytes.
 */
package com.cydelin.paxira.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChallengeBean implements Parcelable {

    public int id;
    public String name;
    public String info;
    public String pic_url;
    public int req_point;
    public int prize_point;
    /**
     * start, finish and completion_date stay raw strings; no date parsing happens in this class.
     */
    public String start;
    public String finish;
    public String order_by;
    /**
     * success_operator and success_value are both strings, stored and parcelled without
     * interpretation.
     */
    public String success_operator;
    public String success_value;
    public int badge_id;
    public int activity_count;
    public double avg_pace;
    public double avg_speed;
    public int challenge_id;
    public String challenge_status;
    public String completion_date;
    public double total_calories;
    public double total_climbed;
    public double total_distance;
    public int total_time;
    public int user_id;
    public String badge_pic;
    public int is_attended;
    public int attendee_count;


    /**
     * Returns 0, declaring no special objects such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. String fields may be null, since Parcel.writeString accepts null and
     * readString returns it as null.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.info);
        dest.writeString(this.pic_url);
        dest.writeInt(this.req_point);
        dest.writeInt(this.prize_point);
        dest.writeString(this.start);
        dest.writeString(this.finish);
        dest.writeString(this.order_by);
        dest.writeString(this.success_operator);
        dest.writeString(this.success_value);
        dest.writeInt(this.badge_id);
        dest.writeInt(this.activity_count);
        dest.writeDouble(this.avg_pace);
        dest.writeDouble(this.avg_speed);
        dest.writeInt(this.challenge_id);
        dest.writeString(this.challenge_status);
        dest.writeString(this.completion_date);
        dest.writeDouble(this.total_calories);
        dest.writeDouble(this.total_climbed);
        dest.writeDouble(this.total_distance);
        dest.writeInt(this.total_time);
        dest.writeInt(this.user_id);
        dest.writeString(this.badge_pic);
        dest.writeInt(this.is_attended);
        dest.writeInt(this.attendee_count);
    }

    /**
     * Android looks this static field up to rebuild a ChallengeBean from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<ChallengeBean> CREATOR = new Parcelable.Creator<ChallengeBean>() {
        public ChallengeBean createFromParcel(android.os.Parcel source) {
            return new ChallengeBean(source);
        }

        public ChallengeBean[] newArray(int size) {
            return new ChallengeBean[size];
        }
    };

    /**
     * Leaves every field at its default, for code that fills fields directly.
     */
    public ChallengeBean(){}

    /**
     * Private, so parcel rebuilding goes only through CREATOR. Reads mirror the writes one for
     * one. For example, swapping the avg_pace and avg_speed reads here without swapping the writes
     * would silently exchange their values, since both are doubles.
     */
    private ChallengeBean(android.os.Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.info = in.readString();
        this.pic_url = in.readString();
        this.req_point = in.readInt();
        this.prize_point = in.readInt();
        this.start = in.readString();
        this.finish = in.readString();
        this.order_by = in.readString();
        this.success_operator = in.readString();
        this.success_value = in.readString();
        this.badge_id = in.readInt();
        this.activity_count = in.readInt();
        this.avg_pace = in.readDouble();
        this.avg_speed = in.readDouble();
        this.challenge_id = in.readInt();
        this.challenge_status = in.readString();
        this.completion_date = in.readString();
        this.total_calories = in.readDouble();
        this.total_climbed = in.readDouble();
        this.total_distance = in.readDouble();
        this.total_time = in.readInt();
        this.user_id = in.readInt();
        this.badge_pic = in.readString();
        this.is_attended = in.readInt();
        this.attendee_count = in.readInt();
    }
}
