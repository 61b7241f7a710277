/*
 * Posts to "challenges/get_active" through PaxAsyncTask and hands the resulting
 * ChallengeListResponse, or null on failure, to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.ChallengeListResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class AcceptedChallengesTask extends
		PaxAsyncTask<ChallengeListResponse> {

	public AcceptedChallengesTask(TaskListener listener) {
		super(listener, ChallengeListResponse.class);
	}

	@Override
	protected String getMethodURL() {
		return "challenges/get_active";
	}

}
