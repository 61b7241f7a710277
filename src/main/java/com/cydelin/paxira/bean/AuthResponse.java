/*
 * Response that adds a token string and an int id to the inherited status and errMessage.
 */
package com.cydelin.paxira.bean;

public class AuthResponse extends BooleanResponse
{
    public String token;
    public int id;
}
