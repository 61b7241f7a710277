/*
 * Abstract request task that pairs the path "events/team" with EventResponse as the result class
 * given to PaxAsyncTask; callers must subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.EventResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamGetEventsTask extends PaxAsyncTask<EventResponse> {
    public TeamGetEventsTask(TaskListener tl) {
        super(tl, EventResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "events/team";
    }
}
