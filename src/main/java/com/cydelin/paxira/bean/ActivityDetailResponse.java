/*
 * Response wrapping a single ActivityBean through ObjectResponse.
 */
package com.cydelin.paxira.bean;

public class ActivityDetailResponse extends ObjectResponse<ActivityBean>
{
}
