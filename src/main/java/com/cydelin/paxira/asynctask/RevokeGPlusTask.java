/*
 * Posts to "membership/revoke_g" through PaxAsyncTask; the subclass's onFinish receives a
 * BooleanResponse, or null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class RevokeGPlusTask extends PaxAsyncTask<BooleanResponse> {

	public RevokeGPlusTask(TaskListener tl) {
		super(tl, BooleanResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "membership/revoke_g";
	}

}
