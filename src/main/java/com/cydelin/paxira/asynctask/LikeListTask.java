/*
 * Posts to "feed/get_likes" through PaxAsyncTask and hands the UserListResponse, or null on
 * failure, to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.UserListResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class LikeListTask extends PaxAsyncTask<UserListResponse> {

	public LikeListTask(TaskListener listener) {
		super(listener, UserListResponse.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "feed/get_likes";
	}

}
