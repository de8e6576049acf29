/*
 * Holds process-wide gallery flags and, when the gallery screen starts, fills in default thumbnail
 * and large-image sizes on the ImageGalleryService singleton. One instance is created eagerly when
 * the class loads, and getInstance returns it. GalleryActivity calls setImageGalleryActivity at
 * the start of its onCreate, before its layout exists, so the sizes come only from the display and
 * the margin resource. Sizes already set on the service are left as they are.
 */
package de.valvono.ui.imagegallery.singleton;

import android.graphics.Point;
import android.view.Display;

import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.ui.imagegallery.ui.GalleryActivity;
import de.valvono.utils.DSLogUtils;

import app.resource.ids.DimenRes;

import org.slf4j.Logger;

//------------------------------------------------------------------------------
// Class: ImageGalleryLogic
//------------------------------------------------------------------------------
public class ImageGalleryLogic {
private static Logger LOG = DSLogUtils.getLogger(ImageGalleryLogic.class);

/**
 * Created in the static initializer, so every getInstance call returns this same object and the
 * private constructor never runs again.
 */
private static ImageGalleryLogic sInstance = new ImageGalleryLogic();
/**
 * Both flags default to true and are only stored and returned here; changing them affects only
 * code that reads them through the getters.
 */
private boolean mShowText = true;
private boolean mUsesUrl = true;

//------------------------------------------------------------------------------
// Private Methods
//------------------------------------------------------------------------------
private ImageGalleryLogic() {
	initialize();
}

//------------------------------------------------------------------------------
// Public Methods
//------------------------------------------------------------------------------
public static ImageGalleryLogic getInstance() {
	return sInstance;
}

//------------------------------------------------------------------------------
// Method: isShowText
//------------------------------------------------------------------------------
public boolean isShowText() {
	return mShowText;
}

//------------------------------------------------------------------------------
// Method: isUsesUrl
//------------------------------------------------------------------------------
public boolean isUsesUrl() {
	return mUsesUrl;
}

//------------------------------------------------------------------------------
// Method: setImageGalleryActivity
//------------------------------------------------------------------------------
public void setImageGalleryActivity(GalleryActivity gActivity) {
	int height, width;

	LOG.debug("Image Gallery startup calculations");
	// The display size is read through the given activity's window manager, so the activity must
	// already be attached to a window when this is called.
	final Display display = gActivity.getWindowManager().getDefaultDisplay();
	Point size = new Point();
	display.getSize(size);
	width = size.x;
	height = size.y;
	// Defaults are computed only when both thumbnail dimensions are zero; if either one was set,
	// both are kept. Thumbnails are square and a third of the display width: a 1080 px wide
	// display gives 360 x 360.
	if (ImageGalleryService.getInstance().getThumbnailWidth() == 0 && ImageGalleryService.getInstance().getThumbnailHeight() == 0) {
		ImageGalleryService.getInstance().setThumbnailWidth(width / 3);
		ImageGalleryService.getInstance().setThumbnailHeight(ImageGalleryService.getInstance().getThumbnailWidth());
		LOG.info("No thumbnail size is set using calculated size of: " + ImageGalleryService.getInstance()
				.getThumbnailWidth() + "/" + ImageGalleryService.getInstance().getThumbnailHeight());
	}
	// The same both-zero rule applies to the large image, which fills the display minus the
	// gallery margin on each side: a 1080 x 1920 display with a 16 px margin gives a large image
	// of 1048 x 1888.
	if (ImageGalleryService.getInstance().getLargeImageWidth() == 0 && ImageGalleryService.getInstance()
			.getLargeImageHeight() == 0) {
		height = height - ImageGalleryService.getInstance().getLargeImageHeight();
		// getDimensionPixelSize converts the margin resource to whole pixels for the current
		// screen density.
		height = height - gActivity.getResources().getDimensionPixelSize(DimenRes.galleryMargin) * 2;
		width = width - gActivity.getResources().getDimensionPixelSize(DimenRes.galleryMargin) * 2;
		ImageGalleryService.getInstance().setLargeImageHeight(height);
		ImageGalleryService.getInstance().setLargeImageWidth(width);
		LOG.info("No large image size is set using calculated size of: " + ImageGalleryService.getInstance()
				.getLargeImageWidth() + "/" + ImageGalleryService.getInstance().getLargeImageHeight());
	}
}

//------------------------------------------------------------------------------
// Method: setShowText
//------------------------------------------------------------------------------
public void setShowText(boolean showText) {
	mShowText = showText;
}

//------------------------------------------------------------------------------
// Method: setUsesUrl
//------------------------------------------------------------------------------
public void setUsesUrl(boolean usesUrl) {
	mUsesUrl = usesUrl;
}

//------------------------------------------------------------------------------
// Method: initialize
//------------------------------------------------------------------------------
private void initialize() {
}
}
