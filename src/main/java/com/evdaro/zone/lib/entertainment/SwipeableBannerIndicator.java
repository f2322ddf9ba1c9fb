package com.evdaro.zone.lib.entertainment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdaro.zone.lib.util.SwipeableIndicatorInterface;

/**
 * A row of dots, one per page of the pager (drawables from its SwipeableDotsPagerAdapter), with
 * the current page's dot selected. It takes the pager's page-change listener and passes every
 * event on to the listener set on it.
 */
public class SwipeableBannerIndicator extends LinearLayout implements SwipeableIndicatorInterface {

    private static final int DOT_SIZE_DP = 8;
    private static final int DOT_MARGIN_DP = 3;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public SwipeableBannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int startingIndex) {
        setViewPager(view);
        setCurrentItem(startingIndex);
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        SwipeableDotsPagerAdapter adapter = (SwipeableDotsPagerAdapter) mViewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(DOT_SIZE_DP * density);
        int margin = Math.round(DOT_MARGIN_DP * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(adapter.getIconResId(i));
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(dot, lp);
        }
        selectDot(mViewPager.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int index) {
        mViewPager.setCurrentItem(index);
        selectDot(index);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
