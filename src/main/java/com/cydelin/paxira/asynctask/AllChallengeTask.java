/*
 * Posts to the "challenges" endpoint through PaxAsyncTask; onFinish in the subclass gets a
 * ChallengeListResponse, or null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.ChallengeListResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class AllChallengeTask extends PaxAsyncTask<ChallengeListResponse> {

	public AllChallengeTask(TaskListener listener) {
		super(listener, ChallengeListResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "challenges";
	}

}
