/*
 * Posts to "messages/delete" through PaxAsyncTask and hands the BooleanResponse, or null when the
 * request fails, to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class DeleteConversationTask extends
		PaxAsyncTask<BooleanResponse> {

	public DeleteConversationTask(TaskListener listener) {
		super(listener, BooleanResponse.class);
	}
	
	@Override
	  protected String getMethodURL() {
		  return "messages/delete";
	  }
}
