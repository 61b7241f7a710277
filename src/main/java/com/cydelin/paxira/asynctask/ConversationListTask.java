/*
 * Posts to the "messages" endpoint through PaxAsyncTask; the subclass's onFinish receives a
 * ConversationListBean, or null on failure.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.ConversationListBean;
import com.cydelin.paxira.listener.TaskListener;

public abstract class ConversationListTask extends PaxAsyncTask<ConversationListBean> {

	public ConversationListTask(TaskListener tl) {
		super(tl, ConversationListBean.class);
	
	}

	 @Override
	  protected String getMethodURL() {
		  return "messages";
	  }
	
}
