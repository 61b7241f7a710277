/*
 * Posts to "feedback" through PaxAsyncTask; the subclass's onFinish gets a BooleanResponse, or
 * null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class FeedbackTask extends PaxAsyncTask<BooleanResponse> {

	public FeedbackTask(TaskListener t) {
		super(t, BooleanResponse.class);
	}

	@Override
	protected String getMethodURL() {
		return "feedback";
	}

}
