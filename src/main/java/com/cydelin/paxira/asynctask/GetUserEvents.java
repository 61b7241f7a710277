/*
 * Posts to "events/get_user_events" through PaxAsyncTask; the subclass's onFinish receives an
 * EventResponse, or null when the request fails.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.EventResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class GetUserEvents  extends
		PaxAsyncTask<EventResponse> {


	public GetUserEvents(TaskListener listener) {
		 super(listener, EventResponse.class);
	}
	
	 
	
	  @Override
	  protected String getMethodURL() {
	    return "events/get_user_events";
	  }
}
