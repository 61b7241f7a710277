/*
 * Posts to "feed/delete_comment" through PaxAsyncTask; the subclass's onFinish receives a
 * BooleanResponse, or null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class DeleteCommentTask extends PaxAsyncTask<BooleanResponse> {

	public DeleteCommentTask(TaskListener listener) {
		super(listener, BooleanResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "feed/delete_comment";
	}

}
