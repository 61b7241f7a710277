/*
 * Response whose data list holds AchievementBean entries, with status and errMessage inherited.
 */
package com.cydelin.paxira.bean;

public class AchievementListResponse extends ArrayResponse<AchievementBean>
{
}
