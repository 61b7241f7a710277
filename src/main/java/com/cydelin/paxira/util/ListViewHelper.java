/*
 * Sets a ListView's height to the sum of all its rows, so the list itself has nothing to scroll.
 * Each row is built from the adapter and measured, and the row heights are added to the padding
 * and dividers. The total is then written into the layout params.
 */
package com.cydelin.paxira.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView inside another scrolling view shows one row only; this makes it as tall as its rows.
 */
public class ListViewHelper {

    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;

        // Uses the list's real width once it has been laid out, so wrapping rows measure at their
        // true height; before layout the width is left unconstrained.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // n rows have n-1 dividers: 3 rows with a 2px divider add 4px.
        if (adapter.getCount() > 1) height += listView.getDividerHeight() * (adapter.getCount() - 1);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Params are null before the view has a parent; in that case nothing is changed.
        if (params == null) return;
        params.height = height;
        listView.setLayoutParams(params);
    }
}
