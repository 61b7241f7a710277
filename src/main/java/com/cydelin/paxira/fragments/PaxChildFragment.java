/*
 * Contract for hosted pages: each supplies a tag, a title resolved from a Context, and a scroll
 * back to the top.
 */
package com.cydelin.paxira.fragments;

import android.content.Context;

import com.cydelin.paxira.PaxFragment;

public interface PaxChildFragment extends PaxFragment {

    /**
     * @return Fragment tag
     */
    public String getTag(String oldTag);

    /**
     * @return Fragment title
     */
    public String getTitle(Context c);

    public void scrollToTop();
}
