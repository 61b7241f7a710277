/*
 * Abstract request task that pairs the path "feed/unlike" with BooleanResponse as the result class
 * given to PaxAsyncTask; callers must subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class UnlikeActivityTask extends PaxAsyncTask<BooleanResponse> {

    public UnlikeActivityTask(TaskListener tl) {
        super(tl, BooleanResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "feed/unlike";
    }
}
