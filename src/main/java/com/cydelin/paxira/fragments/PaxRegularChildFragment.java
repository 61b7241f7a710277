package com.cydelin.paxira.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Basic fragment implementing the interface to hold an xml
 * layout view
 */
public abstract class PaxRegularChildFragment extends Fragment implements PaxChildFragment {

    /**
     * The id found by this instance's first search; a recreated view looks up that id instead of
     * searching.
     */
    private int listViewId = -1;
    private ListView layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutID must return a valid layout here; subclasses returning 0 override
        // onCreateView instead.
        ViewGroup layout = (ViewGroup) inflater.inflate(getLayoutID(), null, false);
        if (listViewId == -1) {
            this.layout = ((ListView) searchListViewInChildren(layout));
        } else {
            this.layout = ((ListView) layout.findViewById(listViewId));
        }
        return layout;
    }

    @Override
    public void scrollToTop() {
        // layout is null when no ListView was found or the subclass replaced onCreateView.
        if (layout != null)
            layout.smoothScrollToPosition(0);
    }

    /**
     * @param layout can be anything from a ListView to a RelativeLayout
     * @return a ListView if a such a view exists
     */
    private View searchListViewInChildren(View layout) {
        // Depth-first search where the first ListView in child order wins. A ListView without an
        // id gives View.NO_ID, which is -1, so the next view is searched again.
        if (!(layout instanceof ListView)) {
            if (layout instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
                    View child = searchListViewInChildren(((ViewGroup) layout).getChildAt(i));
                    if (child != null) {
                        listViewId = child.getId();
                        return child;
                    }
                }
            }

            return null;
        } else {
            return layout;
        }
    }

}
