/*
 * Posts to "challenges/get" through PaxAsyncTask and hands the ChallengeResponse, or null on
 * failure, to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.ChallengeResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class SingleChallengeTask extends PaxAsyncTask<ChallengeResponse> {

	public SingleChallengeTask(TaskListener listener) {
		super(listener, ChallengeResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "challenges/get";
	}

}
