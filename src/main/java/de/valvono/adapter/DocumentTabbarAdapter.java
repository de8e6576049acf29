/*
 * Builds the pages of a tabbed document pager. The list is built lazily on the first getCount or
 * getItem call. The info page is always present, a status page is added when server communication
 * is enabled, and a messages page is added when isFeedbackChannelEnabled allows it. Each page's
 * tab title comes from the fragment itself, kept in a second list with the same index.
 */
package de.valvono.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.valvono.DSConfigurationUtils;
import de.valvono.app.DSTabbarFragment;
import de.valvono.ui.DocumentInfoFragment;
import de.valvono.ui.DocumentMessagesFragment;
import de.valvono.ui.DocumentStatusFragment;
import de.valvono.ui.DocumentTabTitleInterface;

import java.util.ArrayList;

public class DocumentTabbarAdapter extends FragmentPagerAdapter {

    /**
     * Page fragments in tab order; the list index is the pager position, so the conditional adds
     * decide which position each page gets.
     */
    private ArrayList<Fragment> mFragmentMapping;
    /**
     * Titles parallel to mFragmentMapping: entry i belongs to fragment i.
     */
    private ArrayList<DocumentTabTitleInterface> mTitleMapping;

    public DocumentTabbarAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    private void initFragmentMapping() {
        mFragmentMapping = new ArrayList<>();
        // info tab
        mFragmentMapping.add(new DocumentInfoFragment());
        // status tab if enabled
        if (DSConfigurationUtils.isServerCommunicationEnabled()) {
            mFragmentMapping.add(new DocumentStatusFragment());
        }
        // messages tab if feedback channel is enabled
        if (isFeedbackChannelEnabled()) {
            mFragmentMapping.add(new DocumentMessagesFragment());
        }
        // Titles are rebuilt straight after the fragments, so both lists always have the same
        // length and order.
        initTitleMapping();
    }

    private void initTitleMapping() {
        mTitleMapping = new ArrayList<>();
        for (Fragment fragment : mFragmentMapping) {
            // Every page fragment must be a DSTabbarFragment; any other fragment type throws
            // ClassCastException here.
            DSTabbarFragment tabFragment = (DSTabbarFragment) fragment;
            mTitleMapping.add(tabFragment.getTabTitle());
        }
    }

    @Override
    public int getCount() {
        // Lazy build. For example, with server communication enabled and the feedback check false,
        // the count is 2: info at 0 and status at 1.
        if (mFragmentMapping == null) {
            initFragmentMapping();
        }
        return mFragmentMapping.size();
    }

    @Override
    public Fragment getItem(int i) {
        if (mFragmentMapping == null) {
            initFragmentMapping();
        }
        return mFragmentMapping.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // initTitleMapping iterates mFragmentMapping, so this relies on getCount or getItem having
        // built the fragment list first.
        if (mTitleMapping == null) {
            initTitleMapping();
        }
        return mTitleMapping.get(position).getTitle();
    }

    private boolean isFeedbackChannelEnabled() {
        return false;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
