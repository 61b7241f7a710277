/*
 * Abstract request task that pairs the path "membership/unfollow" with BooleanResponse as the
 * result class given to PaxAsyncTask; callers must subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class UnfollowTask extends PaxAsyncTask<BooleanResponse> {

    public UnfollowTask(TaskListener tl) {
        super(tl, BooleanResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "membership/unfollow";
    }
}
