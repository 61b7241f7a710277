/*
 * Abstract request task that hands PaxAsyncTask the path "events/get" and EventBean as its result
 * class; callers must subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.EventBean;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamGetEventTask extends PaxAsyncTask<EventBean> {
    public TeamGetEventTask(TaskListener tl) {
        super(tl, EventBean.class);
    }

    @Override
    protected String getMethodURL() {
        return "events/get";
    }
}
