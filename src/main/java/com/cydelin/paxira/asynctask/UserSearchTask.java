/*
 * Abstract request task that pairs the path "membership/search_in_users" with FollowBean as the
 * result class given to PaxAsyncTask; callers must subclass it.
 */
package com.cydelin.paxira.asynctask;

import com.cydelin.paxira.bean.FollowBean;
import com.cydelin.paxira.listener.TaskListener;

public abstract class UserSearchTask extends PaxAsyncTask<FollowBean> {

    public UserSearchTask(TaskListener tl) {
        super(tl, FollowBean.class);
    }

    @Override
    protected String getMethodURL() {
        return "membership/search_in_users";
    }
}
