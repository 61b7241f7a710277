/*
 * Response wrapping one ActivityUploadResult, whose package-private list carries the achievements
 * returned for an upload.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;
import java.util.List;

public class ActivityUploadResponse extends ObjectResponse<ActivityUploadResponse.ActivityUploadResult>
{
    public static class ActivityUploadResult implements Serializable
    {
        List<AchievementBean> achievements;
    }
}
