/*
 * An array response whose elements are BasicProfileData user entries.
 */
package com.cydelin.paxira.bean;

public class UserListResponse extends ArrayResponse<BasicProfileData> {

}
