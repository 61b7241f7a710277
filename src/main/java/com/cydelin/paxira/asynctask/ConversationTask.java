/*
 * Posts to "messages/get_conversation" through PaxAsyncTask and hands the ConversationBean, or
 * null when the request fails, to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.ConversationBean;
import com.cydelin.paxira.listener.TaskListener;

public abstract class ConversationTask extends PaxAsyncTask<ConversationBean>{

	public ConversationTask(TaskListener listener) {
		super(listener, ConversationBean.class);
	}
	
	@Override
	  protected String getMethodURL() {
		  return "messages/get_conversation";
	  }
}
