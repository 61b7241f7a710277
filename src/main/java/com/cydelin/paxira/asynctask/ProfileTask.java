/*
 * Posts to "membership/profile" through PaxAsyncTask; the subclass's onFinish receives a
 * ProfileBean, or null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.ProfileBean;
import com.cydelin.paxira.listener.TaskListener;

public abstract class ProfileTask extends PaxAsyncTask<ProfileBean> {

	public ProfileTask(TaskListener mListener) {
		super(mListener, ProfileBean.class);
	}

	@Override
	protected String getMethodURL() {
		return "membership/profile";
	}

}
