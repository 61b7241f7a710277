/*
 * Abstract request task that pairs the path "group/search" with GroupSearchResponse, the result
 * class TeamSuggestedTask also uses; it is abstract, so callers subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.GroupSearchResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamSearchTask extends PaxAsyncTask<GroupSearchResponse> {

    public TeamSearchTask(TaskListener tl) {
        super(tl, GroupSearchResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "group/search";
    }
}
