package com.cydelin.paxira.fragments;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that implements the child fragment interface
 */
public abstract class PaxMapChildFragment extends SupportMapFragment implements PaxChildFragment {
    /**
     * Required by PaxChildFragment; it is empty so callers can treat every child alike.
     */
    @Override
    public void scrollToTop() {
        //a map has no list to scroll
    }
}
