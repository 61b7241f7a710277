/*
 * Abstract request task that pairs the path "group/pass_on_management" with BooleanResponse as the
 * result class given to PaxAsyncTask; it is abstract, so callers subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamPassLeadership extends PaxAsyncTask<BooleanResponse> {

    public TeamPassLeadership(TaskListener tl) {
        super(tl, BooleanResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "group/pass_on_management";
    }
}
