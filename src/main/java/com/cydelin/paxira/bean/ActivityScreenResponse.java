/*
 * Response wrapping one FeedResponse, with its feed lists and flags, through ObjectResponse.
 */
package com.cydelin.paxira.bean;

public class ActivityScreenResponse extends ObjectResponse<FeedResponse>
{
}
