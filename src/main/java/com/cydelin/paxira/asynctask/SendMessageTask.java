/*
 * Posts to "messages/send" through PaxAsyncTask and hands the SingleMessage, or null when the
 * request fails, to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.SingleMessage;
import com.cydelin.paxira.listener.TaskListener;

public abstract class SendMessageTask extends PaxAsyncTask<SingleMessage> {

	public SendMessageTask(TaskListener listener) {
		super(listener, SingleMessage.class);
	}
	
	@Override
	  protected String getMethodURL() {
		  return "messages/send";
	  }
}
