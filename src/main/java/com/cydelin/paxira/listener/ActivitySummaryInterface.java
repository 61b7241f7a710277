/*
 * Callback contract for opening an activity summary or a user profile by numeric id, and for
 * receiving the summary layout.
 */
package com.cydelin.paxira.listener;

import com.cydelin.paxira.layouts.SummaryMainLayout;

import java.io.Serializable;

public interface ActivitySummaryInterface extends Serializable {

	public void showActivitySummary(int activity_id);

	public void setSummaryMainLayout(SummaryMainLayout summaryMainLayout);

	public void showUserProfile(int user_id);
	
}
