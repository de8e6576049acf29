/*
 * A ViewPager whose swiping between pages can be switched off with setSwipeEnabled. While it is
 * off, the pager neither intercepts touches from its pages nor scrolls.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DocumentFragmentViewPager extends ViewPager {
    private boolean mIsSwipeEnabled = true;

    public DocumentFragmentViewPager(Context context) {
        super(context);
    }

    public DocumentFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While swiping is disabled, returning false leaves the gesture to the child views.
        if (mIsSwipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = false;

        // Each down event is consumed and reported as a click without going to ViewPager. Later
        // events reach ViewPager only while swiping is enabled and are refused otherwise.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
            retVal = true;
        }
        else if (mIsSwipeEnabled) {
            retVal = super.onTouchEvent(event);
        }

        return retVal;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setSwipeEnabled(boolean isSwipeEnabled) {
        mIsSwipeEnabled = isSwipeEnabled;
    }
}
