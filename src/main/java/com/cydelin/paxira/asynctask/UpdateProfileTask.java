/*
 * Abstract request task that pairs the path "membership/update" with BooleanResponse as the result
 * class given to PaxAsyncTask; it is abstract, so callers subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class UpdateProfileTask extends PaxAsyncTask<BooleanResponse>{
    public UpdateProfileTask(TaskListener taskListener) {
        super(taskListener, BooleanResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "membership/update";
    }
}
