/*
 * Abstract request task that pairs the path "group/get_group" with GroupResponse as the result
 * class given to PaxAsyncTask; callers must subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.GroupResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamGetTask extends PaxAsyncTask<GroupResponse> {
    public TeamGetTask(TaskListener tl) {
        super(tl, GroupResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "group/get_group";
    }
}
