/*
 * Abstract request task that pairs the path "events/create_team" with IntegerResponse as the
 * result class given to PaxAsyncTask; it is abstract, so callers subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.IntegerResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamEventCreateTask extends PaxAsyncTask<IntegerResponse> {

    public TeamEventCreateTask(TaskListener tl) {
        super(tl, IntegerResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "events/create_team";
    }
}
