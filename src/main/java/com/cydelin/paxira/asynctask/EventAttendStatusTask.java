/*
 * Posts to "events/change_status" through PaxAsyncTask; the subclass's onFinish receives a
 * BooleanResponse, or null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class EventAttendStatusTask extends
		PaxAsyncTask<BooleanResponse> {

	public EventAttendStatusTask(TaskListener tl) {
		super(tl, BooleanResponse.class);

	}

	 @Override
	  protected String getMethodURL() {
		  return "events/change_status";
	  }
}
