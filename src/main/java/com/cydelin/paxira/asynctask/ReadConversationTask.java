/*
 * Posts to "messages/read" through PaxAsyncTask; because it is concrete with an empty onFinish, it
 * can be run directly and its result is discarded.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public class ReadConversationTask extends PaxAsyncTask<BooleanResponse> {

	public ReadConversationTask(TaskListener listener) {
		super(listener, BooleanResponse.class);
	}

	@Override
	protected String getMethodURL() {
		return "messages/read";
	}

	@Override
	protected void onFinish(BooleanResponse result) {

	}
}
