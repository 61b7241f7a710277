/*
 * Abstract request task that hands PaxAsyncTask the path "group/create" and GroupResponse as its
 * result class; callers must subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.GroupResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamCreate extends PaxAsyncTask<GroupResponse> {
    public TeamCreate(TaskListener tl) {
        super(tl, GroupResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "group/create";
    }
}
