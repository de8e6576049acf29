/*
 * Shows a portrait gallery screen with one ViewPager page per image and a horizontal thumbnail
 * strip, and keeps the two in sync. onCreate first lets ImageGalleryLogic compute default image
 * sizes. It then reads every setting from the ImageGalleryService singleton: toolbar, colors,
 * thumbnail URL and provider lists, selected index and thumbnail alignment. Thumbnail taps set the
 * pager page, and page changes scroll and highlight the strip. The didClick flag, shared by the
 * two listeners, stops a tap from also causing a scroll. onDestroy releases the strip and drops
 * the view references.
 */
package de.valvono.ui.imagegallery.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import de.valvono.ui.imagegallery.adapter.GalleryAdapter;
import de.valvono.ui.imagegallery.adapter.ImageFragmentAdapter;
import de.valvono.ui.imagegallery.listener.DidFinishLoadingListener;
import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.ui.imagegallery.singleton.ImageGalleryLogic;
import de.valvono.utils.DSLogUtils;

import app.resource.ids.ViewIds;
import app.resource.ids.LayoutIds;

import org.slf4j.Logger;

//------------------------------------------------------------------------------
// Class: GalleryActivity
//------------------------------------------------------------------------------
public class GalleryActivity extends AppCompatActivity {
private static Logger LOG = DSLogUtils.getLogger(GalleryActivity.class);
private HorizontalImageScrollView mHorizontalImageScrollView;
private LinearLayout mThumbnailLayout;
private GalleryViewPager mViewPager;
private RelativeLayout mRelativeLayout;
private ImageFragmentAdapter mImageFragmentAdapter;
/**
 * Set by a thumbnail tap and cleared by the next onPageSelected, so the page change caused by the
 * tap does not scroll the strip away from the tapped thumbnail.
 */
private boolean didClick = false;


//------------------------------------------------------------------------------
// Method: getImageScrollView
//------------------------------------------------------------------------------
public HorizontalImageScrollView getImageScrollView() {
	return mHorizontalImageScrollView;
}

//------------------------------------------------------------------------------
// Method: getThumbnailLayout
//------------------------------------------------------------------------------
public LinearLayout getThumbnailLayout() {
	return mThumbnailLayout;
}

//------------------------------------------------------------------------------
// Method: getViewPager
//------------------------------------------------------------------------------
public GalleryViewPager getViewPager() {
	return mViewPager;
}

//------------------------------------------------------------------------------
// Method: onBackPressed
//------------------------------------------------------------------------------
@Override
public void onBackPressed() {
	super.onBackPressed();
}

//------------------------------------------------------------------------------
// Method: onConfigurationChanged
//------------------------------------------------------------------------------
@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
}

//------------------------------------------------------------------------------
// Method: onCreate
//------------------------------------------------------------------------------
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Requests portrait orientation for this screen whatever the device rotation.
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	// Runs before setContentView, so the default thumbnail and large-image sizes are on the
	// service before the layout, the adapters and the thumbnail strip are created.
	ImageGalleryLogic.getInstance().setImageGalleryActivity(this);

	setContentView(LayoutIds.galleryLayout);

	mImageFragmentAdapter = new ImageFragmentAdapter(getSupportFragmentManager());

	mViewPager = (GalleryViewPager) findViewById(ViewIds.galleryViewPager);
	mViewPager.setAdapter(mImageFragmentAdapter);
	mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The strip scrolls only when the user swiped to the page and the matching thumbnail
			// is off screen; after a tap, that thumbnail is already in view.
			if (!didClick && !mHorizontalImageScrollView.isVisible(position)) {
				mHorizontalImageScrollView.scrollTo(position);
			}
			// Cleared on every selection, so the flag covers only the one page change caused by a
			// tap.
			didClick = false;
			mHorizontalImageScrollView.highlightItem(position);
			LOG.debug("Page Selected: " + position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	});

	mRelativeLayout = (RelativeLayout) findViewById(ViewIds.galleryContainer);
	// A color of 0 counts as unset, and the container keeps the background from its layout.
	if (ImageGalleryService.getInstance().getBackgroundColor() != 0) {
		mRelativeLayout.setBackgroundColor(ImageGalleryService.getInstance().getBackgroundColor());
	}
	// The toolbar is a view held by the service and can outlive this activity, so it may still be
	// attached to a parent from an earlier screen.
	if (ImageGalleryService.getInstance().getToolbar() != null) {
		Toolbar toolbar = ImageGalleryService.getInstance().getToolbar();
		toolbar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// A view can have only one parent, and addView throws for a view that still has one, so
		// the toolbar is detached first.
		if (toolbar.getParent() != null) {
			((ViewGroup) toolbar.getParent()).removeView(toolbar);
		}
		mRelativeLayout.addView(toolbar);
		this.setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			// Clears the action bar title so the toolbar shows no title text.
			getSupportActionBar().setTitle(""); //NON-NLS
		}
	}
	mHorizontalImageScrollView = (HorizontalImageScrollView) findViewById(ViewIds.thumbnailScrollView);
	// The adapter receives the service's thumbnail URL list and image provider list together with
	// this activity.
	mHorizontalImageScrollView.setAdapter(new GalleryAdapter(ImageGalleryService.getInstance().getThumbnailUrlList(),
			ImageGalleryService.getInstance().getImageProviderList(), this));

	mHorizontalImageScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Taps at positions at or beyond the image count are ignored.
			if (pos < ImageGalleryService.getInstance().getImageCount()) {
				// True only when the page will really change. ViewPager does not call
				// onPageSelected when the current item is set again, so a true flag would
				// otherwise stay set and block the strip scroll on the next swipe.
				didClick = pos != mViewPager.getCurrentItem();
				mViewPager.setCurrentItem(pos);
				mHorizontalImageScrollView.highlightItem(pos);
				LOG.info("Show image: " + pos);
			}
		}
	});
	mHorizontalImageScrollView.setDidFinishLoadingListener(new DidFinishLoadingListener() {
		@Override
		public void didFinishLoading() {
			// The first scroll to and highlight of the selected index wait until the strip reports
			// that it has finished loading, rather than running in onCreate.
			mHorizontalImageScrollView.scrollTo(ImageGalleryService.getInstance().getSelectedIndex());
			mHorizontalImageScrollView.highlightItem(ImageGalleryService.getInstance().getSelectedIndex());
		}
	});
	mThumbnailLayout = (LinearLayout) findViewById(ViewIds.thumbnailLayout);
	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mThumbnailLayout.getLayoutParams();
	// Strip placement: at the bottom of the container when that option is set, otherwise below the
	// toolbar if there is one, else at the top.
	if (ImageGalleryService.getInstance().isAlignThumbnailBottom()) {
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	} else {
		if (ImageGalleryService.getInstance().getToolbar() != null) {
			lp.addRule(RelativeLayout.BELOW, ImageGalleryService.getInstance().getToolbar().getId());
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
	}
	mThumbnailLayout.setLayoutParams(lp);
	// Unlike the container background, the thumbnail background color is applied even when it is
	// 0.
	mThumbnailLayout.setBackgroundColor(ImageGalleryService.getInstance().getThumbnailBackgroundColor());
	// The stored selected index is applied only when it is below the image count; otherwise the
	// pager stays on its first page.
	if (ImageGalleryService.getInstance().getSelectedIndex() < ImageGalleryService.getInstance().getImageCount()) {
		mViewPager.setCurrentItem(ImageGalleryService.getInstance().getSelectedIndex());
	}
}

//------------------------------------------------------------------------------
// Method: onCreateOptionsMenu
//------------------------------------------------------------------------------
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Returns true so the options menu is shown, without adding any items to it.
	return true;
}

//------------------------------------------------------------------------------
// Method: onDestroy
//------------------------------------------------------------------------------
@Override
protected void onDestroy() {
	super.onDestroy();
	// Releases the strip's resources and then clears every view field, so this activity no longer
	// holds its views after destruction.
	mHorizontalImageScrollView.destroy();
	mHorizontalImageScrollView = null;
	mThumbnailLayout = null;
	mRelativeLayout = null;
	mViewPager = null;
}

//------------------------------------------------------------------------------
// Method: onPostCreate
//------------------------------------------------------------------------------
@Override
protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
}

//------------------------------------------------------------------------------
// Method: onResume
//------------------------------------------------------------------------------
@Override
public void onResume() {
	super.onResume();
}

//------------------------------------------------------------------------------
// Method: onStart
//------------------------------------------------------------------------------
@Override
public void onStart() {
	super.onStart();
}

//------------------------------------------------------------------------------
// Method: onStop
//------------------------------------------------------------------------------
@Override
public void onStop() {
	super.onStop();
}
}
