package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Ids of the crop screen, the document screen and the module's main activity.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class Ids {
  public static final int actionSaveCrop = R.id.actionSaveCrop;
  
  public static final int actionUndoCrop = R.id.actionUndoCrop;
  
  public static final int capturedImageView = R.id.capturedImageView;
  
  public static final int contentContainer = R.id.contentContainer;
  
  public static final int cropRectangleView = R.id.cropRectangleView;
  
  public static final int documentTabLayout = R.id.documentTabLayout;
  
  public static final int documentViewPager = R.id.documentViewPager;

  private Ids() {
  }
}
