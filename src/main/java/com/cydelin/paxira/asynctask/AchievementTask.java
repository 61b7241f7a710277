/*
 * Posts to the "achievement" endpoint through PaxAsyncTask and hands the AchievementListResponse,
 * or null on failure, to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.AchievementListResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class AchievementTask extends PaxAsyncTask<AchievementListResponse> {

	public AchievementTask(TaskListener listener) {
		super(listener, AchievementListResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "achievement";
	}

}
