/*
 * Posts to "membership/login" through PaxAsyncTask; the subclass's onFinish receives an
 * AuthResponse, or null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.AuthResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class LoginTask extends PaxAsyncTask<AuthResponse> {

	public LoginTask(TaskListener listener) {
		super(listener, AuthResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "membership/login";
	}

}
