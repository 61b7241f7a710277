package com.cydelin.paxira;

/**
 * A screen or page that inflates its own layout.
 */
public interface PaxFragment {

    /**
     * @return id of the layout to inflate
     */
    public int getLayoutID();
}
