/*
 * Posts to "membership/get_notifications" through PaxAsyncTask and passes a NotificationResponse,
 * or null on failure, to the subclass's onFinish.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.NotificationResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class NotificationsTask extends PaxAsyncTask<NotificationResponse>{

	public NotificationsTask(TaskListener tl) {
		super(tl, NotificationResponse.class);
	}

	@Override
	protected String getMethodURL() {
		return "membership/get_notifications";
	}

}
