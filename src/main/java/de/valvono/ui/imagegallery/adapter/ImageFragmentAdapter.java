/*
 * Feeds a view pager with one ImageFragment per gallery image, with the page count taken from the
 * ImageGalleryService singleton. Fragments created in getItem are cached by position in a
 * SparseArray until destroyItem removes them. destroy empties and drops the cache, so it must be
 * the last call on the adapter.
 */
package de.valvono.ui.imagegallery.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.ui.imagegallery.ui.ImageFragment;

public class ImageFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the live fragment for each position; getRegisteredFragment reads it.
     */
    private SparseArray<Fragment> mRegisteredFragments = new SparseArray<Fragment>();

    public ImageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Sets the cache to null, so getItem, destroyItem and getRegisteredFragment must not be called
     * afterwards.
     */
    public void destroy() {
        mRegisteredFragments.clear();
        mRegisteredFragments = null;
        System.gc();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the cached entry so that a later getItem builds a fresh fragment for this
        // position.
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return ImageGalleryService.getInstance().getImageCount();
    }

    @Override
    public Fragment getItem(int position) {
        // Check if a fragment for this index already exists
        // if not create new one and add to the registered fragments list
        // if so return result from the registered fragments list
        Fragment result;
        // A fragment missing from the cache is created, given its image index and cached. An
        // existing one is returned unchanged.
        if (mRegisteredFragments.get(position) == null) {
            result = new ImageFragment();
            ((ImageFragment) result).setIndex(position);
            mRegisteredFragments.put(position, result);
        } else {
            result = (ImageFragment) mRegisteredFragments.get(position);
        }
        return result;
    }

    /**
     * Returns null for a position that has no live fragment.
     */
    public Fragment getRegisteredFragment(int position) {
        return mRegisteredFragments.get(position);
    }
}
