/*
 * A ViewPager that tells an optional listener when the pager has restored its saved instance
 * state.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import de.valvono.listener.ViewPagerListener;

public class ContentViewPager extends ViewPager {
    /**
     * Optional. While it is null, restore events go unreported.
     */
    private ViewPagerListener mViewPagerListener;

    public ContentViewPager(Context context) {
        super(context);
    }

    public ContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerListener getViewPagerListener() {
        return mViewPagerListener;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Super runs first, so the listener is called only after ViewPager has applied the saved
        // state.
        super.onRestoreInstanceState(state);
        if (mViewPagerListener != null) {
            mViewPagerListener.didRestoreInstanceState();
        }
    }

    public void setViewPagerListener(ViewPagerListener viewPagerListener) {
        mViewPagerListener = viewPagerListener;
    }
}
