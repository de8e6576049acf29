/*
 * A lazily created process-wide instance holds the toolbar and optional title view of the screen
 * last registered through the setters. The title and tint methods then act on those references.
 * Colours come from DSConfigurationUtils, and a colour of 0 is read there as "not configured", so
 * the element keeps its look.
 */
package de.valvono.utils;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.valvono.DSConfigurationUtils;

/**
 * Keeps the toolbar of the current screen and applies the configured colours.
 */
public class DSToolbarHelper {
    private static DSToolbarHelper sInstance;

    private Toolbar mCurrentToolbar;
    private TextView mCurrentToolbarTitleTextView;

    /**
     * Synchronised so that two threads calling it first at the same time still share one instance.
     */
    public static synchronized DSToolbarHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DSToolbarHelper();
        }
        return sInstance;
    }

    /**
     * The reference is replaced even by null. With no title view set either,
     * setCurrentToolbarTitle then writes nowhere.
     */
    public void setCurrentToolbar(Toolbar toolbar) {
        mCurrentToolbar = toolbar;
        int background = DSConfigurationUtils.navigationBarBackgroundColor();
        if (toolbar != null && background != 0) {
            toolbar.setBackgroundColor(background);
        }
    }

    public Toolbar getCurrentToolbar() {
        return mCurrentToolbar;
    }

    public void setCurrentToolbarTitleTextView(TextView textView) {
        mCurrentToolbarTitleTextView = textView;
    }

    public TextView getCurrentToolbarTitleTextView() {
        return mCurrentToolbarTitleTextView;
    }

    /**
     * Writes into the title view when one is set, otherwise into the toolbar itself.
     */
    public void setCurrentToolbarTitle(String title) {
        if (mCurrentToolbarTitleTextView != null) {
            mCurrentToolbarTitleTextView.setText(title);
        } else if (mCurrentToolbar != null) {
            mCurrentToolbar.setTitle(title);
        }
    }

    public void setTintColorForMenuItem(MenuItem menuItem) {
        int color = DSConfigurationUtils.navigationBarTitleTintColor();
        if (menuItem != null && menuItem.getIcon() != null && color != 0) {
            DSAssetHelper.setTintColorForMenuItemIcon(menuItem, color);
        }
    }

    public void setTintColorForMenuItemText(MenuItem menuItem) {
        int color = DSConfigurationUtils.navigationBarTitleTintColor();
        if (menuItem != null && menuItem.getTitle() != null && color != 0) {
            SpannableString title = new SpannableString(menuItem.getTitle());
            // The colour span covers the whole title, from index 0 to its length.
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
            menuItem.setTitle(title);
        }
    }

    /**
     * Unlike the menu methods, a colour of 0 is applied here as given, and the toolbar and the
     * title view are each tinted when present, independently of the other.
     */
    public void setTintColorForToolbar(int color) {
        if (mCurrentToolbar != null) {
            mCurrentToolbar.setTitleTextColor(color);
            if (mCurrentToolbar.getNavigationIcon() != null) {
                DSAssetHelper.setTintColorForDrawable(mCurrentToolbar.getNavigationIcon(), color);
            }
        }
        if (mCurrentToolbarTitleTextView != null) {
            mCurrentToolbarTitleTextView.setTextColor(color);
        }
    }
}
