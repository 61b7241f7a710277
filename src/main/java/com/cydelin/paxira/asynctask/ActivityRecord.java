/*
 * Posts to "feed/record" through PaxAsyncTask; the subclass's onFinish gets a BooleanResponse, or
 * null when the request fails.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class ActivityRecord extends PaxAsyncTask<BooleanResponse> {

	public ActivityRecord(TaskListener listener) {
		super(listener, BooleanResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "feed/record";
	}

}
