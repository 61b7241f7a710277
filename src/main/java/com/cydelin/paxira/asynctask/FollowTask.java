/*
 * Posts to "membership/follow" through PaxAsyncTask; the subclass's onFinish gets a
 * BooleanResponse, or null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class FollowTask extends PaxAsyncTask<BooleanResponse> {

	public FollowTask(TaskListener tl) {
		super(tl, BooleanResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "membership/follow";
	}

}
