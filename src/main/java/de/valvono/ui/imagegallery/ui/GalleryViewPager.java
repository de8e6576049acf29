/*
 * ViewPager that leaves horizontal swipes to a GalleryImageView only while that image is zoomed,
 * and uses the standard child-scroll check for every other view.
 */
package de.valvono.ui.imagegallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

//------------------------------------------------------------------------------
// Class: GalleryViewPager
//------------------------------------------------------------------------------
public class GalleryViewPager extends ViewPager {
//------------------------------------------------------------------------------
// Constructor
//------------------------------------------------------------------------------
public GalleryViewPager(Context context, AttributeSet attrs) {
	super(context, attrs);
}

//------------------------------------------------------------------------------
// Constructor
//------------------------------------------------------------------------------
public GalleryViewPager(Context context) {
	super(context);
}

//-------------------------------------------------------------------------
// MARK: - Inherited Methods
//-------------------------------------------------------------------------

//------------------------------------------------------------------------------
// Method: canScroll
//------------------------------------------------------------------------------
@Override
protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
	/* A gallery image view keeps the swipe only while it is zoomed */
	boolean toReturn = true;
	// ViewPager asks canScroll whether a touched child can scroll by dx, and a true answer leaves
	// the drag to that child. A zoomed image is therefore panned, while an unzoomed one lets the
	// pager turn the page, whatever the direction or checkV.
	if (v instanceof GalleryImageView) {
		toReturn = ((GalleryImageView) v).isZoomed();
	} else {
		// The default check recurses into child views through this same method, so a
		// GalleryImageView nested inside a page is handled too.
		toReturn = super.canScroll(v, checkV, dx, x, y);
	}
	return toReturn;
}

}
