package external.sdk.app.ui.res.generated.ids;

import de.solsavia.meinesbk.R;

/**
 * View ids of the image gallery cells.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class ViewIds {
  public static final int galleryImage = R.id.galleryImage;
  
  public static final int galleryImageContainer = R.id.galleryImageContainer;
  
  public static final int gallerySelection = R.id.gallerySelection;

  private ViewIds() {
  }
}
