/*
 * Posts to "membership/get_followers" through PaxAsyncTask and passes the FollowBean, or null on
 * failure, to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.FollowBean;
import com.cydelin.paxira.listener.TaskListener;

public abstract class FollowersTask extends PaxAsyncTask<FollowBean> {

	public FollowersTask(TaskListener tl) {
		super(tl, FollowBean.class);
	}

	@Override
	protected String getMethodURL() {
		return "membership/get_followers";
	}

}
