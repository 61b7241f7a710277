/*
 * Posts to "feed/like" through PaxAsyncTask; the subclass's onFinish receives a BooleanResponse,
 * or null when the request fails.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class LikeActivityTask extends PaxAsyncTask<BooleanResponse> {

	public LikeActivityTask(TaskListener listener) {
		super(listener, BooleanResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "feed/like";
	}

}
