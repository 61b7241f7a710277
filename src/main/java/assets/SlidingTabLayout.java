/*
 * Builds a row of equal-width tabs from a ViewPager's adapter and keeps their look in step with
 * the pager's current page. setViewPager must come after the pager has its adapter. It puts this
 * view's own PageListener on the pager, so the app hears page events only by registering through
 * setOnPageChangeListener. select marks and dims the tabs and asks for a redraw. dispatchDraw then
 * paints the underline beneath whichever tab matches the pager's current item, in that tab's text
 * color.
 */
package assets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelin.paxira.listener.OnPageChangeListener;

/**
 * One tab per page of a ViewPager, titled by the adapter's getPageTitle; the selected tab is
 * marked and underlined. Page events go on to the listener; tapping the selected tab again calls
 * its onCurrentTabDoubleClicked.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout mTabStrip;
    private final Paint mIndicatorPaint = new Paint();
    /**
     * Stays null until setViewPager runs, and dispatchDraw skips the underline while it is null.
     */
    private ViewPager mViewPager;
    private OnPageChangeListener mListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With fill-viewport on, the strip stretches to the scroll view's full width, so the
        // weighted tabs split that width instead of shrinking to their text.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * (Re)builds the tabs from the pager's adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabStrip.removeAllViews();
        // Replaces any listener already set on the pager, which is why outside listeners go
        // through mListener.
        viewPager.setOnPageChangeListener(new PageListener());

        PagerAdapter adapter = viewPager.getAdapter();
        // Converts 12 dp to pixels; at a density of 2 this is 24 px on every side of each tab.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView_Roboto_Medium(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured per tab. Tapping another tab changes the page, and the
                    // pager's onPageSelected then restyles the tabs. Tapping the tab already shown
                    // goes to the listener instead.
                    if (mViewPager.getCurrentItem() != position) {
                        mViewPager.setCurrentItem(position);
                    } else if (mListener != null) {
                        mListener.onCurrentTabDoubleClicked();
                    }
                }
            });
            // A width of 0 with weight 1 gives each tab an equal share; three tabs each get a
            // third of the strip.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Styles the starting page here, since selecting it happens before PageListener could
        // report it.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // The selected tab is fully opaque; every other tab is drawn at 60% alpha.
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        // Triggers dispatchDraw so the underline moves to the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null for an index with no tab, for example with an empty adapter, so
        // the instanceof test fails and no underline is drawn.
        View tab = mViewPager == null ? null : mTabStrip.getChildAt(mViewPager.getCurrentItem());
        if (tab instanceof TextView) {
            mIndicatorPaint.setColor(((TextView) tab).getCurrentTextColor());
            // A 3 dp bar along the bottom edge, spanning the tab from its left to its right.
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }

    /**
     * Forwards each pager event to mListener when one is set; a page selection first restyles the
     * tabs.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (mListener != null) mListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mListener != null) mListener.onPageScrollStateChanged(state);
        }
    }
}
