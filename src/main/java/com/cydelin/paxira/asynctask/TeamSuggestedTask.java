/*
 * Abstract request task that pairs the path "group/get_suggested_groups" with GroupSearchResponse,
 * shared with TeamSearchTask; it is abstract, so callers subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.GroupSearchResponse;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamSuggestedTask extends PaxAsyncTask<GroupSearchResponse> {

    public TeamSuggestedTask(TaskListener tl) {
        super(tl, GroupSearchResponse.class);
    }

    @Override
    protected String getMethodURL() {
        return "group/get_suggested_groups";
    }
}
