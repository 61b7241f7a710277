/*
 * Posts to "membership/register_id" through PaxAsyncTask; the subclass's onFinish receives a
 * BooleanResponse, or null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class RegisterGCM extends PaxAsyncTask<BooleanResponse> {

	public RegisterGCM(TaskListener listener) {
		super(listener, BooleanResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "membership/register_id";
	}

}
