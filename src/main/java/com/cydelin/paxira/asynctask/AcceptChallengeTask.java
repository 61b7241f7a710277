/*
 * Posts to "challenges/accept" through PaxAsyncTask; the subclass's onFinish receives a
 * BooleanResponse, or null when the request fails.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class AcceptChallengeTask extends PaxAsyncTask<BooleanResponse> {

	public AcceptChallengeTask(TaskListener listener) {
		super(listener, BooleanResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "challenges/accept";
	}

}
