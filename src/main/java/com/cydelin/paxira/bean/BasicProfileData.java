package com.cydelin.paxira.bean;

import java.io.Serializable;

/**
 * Serializable, as ProfileData and Notification hold one; weight and height are held as strings,
 * not numbers.
 */
public class BasicProfileData implements Serializable {
    public int id, gender, is_follower, is_followed;
    public String name, mail, last_location, avatar,
        weight, height, register_date, birth_date;
}
