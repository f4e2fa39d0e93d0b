/*
 * Makes one equal-width ImageView tab per pager page, and clicking a tab selects its page. Every
 * page selection resets the icon of every tab from the adapter, which must implement IconProvider.
 * setViewPager must be called first, because the other methods use the pager it stores. The page
 * count is read only in setViewPager, so tabs are not added or removed when the adapter's count
 * changes later.
 */
package com.lanredor.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of icon tabs over a ViewPager, one per page; the selected page shows its selected icon.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    /** Supplies each page's tab icons. */
    public interface IconProvider {
        int getPageIconResId(int position);

        int getPageSelectedIconResId(int position);
    }

    private ViewPager pager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // The index is copied into a final local so that each click lambda captures its own
            // page.
            final int page = i;
            ImageView tab = new ImageView(getContext());
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Called directly so the starting page shows its selected icon before any page change
        // happens.
        onPageSelected(pager.getCurrentItem());
    }

    /** Also tells the listener of the pager's page changes; call after setViewPager. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    @Override
    public void onPageSelected(int position) {
        // This throws ClassCastException if the adapter does not implement IconProvider.
        IconProvider icons = (IconProvider) pager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(
                    i == position ? icons.getPageSelectedIconResId(i) : icons.getPageIconResId(i));
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
