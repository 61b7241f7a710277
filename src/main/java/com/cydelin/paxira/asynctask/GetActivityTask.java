/*
 * Posts to "feed/get_activity" through PaxAsyncTask and hands an ActivityDetailResponse, or null
 * when the request fails, to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.ActivityDetailResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class GetActivityTask extends PaxAsyncTask<ActivityDetailResponse> {

	public GetActivityTask(TaskListener listener) {
		super(listener, ActivityDetailResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "feed/get_activity";
	}

}
