/*
 * Posts to "membership/is_g_user" through PaxAsyncTask; the subclass's onFinish receives an
 * AuthResponse, or null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.AuthResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class GplusLoginTask extends PaxAsyncTask<AuthResponse> {

	public GplusLoginTask(TaskListener listener) {
		super(listener, AuthResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "membership/is_g_user";
	}

}
