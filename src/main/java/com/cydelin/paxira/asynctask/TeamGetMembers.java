/*
 * Abstract request task that pairs the path "group/get_members" with GroupMemberBean as the result
 * class given to PaxAsyncTask; callers must subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.GroupMemberBean;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamGetMembers extends PaxAsyncTask<GroupMemberBean> {
    public TeamGetMembers(TaskListener tl) {
        super(tl, GroupMemberBean.class);
    }

    @Override
    protected String getMethodURL() {
        return "group/get_members";
    }
}
