/*
 * Posts to "feed/comment" through PaxAsyncTask; the subclass's onFinish gets a BooleanResponse, or
 * null if the request fails.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class CommentActivityTask extends PaxAsyncTask<BooleanResponse> {

	public CommentActivityTask(TaskListener listener) {
		super(listener, BooleanResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "feed/comment";
	}

}
