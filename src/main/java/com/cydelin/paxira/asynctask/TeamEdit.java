/*
 * Abstract request task that hands PaxAsyncTask the path "group/update" and BooleanResponse as its
 * result class; callers must subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamEdit extends PaxAsyncTask<BooleanResponse> {
    public TeamEdit(TaskListener tl) {
        super(tl, BooleanResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "group/update";
    }
}
