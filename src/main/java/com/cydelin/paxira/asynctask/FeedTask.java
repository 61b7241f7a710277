/*
 * Posts to "feed/get" through PaxAsyncTask, passing an ActivityScreenResponse or null to the
 * subclass's onFinish; it also exposes the string codes "1" to "5", named T_PROFILE through
 * T_ANNOUNCEMENT, for callers.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.ActivityScreenResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class FeedTask extends PaxAsyncTask<ActivityScreenResponse> {
	public static final String T_PROFILE = "1";
	public static final String T_TEAM = "2";
	public static final String T_WORLD = "3";
	public static final String T_HOME = "4";
	public static final String T_ANNOUNCEMENT = "5";

	public FeedTask(TaskListener t) {
		super(t, ActivityScreenResponse.class);
	}

	@Override
	protected String getMethodURL() {
		return "feed/get";
	}

}
