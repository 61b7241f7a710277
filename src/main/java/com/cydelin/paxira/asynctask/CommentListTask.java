/*
 * Posts to "feed/get_comments" through PaxAsyncTask and passes a CommentBean, or null on failure,
 * to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.CommentBean;
import com.cydelin.paxira.listener.TaskListener;

public abstract class CommentListTask extends PaxAsyncTask<CommentBean> {

	public CommentListTask(TaskListener listener) {
		super(listener, CommentBean.class);
	}
	
	@Override
	protected String getMethodURL() {
		return "feed/get_comments";
	}

}
