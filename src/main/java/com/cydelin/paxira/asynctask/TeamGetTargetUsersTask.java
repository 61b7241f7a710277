/*
 * Abstract request task that pairs the path "group/get_target_users" with GroupMemberBean, the
 * same result class TeamGetMembers uses; it is abstract, so callers subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.GroupMemberBean;
import com.cydelin.paxira.listener.TaskListener;

public abstract class TeamGetTargetUsersTask extends PaxAsyncTask<GroupMemberBean> {

    public TeamGetTargetUsersTask(TaskListener tl) {
        super(tl, GroupMemberBean.class);
    }

    @Override
    protected String getMethodURL() {
        return "group/get_target_users";
    }
}
