/*
 * Serializable holder for a logged-in user's profile fields, with gender kept as an int.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class LoginProfileBean implements Serializable {

    public String avatarUrl;
    public String birthday;
    public String id;
    public String mail;
    public String name;
    public int gender;
}
