/*
 * Supplies pages to a FragmentPagerAdapter from a list of PaxChildFragment objects. The
 * constructor copies the given array into a list of its own. getItem and getCount read from that
 * list, and getPageTitle asks the child at that position for its title using the stored Context.
 * addItem appends a page and tells the pager that the data changed.
 */
package com.cydelin.paxira;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydelin.paxira.fragments.PaxChildFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages of child fragments, titled by each child's getTitle.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private final List<PaxChildFragment> fragments;
    private final Context context;

    public PagerAdapter(FragmentManager fm, PaxChildFragment[] fragments, Context context) {
        super(fm);
        // Wrapped in a new ArrayList because the list from Arrays.asList has a fixed size, and
        // addItem would then throw UnsupportedOperationException.
        this.fragments = new ArrayList<PaxChildFragment>(Arrays.asList(fragments));
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The cast requires each child to also be a support-library Fragment; a child that is not
        // one fails here with ClassCastException.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle(context);
    }

    public void addItem(PaxChildFragment fragment) {
        fragments.add(fragment);
        // Without this call the pager keeps the old count and the new page is never shown.
        notifyDataSetChanged();
    }
}
