package com.cydelin.paxira.bean;

/**
 * Not Serializable; weight and height are held as strings, not numbers.
 */
public class BasicProfileData {
    public int id, gender, is_follower, is_followed;
    public String name, mail, last_location, avatar,
        weight, height, register_date, birth_date;
}
